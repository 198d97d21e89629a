/*
 * Saved bookmark record whose lat and lon are strings that readers must parse.
 */
package ir.cytalin.map.mobile.Model;

public class ItemBookMarkLocation{
    public int id;
    public String name;
    public String gid;
    public String ostan;
    public String city;
    public String lat;
    public String lon;
}
