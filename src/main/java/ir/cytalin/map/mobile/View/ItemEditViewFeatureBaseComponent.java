/*
 * A labelled form field: a label row with an optional icon, search icon and arrows, above either
 * an editable EditText or a read-only TextView. Settings come either from XML styled attributes
 * (readAttributes) or from a CustomAttribute (bindAttribute). Both inflate the same layout and
 * then call setupView, which reads the fields they filled, so every field must be set before
 * setupView runs. Text edits and search-icon taps are passed to a SearchTextListener. setExpand
 * swaps the bottom arrow between up and down icons for callers that use the field as a combo
 * header, and records the state in expanded.
 */
package ir.cytalin.map.mobile.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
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
import ir.cytalin.map.mobile.R;

import java.util.HashMap;

public class ItemEditViewFeatureBaseComponent extends LinearLayout {

    private String label;
    private boolean showLabel;
    private String hint;
    private int hintColor;
    private boolean arrowLeft;
    private boolean arrowBottomFlag;
    private ImageView arrowBottomView;
    private boolean searchIconFlag;
    private Drawable icon;
    private boolean hideIcon;
    private boolean multiLine;
    private boolean mandatory;
    private boolean focusable;
    private boolean passwordMode;
    private boolean showArrowBottomRight;
    /**
     * Passed unchanged to EditText.setInputType; when read from attributes, it defaults to 1.
     */
    private int inputType;
    /**
     * The value 1 shows the read-only TextView in place of the EditText; the attribute default is
     * 2.
     */
    private int operation;
    private TextView labelView;
    private EditText valueEdit;
    private TextView valueTextView;
    private RelativeLayout labelWrap;
    private ImageView arrowBottomRightView;
    private ImageView iconView;
    private SearchTextListener callback;
    private int textColor;
    /**
     * Only the value 2 switches non-empty text to left gravity; the attribute default is 1.
     */
    private int alignment;
    /**
     * Public so that a combo owner, such as CityListComboRecycler, can read whether the field is
     * open; only setExpand changes it.
     */
    public boolean expanded = false;
    private HashMap<String, String> extraData;


    public ItemEditViewFeatureBaseComponent(Context context) {
        super(context);

        readAttributes(context, null, 0);
    }


    public ItemEditViewFeatureBaseComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public ItemEditViewFeatureBaseComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Fields that CustomAttribute does not supply (alignment, textColor, hintColor, hideIcon,
     * passwordMode, showArrowBottomRight) keep Java defaults of 0 or false. With alignment 0, the
     * text always stays right-aligned, and the label and hint keep the layout's colours.
     */
    public ItemEditViewFeatureBaseComponent(Context context, CustomAttribute item) {
        super(context);

        bindAttribute(context, item);
    }


