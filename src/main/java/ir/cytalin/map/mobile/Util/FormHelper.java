/*
 * Turns WGS84 degrees into EPSG:3857 (spherical Mercator) metres, the coordinates the server
 * expects in the WKT points of a new place.
 */
package ir.cytalin.map.mobile.Util;

public class FormHelper {
    private static final double ORIGIN_SHIFT = 20037508.34;

    public double longitudeToMeters(double longitude) {
        return longitude * ORIGIN_SHIFT / 180;
    }

    public double latitudeToMercatorY(double latitude) {
        double y = Math.log(Math.tan((90 + latitude) * Math.PI / 360)) / (Math.PI / 180);
        return y * ORIGIN_SHIFT / 180;
    }
}
