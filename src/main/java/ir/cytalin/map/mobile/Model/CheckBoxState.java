/*
 * String values for a three-state checkbox, used as the stateCheckBox default in category items.
 */
package ir.cytalin.map.mobile.Model;

public class CheckBoxState {
    public static String checked = "checked";
    public static String unchecked = "unchecked";
    public static String indeterminate = "indeterminate";
}
