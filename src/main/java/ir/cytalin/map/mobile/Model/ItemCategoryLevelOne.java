/*
 * Top node of a three-level category tree, holding its level-two children plus list state for
 * expansion and the checkbox. The children array stays null until setItemCategoryLevelTwos is
 * called.
 */
package ir.cytalin.map.mobile.Model;

import java.io.Serializable;
import java.util.Arrays;

public class ItemCategoryLevelOne implements Serializable {
    public int id;
    public int code;
    public String name;
    public int level;
    public int type;
    public int priority;
    public String key;
    private boolean expanded = false;
    private ItemCategoryLevelTwo[] itemCategoryLevelTwos;
    /**
     * Holds one of the CheckBoxState strings and starts as unchecked.
     */
    public String stateCheckBox = CheckBoxState.unchecked;
    public boolean auto_selected = false;


    /**
     * Returns the stored array itself, not a copy, so changing its elements changes this item's
     * children.
     */
    public ItemCategoryLevelTwo[] getItemCategoryLevelTwos() {
        return itemCategoryLevelTwos;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setItemCategoryLevelTwos(ItemCategoryLevelTwo[] itemCategoryLevelTwos) {
        this.itemCategoryLevelTwos = itemCategoryLevelTwos;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a missing array and otherwise calls each child's
        // toString.
        return "ItemCategoryLevelOne{" +
                "id=" + id +
                ", code=" + code +
                ", name='" + name + '\'' +
                ", level=" + level +
                ", type=" + type +
                ", priority=" + priority +
                ", expanded=" + expanded +
                ", itemCategoryLevelTwos=" + Arrays.toString(itemCategoryLevelTwos) +
                '}';
    }
}
