/*
 * Flat, serializable city row that links to its parent by id and carries a name and an apikey.
 */
package ir.cytalin.map.mobile.Model;

import java.io.Serializable;

public class ItemNewCityLevelAll implements Serializable{
    public int parent;
    public int cityid;
    public String name;
    public String apikey;
}
