/*
 * Holds one second-level city or category entry together with its child level-three entries and
 * its list UI state: expanded, a selected flag, a string checkbox state and an auto-selected flag.
 * It is Serializable, so the whole entry, children included, can go through Java serialization.
 */
package ir.cytalin.map.mobile.Model;

import java.io.Serializable;

public class ItemNewCityLevelTwo implements Serializable {

    public int id;
    public String name;
    public String api_key;
    public int level;
    public int parentID;
    /**
     * Child entries, which stay null until setItemCategoryLevelThrees is called. The getter hands
     * back the same array it holds.
     */
    private ItemCategoryLevelThree[] itemCategoryLevelThrees;
    private boolean expanded = false;
    public boolean selected = false;

    /**
     * Starts as CheckBoxState.unchecked and is kept separately from the boolean selected, so
     * callers have to update both to keep them in agreement.
     */
    public String stateCheckBox = CheckBoxState.unchecked;

    public boolean auto_selected = false;


    public ItemCategoryLevelThree[] getItemCategoryLevelThrees() {
        return itemCategoryLevelThrees;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setItemCategoryLevelThrees(ItemCategoryLevelThree[] itemCategoryLevelThrees) {
        this.itemCategoryLevelThrees = itemCategoryLevelThrees;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


}
