/*
 * Carries the details shown for one selected map feature: its pop text, image, tbl and gid, its
 * like and unlike counts, an optional GeoPoint, and its detail rows. The rows are held both as a
 * PopItem array and as a map keyed by string. The array and the map have separate setters, so
 * nothing in this class keeps them in step. Display state such as stateExpandable, heightInfoSheet
 * (starting at 100) and countAddedItem sits on the same object, so it travels with the data when
 * the response is serialized.
 */
package ir.cytalin.map.mobile.Model;

import java.io.Serializable;
import java.util.Map;

import org.osmdroid.util.GeoPoint;

public class PopInfoResponse implements Serializable {

    private String pop;
    private String image;
    private String tbl;
    private String gid;
    private int like;
    private int unlike;
    private GeoPoint geoPoint = null;
    private PopItem[] popInfo;
    private boolean stateExpandable = false;
    private Map<String,PopItem> popinfo_key_value_hashmap;
    public String telephone;
    public int heightInfoSheet = 100;

    public int countAddedItem = 0;

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public String getGid() {
        return gid;
    }

    public String getImage() {
        return image;
    }

    public int getLike() {
        return like;
    }

    public String getPop() {
        return pop;
    }

    public PopItem[] getPopInfo() {
        return popInfo;
    }

    public Map<String, PopItem> getPopinfo_key_value_hashmap() {
        return popinfo_key_value_hashmap;
    }

    public String getTbl() {
        return tbl;
    }

    public int getUnlike() {
        return unlike;
    }

    public boolean isStateExpandable() {
        return stateExpandable;
    }

    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public void setPopInfo(PopItem[] popInfo) {
        this.popInfo = popInfo;
    }

    public void setPopinfo_key_value_hashmap(Map popinfo_key_value_hashmap) {
        this.popinfo_key_value_hashmap = popinfo_key_value_hashmap;
    }

    public void setStateExpandable(boolean stateExpandable) {
        this.stateExpandable = stateExpandable;
    }

    /**
     * Prints only the six scalar fields. The GeoPoint, the popInfo rows, the map, telephone and
     * all display state are left out.
     */
    @Override
    public String toString() {
        return "PopInfoResponse{" +
                "pop='" + pop + '\'' +
                ", image='" + image + '\'' +
                ", tbl='" + tbl + '\'' +
                ", gid='" + gid + '\'' +
                ", like=" + like +
                ", unlike=" + unlike +
                '}';
    }
}
