/*
 * Mirrors the server's list of city map packs into the cities_layers table and reads it back as
 * ItemCitiesLayers objects. downloadCitiesLayers requests the list on every call. On a non-empty
 * parsed reply it empties the table with clearCitiesLayers, then inserts each item through
 * insertCityLayer, which opens and closes its own handle per row. The constructor logs
 * countCitiesLayers, so building a dao also opens and closes the database once.
 */
package ir.cytalin.map.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import ir.cytalin.map.mobile.Model.ItemCitiesLayers;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.app.AppController;

import java.util.ArrayList;
import java.util.List;

public class CitiesLayersDao {
    private final DatabaseHelper dbHelper;

    public static CitiesLayersDao create(final Context context) {
        return new CitiesLayersDao(context);
    }

    public CitiesLayersDao(Context context) {
        dbHelper = new DatabaseHelper(context);
        System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " InitialLayersTable " + countCitiesLayers());
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. The city is normalized with
     * the same letter replacement as the other daos, and a null city throws before anything is
     * written.
     */
    public long insertCityLayer(ItemCitiesLayers itemCitiesLayers) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        String city = itemCitiesLayers.city;

        city = city.replace("\u064a", "\u06cc").replace("\u0643", "\u06a9");
        values.put("key", itemCitiesLayers.key);
        values.put("city", city);
        values.put("center", itemCitiesLayers.center);
        values.put("center_zoom", itemCitiesLayers.centerZoom);
        values.put("extent", itemCitiesLayers.extent);


        // Inserting Row
        long newRowId = db.insert("cities_layers", null, values);
        db.close(); // Closing database connection
        return newRowId;
    }

    /**
     * Unlike CategoryDao.downloadCategories, it does not check whether the table already has rows,
     * so every call fetches again; the reply is handled later in the listener, after this method
     * has returned.
     */
    public void downloadCitiesLayers() {

        String url = AppController.getInstance().getString(R.string.base_url) + "PublicSearchMobile?op=getAllPacks";
        final StringRequest strReq = new StringRequest(StringRequest.Method.GET,
                url, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " response " + response);
                // Working on Json Response And Saving Data
                Gson gson = new Gson();
                ItemCitiesLayers[] citiesLayers = null;
                try {
                    citiesLayers = gson.fromJson(response, ItemCitiesLayers[].class);
                } catch (Exception e) {
                    System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " " + e);
                }
                // Clearing waits for a non-empty parse, so a bad reply keeps the current rows. The
                // loop then inserts one row per pack.
                if (citiesLayers != null && citiesLayers.length > 0) {
                    clearCitiesLayers();
                    for (int i = 0; i < citiesLayers.length; i++) {
                        long newRowId = insertCityLayer(citiesLayers[i]);
                        System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " newRowId " + newRowId);
                    }
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    System.out.println(" syso searchResultActivity " + networkResponse.statusCode);
                }
                VolleyLog.d("syso searchResultActivity " + error.getMessage());


            }


        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "string_req");
    }

    /**
     * Removes all rows, so a download replaces the table instead of appending to it.
     */
    public void clearCitiesLayers() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String deleteQuery = "delete from cities_layers";
        db.execSQL(deleteQuery);
    }

    /**
     * Returns 0 if the query throws, the same value as for an empty table.
     */
    public int countCitiesLayers() {
        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String countQuery = "SELECT  count(*) FROM cities_layers";
            Cursor cursor = db.rawQuery(countQuery, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " count " + count);
            cursor.close();
            db.close();
        } catch (Exception e) {
            System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " " + e);
        }

        return count;
    }

    /**
     * Returns rows in table order; an empty table gives an empty list.
     */
    public List<ItemCitiesLayers> getAllCitiesLayers() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<ItemCitiesLayers> itemCitiesLayers = new ArrayList<>();

        String selectQuery = "SELECT * FROM cities_layers";
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                ItemCitiesLayers item = new ItemCitiesLayers();
                item.key = c.getString(c.getColumnIndex("key"));
                item.city = c.getString(c.getColumnIndex("city"));
                item.center = c.getString(c.getColumnIndex("center"));
                item.centerZoom = c.getString(c.getColumnIndex("center_zoom"));
                item.extent = c.getString(c.getColumnIndex("extent"));
                itemCitiesLayers.add(item);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return itemCitiesLayers;
    }

}
