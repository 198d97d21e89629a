/*
 * The background service started at launch (SplashActivity) and, before API 21, after boot
 * (StartUpBootReceiver). It fills the city and category tables when they are empty and fetches
 * new notifications through NotificationStore. Before API 21, where no JobScheduler runs
 * MapJobService, it sets an alarm to start itself again after the server's delay.
 */
package ir.cytalin.map.mobile.Services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.database.CategoryDao;
import ir.cytalin.map.mobile.database.CityDatabase;
import ir.cytalin.map.mobile.database.NotificationStore;

public class MapIntentService extends IntentService {

    public MapIntentService() {
        super("MapIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        checkServer(getApplicationContext());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            long delay = SharedPreferencesManagment.getInteger(this, PreferenceKey.DELAY_FOR_CHECK_SERVER, 60) * 60 * 1000L;
            PendingIntent next = PendingIntent.getService(this, 0, new Intent(this, MapIntentService.class), 0);
            ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, next);
        }
    }

    /**
     * Loads the cities from their asset and the categories from the server when their tables are
     * empty, then asks the server for new notifications. Shared with MapJobService.
     */
    static void checkServer(Context context) {
        CityDatabase cityDatabase = CityDatabase.getInstance(context);
        if (cityDatabase.countCities() == 0)
            cityDatabase.fillTable();
        CategoryDao.create().downloadCategories();
        NotificationStore.create(context).fetchNotifications();
    }
}
