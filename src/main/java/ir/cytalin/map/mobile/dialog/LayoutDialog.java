/*
 * A dialog showing one layout (the login prompt, the add-place note, the refresh prompt). getView()
 * is the inflated layout, for its buttons; reload() closes it and starts the activity over.
 */
package ir.cytalin.map.mobile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

public class LayoutDialog {
    private final Activity activity;
    private final Dialog dialog;
    private final View view;

    public LayoutDialog(Activity activity, int layoutRes) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = activity.getLayoutInflater().inflate(layoutRes, null);
        dialog.setContentView(view);
    }

    public View getView() {
        return view;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void reload() {
        dismiss();
        activity.recreate();
    }
}
