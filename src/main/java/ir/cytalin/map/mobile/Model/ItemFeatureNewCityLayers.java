/*
 * Serializable feature entry with code, name, key, link and telephone strings.
 */
package ir.cytalin.map.mobile.Model;

import java.io.Serializable;

public class ItemFeatureNewCityLayers implements Serializable{
    public String code;
    public String name;
    public String key;
    public String link;
    public String tel;
}
