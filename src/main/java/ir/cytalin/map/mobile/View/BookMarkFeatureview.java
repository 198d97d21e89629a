/*
 * Shows a bookmark form with a name field, a warning text, a close button and a save button, all
 * inflated from one layout. A caller hands over a name and a PopInfoResponse through
 * showFeature and registers an ItemFieldAddEditListener. On save, the typed name, the pending place's
 * gid and coordinates (or the AppController.currentLocation position when no place is pending) become an
 * ItemBookMarkLocation that BookMarkLocationDao inserts. After a successful insert, the listener
 * is told to close one second later, the field is cleared and a toast is shown. pendingLocation is
 * the only state shared between the setter and the save handler.
 */
package ir.cytalin.map.mobile.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ir.cytalin.map.mobile.Model.ItemBookMarkLocation;
import ir.cytalin.map.mobile.Model.PopInfoResponse;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.app.AppController;
import ir.cytalin.map.mobile.database.BookMarkLocationDao;

public class BookMarkFeatureview extends ConstraintLayout {

    private ItemEditViewFeatureBaseComponent itemEditView;
    private BookMarkFeatureview.ItemFieldAddEditListener callbackListener;
    /**
     * Place stored by showFeature and read by the save handler; it is reset to null after
     * every save attempt that passed the checks, whether or not the insert succeeded.
     */
    private PopInfoResponse pendingLocation;
    private Button saveButton;

    public BookMarkFeatureview(Context context) {
        super(context);

        initView(context, null, 0);

    }

    public BookMarkFeatureview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public BookMarkFeatureview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }


    /**
     * Inflating with this view as the attached parent must come first, because every findViewById
     * in setupView looks up children of that layout; the styled attributes are recycled only after
     * setupView returns.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {

        LayoutInflater.from(context).inflate(R.layout.bookmar_feature_view_layout, this, true);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ItemFieldAddEditFeature,
                0, 0);

        setupView();

        a.recycle();
    }

    /**
     * Looks up the child views and wires the close and save handlers.
     */
    private void setupView() {

        setClickable(true);

        itemEditView  = (ItemEditViewFeatureBaseComponent) findViewById(R.id.title_bookmark_widget);
        final TextView warningMessage = (TextView) findViewById(R.id.warning_massege_bookmarking_view);
        FloatingActionButton closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // callbackListener is called without a null check, so
                // setCallBackListenerItemFieldAddEditFeature must be called before the first tap.
                callbackListener.onClose();
                itemEditView.setValue("");
            }
        });
        saveButton = (Button) findViewById(R.id.save_bookmark);


        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name shows the warning text instead of saving; any non-empty text
                // passes, including text made only of spaces.
                if (itemEditView.getValue().length() > 0) {
                    warningMessage.setVisibility(View.GONE);

                    ItemBookMarkLocation item = new ItemBookMarkLocation();
                    item.name = itemEditView.getValue();


                    if(pendingLocation != null){
                        item.gid = pendingLocation.getGid();
                    }

                    // Coordinates come from the pending place when it has a geo point; a pending
                    // place without one sets lat and lon to null; with no pending place at all,
                    // the position in AppController.currentLocation is used.
                    if (pendingLocation != null && pendingLocation.getGeoPoint() != null) {
                        item.lat = String.valueOf(pendingLocation.getGeoPoint().getLatitude());
                        item.lon = String.valueOf(pendingLocation.getGeoPoint().getLongitude());
                    }else if(pendingLocation != null){
                        item.lat = null;
                        item.lon = null;
                    }else if(AppController.currentLocation != null){
                        item.lat = String.valueOf(AppController.currentLocation.getLatitude());
                        item.lon = String.valueOf(AppController.currentLocation.getLongitude());
                    }

                    // Saving needs a latitude, and a gid when a place is pending. For example, a pending
                    // place without a geo point had lat set to null above, so it ends in the refusal toast.
                    if ((item.gid != null || pendingLocation == null)&&item.lat != null) {

                        // Only a positive result from insertBookMark counts as success; on zero or
                        // less, nothing closes and no toast appears, but pendingLocation is still
                        // cleared below.
                        if (BookMarkLocationDao.create(getContext()).insertBookMark(item) > 0) {
                            if (itemEditView.isFocused()){
                                showKeyboard();
                            }
                            // Closing, clearing the text and showing the toast are deferred by
                            // 1000 ms on a Handler bound to the current thread's looper.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    callbackListener.onClose();
                                    itemEditView.getEditText().setText("");
                                    Toast.makeText(AppController.getInstance(),"علاقه مندی جدید افزوده شد.", Toast.LENGTH_LONG).show();
                                } }, 1000);


                        }
                        pendingLocation = null;
                    } else {

                        Toast.makeText(AppController.getInstance(),"امکان افزودن به علاقه مندی این مکان وجود ندارد", Toast.LENGTH_LONG).show();

                    }
                } else {
                    warningMessage.setText("نامی را وارد کنید");
                    warningMessage.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    /**
     * Prefills the name field and stores the place the next save will use; a null pendingItem
     * makes save fall back to the currentLocation coordinates.
     */
    public void showFeature(String name, PopInfoResponse pendingItem) {

        itemEditView.setValue(name);
        pendingLocation = pendingItem;

    }

    public void showKeyboard() {
        InputMethodManager input = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current shown state rather than forcing it open.
        input.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }


    /**
     * Notified by both the close button and a successful save.
     */
    public interface ItemFieldAddEditListener {
        void onClose();
    }

    public void setCallBackListenerItemFieldAddEditFeature(BookMarkFeatureview.ItemFieldAddEditListener callback) {
        this.callbackListener = callback;
    }


}
