/*
 * Middle node of the category tree: it links to its level-one parent by parentID and holds an
 * array of level-three children, along with expansion, selection and checkbox state. The children
 * array stays null until setItemCategoryLevelThrees is called.
 */
package ir.cytalin.map.mobile.Model;

import java.io.Serializable;

public class ItemCategoryLevelTwo implements Serializable {
    public int id;
    public int code;
    public String name;
    public int level;
    public int type;
    public int priority;
    public int parentID;
    public String key;
    private boolean expanded = false;
    private ItemCategoryLevelThree[] itemCategoryLevelThrees;
    public boolean selected = false;
    public int child;
    public String stateCheckBox = CheckBoxState.unchecked;
    public boolean auto_selected = false;


    /**
     * Returns the stored array itself, not a copy, so edits made through it affect this item.
     */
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

    @Override
    public String toString() {
        // Leaves out the children, the selection and the checkbox state, so printing a level-one
        // item does not descend into level three.
        return "ItemCategoryLevelTwo{" +
                "id=" + id +
                ", code=" + code +
                ", name='" + name + '\'' +
                ", level=" + level +
                ", type=" + type +
                ", priority=" + priority +
                ", expanded=" + expanded +
                '}';
    }
}
