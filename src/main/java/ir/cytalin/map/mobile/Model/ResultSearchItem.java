/*
 * Holds one search hit: title, name, type, address, tbl and gid, a point, a bounding box given by
 * minx, miny, maxx and maxy, a zoom level, a total count and a nullable Boolean save flag. Only
 * address, gid, title and the point have setters; the other fields can only be read here.
 */
package ir.cytalin.map.mobile.Model;

import java.io.Serializable;

public class ResultSearchItem implements Serializable {

    private String title;
    private double x;
    private double y;
    private int countAll;
    private String tbl;
    private String gid;
    private double minx;
    private double miny;
    private double maxx;
    private double maxy;
    private int zoom;
    private String type;
    private String name;
    private Boolean save;
    private String address;

    public String getAddress() {
        return address;
    }

    public int getCountAll() {
        return countAll;
    }

    public String getGid() {
        return gid;
    }

    /**
     * getLat returns the field x and getLng returns the field y, so x holds latitude and y holds
     * longitude. For example, a hit at lat 35.7, lng 51.4 is stored as x=35.7, y=51.4.
     */
    public double getLat() {
        return x;
    }

    public double getLng() {
        return y;
    }

    public double getMaxx() {
        return maxx;
    }

    public double getMaxy() {
        return maxy;
    }

    public double getMinx() {
        return minx;
    }

    public double getMiny() {
        return miny;
    }

    public String getName() {
        return name;
    }

    public String getTbl() {
        return tbl;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getZoom() {
        return zoom;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    /**
     * Writes into x, matching getLat, so a value set with setLat comes back unchanged from getLat.
     */
    public void setLat(double lat) {
        this.x = lat;
    }

    public void setLng(double lng) {
        this.y = lng;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Prints the raw field names x and y, not lat and lng, so the logged x is the latitude.
     */
    @Override
    public String toString() {
        return "ResultSearchItem{" +
                "title='" + title + '\'' +
                ", x=" + x +
                ", y=" + y +
                ", countAll=" + countAll +
                ", tbl='" + tbl + '\'' +
                ", gid='" + gid + '\'' +
                ", minx=" + minx +
                ", miny=" + miny +
                ", maxx=" + maxx +
                ", maxy=" + maxy +
                ", zoom=" + zoom +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", save=" + save +
                ", address='" + address + '\'' +
                '}';
    }
}
