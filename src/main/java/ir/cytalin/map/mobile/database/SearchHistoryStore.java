/*
 * Stores search queries in historySearch and reads back the 50 most recent, newest first. Each
 * entry comes back as a map with "id" and "name" keys. Entries are deleted by the row id taken
 * from those maps.
 */
package ir.cytalin.map.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchHistoryStore {

    DatabaseHelper databaseHelper;
    private Context context;

    public SearchHistoryStore(Context context) {
        this.context = context;
        // Each store opens its own helper, so the schema callbacks run on first access if the
        // database is missing or at another version.
        databaseHelper = new DatabaseHelper(context);
    }

    public long saveSearch(String query) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("query", query);
        // Returns the new row id, or -1 if the insert fails.
        return db.insert("historySearch", null, values);
    }

    public ArrayList<HashMap<String, String>> getSearchHistory() {
        ArrayList<HashMap<String, String>> wordList;
        wordList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // _id grows with each insert, so DESC puts the newest first; Limit 50 caps the list.
        String selectQuery = "SELECT  * FROM historySearch ORDER BY _id DESC Limit 50";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                // Column 0 is _id and column 1 is query, following the table's column order in
                // DatabaseHelper.
                map.put("id", cursor.getString(0));
                map.put("name", cursor.getString(1));
                wordList.add(map);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return wordList;
    }

    public boolean deleteSearch(String value) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // value is matched against _id, so pass the "id" entry from getSearchHistory; returns true
        // only if a row was removed.
        return db.delete("historySearch", "_id" + "=?", new String[]{String.valueOf(value)}) > 0;
    }
}
