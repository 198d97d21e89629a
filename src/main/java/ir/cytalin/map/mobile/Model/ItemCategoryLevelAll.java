/*
 * Flat, serializable category row that refers to its parent by id and flags whether it has
 * children.
 */
package ir.cytalin.map.mobile.Model;

import java.io.Serializable;

public class ItemCategoryLevelAll implements Serializable{
    public int id;
    public int code;
    public String name;
    public int level;
    public int parent;
    public int priority;
    public int type;
    public boolean child;
    public int parentID;
}
