/*
 * Shows a logout confirmation panel inflated from its own layout. The close button only hides the
 * panel. The confirm button calls the registered LogOutListener and then hides the panel; with no
 * listener set, confirm does nothing and the panel stays visible. Callers register the listener
 * through setCallBackListenerItemFieldAddEditFeature.
 */
package ir.cytalin.map.mobile.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import ir.cytalin.map.mobile.R;

public class LogOutConfirmUserView extends ConstraintLayout {
    private LogOutListener confirmListener;
    private Button confirmButton;


    public interface LogOutListener {
        void onLogOut();
    }
    public LogOutConfirmUserView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public LogOutConfirmUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public LogOutConfirmUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(final Context context, AttributeSet attributeSet, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.logout_confirm_user_view, this, true);
        // The styled attributes are obtained and then recycled in the finally block, but no value
        // is read from them.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attributeSet, R.styleable.ItemFieldAddEditFeature,0,0 );

        try {

        } finally {
            a.recycle();
        }
        setupListeners();
    }

    private void setupListeners() {
        // Being clickable makes the panel consume touches, so they do not reach the views behind
        // it.
        setClickable(true);
        setBackgroundColor(getResources().getColor(R.color.DarkLight));

        RelativeLayout closeButton = (RelativeLayout) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });

        confirmButton = (Button) findViewById(R.id.ok_confirm_button);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel hides only after the listener has run, and only when one is set.
                if (confirmListener != null){
                    confirmListener.onLogOut();
                    setVisibility(View.GONE);
                }
            }
        });
    }

    public void setCallBackListenerItemFieldAddEditFeature(LogOutListener callback) {
        this.confirmListener = callback;
    }

}
