/*
 * Builds one row of a bottom-sheet attribute list from a CustomAttribute. The constructor inflates
 * the row layout into this ConstraintLayout and copies the attribute's flags and texts into
 * fields. setupView then binds those fields to the inflated children. The row's final background
 * alternates with the attribute's counter_item, so a list of these rows reads as striped.
 */
package ir.cytalin.map.mobile.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.cytalin.map.mobile.Model.CustomAttribute;
import ir.cytalin.map.mobile.Model.PopItem;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.app.AppController;

public class AttributeView extends ConstraintLayout {
    private ImageView icon;
    private TextView titleView;
    private TextView valueView;
    private boolean showLeftArrow;
    private boolean showBottomArrow;
    private ImageView arrowBottomView;
    private Drawable iconDrawable;
    private boolean focusable;
    private ItemDataCallBackListener callback;
    private PopItem item;
    private View bgColorView;
    /**
     * Copied from the attribute's counter_item; only its parity is used, to pick the row
     * background in setupView.
     */
    private int counterItem;
    private String title;
    private String value;


    public interface ItemDataCallBackListener {


    }
    public AttributeView(Context context, CustomAttribute customAttribute, PopItem item) {
        super(context);
        initView(context, customAttribute, item);
    }


    /**
     * The layout must be inflated before setupView, because every findViewById there looks up
     * children added by this inflate call.
     */
    private void initView(Context context, CustomAttribute customAttribute, PopItem item) {
        this.item = item;
        LayoutInflater.from(context).inflate(R.layout.item_data_feature_bottom_sheet, this, true);
        showLeftArrow = customAttribute.arrow_left;
        showBottomArrow = customAttribute.arrow_bottom;
        iconDrawable = customAttribute.icon_id;
        focusable = customAttribute.focusable;
        counterItem = customAttribute.counter_item;
        title = customAttribute.title;
        value = customAttribute.value;
        setupView();
    }

    private void setupView() {
        this.setBackgroundColor(getResources().getColor(R.color.Green));
        this.setMinHeight(ToastHelper.dpToPx(60));

        bgColorView = findViewById(R.id.bg_color);
        icon = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        valueView = (TextView) findViewById(R.id.value);
        ImageView arrowLeftView = (ImageView) findViewById(R.id.arrow_left);
        arrowBottomView = (ImageView) findViewById(R.id.arrow_bottom);

        titleView.setText(title);
        valueView.setText(value);

        // The left-arrow drawable is loaded through the app resources on API 21 and above and
        // through AppCompatResources below it.
        Drawable paintEdit = null;
        if (Build.VERSION.SDK_INT >= 21) {
            paintEdit = AppController.getInstance().getResources().getDrawable(R.drawable.ic_keyboard_arrow_left_black_24dp);
        } else {
            paintEdit = AppCompatResources.getDrawable(getContext(), R.drawable.ic_keyboard_arrow_left_black_24dp);
        }
        // Arrows are only ever switched to visible here, never hidden, so when a flag is false the
        // arrow keeps the visibility given by the layout.
        if (showLeftArrow) {
            arrowLeftView.setVisibility(VISIBLE);
            arrowLeftView.setImageDrawable(paintEdit);
        }
        if (showBottomArrow) {
            arrowBottomView.setVisibility(View.VISIBLE);

        }
        if (iconDrawable != null)
            icon.setImageDrawable(iconDrawable);

        System.out.println("sysosout ItemDataFeatureBottomSheet.setup_view counter_item " + counterItem);

        //alternate background color for even and odd items
        if (counterItem % 2 == 0){
            this.setBackgroundColor(getResources().getColor(R.color.OddEventColor));
        }else {
            this.setBackgroundColor(getResources().getColor(R.color.White));
        }
    }

    public View getView() {
        return this;
    }

    public void setCallBackListenerItemFieldAddEditFeature(ItemDataCallBackListener callback) {
        this.callback = callback;
    }

}
