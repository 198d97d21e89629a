/*
 * Static helpers that activities call to convert dp to pixels, read the screen height, build
 * styled AlignedTextView rows, show toasts, snackbars and a notification, load drawables and hide
 * the soft keyboard. scheduleJob queues MapJobService through JobScheduler under JOB_ID, with a
 * delay read from shared preferences in minutes. Each method takes its Activity or Context as an
 * argument or uses AppController.getInstance(), so no state is carried between calls.
 */
package ir.cytalin.map.mobile.View;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatTextView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.Services.MapJobService;
import ir.cytalin.map.mobile.app.AppController;
import ir.widget.AlignedTextView;

import java.util.List;

public class ToastHelper {

    /**
     * Id for identifying the job
     */
  public static int JOB_ID = 1200;
    /**
     * Set only by the constructor; the static methods below take their own Activity instead.
     */
    private Activity activity;

    public ToastHelper(Activity activity) {
        this.activity = activity;
    }


    /**
     * Multiplies by the system display density and truncates toward zero, so 3 dp at density 1.5
     * gives 4.5, returned as 4; using Resources.getSystem() means no Context is needed.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }



    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dimension = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dimension);
        return dimension.heightPixels;
    }


    /**
     * margin_DP must hold at least four values in setMargins order (left, top, right, bottom),
     * each passed through dpToPx. lineSpacing_DP and textColor are unboxed, so neither may be
     * null. font is an asset path loaded into a new Typeface on every call, and fontSize_DP is
     * applied in sp units.
     */
    public static AlignedTextView createTextView(Activity activity, String text, int fontSize_DP,
                                                          List<Integer> margin_DP, List<Integer> padding_DP,
                                                          Integer lineSpacing_DP, Integer textColor, String font, Paint.Align textAlignment) {
        AlignedTextView textView = new AlignedTextView(activity);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int fontSizeSP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, activity.getResources().getInteger(R.integer.desc_margin_left_right), metrics);

        layoutParam.setMargins(ToastHelper.dpToPx(margin_DP.get(0)), ToastHelper.dpToPx(margin_DP.get(1)),
                ToastHelper.dpToPx(margin_DP.get(2)), ToastHelper.dpToPx(margin_DP.get(3)));
        textView.setLayoutParams(layoutParam);

        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize_DP);
        // Spacing is converted to pixels first, e.g. 4 dp at density 2.0 becomes 8.
        textView.setLineSpacing(dpToPx(lineSpacing_DP));
        textView.setTextColor(textColor);

        textView.setAlignment(textAlignment);

        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), font);
        textView.setTypeFace(typeface);
        return textView;
    }


    /**
     * The message view is found by R.id.snackbar_text, cast to AppCompatTextView and given the fonts/IRANSans.ttf
     * asset font before the snackbar is shown on showOnView's hierarchy.
     */
    public static void showSnackbar(Activity activity, View showOnView, String text) {
        Snackbar snackbar = Snackbar.make(showOnView, text, Snackbar.LENGTH_LONG);

        View view = snackbar.getView();
        AppCompatTextView tv = (AppCompatTextView) view.findViewById(R.id.snackbar_text);
        tv.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/IRANSans.ttf"));
        // View.setTextAlignment exists only from API 17, so older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.setDuration(5000);
        snackbar.show();
    }


    /**
     * gravity is matched case-sensitively against right, left, center and bottom; any other value
     * leaves viewGravity at 0, which skips setGravity and keeps the toast's default position. A
     * null gravity throws on equals. For example center sets Gravity.CENTER with zero x and y
     * offsets.
     */
    public static void show(Activity activity, String text, String gravity) {
        int viewGravity = 0;
        if (gravity.equals("right")) {
            viewGravity = Gravity.RIGHT;
        } else if (gravity.equals("left")) {
            viewGravity = Gravity.LEFT;
        } else if (gravity.equals("center")) {
            viewGravity = Gravity.CENTER;
        } else if (gravity.equals("bottom")) {
            viewGravity = Gravity.BOTTOM;
        }

        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
        if (viewGravity != 0) {
            toast.setGravity(viewGravity, 0, 0);
        }
        toast.show();
    }

    /**
     * JobScheduler exists only from API 21, so older devices schedule nothing. A stored
     * DELAY_FOR_CHECK_SERVER of 30 gives 30 * 60 * 1000 = 1,800,000 ms for both latency and
     * deadline; with nothing stored the defaults give 60 and 120 minutes. The product is int
     * arithmetic, so the stored value must stay at or below 35791 to fit.
     */
    public static void scheduleJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ComponentName serviceComponent = new ComponentName(context, MapJobService.class.getName());
            JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, serviceComponent);

            builder.setMinimumLatency(SharedPreferencesManagment.getInteger(AppController.getInstance(), PreferenceKey.DELAY_FOR_CHECK_SERVER, 60) * 60 * 1000); // wait at least
            builder.setOverrideDeadline(SharedPreferencesManagment.getInteger(AppController.getInstance(), PreferenceKey.DELAY_FOR_CHECK_SERVER, 120) * 60 * 1000); // maximum delay
            JobScheduler jobScheduler;
            // getSystemService(Class) needs API 23; earlier versions look the service up by name
            // and cast it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                jobScheduler = context.getSystemService(JobScheduler.class);
                jobScheduler.cancel(JOB_ID);

            } else {
                jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            }
            // Any pending job under JOB_ID is cancelled before the new one is scheduled, so each
            // call restarts the wait from now.
            jobScheduler.cancel(JOB_ID);
            jobScheduler.schedule(builder.build());
        }
    }

    /**
     * Builds a PendingIntent that starts class1 and posts the notification on channel
     * notif_cancle_id through the application context.
     */
    public static void show(CharSequence content, Class<?> class1) {

        // The id is fixed, so each call replaces the notification posted by the previous one.
        int notificationId = 1;
        String channelId = "notif_cancle_id";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppController.getInstance(), channelId);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle("اطلاعیه جدید");

        builder.setContentText(content);

        Intent intent = new Intent(AppController.getInstance(), class1);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // updates its extras instead of creating another.
        PendingIntent pIntent = PendingIntent.getActivity(AppController.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);


        NotificationManager manager = (NotificationManager) AppController.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification on a channel that does not exist is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(channelId, "اطلاعیه", NotificationManager.IMPORTANCE_DEFAULT));

        manager.notify(notificationId, builder.build());
    }

    /**
     * API 21 and later use the framework getDrawable; older versions go through
     * AppCompatResources. Both resolve against the application context rather than an activity
     * theme.
     */
    public static Drawable getDrawable(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return AppController.getInstance().getResources().getDrawable(id);
        } else {
            return AppCompatResources.getDrawable(AppController.getInstance(), id);
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = activity.getCurrentFocus();
        // With nothing focused there is no window token to pass, so the keyboard is left as is.
        if (focusedView != null) {
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
                    0);
        }
    }

}
