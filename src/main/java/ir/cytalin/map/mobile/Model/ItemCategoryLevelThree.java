/*
 * Leaf of the category tree; it points to its level-two parent through parentID and carries
 * selection, visibility and checkbox state, which start as false, false and unchecked.
 */
package ir.cytalin.map.mobile.Model;

import java.io.Serializable;

public class ItemCategoryLevelThree implements Serializable {
    public int id;
    public int code;
    public String name;
    public int level;
    public int type;
    public int priority;
    public int parentID;
    public boolean selected = false;
    public String key;
    public boolean visibility = false;
    public String stateCheckBox = CheckBoxState.unchecked;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
