/*
 * Broadcast receiver that restarts background work when it fires. On API 21 and later it schedules
 * a job through ToastHelper using the application context; on older versions it starts
 * MapIntentService directly with the receiving context.
 */
package ir.cytalin.map.mobile.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ir.cytalin.map.mobile.Services.MapIntentService;
import ir.cytalin.map.mobile.View.ToastHelper;
import ir.cytalin.map.mobile.app.AppController;

public class StartUpBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ToastHelper.scheduleJob(AppController.getInstance().getApplicationContext());
        }else {
            Intent serviceIntent = new Intent(context, MapIntentService.class);
            context.startService(serviceIntent);
        }

    }
}
