/*
 * Loads the city list into new_city from a bundled JSON asset and answers lookups on it. fillTable
 * clears city_layers_cat, parses the asset with Gson and passes the array to insertCities.
 * insertCities writes every row with one compiled statement inside a transaction, then stores city
 * 12867 as the selection if shared preferences hold none yet. Rows with parent_id 0 are top level
 * and come back with level 1; all other rows come back with level 2. The search and detail queries
 * join new_city to itself to pair each city with its parent row's name.
 */
package ir.cytalin.map.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;

import ir.cytalin.map.mobile.Model.ItemNewCityForSearchNewCity;
import ir.cytalin.map.mobile.Model.ItemNewCityLevelAll;
import ir.cytalin.map.mobile.Model.ItemNewCityLevelOne;
import ir.cytalin.map.mobile.Model.ItemNewCityLevelTwo;
import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.app.AppController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CityDatabase {


    private final DatabaseHelper databaseHelper;

    public CityDatabase(Context context) {

        databaseHelper = new DatabaseHelper(context);

    }

    public static CityDatabase getInstance(Context context) {
        return new CityDatabase(context);
    }

    /**
     * this method get json and insert in new_city table
     *
     * @param itemNewCityAll parse file to insert table
     */
    private void insertCities(ItemNewCityLevelAll[] itemNewCityAll) {
        System.out.println("sysosout InitNewCity.insertCitiesToTable  start insert new city ");
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getWritableDatabase();
            // The transaction groups all inserts into one commit instead of one commit per row.
            db.beginTransaction();
            // Compiled once and re-bound for each row; status is not in the column list, so it
            // stays null.
            SQLiteStatement stmt = db.compileStatement("INSERT INTO new_city" +
                    "(id,name,parent_id,api_key)" +
                    " VALUES(?,?,?,?)");

            for (int i = 0; i < itemNewCityAll.length; i++) {
                stmt.bindString(1, String.valueOf(itemNewCityAll[i].cityid));
                // Replaces Arabic yeh and kaf with the Persian letters, so stored names use one
                // form; searchCities matches against these stored names.
                stmt.bindString(2, itemNewCityAll[i].name.replace("ي", "ی").replace("ك", "ک"));
                stmt.bindString(3, String.valueOf(itemNewCityAll[i].parent));
                stmt.bindString(4, itemNewCityAll[i].apikey);
                stmt.execute();
                // Clears the bound values so nothing from the previous row carries into the next
                // one.
                stmt.clearBindings();


            }
            // Marked successful after the loop, so a row that fails rolls back the whole load.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            System.out.println("sysosout InitNewCity.insertCitiesToTableTransAction " + e);
        } finally {
            // Runs even after an exception, so the transaction is always ended before close.
            db.endTransaction();
        }

        db.close();

        System.out.println("sysosout SharedPreferencesManagment.getObject(PreferenceKey.ItemSelectedNewCity) " + SharedPreferencesManagment.getObject(
                PreferenceKey.ItemSelectedNewCity));

        // getCity never returns null, so once no selection is saved, whatever it returns for id
        // 12867 is stored, with fields left at defaults if that id is absent.
        if (SharedPreferencesManagment.getObject(PreferenceKey.ItemSelectedNewCity) == null) {

            ItemNewCityLevelTwo mehriz_city = CityDatabase.getInstance(AppController.getInstance()).getCity(12867);
            System.out.println("sysosout mehriz_city " + mehriz_city);
            if (mehriz_city != null) {
                SharedPreferencesManagment.saveObject(PreferenceKey.ItemSelectedNewCity
                        , mehriz_city);
            }

        }

        System.out.println("sysosout InitNewCity.insertCitiesToTable end insert new city");
    }

    /**
     * this method fill table with data
     */
    public void fillTable() {
        BufferedReader jsonReader = null;
        try {
            // Stored category layers are dropped whenever cities are reloaded. new_city itself is
            // not cleared, so calling fillTable twice inserts every city again.
            clearCityLayers();
            // The asset is opened through the application instance, so AppController must already
            // have been created.
            jsonReader = new BufferedReader(new InputStreamReader(AppController.getInstance().getAssets().open("sql/c_200")));
            ItemNewCityLevelAll[] newCityAll = new Gson().fromJson(jsonReader
                    , ItemNewCityLevelAll[].class);
            insertCities(newCityAll);

        } catch (IOException ex) {
            System.out.println("sysosout InitNewCity.FillTable " + ex);
        } finally {
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (IOException e) {
                }
            }
        }

        System.out.println("sysosout InitNewCity.InitNewCity getCountTotalRowCity() after " + countCities());
    }

    private void clearCityLayers() {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.execSQL("delete from city_layers_cat");
        db.close();
    }
    /**================================= Get Data From Table =================================*/

    /**
     * this method get count of rows in new_city table
     *
     * @return count of rows in new_city table
     */
    public int countCities() {
        // Returns 0 on any error.
        int count = 0;
        try {
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            String countQuery = "SELECT  count(*) FROM new_city";
            Cursor c = db.rawQuery(countQuery, null);
            c.moveToFirst();
            count = c.getInt(0);
            c.close();
            db.close();

        } catch (Exception e) {
            System.out.println("sysosout InitNewCity.getCountTotalRowCity " + e);
        }
        return count;
    }

    /**
     * search cities by name
     *
     * @param query search text
     * @return array of matching cities
     */
    public ItemNewCityForSearchNewCity[] searchCities(String query) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        List<String> args = new ArrayList<String>();
        List<String> orderArgs = new ArrayList<String>();

        // The row aliased state is the city's parent, so title2 is the parent's name, or null when
        // no parent row matches. parent_id <> 0 leaves out top-level rows.
        String q = " SELECT city.id as id,city.parent_id as id2,city.name as title1,state.name as title2 FROM new_city as city left join new_city as state on city.parent_id = state.id " +
                " where city.parent_id <> 0" +
                " and (city.name like ?";
        args.add("%" + query + "%");

        // Extra LIKE terms are added only when the text splits on spaces into two or more words,
        // and only for words of 3 or more characters.
        String[] words = query.split(" ");

        // Exact matches sort first. For "abcd ef gh", the where args are %abcd ef gh% and %abcd%,
        // since ef and gh are too short. The order args are "abcd ef gh" and then "abcd", so a
        // whole-text match ranks above a single-word match.
        String orderByQuery =  " ORDER BY city.name = ? DESC";
        orderArgs.add(query);

        if (words.length > 1) {

            for (int i = 0; i < words.length; i++) {
                if (words[i].length() >= 3) {
                    q += " or city.name like ? ";
                    args.add("%" + words[i] + "%");
                    orderByQuery += ",city.name = ? DESC";
                    orderArgs.add(words[i]);
                }
            }
        }

        q += ") " + orderByQuery;
        // order-by parameters come after the where parameters
        args.addAll(orderArgs);

        Cursor c = db.rawQuery(q, args.toArray(new String[args.size()]));

        // The array is sized from the row count and filled at each cursor position.
        ItemNewCityForSearchNewCity[] city = new ItemNewCityForSearchNewCity[c.getCount()];
        if (c.moveToFirst()) {
            do {
                ItemNewCityForSearchNewCity mitem = new ItemNewCityForSearchNewCity();
                int columnIndex_id = c.getColumnIndex("id");
                mitem.id =  c.getInt(columnIndex_id);

                int columnIndex_id2 = c.getColumnIndex("id2");
                mitem.id2 =  c.getInt(columnIndex_id2);

                mitem.level = 2;

                int columnIndex_title1 = c.getColumnIndex("title1");
                mitem.title1 =  c.getString(columnIndex_title1);

                int columnIndex_title2 = c.getColumnIndex("title2");
                mitem.title2 =  c.getString(columnIndex_title2);

                city[c.getPosition()] = mitem;

            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return city;
    }

    /**
     * get city info from db
     *
     * @param id id parent city
     * @return array of city
     */
    public ItemNewCityLevelTwo[] getCitiesByParent(int id) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // id is an int, so only digits enter the SQL. SQLite applies the column's integer affinity
        // to the quoted literal, so the comparison still matches.
        String q = "SELECT * FROM new_city where parent_id='" + id + "' ORDER BY name ASC";

        Cursor c = db.rawQuery(q, null);

        // One element per child row, sorted by name.
        ItemNewCityLevelTwo[] cities = new ItemNewCityLevelTwo[c.getCount()];
        if (c.moveToFirst()) {
            do {
                ItemNewCityLevelTwo city = new ItemNewCityLevelTwo();
                int columnIndex_id = c.getColumnIndex("id");
                city.id =  c.getInt(columnIndex_id);

                city.level = 2;

                int columnIndex_name = c.getColumnIndex("name");
                city.name =  c.getString(columnIndex_name);

                int columnIndex_parent_id = c.getColumnIndex("parent_id");
                city.parentID =  c.getInt(columnIndex_parent_id);

                int columnIndex_apikey = c.getColumnIndex("api_key");
                city.api_key =  c.getString(columnIndex_apikey);

                cities[c.getPosition()] = city;

            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return cities;
    }

    /**
     * get city info from db
     *
     * @param id id city
     * @return city info
     */
    public ItemNewCityLevelTwo getCity(int id) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        String q = "SELECT * FROM new_city where id='" + id + "'";

        Cursor c = db.rawQuery(q, null);

        // A fresh object is returned even when no row matches, so callers cannot use null to
        // detect a missing id. If several rows share the id, the last one read wins.
        ItemNewCityLevelTwo city = new ItemNewCityLevelTwo();
        if (c.moveToFirst()) {
            do {

                int columnIndex_id = c.getColumnIndex("id");
                city.id =  c.getInt(columnIndex_id);

                city.level = 2;

                int columnIndex_name = c.getColumnIndex("name");
                city.name =  c.getString(columnIndex_name);

                int columnIndex_parent_id = c.getColumnIndex("parent_id");
                city.parentID =  c.getInt(columnIndex_parent_id);

                int columnIndex_apikey = c.getColumnIndex("api_key");
                city.api_key =  c.getString(columnIndex_apikey);

            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return city;
    }

    /**
     * get city details info from db
     *
     * @param id id city
     * @return city details
     */
    public ItemNewCityForSearchNewCity getCityById(int id) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // Same self-join as searchCities. api_key and parent_id are selected but never copied. id2
        // is the parent's id, and it reads as 0 when there is no parent, because Android's SQLite
        // cursor returns 0 from getInt on NULL.
        String q = " SELECT city.id as id,city.parent_id as parent_id,city.name as title1,state.name as title2 " +
                ",city.api_key as api_key,state.id as id2  from new_city as city " +
                "left join new_city as state on city.parent_id = state.id " +
                "where city.id = " + id;

        Cursor c = db.rawQuery(q, null);

        ItemNewCityForSearchNewCity city = new ItemNewCityForSearchNewCity();

        if (c.moveToFirst()) {
            do {

                int columnIndex_id = c.getColumnIndex("id");
                city.id =  c.getInt(columnIndex_id);

                int columnIndex_id2 = c.getColumnIndex("id2");
                city.id2 =  c.getInt(columnIndex_id2);

                city.level = 2;

                int columnIndex_title1 = c.getColumnIndex("title1");
                city.title1 =  c.getString(columnIndex_title1);

                int columnIndex_title2 = c.getColumnIndex("title2");
                city.title2 =  c.getString(columnIndex_title2);


            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return city;
    }

    /**
     * get cities that their parent is 0
     *
     * @return cities
     */
    public List<ItemNewCityLevelOne> getTopLevelCities() {

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        List<ItemNewCityLevelOne> uplevels = new ArrayList<ItemNewCityLevelOne>();
        // Top-level rows have parent_id 0 and are sorted by name. Level 1 sets them apart from the
        // level 2 rows returned elsewhere.
        Cursor c = db.rawQuery("SELECT * FROM new_city WHERE parent_id = 0 ORDER BY name ASC", null);

        if (c.moveToFirst()) {
            do {
                ItemNewCityLevelOne ucity = new ItemNewCityLevelOne();

                int columnIndex_id = c.getColumnIndex("id");
                ucity.id =  c.getInt(columnIndex_id);

                int columnIndex_name = c.getColumnIndex("name");
                ucity.name =  c.getString(columnIndex_name);

                int columnIndex_apikey = c.getColumnIndex("api_key");
                ucity.apikey =  c.getString(columnIndex_apikey);

                int columnIndex_parentId = c.getColumnIndex("parent_id");
                ucity.parent_id =  c.getInt(columnIndex_parentId);

                ucity.level = 1;

                uplevels.add(ucity);

            } while (c.moveToNext());
        }
        c.close();
        db.close();

        return uplevels;

    }

}
