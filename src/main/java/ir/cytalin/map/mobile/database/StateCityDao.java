/*
 * Seeds the state and city tables from text files in the app's assets and answers lookups on them.
 * The constructor loads states, then cities. Each loader imports only when the helper's count for
 * its table is zero, so the files are read once per database. Each line is matched with a regular
 * expression, and the captured groups become one inserted row; lines that do not match are
 * skipped. Lookups read columns by position, so they depend on the column order of the tables the
 * helper creates.
 */
package ir.cytalin.map.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StateCityDao {
    private Context context;
    DatabaseHelper dbHelper;

    /**
     * Construction may run both imports synchronously, reading whole asset files on the calling
     * thread.
     */
    public StateCityDao(Context context) {

        this.context = context;
        dbHelper = new DatabaseHelper(context);
        loadStatesFromAssets();
        loadCitiesFromAssets();
    }


    /**
     * Returns the names of cities whose state_id equals stateID, in table order, reading column
     * index 2 by position as the name; an unknown id gives an empty list.
     */
    public List<String> getCityNamesByState(String stateID) {
        List<String> cities = new ArrayList<>();
        String[] selectionArgs = new String[]{stateID};
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT  * FROM city where state_id = ?", selectionArgs);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                cities.add(c.getString(2));
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return cities;
    }

    public void loadStatesFromAssets() {
        BufferedReader reader = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (dbHelper.countStates(db) == 0) {
            try {
                reader = new BufferedReader(
                        new InputStreamReader(context.getAssets().open("sql/state"), "UTF-8"));

                // do reading, usually loop until end of file reading
                String line;
                while ((line = reader.readLine()) != null) {
                    // Captures id, quoted name and status: a line such as (12,'Name',1) yields _id
                    // 12, name Name and status 1. The greedy .* extends to the last quote that is
                    // followed by a comma and digits, so a name containing a quote stays whole.
                    Pattern p = Pattern.compile("\\((\\d+),'(.*)',(\\d+)\\)");
                    Matcher m = p.matcher(line);
                    if (m.find()) {
                        ContentValues values = new ContentValues();
                        values.put("_id", m.group(1));
                        values.put("name", m.group(2));
                        values.put("status", m.group(3));
                        db.insert("state", null, values);
                    }
                }
            } catch (IOException e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
                // Closing in finally releases the handle whether the import finished or stopped on
                // a read error; rows inserted before an error stay in the table.
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Normalizes the name with the same Arabic-to-Persian letter replacement used on insert
     * elsewhere, then returns column 0 of the matching row as a string; returns "0" when no state
     * has that name, and the last match when several do.
     */
    public String getStateIdByName(String stateName) {
        String stateID = "0";
        stateName = stateName.replace("\u064a", "\u06cc").replace("\u0643", "\u06a9");
        String[] selectionArgs = new String[]{stateName};
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT  * FROM state where name = ?", selectionArgs);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                stateID = c.getString(0);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return stateID;
    }

    public void loadCitiesFromAssets() {
        BufferedReader reader = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (dbHelper.countCities(db) == 0) {
            try {
                reader = new BufferedReader(
                        new InputStreamReader(context.getAssets().open("sql/city"), "UTF-8"));

                // do reading, usually loop until end of file reading
                String line;
                while ((line = reader.readLine()) != null) {
                    // Uses the same scheme with an extra state id: (5,12,'Name',1) yields _id 5,
                    // state_id 12, name Name and status 1.
                    Pattern p = Pattern.compile("\\((\\d+),(\\d+),'(.*)',(\\d+)\\)");
                    Matcher m = p.matcher(line);
                    if (m.find()) {
                        ContentValues values = new ContentValues();
                        values.put("_id", m.group(1));
                        values.put("state_id", m.group(2));
                        values.put("name", m.group(3));
                        values.put("status", m.group(4));
                        db.insert("city", null, values);
                    }
                }
            } catch (IOException e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Returns one map per state, with keys id and name taken from columns 0 and 1; an empty table
     * gives an empty list.
     */
    public ArrayList<HashMap<String, String>> getAllStates() {
        ArrayList<HashMap<String, String>> states = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT  * FROM state", null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", c.getString(0));
                map.put("name", c.getString(1));
                states.add(map);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return states;
    }

}
