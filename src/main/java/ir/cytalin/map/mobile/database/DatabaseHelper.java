/*
 * Owns the SQLite schema at version 25. onCreate builds ten tables for search history,
 * categories, city layers, cities, bookmarks, notifications, and the provinces and counties.
 * Any version change, in either direction, drops every table and recreates it empty. The two
 * count helpers run a count query on a database the caller passes in and return 0 when the query
 * throws.
 */
package ir.cytalin.map.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Changing this fixed version number triggers the drop-and-recreate path, which wipes
        // every table on devices that already have the database.
        super(context, "MapCytalin.db", null, 25);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // _id here is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the id of a
        // deleted newest row.
        db.execSQL("CREATE TABLE historySearch (_id INTEGER PRIMARY KEY,query TEXT);");
        db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,id INTEGER,code INTEGER,name TEXT,level INTEGER,parent_id INTEGER,type INTEGER DEFAULT 0,priority INTEGER);");
        db.execSQL("CREATE TABLE cities_layers (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,key TEXT,city TEXT,center TEXT,center_zoom TEXT,extent TEXT);");
        db.execSQL("CREATE TABLE city_layers_cat (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,id INTEGER,key TEXT);");
        db.execSQL("CREATE TABLE new_city (_id INTEGER PRIMARY KEY,id INTEGER,name TEXT,api_key TEXT,parent_id INTEGER,status TEXT); ");
        db.execSQL("CREATE TABLE new_cities_layers (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,city_id INTEGER,cat_id INTEGER,parent_id INTEGER,child INTEGER,key TEXT,apikey TEXT,city TEXT,center TEXT,center_zoom TEXT,extent TEXT);");
        db.execSQL("CREATE TABLE book_mark_location (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,name TEXT,gid TEXT,lat TEXT,lon TEXT,city TEXT,ostan TEXT);");
        // id is declared unique, so inserting a notification whose id already exists fails with a
        // constraint error.
        db.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,id INTEGER unique,title TEXT,desc TEXT,publish_up TEXT,publish_down TEXT,images TEXT,read_status INTEGER);");
        db.execSQL("CREATE TABLE state (_id INTEGER PRIMARY KEY,name TEXT,status INTEGER);");
        db.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY,state_id INTEGER,name TEXT,status INTEGER);");

    }

    /**
     * There is no migration: all stored data is lost. The drop list must name every table created
     * in onCreate, because a leftover table would make its plain CREATE TABLE fail.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL(" DROP TABLE IF EXISTS historySearch ; ");
        db.execSQL(" DROP TABLE IF EXISTS categories ; ");
        db.execSQL(" DROP TABLE IF EXISTS cities_layers ; ");
        db.execSQL(" DROP TABLE IF EXISTS city_layers_cat ; ");
        db.execSQL(" DROP TABLE IF EXISTS new_city ; ");
        db.execSQL(" DROP TABLE IF EXISTS new_cities_layers ; ");
        db.execSQL(" DROP TABLE IF EXISTS book_mark_location ; ");
        db.execSQL(" DROP TABLE IF EXISTS notifications ; ");
        db.execSQL(" DROP TABLE IF EXISTS state ; ");
        db.execSQL(" DROP TABLE IF EXISTS city ; ");

        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrade reuses the same path, so opening with an older version clears the data instead
        // of throwing.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * get count of states
     *
     * @param db database
     */
    public int countStates(SQLiteDatabase db) {
        // The cursor is declared outside the try so that finally can close it even when getInt
        // throws.
        Cursor c = null;

        int result = 0;
        try {

            String countQuery = "select count(*) from state";
            c = db.rawQuery(countQuery, null);
            c.moveToFirst();
            result = c.getInt(0);

        } catch (Exception e) {
            // Any query error is printed and the method returns 0, so callers cannot tell an error
            // from an empty table.
            System.out.println("syso database helper " + e);
        } finally {
            if (c != null)
                c.close();
        }

        return result;
    }

    /**
     * get count of cities
     *
     * @param db database
     */
    public int countCities(SQLiteDatabase db) {
        Cursor c = null;

        int result = 0;
        try {

            String countQuery = "select count(*) from city";
            c = db.rawQuery(countQuery, null);
            c.moveToFirst();
            result = c.getInt(0);

        } catch (Exception e) {
            // Same fallback as countStates: any error gives 0.
            System.out.println("syso databasehelper " + e);
        } finally {
            if (c != null)
                c.close();
        }

        return result;
    }

}
