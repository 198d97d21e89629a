/*
 * Mirrors server notifications into the local notifications table and serves them to the UI.
 * fetchNotifications sends the highest stored id, inserts the items returned, and saves the
 * server's polling delay. It then shows a toast, signals MainActivity.handler with what 2, and
 * records when the fetch succeeded. A NULL read_status marks a notification as unread; markAllRead
 * sets it to 1, which moves rows out of getUnreadNotifications.
 */
package ir.cytalin.map.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import ir.cytalin.map.mobile.Activity.ListNotificationsActivity;
import ir.cytalin.map.mobile.Activity.MainActivity;
import ir.cytalin.map.mobile.Model.ItemListNotifications;
import ir.cytalin.map.mobile.Model.ItemsListNotifications;
import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.View.ToastHelper;
import ir.cytalin.map.mobile.app.AppController;

import java.util.ArrayList;
import java.util.List;

public class NotificationStore implements Handler.Callback {
    private final DatabaseHelper helper;
    public NotificationStore(Context context) { this.helper = new DatabaseHelper(context); }
    public static NotificationStore create(Context context) { return new NotificationStore(context); }

    /**
     * Stores the server's own id instead of letting SQLite assign one, so getLatestId reflects
     * what the server has already delivered. read_status is left unset, so a new notification
     * counts as unread. Returns -1 if the insert fails or throws.
     */
    public long insertNotification(ItemListNotifications item) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        long newRowId = -1;
        try{
            ContentValues values = new ContentValues();
            values.put( "id", item.id );
            values.put( "title", item.title );
            values.put( "desc", item.desc );
            values.put( "images", item.images );
            values.put( "publish_up", item.publish_up );
            values.put( "publish_down", item.publish_down );
            newRowId = db.insert("notifications", null, values);
            System.out.println("sysosout InitNotifications.insertNotification " + newRowId);
        }catch (Exception e){
            System.out.println("sysosout InitNotifications.insertNotification "+ e );
        }
        db.close();
        return newRowId;
    }

    /**
     * Returns a fresh, empty item when no row has this id, so callers never get null; if several
     * rows matched, the last one would win.
     */
    public ItemListNotifications getNotification(int id) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        Cursor cursor=db.rawQuery("select * FROM notifications where id="+id, null);
        ItemListNotifications item = new ItemListNotifications();
        if (cursor.moveToFirst()) {
            do {
                item.id = cursor.getInt( cursor.getColumnIndex("id") );
                item.title = cursor.getString( cursor.getColumnIndex("title") );
                item.desc = cursor.getString( cursor.getColumnIndex("desc") );
                item.publish_up = cursor.getString( cursor.getColumnIndex("publish_up") );
                item.publish_down = cursor.getString( cursor.getColumnIndex("publish_down") );
                item.images = cursor.getString( cursor.getColumnIndex("images") );
                item.read_status = cursor.getInt( cursor.getColumnIndex("read_status") );
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return item;
    }

    /**
     * Asks the server for notifications newer than the stored ones. With an empty table the id
     * parameter is sent empty; with latest id 42 the request ends in "?id=42".
     */
    public void fetchNotifications() {
        String id = "";
        if (getLatestId() > 0) {
            id += getLatestId();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, AppController.getInstance().getString(R.string.base_url_mehriz) + "mobile/notification.php?id=" + id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("sysosout InitNewCityLayers.onResponse " + response);
                        Gson gson = new Gson();
                        ItemsListNotifications list = null;
                        try {
                            list = gson.fromJson( response, ItemsListNotifications.class );
                        }catch (Exception e){
                            System.out.println("sysosout "+e );
                        }
                        // A body that cannot be parsed, or one without items, is ignored entirely,
                        // and the last-fetch time is then not updated either.
                        if( list != null && list.getItems() != null){
                            System.out.println("sysosout delay "+list.getDelay());
                            int delay = list.getDelay();
                            // A delay of 0 or less keeps the previously saved polling interval.
                            if(delay > 0){
                                SharedPreferencesManagment.saveInteger( AppController.getInstance(), PreferenceKey.DELAY_FOR_CHECK_SERVER,delay );
                            }
                            // Items are inserted one by one, each opening and closing its own
                            // database handle.
                            for (int i = 0; i < list.getItems().length; i++){
                                insertNotification(list.getItems()[i]);
                            }
                            // The toast text depends on the count: one item shows its title, two
                            // show both titles separated by line breaks, and more than two show a
                            // message with the count.
                            String text = "";
                            if(list.getItems().length == 1){
                                text += list.getItems()[0].title;
                            }else if(list.getItems().length == 2) {
                                text +=  list.getItems()[0].title + " \n \n\r ";
                                text += list.getItems()[1].title;
                            }else if(list.getItems().length > 2) {
                                text += "شما " + list.getItems().length + " اطلاعیه جدید دارید.";
                            }
                            System.out.println("sysosout InitNotifications.onResponse " + list.getItems().length);
                            // With zero new items there is no toast and no message to the main
                            // screen, but the fetch time below is still recorded.
                            if(list.getItems().length>0) {
                                ToastHelper.show(text, ListNotificationsActivity.class);
                                try{
                                    if( MainActivity.handler != null) {
                                        Message msg = Message.obtain(MainActivity.handler, 2);
                                        msg.sendToTarget();
                                    }
                                }catch (Exception e){
                                    System.out.println("sysosout InitNewCityLayers.onResponse "+e);
                                    e.printStackTrace();
                                }
                            }
                            // Recorded only after a parsed response, so a failed request leaves
                            // the previous time in place.
                            SharedPreferencesManagment.setString( AppController.getInstance(), PreferenceKey.LAST_TIME_GET_NOTIFICATION, String.valueOf( System.currentTimeMillis() ) );
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; nothing is stored or shown, and the next call retries
                // with the same latest id.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    System.out.println(" syso searchResultActivity " + networkResponse.statusCode);
                }
                VolleyLog.d("syso searchResultActivity " + error.getMessage());
                System.out.println("sysosout InitNotifications.onErrorResponse " + networkResponse );
            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest, "string_req");
    }

    /**
     * Only rows with a NULL status are changed, so rows already at 1 are left as they are; errors
     * are logged and swallowed.
     */
    public void markAllRead() {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put( "read_status", 1 );
            db.update("notifications", values, "read_status is NULL ", null );
        }catch (Exception e){
            System.out.println("sysosout InitNotifications.insertNotification "+ e );
        }
        db.close();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Returns the largest stored id, and 0 when nothing is found. fetchNotifications treats any
     * result that is not above 0 as "send no id".
     */
    public int getLatestId() {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        Cursor cursor=db.rawQuery("select max(id) as id FROM notifications", null);
        int id = 0;
        if (cursor.moveToFirst()) {
            do {
                id = cursor.getInt(cursor.getColumnIndex("id") );
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return id;
    }

    /**
     * Returns every stored notification, newest server id first; an empty table gives an empty
     * list.
     */
    public List<ItemListNotifications> getAllNotifications() {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        ArrayList<ItemListNotifications> notifications = new ArrayList<>();
        Cursor cursor=db.rawQuery("select * FROM notifications order by id desc ", null);
        if (cursor.moveToFirst()) {
            do {
                ItemListNotifications notification = new ItemListNotifications();
                notification.id = cursor.getInt(cursor.getColumnIndex("id")) ;
                notification.title = cursor.getString( cursor.getColumnIndex("title") ) ;
                notification.desc = cursor.getString( cursor.getColumnIndex("desc") ) ;
                notification.publish_up = cursor.getString( cursor.getColumnIndex("publish_up") ) ;
                notification.publish_down = cursor.getString( cursor.getColumnIndex("publish_down") ) ;
                notification.images = cursor.getString( cursor.getColumnIndex("images") ) ;
                notification.read_status = cursor.getInt( cursor.getColumnIndex("read_status") ) ;
                notifications.add( notification );
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return notifications;
    }

    /**
     * Returns the rows whose read_status is still NULL, in no guaranteed order. markAllRead clears
     * this set by giving those rows a status of 1.
     */
    public List<ItemListNotifications> getUnreadNotifications() {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        ArrayList<ItemListNotifications> notifications = new ArrayList<>();
        Cursor cursor=db.rawQuery("select * FROM notifications where read_status is null ", null);
        if (cursor.moveToFirst()) {
            do {
                ItemListNotifications notification = new ItemListNotifications();
                notification.id = cursor.getInt(cursor.getColumnIndex("id")) ;
                notification.title = cursor.getString( cursor.getColumnIndex("title") ) ;
                notification.desc = cursor.getString( cursor.getColumnIndex("desc") ) ;
                notification.publish_up = cursor.getString( cursor.getColumnIndex("publish_up") ) ;
                notification.publish_down = cursor.getString( cursor.getColumnIndex("publish_down") ) ;
                notification.images = cursor.getString( cursor.getColumnIndex("images") ) ;
                notification.read_status = cursor.getInt( cursor.getColumnIndex("read_status") ) ;
                notifications.add( notification );
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return notifications;
    }
}
