/*
 * Keeps city_layers_cat in step with a server layer list for the key saved under
 * DefaultCityLayerKey. loadDefaultCityLayer queues a GET request through AppController. When the
 * response parses, it deletes all rows for that key and inserts one row per category id from the
 * three level arrays, so a refresh replaces the key's rows rather than adding to them. countByKey
 * reports how many rows a key currently has.
 */
package ir.cytalin.map.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;

import ir.cytalin.map.mobile.Model.ItemCategoryLevelAll;
import ir.cytalin.map.mobile.Model.ItemCitiesLayersCat;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.app.AppController;

public class CityLayerCatDao {
    private final DatabaseHelper databaseHelper;

    public CityLayerCatDao(Context context) {

        databaseHelper = new DatabaseHelper(context);
    }

    public static CityLayerCatDao create(Context context) {
        return new CityLayerCatDao(context);
    }

    public int countByKey(String key) {
        int ret = 0;
        try {

            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            String countQuery = "SELECT  count(*) FROM city_layers_cat where key = ?";
            // The key is bound as a parameter; String.valueOf turns a null key into the text
            // "null" instead of failing.
            Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(key)});
            cursor.moveToFirst();
            ret = cursor.getInt(0);
            cursor.close();
            db.close();

        } catch (Exception ex) {
            // Logs the line number two frames up the stack, which is this method's caller, and
            // leaves ret at 0.
            System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " " + ex);
        }
        return ret;
    }

    /**
     * this method insert city-cat layers to database
     *
     * @param key  key
     * @param item item that push to db
     * @return status of insert into db
     */
    public long insertCityLayerCat(String key, ItemCategoryLevelAll item) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Only the category id and the key are stored; no other field of the item is kept.
        values.put("id", item.id);
        values.put("key", key);
        // query in database
        long id = db.insert("city_layers_cat", null, values);
        db.close();
        return id;
    }

    public void loadDefaultCityLayer() {
        // The empty-string default means nothing is requested until a key has been saved.
        final String key = SharedPreferencesManagment.getString(AppController.getInstance(), "DefaultCityLayerKey", "");

        if (!key.equals("")) {
            StringRequest strReq = new StringRequest(StringRequest.Method.GET,
                    AppController.getInstance().getString(R.string.base_url) + "PublicSearchMobile?op=getLayer&key=" + key, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // Gson returns null for an empty response body, and the null check below skips
                    // that case.
                    ItemCitiesLayersCat itemCitiesLayersCat = new Gson()
                            .fromJson(response, ItemCitiesLayersCat.class);

                    if (itemCitiesLayersCat != null) {
                        // Deleting first keeps repeated loads from piling up rows. For example, if
                        // key "A" holds 5 rows and the response has 2+3+1 items, the table ends
                        // with exactly 6 rows for "A".
                        deleteByKey(key);
                        for (int i = 0; i < itemCitiesLayersCat.level1.length; i++)
                            insertCityLayerCat(key, itemCitiesLayersCat.level1[i]);
                        for (int i = 0; i < itemCitiesLayersCat.level2.length; i++)
                            insertCityLayerCat(key, itemCitiesLayersCat.level2[i]);
                        for (int i = 0; i < itemCitiesLayersCat.level3.length; i++)
                            insertCityLayerCat(key, itemCitiesLayersCat.level3[i]);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The request failed, so this branch only logs; the table keeps its previous
                    // rows.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        System.out.println(" syso searchResultActivity " + networkResponse.statusCode);
                    }
                    VolleyLog.d("syso searchResultActivity " + error.getMessage());
                }
            });

            // Returns at once; the table changes later, inside the response callback.
            AppController.getInstance().addToRequestQueue(strReq, "string_req");
        }
    }

    public boolean deleteByKey(String key) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // True when at least one row for the key was removed.
        boolean result = db.delete("city_layers_cat", "key" + "=?", new String[]{String.valueOf(key)}) > 0;
        db.close();
        return result;
    }

}
