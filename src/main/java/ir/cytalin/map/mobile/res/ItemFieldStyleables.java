/*
 * The attributes of the item-field views (ItemEditViewFeatureBaseComponent, ItemFieldAddEditFeature,
 * BookMarkFeatureview, LogOutConfirmUserView), read by index; declared in res/values/attrs.xml.
 */
package ir.cytalin.map.mobile.res;

import ir.cytalin.map.mobile.R;

public class ItemFieldStyleables {
    public static final int[] ItemFieldAddEditFeature = R.styleable.ItemFieldAddEditFeature;
}
