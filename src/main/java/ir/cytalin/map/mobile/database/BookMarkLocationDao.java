/*
 * Stores, lists, searches and deletes saved map locations in the book_mark_location SQLite table,
 * using a DatabaseHelper built for each instance. Each method gets its own database handle from
 * the helper. The insert and read methods close that handle before they return. Names are
 * normalized on insert with the same letter replacement used in CategoryDao. The read methods map
 * each row to an ItemBookMarkLocation and fill an array sized from the cursor's row count.
 */
package ir.cytalin.map.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.cytalin.map.mobile.Model.ItemBookMarkLocation;

import java.util.ArrayList;
import java.util.List;

public class BookMarkLocationDao {
    private final DatabaseHelper dbHelper;

    public BookMarkLocationDao(final Context context){
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Static factory that does the same as the constructor, so each call builds a new helper.
     */
    public static BookMarkLocationDao create(final Context context){
        return new BookMarkLocationDao(context);
    }

    /**
     * Returns the new row id, or -1 when the insert fails or any exception is thrown (for example,
     * a null name), because newRowId keeps its initial -1 in those cases; the close after the
     * catch runs on both the success and the failure path.
     */
    public long insertBookMark(ItemBookMarkLocation itemBookMarkLocation) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long newRowId = -1;
        try {
            ContentValues values = new ContentValues();
            String name = itemBookMarkLocation.name;
            // Rewrites the two Arabic letters to their Persian forms before the name is stored, as
            // CategoryDao.insertCategories does.
            name = name.replace("\u064a", "\u06cc").replace("\u0643", "\u06a9");
            values.put("name", name);
            values.put("lat", itemBookMarkLocation.lat);
            values.put("lon", itemBookMarkLocation.lon);
            values.put("gid", itemBookMarkLocation.gid);
            newRowId = db.insert("book_mark_location", null, values);
            System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " newRowId " + newRowId);
        } catch (Exception e) {
            System.out.println("sysosout InitialBookMarkLocation.insertBookMark " + e);
        }
        db.close(); // Closing database connection
        return newRowId;
    }

    /**
     * Returns every bookmark sorted by name; the array length equals the cursor's row count, so an
     * empty table gives an empty array, not null.
     */
    public ItemBookMarkLocation[] getAllBookMarks() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selectQuery = "SELECT * FROM book_mark_location ORDER BY name ASC";
        Cursor c = db.rawQuery(selectQuery, null);
        ItemBookMarkLocation[] itemBookMarkLocations = new ItemBookMarkLocation[c.getCount()];

        if (c.moveToFirst()) {
            do {
                ItemBookMarkLocation itemBookMarkLocation = new ItemBookMarkLocation();
                itemBookMarkLocation.id = c.getInt(c.getColumnIndex("_id"));
                itemBookMarkLocation.name = c.getString(c.getColumnIndex("name"));
                itemBookMarkLocation.lat = c.getString(c.getColumnIndex("lat"));
                itemBookMarkLocation.lon = c.getString(c.getColumnIndex("lon"));
                itemBookMarkLocation.city = c.getString(c.getColumnIndex("city"));
                itemBookMarkLocation.ostan = c.getString(c.getColumnIndex("ostan"));
                // Cursor positions run from 0 to getCount()-1, so each array slot is filled
                // exactly once.
                itemBookMarkLocations[c.getPosition()] = itemBookMarkLocation;
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return itemBookMarkLocations;
    }

    /**
     * Matches rows whose name contains the whole query, plus, for multi-word queries, rows
     * containing any word of three or more characters; rows whose name equals the whole query are
     * sorted first.
     */
    public ItemBookMarkLocation[] searchBookMarks(String query) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<String> selectionArgs = new ArrayList<>();
        String likeQuery = " select * from book_mark_location where (name like ?";
        selectionArgs.add("%" + query + "%");
        // A boolean comparison sorts as 1 for an exact match and 0 otherwise, so DESC puts exact
        // matches at the top.
        String orderByQuery = " ORDER BY name = ? DESC";

        String[] splitQuery = query.split(" ");
        // Example: "tehran azadi st" splits into three tokens; "st" is shorter than three
        // characters and adds nothing, so the bound LIKE arguments are "%tehran azadi st%",
        // "%tehran%" and "%azadi%". A single-word query adds no extra clause.
        if (splitQuery.length > 1) {
            for (int i = 0; i < splitQuery.length; i++) {
                if (splitQuery[i].length() >= 3) {
                    likeQuery += " or name like ? ";
                    selectionArgs.add("%" + splitQuery[i] + "%");
                }
            }
        }
        // Added last because its placeholder sits in ORDER BY, after every LIKE placeholder, and
        // arguments bind in placeholder order.
        selectionArgs.add(query);

        query = likeQuery + ") " + orderByQuery;
        System.out.println("sysosout InitialBookMarkLocation.getBookmarkForLikeQuery " + query);
        Cursor c = db.rawQuery(query, selectionArgs.toArray(new String[0]));
        ItemBookMarkLocation[] itemBookMarkLocations = new ItemBookMarkLocation[c.getCount()];

        if (c.moveToFirst()) {
            do {
                ItemBookMarkLocation itemBookMarkLocation = new ItemBookMarkLocation();
                System.out.println("sysosout InitialBookMarkLocation.getBookmarkForLikeQuery " + c.getInt(c.getColumnIndex("_id")));
                itemBookMarkLocation.id = c.getInt(c.getColumnIndex("_id"));
                itemBookMarkLocation.name = c.getString(c.getColumnIndex("name"));
                itemBookMarkLocation.lat = c.getString(c.getColumnIndex("lat"));
                itemBookMarkLocation.lon = c.getString(c.getColumnIndex("lon"));
                itemBookMarkLocation.city = c.getString(c.getColumnIndex("city"));
                itemBookMarkLocation.ostan = c.getString(c.getColumnIndex("ostan"));
                itemBookMarkLocations[c.getPosition()] = itemBookMarkLocation;
            } while (c.moveToNext());
        }
        c.close();
        db.close(); // Closing database connection
        return itemBookMarkLocations;
    }

    public boolean removeBookMark(ItemBookMarkLocation itemBookMarkLocation) {
        System.out.println("sysosout InitialBookMarkLocation.removeBookMarks itemBookMarkLocation.id " + itemBookMarkLocation.id);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deletes by primary key and returns true when at least one row was removed; an id with no
        // row gives false.
        return db.delete("book_mark_location", "_id =" + itemBookMarkLocation.id, null) > 0;
    }


}
