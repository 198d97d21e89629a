/*
 * City layer entry with its city id and apikey, plus category rows split by level into three
 * ItemCategoryLevelAll arrays.
 */
package ir.cytalin.map.mobile.Model;

public class ItemNewCitiesLayers {
    public String key;
    public String city;
    public String center;
    public String centerZoom;
    public String extent;
    public String cityid;
    public String apikey;
    public ItemCategoryLevelAll[] level1;
    public ItemCategoryLevelAll[] level2;
    public ItemCategoryLevelAll[] level3;
}
