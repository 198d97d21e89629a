/*
 * Starts MapJobService's onStartJob against the local backend and waits for its background work.
 * It then checks the stored notifications, the one posted system notification, the filled category
 * and city tables, the preferences it writes and the next job it schedules.
 * ListNotificationsActivity then shows the stored items newest first, with Persian-calendar dates,
 * and marks them read. A row click opens ContentNotificationActivity with the item's id. A second
 * test checks that the boot broadcast alone schedules the same job.
 */
package ir.cytalin.map.mobile.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import ir.cytalin.map.mobile.Activity.ContentNotificationActivity;
import ir.cytalin.map.mobile.Activity.ListNotificationsActivity;
import ir.cytalin.map.mobile.Backend;
import ir.cytalin.map.mobile.Model.ItemListNotifications;
import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.database.CategoryDao;
import ir.cytalin.map.mobile.database.CityDatabase;
import ir.cytalin.map.mobile.database.NotificationStore;

/** Notifications: the background job fetches, stores and announces them; the list shows and marks them read. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * The application shared by each test's system-service and preference lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(View row, int id) {
        // Throws ClassCastException if the id does not point to a TextView in the row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void jobFetchesAnnouncesAndReschedulesThenTheListShowsThemAndMarksThemRead() {
        Backend.start();
        NotificationStore store = NotificationStore.create(app);
        MapJobService job = Robolectric.buildService(MapJobService.class).create().get();

        // Under the JobService contract, true means the work goes on in the background and
        // jobFinished is called later.
        assertTrue(job.onStartJob(null));
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // Waits for three results that finish separately: the posted notification, the job
        // reported finished and the category table filled.
        Backend.await(() -> notifications.size() == 1 && shadowOf(job).getIsJobFinished()
                && CategoryDao.create().countCategories() > 0, 10000);
        assertEquals(3, store.getAllNotifications().size());
        assertTrue("empty city table filled from its asset", CityDatabase.getInstance(app).countCities() > 0);
        assertEquals(60, SharedPreferencesManagment.getInteger(app, PreferenceKey.DELAY_FOR_CHECK_SERVER, 0));
        // The fetch time is stored as a string of epoch milliseconds and must be within a minute
        // of now.
        long fetched = Long.parseLong(SharedPreferencesManagment.getString(app, PreferenceKey.LAST_TIME_GET_NOTIFICATION, "0"));
        assertTrue("the time of the fetch is kept", Math.abs(System.currentTimeMillis() - fetched) < 60000);
        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("شما 3 اطلاعیه جدید دارید.", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ListNotificationsActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        // Job id 1200; if nothing is pending, the next line throws NullPointerException.
        JobInfo next = app.getSystemService(JobScheduler.class).getPendingJob(1200);
        assertEquals(MapJobService.class.getName(), next.getService().getClassName());
        // 60 × 60 × 1000 = 3,600,000 ms, one hour before the next run may start.
        assertEquals(60 * 60 * 1000L, next.getMinLatencyMillis());
        // All three are still unread before the list is opened.
        assertEquals(3, store.getUnreadNotifications().size());

        ListNotificationsActivity list = Robolectric.buildActivity(ListNotificationsActivity.class).setup().get();
        // Idling lets the list load and bind its rows.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = list.findViewById(R.id.recycler_list);
        assertEquals(View.GONE, list.findViewById(R.id.notification_not_exist).getVisibility());
        assertEquals(3, rows.getAdapter().getItemCount());
        View newest = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("بازگشایی خیابان قیام", text(newest, R.id.title));
        assertEquals("خیابان قیام پس از مرمت بازگشایی شد.", text(newest, R.id.subtitle));
        // Dates are shown in the Persian calendar: 1396/01/01 is 21 March 2017, so 1396/01/21 is
        // 10 April 2017.
        assertEquals("1396/01/21 18:00", text(newest, R.id.last_hour_text_view));
        // Position 2 holds the oldest date, so the list runs newest first.
        assertEquals("1396/01/01 10:00", text(rows.findViewHolderForAdapterPosition(2).itemView, R.id.last_hour_text_view));
        assertTrue("opening the list marks them read", store.getUnreadNotifications().isEmpty());

        newest.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // The newest item's id, 3, travels to the content screen as "notif_id".
        assertEquals(3, open.getIntExtra("notif_id", 0));
        ContentNotificationActivity content = Robolectric.buildActivity(ContentNotificationActivity.class, open).setup().get();
        assertEquals("بازگشایی خیابان قیام", ((TextView) content.findViewById(R.id.title)).getText().toString());
        assertEquals("1396/01/21 18:00", ((TextView) content.findViewById(R.id.last_hour_text_view)).getText().toString());

        // a row that showed a photo, bound again to a notice without one, shows none
        ItemListNotifications plain = new ItemListNotifications();
        plain.id = 4;
        plain.title = "بدون تصویر";
        plain.desc = "";
        // Dated a day after the previous newest, this item sorts to position 0, so the pictured
        // item moves to position 1.
        plain.publish_up = "2017-04-11 10:00:00";
        store.insertNotification(plain);
        RecyclerView again = Robolectric.buildActivity(ListNotificationsActivity.class).setup().get().findViewById(R.id.recycler_list);
        RecyclerView.ViewHolder pictured = again.findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, pictured.itemView.findViewById(R.id.thumbnail).getVisibility());
        // Rebinding the holder that showed a photo to the item without one must reset the
        // thumbnail to GONE, not keep the earlier visibility.
        again.getAdapter().bindViewHolder(pictured, 0);
        assertEquals(View.GONE, pictured.itemView.findViewById(R.id.thumbnail).getVisibility());
    }

    @Test
    public void bootSchedulesTheJob() {
        // No backend is started: the broadcast alone must schedule the job, and idling lets the
        // receiver run.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MapJobService.class.getName(), app.getSystemService(JobScheduler.class).getPendingJob(1200).getService().getClassName());
    }
}
