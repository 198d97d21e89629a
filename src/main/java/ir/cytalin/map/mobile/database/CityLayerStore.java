/*
 * Keeps each city's map layers in the local new_cities_layers table and answers category queries
 * by joining those rows with the categories table. fetchLayersFromServer downloads one city's
 * layer description. When the response is complete, it replaces that city's rows through
 * deleteLayers and insertLayer, storing one row per category. Either way it then messages
 * CustomLayersComponent.uiHandler so the UI can reload through the getters. Every method opens its
 * own database handle from the shared helper and closes it before returning.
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

import ir.belrevex.module.formgenerator.Utilities.LoadingDialog;
import ir.cytalin.map.mobile.Activity.MainActivity;
import ir.cytalin.map.mobile.Model.ItemCategoryForSearchCategories;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelAll;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelOne;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelThree;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelTwo;
import ir.cytalin.map.mobile.Model.ItemNewCitiesLayers;
import ir.cytalin.map.mobile.Model.ItemNewCityLevelOne;
import ir.cytalin.map.mobile.Model.ItemNewCityLevelTwo;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.View.CustomLayersComponent;
import ir.cytalin.map.mobile.app.AppController;

import java.util.ArrayList;
import java.util.List;

public class CityLayerStore implements Handler.Callback {
    /**
     * Every method gets its database handle from this helper rather than holding a connection open
     * between calls.
     */
    private final DatabaseHelper helper;
    public CityLayerStore(Context context) {
        this.helper = new DatabaseHelper(context);
    }
    public static CityLayerStore create(Context context) {
        return new CityLayerStore(context);
    }

    /**
     * Returns the number of stored layer rows for the city, or 0 if the query throws, so a failure
     * looks the same as a city with no layers.
     */
    public int countLayers(int cityId) {
        int count = 0;
        try {
            SQLiteDatabase mDb = this.helper.getReadableDatabase();
            String selectQuery = "SELECT  count(*) FROM new_cities_layers where city_id = '" + cityId + "'";
            Cursor cursor = mDb.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
            mDb.close();
        }catch (Exception e){
            System.out.println("sysosout "+Thread.currentThread().getStackTrace()[2].getLineNumber()+" "+e);
        }

        return count;
    }

    /**
     * Writes one row for a single category: the city-wide fields (center, zoom, extent, keys) are
     * copied from layers into every row, and only the category columns differ. Returns the new row
     * id, or -1 if the insert fails or throws.
     */
    public long insertLayer(int cityID , ItemCategoryLevelAll category , ItemNewCitiesLayers layers) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        long newRowId = -1;
        try{
            ContentValues values = new ContentValues();
            values.put( "center", layers.center );
            values.put( "center_zoom", layers.centerZoom );
            values.put( "extent", layers.extent );
            values.put( "city", layers.city );
            values.put( "apikey", layers.apikey );
            values.put( "key", layers.key );
            values.put( "cat_id", category.id );
            values.put( "parent_id", category.parent );
            // The boolean is stored as 1 or 0 because SQLite has no boolean column type;
            // getLevelTwoCategories reads it back as an int.
            values.put( "child", category.child?1:0 );
            values.put( "city_id", cityID );
            newRowId = db.insert("new_cities_layers", null, values);
            System.out.println("sysosout InitNewCityLayers.insertNewCityLayers newRowId " + newRowId);
        }catch (Exception e){
            System.out.println("sysosout InitNewCityLayers.insertNewCityLayers "+ e );
        }
        db.close();
        return newRowId;
    }


    /**
     * Accepts either city item type and pulls out its id. Any other object, null, or an id of 0 or
     * less leaves id at 0, so no request is made.
     */
    public void refreshLayers(Object selectedCity) {
        int id = 0;
        if(selectedCity instanceof ItemNewCityLevelOne){
            ItemNewCityLevelOne item = (ItemNewCityLevelOne) selectedCity;
            id = item.id;
        }else if(selectedCity instanceof ItemNewCityLevelTwo){
            ItemNewCityLevelTwo item = (ItemNewCityLevelTwo) selectedCity;
            id = item.id;
        }
        if(id > 0) {
            fetchLayersFromServer( id );
        }
    }
    /**
     * Finds the city's stored categories whose name matches the query. It joins each match to its
     * parent and grandparent so the caller gets up to three titles and ids per row.
     */
    public ItemCategoryForSearchCategories[] searchCategories(String query, int cityId){
        SQLiteDatabase db = this.helper.getWritableDatabase();
        List<String> likeArgs = new ArrayList<>();
        List<String> orderArgs = new ArrayList<>();
        String selectQuery = "select cat1.id as id,cat2.id as id2,cat3.id as id3,cat1.type as type,cat1.level as level,cat1.code as code,cat1.name as title1,cat2.name as title2,cat3.name as title3 from new_cities_layers as n_c_l " +
                "left join categories as cat1 on n_c_l.cat_id = cat1.id " +
                "left join categories as cat2 on cat1.parent_id = cat2.id " +
                "left join categories as cat3 on cat2.parent_id = cat3.id  where n_c_l.city_id = '" + cityId
                + "' and cat1.level in (1,2,3) and (cat1.name like ?";
        // The whole query is always the first LIKE pattern, so a one-word query gives one filter
        // argument and one ordering argument.
        likeArgs.add("%" + query + "%");
        // Deeper levels come first. Within a level, an exact name match with the whole query sorts
        // before partial matches.
        String order = " ORDER BY cat1.level DESC ,cat1.name = ? DESC";
        orderArgs.add(query);
        // Only multi-word queries add per-word terms, and only for words of at least 3 characters.
        // For "city park ab" the words "city" and "park" each add an OR LIKE and an exact-match
        // ordering term, giving 3 filter and 3 ordering arguments; "ab" is ignored.
        String[] words = query.split(" ");
        if(words.length > 1){
            for (int i = 0 ;i < words.length ; i++){
                if(words[i].length() >= 3){
                    selectQuery+=" or cat1.name like ? ";
                    likeArgs.add("%" + words[i] + "%");
                    order+=",cat1.name = ? DESC";
                    orderArgs.add(words[i]);
                }
            }
        }

        selectQuery+=") ";
        selectQuery+=order;
        // placeholders of the filter come before those of the ordering
        likeArgs.addAll(orderArgs);
        Cursor cursor = db.rawQuery(selectQuery, likeArgs.toArray(new String[0]));

        // The array is sized from the row count and each row is stored at its cursor position, so
        // no slot stays empty; no match gives an empty array.
        ItemCategoryForSearchCategories[] categories = new ItemCategoryForSearchCategories[cursor.getCount()];
        if (cursor.moveToFirst()) {
            do {
                ItemCategoryForSearchCategories item = new ItemCategoryForSearchCategories();
                item.id = cursor.getInt(cursor.getColumnIndex("id"));
                item.id2 = cursor.getInt(cursor.getColumnIndex("id2"));
                item.id3 = cursor.getInt(cursor.getColumnIndex("id3"));
                item.type = cursor.getInt(cursor.getColumnIndex("type"));
                item.level = cursor.getInt(cursor.getColumnIndex("level"));
                item.code = cursor.getInt(cursor.getColumnIndex("code"));
                item.title1 = cursor.getString(cursor.getColumnIndex("title1"));
                item.title2 = cursor.getString(cursor.getColumnIndex("title2"));
                item.title3 = cursor.getString(cursor.getColumnIndex("title3"));
                categories[cursor.getPosition()] = item;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return categories;
    }

    /**
     * Returns the level-2 categories stored for the city under parentId, highest priority first.
     * The child column comes from the layer row written by insertLayer.
     */
    public ItemCategoryLevelTwo[] getLevelTwoCategories(int parentId , int id , int cityId) {

        ItemCategoryLevelTwo[] listLevelTwo;
        SQLiteDatabase db = this.helper.getWritableDatabase();
        String selectQuery = "SELECT cat.id as id,n_c_l.city_id as city_id,n_c_l.child AS child,n_c_l.\"key\" as \"key\",cat.name as name,cat.level as level,cat.type as type,cat.code as code,cat.parent_id as parent_id,cat.priority as priority from new_cities_layers as n_c_l " +
                "left join categories as cat on n_c_l.cat_id = cat.id where n_c_l.city_id = " + cityId
                + " and cat.parent_id = " + parentId
                + " and cat.level = 2 " +
                "order by cat.priority DESC";
        System.out.println("sysosout selectQuery "+selectQuery);
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Sized to the row count and filled by cursor position, so the result is never null, only
        // empty.
        listLevelTwo = new ItemCategoryLevelTwo[cursor.getCount()];
        if (cursor.moveToFirst()) {
            do {
                ItemCategoryLevelTwo item = new ItemCategoryLevelTwo();
                item.id = cursor.getInt(cursor.getColumnIndex("id"));
                item.type = cursor.getInt(cursor.getColumnIndex("type"));
                item.level = cursor.getInt(cursor.getColumnIndex("level"));
                item.name = cursor.getString(cursor.getColumnIndex("name"));
                item.code = cursor.getInt(cursor.getColumnIndex("code"));
                item.priority = cursor.getInt(cursor.getColumnIndex("priority"));
                item.parentID = cursor.getInt(cursor.getColumnIndex("parent_id"));
                item.key = cursor.getString(cursor.getColumnIndex("key"));
                item.child = cursor.getInt(cursor.getColumnIndex("child"));
                listLevelTwo[cursor.getPosition()] = item;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listLevelTwo;
    }

    /**
     * Downloads the layer description for city id and replaces the stored layers with it. The
     * database work and the UI notification happen in the response callbacks, after this method
     * has returned.
     */
    public void fetchLayersFromServer(int id) {
        LoadingDialog progressDialog = null;
        try {
            // The loading dialog is only created when a main activity exists; otherwise
            // finalProgressDialog stays null.
            if(MainActivity.activity != null) {
                progressDialog = new LoadingDialog( MainActivity.activity );
                progressDialog.show("لطفا صبر کنید ...");
            }
        }catch ( Exception e ){
            System.out.println("sysosout initnewcitylayers "+e);
        }
        final LoadingDialog finalProgressDialog = progressDialog;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, AppController.getInstance().getString(R.string.base_url) + "PublicSearchMobile?op=getLayer&cityid=" + id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("sysosout InitNewCityLayers.onResponse " + response);
                        Gson gson = new Gson();
                        ItemNewCitiesLayers item = null;
                        try{
                            // A body that Gson cannot parse leaves item null, which then skips the
                            // update below without raising an error.
                            item = gson.fromJson( response,ItemNewCitiesLayers.class );
                        }catch (Exception e){
                            System.out.println("sysosout InitNewCityLayers.onResponse "+e);
                        }
                        // replace the stored layers of this city with the received ones
                        if(item != null && item.key != null && !item.key.equals("") && item.extent != null && !item.extent.equals("")
                                && item.level1 != null && item.level2 != null && item.level3 != null) {
                            // Deleting first means a repeated download does not duplicate rows:
                            // each category of levels 1 to 3 is then inserted once, all sharing
                            // the response's city-wide fields.
                            deleteLayers( id );
                            for (int k = 0; k < item.level1.length; k++) {
                                insertLayer(id, item.level1[k], item);
                            }
                            for (int k = 0; k < item.level2.length; k++) {
                                insertLayer(id, item.level2[k], item);
                            }
                            for (int k = 0; k < item.level3.length; k++) {
                                insertLayer(id, item.level3[k], item);
                            }
                        }
                        try{
                            // Sent whether or not the data changed, with what 1 and the city id as
                            // obj, so the layers UI always gets a chance to reload.
                            Message msg = Message.obtain(CustomLayersComponent.uiHandler, 1, id);
                            msg.sendToTarget();
                        }catch (Exception e){
                            System.out.println("sysosout InitNewCityLayers.onResponse "+e);
                            e.printStackTrace();
                        }
                        try{
                            finalProgressDialog.dismiss();
                        }catch (Exception e){
                            System.out.println("sysosout InitNewCityLayers.onErrorResponse " + e );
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
                try{
                    // A failed request sends the same message as a success, so the UI still stops
                    // waiting and shows whatever is already stored for the city.
                    Message msg = Message.obtain(CustomLayersComponent.uiHandler, 1, id);
                    msg.sendToTarget();
                }catch (Exception e){
                    System.out.println("sysosout InitNewCityLayers.onResponse "+e);
                    e.printStackTrace();
                }
                try{
                    finalProgressDialog.dismiss();}catch (Exception e){
                    System.out.println("sysosout InitNewCityLayers.onErrorResponse " + e );
                }
            }
        });

        // Queued under the shared "string_req" tag of the application's request queue.
        AppController.getInstance().addToRequestQueue(stringRequest, "string_req");

    }

    /**
     * Returns the level-3 categories stored for the city under parentId, highest priority first.
     * Unlike level 2, no child column is read.
     */
    public ItemCategoryLevelThree[] getLevelThreeCategories(int parentId , int level , int cityId) {

        ItemCategoryLevelThree[] listLevelThree;
        SQLiteDatabase db = this.helper.getWritableDatabase();
        String selectQuery = "SELECT cat.id as id,n_c_l.city_id as city_id,n_c_l.\"key\" as \"key\",cat.name as name,cat.level as level,cat.type as type,cat.code as code,cat.parent_id as parent_id,cat.priority as priority from new_cities_layers as n_c_l " +
                "left join categories as cat on n_c_l.cat_id = cat.id where n_c_l.city_id = " + cityId
                + " and cat.parent_id = " + parentId
                + " and cat.level = 3 " +
                "order by cat.priority DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        listLevelThree = new ItemCategoryLevelThree[cursor.getCount()];
        if (cursor.moveToFirst()) {
            do {
                ItemCategoryLevelThree item = new ItemCategoryLevelThree();
                item.id = cursor.getInt(cursor.getColumnIndex("id"));
                item.type = cursor.getInt(cursor.getColumnIndex("type"));
                item.level = cursor.getInt(cursor.getColumnIndex("level"));
                item.name = cursor.getString(cursor.getColumnIndex("name"));
                item.code = cursor.getInt(cursor.getColumnIndex("code"));
                item.priority = cursor.getInt(cursor.getColumnIndex("priority"));
                item.parentID = cursor.getInt(cursor.getColumnIndex("parent_id"));
                item.key = cursor.getString(cursor.getColumnIndex("key"));
                listLevelThree[cursor.getPosition()] = item;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listLevelThree;
    }

    /**
     * Removes every layer row of the city and returns true only if at least one row existed.
     * fetchLayersFromServer calls it just before reinserting.
     */
    public boolean deleteLayers(int id) {

        SQLiteDatabase db = this.helper.getWritableDatabase();
        boolean ret = db.delete("new_cities_layers", "city_id=?", new String[]{String.valueOf(id)}) > 0;
        db.close();
        return ret;
    }

    /**
     * Returns the top-level categories stored for the city, highest priority first, as a list
     * instead of an array. No parent filter applies, since level-1 rows are the roots.
     */
    public List<ItemCategoryLevelOne> getLevelOneCategories(int cityId) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        String selectQuery = "SELECT cat.id as id,n_c_l.city_id as city_id,n_c_l.\"key\" as \"key\",cat.name as name,cat.level as level,cat.type as type,cat.code as code,cat.parent_id as parent_id,cat.priority as priority from new_cities_layers as n_c_l " +
                "left join categories as cat on n_c_l.cat_id = cat.id where n_c_l.city_id = " + cityId +  " and cat.level = 1 " +
                "order by cat.priority DESC";

        List<ItemCategoryLevelOne> listLevelOne = new ArrayList<ItemCategoryLevelOne>();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                ItemCategoryLevelOne item = new ItemCategoryLevelOne();
                item.id = cursor.getInt(cursor.getColumnIndex("id"));
                item.type = cursor.getInt(cursor.getColumnIndex("type"));
                item.level = cursor.getInt(cursor.getColumnIndex("level"));
                item.name = cursor.getString(cursor.getColumnIndex("name"));
                item.code = cursor.getInt(cursor.getColumnIndex("code"));
                item.priority = cursor.getInt(cursor.getColumnIndex("priority"));
                item.key = cursor.getString(cursor.getColumnIndex("key"));
                listLevelOne.add( item );
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return listLevelOne;
    }

    /**
     * Returning false tells the Handler that this callback did not consume the message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Collects the stored children of category cat and, through a self-join, each child's own
     * children. The query has no city filter, so rows of every city count. Example: children 7 and
     * 8, where 7 has children 9 and 10, gives rows (7,9), (7,10), (8,none) and the list 7, 9, 7,
     * 10, 8, so a child repeats once per grandchild.
     */
    public List<Integer> getChildCategoryIds(int cat) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        String selectQuery = "select ncl.cat_id as id1," +
                "ncl2.cat_id as id2 from new_cities_layers as ncl " +
                "left join new_cities_layers as ncl2 on ncl.cat_id = ncl2.parent_id  " +
                "where ncl.parent_id = " + cat;

        Cursor cursor = db.rawQuery(selectQuery, null);
        List<Integer> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                int id;
                id = cursor.getInt(cursor.getColumnIndex("id1"));
                // Only positive ids are added, which skips a child with no children of its own
                // whenever that missing column reads back as 0.
                if(id>0) {
                    list.add(id);
                }
                id = cursor.getInt(cursor.getColumnIndex("id2"));
                if(id>0) {
                    list.add(id);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Reads the city-wide extent, center and zoom from one row of the city. Every row of a city
     * gets these fields from the same response, so any row will do. When nothing is stored, an
     * empty object is returned instead of null.
     */
    public ItemNewCitiesLayers getLayers(int cityID) {
        ItemNewCitiesLayers itemLayers;
        SQLiteDatabase db = this.helper.getWritableDatabase();
        String selectQuery = "SELECT * from new_cities_layers where city_id = " + cityID +
                " limit 1";

        Cursor cursor = db.rawQuery(selectQuery, null);
        itemLayers = new ItemNewCitiesLayers();
        if (cursor.moveToFirst()) {
            do {
                itemLayers.extent = cursor.getString(cursor.getColumnIndex("extent"));
                itemLayers.center = cursor.getString(cursor.getColumnIndex("center"));
                itemLayers.centerZoom = cursor.getString(cursor.getColumnIndex("center_zoom"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return itemLayers;
    }
}
