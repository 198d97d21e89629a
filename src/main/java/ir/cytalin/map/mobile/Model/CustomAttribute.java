/*
 * Mutable set of display options for one attribute field, with a title and value plus layout
 * flags. The defaults give a focusable plain text input that shows its label, with no icon, hint
 * or arrows.
 */
package ir.cytalin.map.mobile.Model;

import android.graphics.drawable.Drawable;
import android.text.InputType;

public class CustomAttribute {
    public String title;
    public String value;
    public String label = null;
    public boolean show_label = true;
    public boolean search_icon = false;
    public String hint = null;
    public boolean arrow_left = false;
    public boolean arrow_bottom = false;
    public Drawable icon_id = null;
    public boolean text_area = false;
    public boolean force = false;
    public boolean focusable = true;
    public int input_type = InputType.TYPE_CLASS_TEXT;
    public int operation = 2;
    public int counter_item = 1;
}
