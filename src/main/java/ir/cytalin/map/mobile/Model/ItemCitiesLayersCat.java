/*
 * City layer entry that bundles the city's categories as three flat ItemCategoryLevelAll arrays,
 * one per level.
 */
package ir.cytalin.map.mobile.Model;

public class ItemCitiesLayersCat{
    public String key;
    public String city;
    public String center;
    public String centerZoom;

    public ItemCategoryLevelAll[] level1;
    public ItemCategoryLevelAll[] level2;
    public ItemCategoryLevelAll[] level3;
}
