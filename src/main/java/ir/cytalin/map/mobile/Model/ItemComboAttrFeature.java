/*
 * One key-value option of a combo attribute, with a checked flag that starts false.
 */
package ir.cytalin.map.mobile.Model;

public class ItemComboAttrFeature {
        public String key;
        public String value;
        public boolean isChecked = false;

}
