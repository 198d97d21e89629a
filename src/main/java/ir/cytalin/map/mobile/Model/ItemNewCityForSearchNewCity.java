/*
 * Serializable search row holding ids and titles for two levels, plus its own level.
 */
package ir.cytalin.map.mobile.Model;

import java.io.Serializable;

public class ItemNewCityForSearchNewCity implements Serializable {
    public int id;
    public String title1;
    public int id2;
    public String title2;
    public int level;
}
