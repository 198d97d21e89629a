/*
 * Wraps one non-cancelable ProgressDialog bound to an activity: create it once, call show with a
 * message, then dismiss it when the work is done.
 */
package ir.belrevex.module.formgenerator.Utilities;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingDialog {

    public Activity activity;
    public ProgressDialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
        dialog = new ProgressDialog(activity);
        // With cancel disabled, the back key cannot close the dialog, so every show needs a
        // matching dismiss call.
        dialog.setCancelable(false);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show(String message) {
        // Any exception from setting the message or showing is printed to standard output and
        // swallowed, so callers get no failure signal.
        try {
            dialog.setMessage(message);
            dialog.show();
        } catch (Exception e) {
            System.out.println("sysosout " + e);
        }
    }
}
