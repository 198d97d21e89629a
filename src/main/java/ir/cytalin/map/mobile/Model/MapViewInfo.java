/*
 * Serializable map view state: an extent string, which is null until set, and an integer zoom,
 * which is 0 until set. It has plain getters and setters.
 */
package ir.cytalin.map.mobile.Model;

import java.io.Serializable;

public class MapViewInfo implements Serializable {

    public String extend = null;
    public int zoom = 0;

    public String getExtend() {
        return extend;
    }

    public int getZoom() {
        return zoom;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }
}
