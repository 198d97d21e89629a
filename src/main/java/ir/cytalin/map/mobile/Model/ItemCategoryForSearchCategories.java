/*
 * Flattened search row carrying ids and titles for up to three category levels, plus the row's
 * level and type.
 */
package ir.cytalin.map.mobile.Model;

import java.io.Serializable;

public class ItemCategoryForSearchCategories implements Serializable {
    public int id;
    public int code;
    public String title1;
    public int id2;
    public String title2;
    public int id3;
    public String title3;
    public int level;
    public int type;
}