    private void setupView() {

        labelView = findViewById(R.id.label);
        labelWrap = findViewById(R.id.wrap_label);
        iconView = findViewById(R.id.icon);
        arrowBottomRightView = findViewById(R.id.arrow_bottom_right);
        // Only ever shown, never hidden here, so otherwise the layout's own visibility applies.
        if (showArrowBottomRight) arrowBottomRightView.setVisibility(VISIBLE);

        if (!showLabel) labelWrap.setVisibility(View.GONE);
        if (icon != null) iconView.setImageDrawable(icon);
        if (hideIcon) iconView.setVisibility(View.GONE);
        System.out.println("sysosout " + "ItemEditViewFeatureBaseComponent.setup_view gone_icon " + hideIcon);
        ImageView searchIcon = findViewById(R.id.search_icon);
        if (searchIconFlag) searchIcon.setVisibility(View.VISIBLE);
        // The listener is attached even when the search icon stays hidden; a tap calls callback
        // without a null check, so a listener must be registered first.
        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (valueEdit != null) {
                    callback.onSearch(valueEdit.getText().toString());
                }
            }
        });

        valueTextView = findViewById(R.id.value_textview);
        valueEdit = findViewById(R.id.value);


        // 0 counts as unset, so a fully transparent colour given as 0 also leaves the layout's
        // default in place.
        if (hintColor != 0) {
            valueEdit.setHintTextColor(hintColor);
        }

        if (textColor != 0) {
            labelView.setTextColor(textColor);
        }

        ImageView arrowLeftView = findViewById(R.id.arrow_left);
        arrowBottomView = findViewById(R.id.arrow_bottom);


        // Appends the mandatory marker to the label; with a null label, string concatenation
        // yields the text "null" followed by the marker.
        if (mandatory) label = label + " (اجباری) ";
        labelView.setText(label);
        valueEdit.setHint(hint);
        valueEdit.setFocusable(focusable);
        System.out.println("sysosout ItemEditViewFeatureBaseComponent.setup_view inputtype " + inputType);
        valueEdit.setInputType(inputType);
        if (arrowLeft) arrowLeftView.setVisibility(View.VISIBLE);
        if (arrowBottomFlag) arrowBottomView.setVisibility(View.VISIBLE);

        // Multi-line fields get three visible lines, top-right gravity and no enter action.
        if (multiLine) {
            valueEdit.setLines(3);
            valueEdit.setSingleLine(false);
            valueEdit.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            valueEdit.setGravity(Gravity.TOP | Gravity.RIGHT);
        }

        valueEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With alignment 2, non-empty text is left-aligned, masked in passwordMode, and
                // the cursor moved to the end. Any other case, including emptying the field, goes
                // back to right gravity.
                if (s.length() > 0 && alignment == 2) {
                    valueEdit.setGravity(Gravity.LEFT);
                    if (passwordMode) {
                        valueEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        valueEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    valueEdit.setSelection(valueEdit.getText().length());
                } else {
                    valueEdit.setGravity(Gravity.RIGHT);
                }
                // The callback may be unset or may throw; any exception is only printed, so typing
                // goes on without a listener.
                try{
                    callback.onTextChanged(s.toString());
                }catch (Exception e){
                    System.out.println("sysosout "+ "ItemEditViewFeatureBaseComponent.onTextChanged "+e);
                }

            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // With operation 1, getValue still reads the hidden EditText, while setValue writes both
        // views so the visible TextView follows.
        if (operation == 1) {
            valueEdit.setVisibility(View.GONE);
            valueTextView.setVisibility(View.VISIBLE);
            valueTextView.setHint(hint);
        }

    }

    /**
     * The indexes passed to the TypedArray getters are positions in
     * R.styleable.ItemFieldAddEditFeature; each getter's second argument is the value used
     * when the attribute is absent or attrs is null.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.item_field_add_edit_feature_custom_layout, this, true);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ItemFieldAddEditFeature,
                defStyleAttr, 0);

        try {
            alignment = a.getInt(R.styleable.ItemFieldAddEditFeature_if_value_alignment, 1);
            label = a.getString(R.styleable.ItemFieldAddEditFeature_if_label);
            textColor = a.getColor(R.styleable.ItemFieldAddEditFeature_if_label_color, 0);
            showLabel = a.getBoolean(R.styleable.ItemFieldAddEditFeature_if_show_label, true);
            hideIcon = a.getBoolean(R.styleable.ItemFieldAddEditFeature_if_gone_icon, false);
            searchIconFlag = a.getBoolean(R.styleable.ItemFieldAddEditFeature_if_search_icon, false);
            hint = a.getString(R.styleable.ItemFieldAddEditFeature_if_hint);
            hintColor = a.getColor(R.styleable.ItemFieldAddEditFeature_if_hint_color, 0);
            arrowLeft = a.getBoolean(R.styleable.ItemFieldAddEditFeature_if_arrow_left, false);
            arrowBottomFlag = a.getBoolean(R.styleable.ItemFieldAddEditFeature_if_arrow_bottom, false);
            // On Lollipop and later the drawable is read directly; earlier versions resolve the
            // resource id through AppCompatResources. Any failure is caught and printed, leaving
            // icon null so setupView keeps the layout's icon.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    icon = a.getDrawable(R.styleable.ItemFieldAddEditFeature_if_icon_id);
                } else {
                    icon = AppCompatResources.getDrawable(context, a.getResourceId(R.styleable.ItemFieldAddEditFeature_if_icon_id, -1));
                }
            } catch (Exception e) {
                System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " " + e);
            }
            multiLine = a.getBoolean(R.styleable.ItemFieldAddEditFeature_if_text_area, false);
            mandatory = a.getBoolean(R.styleable.ItemFieldAddEditFeature_if_force, false);
            focusable = a.getBoolean(R.styleable.ItemFieldAddEditFeature_if_focusable, true);
            passwordMode = a.getBoolean(R.styleable.ItemFieldAddEditFeature_if_password, false);
            showArrowBottomRight = a.getBoolean(R.styleable.ItemFieldAddEditFeature_if_arrow_bottom_right, false);
            inputType = a.getInt(R.styleable.ItemFieldAddEditFeature_if_input_type, 1);
            operation = a.getInt(R.styleable.ItemFieldAddEditFeature_if_operation, 2);

        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            a.recycle();
        }

        if (label == null) {
        }
        setupView();
    }


    private void bindAttribute(Context context, CustomAttribute item) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.item_field_add_edit_feature_custom_layout, this, true);


        label = item.label;
        showLabel = item.show_label;
        searchIconFlag = item.search_icon;
        hint = item.hint;
        arrowLeft = item.arrow_left;
        arrowBottomFlag = item.arrow_bottom;
        icon = item.icon_id;
        multiLine = item.text_area;
        mandatory = item.force;
        focusable = item.focusable;
        inputType = item.input_type;
        operation = item.operation;

        setupView();

    }


    public EditText getEditText() {
        return valueEdit;
    }

    /**
     * Always reads the EditText, even when operation 1 shows the TextView instead.
     */
    public String getValue() {
        return valueEdit.getText().toString();
    }

    /**
     * Returns whichever value view is visible, chosen by the same operation 1 test that setupView
     * uses.
     */
    public View getView() {
        if (operation == 1) {
            return valueTextView;
        }
        return valueEdit;
    }

    public interface SearchTextListener {
        void onSearch(String value);
        void onTextChanged(String value);
    }

    public void setCallBackListenerItemFieldAddEditFeature(SearchTextListener callback) {
        this.callback = callback;
    }

    /**
     * Only records the flag and swaps the arrow icon; showing or hiding any list is left to the
     * caller.
     */
    public void setExpand(boolean expand) {
        this.expanded = expand;
        if (expand) {
            arrowBottomView.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_up_svg));
        } else {
            arrowBottomView.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_svg));
        }
    }

    public void setExtraData(HashMap<String, String> extraData) {
        this.extraData = extraData;
    }

    /**
     * Sets the hint on both value views, whereas construction gives the TextView a hint only when
     * operation is 1.
     */
    public void setHint(String hint) {
        valueEdit.setHint(hint);
        valueTextView.setHint(hint);
        invalidate();
    }

    public void setLabel(String label) {
        labelView.setText(label);
        invalidate();
    }

    /**
     * Writes both value views, so the text stays in sync whichever one is visible.
     */
    public void setValue(String value) {
        valueEdit.setText(value);
        valueTextView.setText(value);
    }
}
