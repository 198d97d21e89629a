/*
 * Provides a labelled form field that can be declared in XML or built from a CustomAttribute. Both
 * paths inflate the same layout, fill the configuration fields and then call setupViews.
 * setupViews shows or hides the label, icon and arrows, configures the EditText and attaches a
 * one-second debounced category search. When operation is 1, a read-only TextView replaces the
 * EditText, and setHint, setValue and getView keep the two in step. Search results go to an
 * optional OnSearchTextChangeListener, and setExpand lets a parent such as ComboBoxField flip the
 * bottom arrow.
 */
package ir.cytalin.map.mobile.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.content.res.AppCompatResources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.cytalin.map.mobile.Model.CustomAttribute;
import ir.cytalin.map.mobile.Model.ItemCategoryForSearchCategories;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.database.CategoryDao;

import java.util.HashMap;

public class ItemFieldAddEditFeature extends LinearLayout {
    private Drawable icon;
    private String labelText;
    private boolean showLabel;
    private TextView labelView;
    private ImageView iconView;
    private EditText valueEdit;
    private boolean showLeftArrow;
    private boolean showBottomArrow;
    private ImageView arrowBottomView;
    private boolean mandatory;
    private boolean focusable;
    private boolean multiLine;
    private String hint;
    private boolean searchIcon;
    private HashMap<String, String> extraData;
    private Handler handler;
    /**
     * Display mode: 1 swaps the EditText for the read-only TextView; the XML default is 2.
     */
    private int operation;
    private TextView valueView;
    private RelativeLayout labelWrap;
    /**
     * Receives search results; when it is null the debounced search still runs but its result is
     * dropped.
     */
    private OnSearchTextChangeListener callback;
    private boolean showArrowBottomRight;
    private ImageView arrowBottomRightView;
    private int inputType;
    /**
     * Read by ComboBoxField to decide whether the next header click expands or collapses; it
     * changes only through setExpand.
     */
    public boolean expanded = false;

    public interface OnSearchTextChangeListener {
        void onResults(Object object);
    }

    public ItemFieldAddEditFeature(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public ItemFieldAddEditFeature(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet, 0);
    }

    public ItemFieldAddEditFeature(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initAttributes(context, attributeSet, defStyle);
    }

    /**
     * Builds from a model object instead of XML attributes, copying its fields directly without
     * the null-label check done in initAttributes.
     */
    public ItemFieldAddEditFeature(Context context, CustomAttribute customAttribute) {
        super(context);
        initFromCustomAttribute(context, customAttribute);
    }

