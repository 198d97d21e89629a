/*
 * City layer entry whose center, zoom and extent are strings, with a checked flag.
 */
package ir.cytalin.map.mobile.Model;

public class ItemCitiesLayers{
    public String key;
    public String city;
    public String center;
    public String centerZoom;
    public String extent;
    public boolean isChecked;
}
