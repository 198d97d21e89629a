/*
 * Top node of a city tree holding ItemNewCityLevelTwo children, with expansion and checkbox state
 * for list display. The children array stays null until setItemNewCityLevelTwos is called.
 */
package ir.cytalin.map.mobile.Model;

import java.io.Serializable;

public class ItemNewCityLevelOne implements Serializable {
    public int id;
    public int parent_id;
    public String name;
    public String apikey;
    public int level;

    private boolean expanded = false;
    private ItemNewCityLevelTwo[] itemCategoryLevelTwos;
    public String stateCheckBox = CheckBoxState.unchecked;
    public boolean auto_selected = false;


    /**
     * Returns the stored array itself, not a copy.
     */
    public ItemNewCityLevelTwo[] getItemNewCityLevelTwos() {
        return itemCategoryLevelTwos;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setItemNewCityLevelTwos(ItemNewCityLevelTwo[] itemCategoryLevelTwos) {
        this.itemCategoryLevelTwos = itemCategoryLevelTwos;
    }

}