    private void setupViews(){
        labelView = (TextView) findViewById(R.id.label);
        labelWrap = (RelativeLayout) findViewById(R.id.wrap_label);
        iconView = (ImageView) findViewById(R.id.icon);
        arrowBottomRightView = (ImageView) findViewById(R.id.arrow_bottom_right);
        if (showArrowBottomRight){
            arrowBottomRightView.setVisibility(View.VISIBLE);
        }
        if (!showLabel) {
            labelWrap.setVisibility(View.GONE);
        }
        if (icon != null)
            iconView.setImageDrawable(icon);
        ImageView searchIconView = (ImageView) findViewById(R.id.search_icon);
        if (searchIcon)
            searchIconView.setVisibility(View.VISIBLE);
        valueView = (TextView) findViewById(R.id.value_textview);
        valueEdit = (EditText) findViewById(R.id.value);
        ImageView arrowLeftView = (ImageView) findViewById(R.id.arrow_left);
        arrowBottomView = (ImageView) findViewById(R.id.arrow_bottom);


        // The mandatory suffix is appended to the stored label text before it is shown.
        if (mandatory) {
            labelText += " (اجباری) ";
        }
        labelView.setText(labelText);
        valueEdit.setHint(hint);
        valueEdit.setFocusable(focusable);
        valueEdit.setInputType(inputType);
        if (showLeftArrow) {
            arrowLeftView.setVisibility(View.VISIBLE);
        }
        if (showBottomArrow) {
            arrowBottomView.setVisibility(View.VISIBLE);

        }
        // Text-area mode: three lines with wrapping, no Enter editor action, and text anchored to
        // the top right.
        if (multiLine) {
            valueEdit.setLines(3);
            valueEdit.setSingleLine(false);
            valueEdit.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            valueEdit.setGravity(Gravity.TOP | Gravity.RIGHT);
        }
        // Created during construction with no explicit looper, so its runnables run on the thread
        // that built the view.
        handler = new Handler();

        // debounced category search while typing
        valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                // Removing every pending runnable before posting a new one debounces typing. If
                // "a", "ab" and "abc" arrive less than a second apart, only one search runs, for
                // "abc", one second after the last change.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An emptied field reports an empty array without querying, so a listener
                        // can clear its results.
                        if (text.length() == 0) {
                            ItemCategoryForSearchCategories[] list = new ItemCategoryForSearchCategories[0];
                            if (callback != null) {
                                callback.onResults(list);
                            }
                        } else {
                            // Searches the text captured at this change; any later change cancels
                            // this runnable before it fires.
                            ItemCategoryForSearchCategories[] list = CategoryDao.create().searchCategories(text.toString(), 1);
                            if (callback != null) {
                                callback.onResults(list);
                            }
                        }
                    }
                }, 1000);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Hides the editable field and shows the TextView instead, carrying over the hint; the
        // label, icon and arrows are unaffected.
        if (operation == 1) {
            valueEdit.setVisibility(GONE);
            valueView.setVisibility(VISIBLE);
            valueView.setHint(hint);
        }
    }
    private void initAttributes(final Context context, AttributeSet attributeSet, int defStyleAttr) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.item_field_add_edit_feature_custom_layout, this, true);
        // Reads the if_ attributes from XML, the default style and the theme; the finally block
        // recycles the TypedArray even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attributeSet, R.styleable.ItemFieldAddEditFeature, defStyleAttr, 0);

        try {
            labelText = a.getString(R.styleable.ItemFieldAddEditFeature_if_label);
            showLabel = a.getBoolean(R.styleable.ItemFieldAddEditFeature_if_show_label, true);
            searchIcon = a.getBoolean(R.styleable.ItemFieldAddEditFeature_if_search_icon, false);
            hint = a.getString(R.styleable.ItemFieldAddEditFeature_if_hint);
            showLeftArrow = a.getBoolean(R.styleable.ItemFieldAddEditFeature_if_arrow_left, false);
            showBottomArrow = a.getBoolean(R.styleable.ItemFieldAddEditFeature_if_arrow_bottom, false);
            // Icon loading is wrapped on its own, so an exception there only leaves icon null
            // while the remaining attributes still load. API 21 and above read the drawable
            // directly; older versions resolve the resource id through AppCompatResources.
            try{
                if (Build.VERSION.SDK_INT >= 21)
                {
                    icon = a.getDrawable(R.styleable.ItemFieldAddEditFeature_if_icon_id);
                }else {
                    icon = AppCompatResources.getDrawable(context,
                            a.getResourceId(R.styleable.ItemFieldAddEditFeature_if_icon_id, -1));
                }
            }catch (Exception e){
                System.out.println("sysosout "+Thread.currentThread().getStackTrace()[2].getLineNumber()+" "+e);
            }
            multiLine = a.getBoolean(R.styleable.ItemFieldAddEditFeature_if_text_area, false);
            mandatory = a.getBoolean(R.styleable.ItemFieldAddEditFeature_if_force, false);
            focusable = a.getBoolean(R.styleable.ItemFieldAddEditFeature_if_focusable, true);
            showArrowBottomRight = a.getBoolean(R.styleable.ItemFieldAddEditFeature_if_arrow_bottom_right, false);
            // The input type defaults to 1, the value of InputType.TYPE_CLASS_TEXT, and operation
            // defaults to 2, which keeps the editable field.
            inputType = a.getInt(R.styleable.ItemFieldAddEditFeature_if_input_type, 1);
            operation = a.getInt(R.styleable.ItemFieldAddEditFeature_if_operation, 2);
        } finally {
            a.recycle();
        }

        // Turning a missing label into an empty string keeps the mandatory suffix in setupViews
        // from being joined onto the text "null".
        if (labelText == null) {
            labelText = "";
        }
        setupViews();
    }

    private void initFromCustomAttribute(Context context, CustomAttribute customAttribute) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.item_field_add_edit_feature_custom_layout, this, true);

        labelText = customAttribute.label;
        showLabel = customAttribute.show_label;
        searchIcon = customAttribute.search_icon;
        hint = customAttribute.hint;
        showLeftArrow = customAttribute.arrow_left;
        showBottomArrow = customAttribute.arrow_bottom;
        icon = customAttribute.icon_id;
        multiLine = customAttribute.text_area;
        mandatory = customAttribute.force;
        focusable = customAttribute.focusable;
        inputType = customAttribute.input_type;
        operation = customAttribute.operation;
        setupViews();
    }



    public HashMap<String, String> getExtraData() {
        return extraData;
    }

    /**
     * Always reads the EditText, even in operation 1 where it is hidden; setValue writes both
     * views, so the text matches what is shown.
     */
    public String getValue(){
        return valueEdit.getText().toString();
    }

    /**
     * Returns whichever value view is visible for the current operation.
     */
    public View getView(){
        if (operation == 1){
            return valueView;
        }

        return valueEdit;
    }


    public void setCallBackListenerItemFieldAddEditFeature(OnSearchTextChangeListener callback) {
        this.callback = callback;
    }
    /**
     * Only stores the flag and swaps the arrow image; showing or hiding any list is left to the
     * caller.
     */
    public void setExpand(boolean isExpand){
        expanded = isExpand;
        if (isExpand){
            //set arrow up
            arrowBottomView.setImageDrawable(ToastHelper.getDrawable(R.drawable.ic_keyboard_arrow_up_svg));
        }else {
            //set arrow down
            arrowBottomView.setImageDrawable(ToastHelper.getDrawable(R.drawable.ic_keyboard_arrow_down_svg));
        }
    }

    public void setExtraData(HashMap<String, String> extraData) {
        this.extraData = extraData;
    }

    /**
     * Sets the hint on both views, because which one is visible depends on operation.
     */
    public void setHint(String hint) {
        valueEdit.setHint(hint);
        valueView.setHint(hint);
        invalidate();
    }

    public void setLabel(String label) {
        labelView.setText(label);
        invalidate();
    }

    /**
     * Writes both views so getValue and the visible view agree in either operation.
     */
    public void setValue(String text){
        valueEdit.setText(text);
        valueView.setText(text);
    }
}
