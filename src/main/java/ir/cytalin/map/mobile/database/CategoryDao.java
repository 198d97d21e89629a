/*
 * Keeps a local copy of a three-level category tree in the categories SQLite table and answers
 * lookups and name searches against it. downloadCategories fetches the full list from the server
 * only when countCategories reports an empty table. It parses the JSON with Gson and replaces the
 * table by calling clearCategories and then insertCategories. Reads either self-join on parent_id
 * to return a category with its parent's and grandparent's names, or filter rows by level, type
 * and parent. The helper is built from the application instance, so callers pass no Context.
 */
package ir.cytalin.map.mobile.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import ir.cytalin.map.mobile.Model.ItemCategoryForSearchCategories;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelAll;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelOne;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelThree;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelTwo;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.app.AppController;

import java.util.ArrayList;
import java.util.List;

public class CategoryDao {
    private final DatabaseHelper dbHelper;

    public CategoryDao() {
        dbHelper = new DatabaseHelper(AppController.getInstance());

    }

    public static CategoryDao create() {
        return new CategoryDao();
    }

    /**
     * Inserts each element as one row and returns only the id of the last insert; the result is -1
     * if the array is empty or that last insert failed, and earlier failures are not reported. The
     * id is written from each item rather than left to the database.
     */
    public long insertCategories(ItemCategoryLevelAll[] itemCategoryLevelAlls) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long newRowId = -1;
        for (int i = 0; i < itemCategoryLevelAlls.length; i++) {
            ContentValues values = new ContentValues();
            String name = itemCategoryLevelAlls[i].name;
            // Replacing Arabic characters with Persian characters
            name = name.replace("\u064a", "\u06cc").replace("\u0643", "\u06a9");
            values.put("id", itemCategoryLevelAlls[i].id);
            values.put("code", itemCategoryLevelAlls[i].code);
            values.put("level", itemCategoryLevelAlls[i].level);
            values.put("name", name);
            values.put("parent_id", itemCategoryLevelAlls[i].parentID);
            values.put("priority", itemCategoryLevelAlls[i].priority);
            values.put("type", itemCategoryLevelAlls[i].type);

            // Inserting Row
            newRowId = db.insert("categories", null, values);
            System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " newRowId " + newRowId);
        }
        db.close(); // Closing database connection
        return newRowId;
    }

    /**
     * cat2 is the category's parent and cat3 its grandparent, linked through parent_id. With LEFT
     * JOIN a category that has no parent or grandparent row is still returned, and the missing
     * ancestor columns come back as SQL NULL. Returns null when no row has this id; if several
     * rows match, the last one wins because each pass of the loop replaces item.
     */
    public ItemCategoryForSearchCategories getCategoryById(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selectQuery = "SELECT cat1.id as id,cat1.level as level,cat1.type as type,cat1.code as code,cat1.name as title1,cat2.name as title2,cat2.id as id2,cat3.name as title3,cat3.id as id3" +
                " FROM categories as cat1" +
                " left join categories as cat2 on cat1.parent_id = cat2.id" +
                " left join categories as cat3 on cat2.parent_id = cat3.id" +
                "  where cat1.id = " + id;
        Cursor c = db.rawQuery(selectQuery, null);
        ItemCategoryForSearchCategories item = null;
        if (c.moveToFirst()) {
            do {
                item = new ItemCategoryForSearchCategories();
                item.id = c.getInt(c.getColumnIndex("id"));
                item.id2 = c.getInt(c.getColumnIndex("id2"));
                item.id3 = c.getInt(c.getColumnIndex("id3"));
                item.type = c.getInt(c.getColumnIndex("type"));
                item.level = c.getInt(c.getColumnIndex("level"));
                item.code = c.getInt(c.getColumnIndex("code"));
                item.title1 = c.getString(c.getColumnIndex("title1"));
                item.title2 = c.getString(c.getColumnIndex("title2"));
                item.title3 = c.getString(c.getColumnIndex("title3"));

            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return item;
    }

    // Categories
    public List<ItemCategoryLevelOne> getCategoriesByLevelAndType(int type, int level) {
        // Returns all rows of one level and type in table order as a list, which is empty when
        // none match; parent_id is not copied into the items.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selectQuery = "SELECT * FROM categories where level='" + level + "' " +
                " AND type='" + type + "'";

        List<ItemCategoryLevelOne> itemCategoryLevelOnes = new ArrayList<ItemCategoryLevelOne>();

        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                ItemCategoryLevelOne itemCategoryLevelOne = new ItemCategoryLevelOne();
                itemCategoryLevelOne.id = c.getInt(c.getColumnIndex("id"));
                itemCategoryLevelOne.type = c.getInt(c.getColumnIndex("type"));
                itemCategoryLevelOne.level = c.getInt(c.getColumnIndex("level"));
                itemCategoryLevelOne.name = c.getString(c.getColumnIndex("name"));
                itemCategoryLevelOne.code = c.getInt(c.getColumnIndex("code"));
                itemCategoryLevelOne.priority = c.getInt(c.getColumnIndex("priority"));
                itemCategoryLevelOnes.add(itemCategoryLevelOne);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return itemCategoryLevelOnes;
    }

    /**
     * Searches only level 2 and level 3 rows of the given type by name, joining each hit to its
     * parent and grandparent like getCategoryById. The statement uses two lists of arguments
     * because LIKE placeholders and ORDER BY placeholders are appended in step.
     */
    public ItemCategoryForSearchCategories[] searchCategories(String query, int type) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<String> likeArgs = new ArrayList<>();
        List<String> orderArgs = new ArrayList<>();
        String selectQuery = "SELECT cat1.id as id,cat1.level as level,cat1.type as type,cat1.code as code,cat1.name as title1,cat2.name as title2,cat2.id as id2,cat3.name as title3,cat3.id as id3" +
                " FROM categories as cat1" +
                " left join categories as cat2 on cat1.parent_id = cat2.id" +
                " left join categories as cat3 on cat2.parent_id = cat3.id" +
                "  where cat1.type = " + type +
                " and cat1.level in (2,3) " +
                "and (cat1.name like ?";
        // The whole query as a substring is always the first LIKE argument.
        likeArgs.add("%" + query + "%");
        String[] splitQuery = query.split(" ");
        // Level 3 rows sort before level 2 rows, then rows whose name equals the whole query, then
        // rows whose name equals one of the words added below.
        String orderByQuery = " ORDER BY cat1.level DESC ,cat1.name = ? DESC";
        orderArgs.add(query);
        // Example: "coffee shop" gives LIKE arguments "%coffee shop%", "%coffee%", "%shop%" and
        // ORDER BY arguments "coffee shop", "coffee", "shop", with three placeholders in each
        // part.
        if (splitQuery.length > 1) {
            for (int i = 0; i < splitQuery.length; i++) {
                // Words shorter than three characters, including the empty tokens left by repeated
                // spaces, add no clause, so a query like "a b" searches only the whole string.
                if (splitQuery[i].length() >= 3) {
                    selectQuery += " or cat1.name like ? ";
                    likeArgs.add("%" + splitQuery[i] + "%");
                    orderByQuery += ",cat1.name = ? DESC";
                    orderArgs.add(splitQuery[i]);
                }
            }
        }
        // Closes the parenthesis opened after "and (", so the OR chain stays inside the type and
        // level filters.
        query = selectQuery + ") " + orderByQuery;
        // Arguments follow the order of the placeholders: the like clauses first, then the order clauses
        likeArgs.addAll(orderArgs);

        Cursor c = db.rawQuery(query, likeArgs.toArray(new String[0]));
        // Sized to the row count and filled by cursor position, so no search hits gives an empty
        // array.
        ItemCategoryForSearchCategories[] categories = new ItemCategoryForSearchCategories[c.getCount()];
        if (c.moveToFirst()) {
            do {
                ItemCategoryForSearchCategories item = new ItemCategoryForSearchCategories();
                item.id = c.getInt(c.getColumnIndex("id"));
                item.id2 = c.getInt(c.getColumnIndex("id2"));
                item.id3 = c.getInt(c.getColumnIndex("id3"));
                item.type = c.getInt(c.getColumnIndex("type"));
                item.level = c.getInt(c.getColumnIndex("level"));
                item.code = c.getInt(c.getColumnIndex("code"));
                item.title1 = c.getString(c.getColumnIndex("title1"));
                item.title2 = c.getString(c.getColumnIndex("title2"));
                item.title3 = c.getString(c.getColumnIndex("title3"));

                categories[c.getPosition()] = item;
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return categories;
    }

    // Sub-Categories Level 2
    public ItemCategoryLevelTwo[] getLevelTwoCategories(int parentID, int type, int level) {
        // Returns children of parentID at the given level and type as an array sized to the row
        // count, in table order.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String selectQuery = "SELECT * FROM categories where level='" + level + "' " +
                " AND type='" + type + "'" + " AND parent_id='" + parentID + "'";
        Cursor c = db.rawQuery(selectQuery, null);
        ItemCategoryLevelTwo[] itemCategoryLevelTwos = new ItemCategoryLevelTwo[c.getCount()];

        if (c.moveToFirst()) {
            do {
                ItemCategoryLevelTwo itemCategoryLevelTwo = new ItemCategoryLevelTwo();
                itemCategoryLevelTwo.id = c.getInt(c.getColumnIndex("id"));
                itemCategoryLevelTwo.type = c.getInt(c.getColumnIndex("type"));
                itemCategoryLevelTwo.level = c.getInt(c.getColumnIndex("level"));
                itemCategoryLevelTwo.name = c.getString(c.getColumnIndex("name"));
                itemCategoryLevelTwo.code = c.getInt(c.getColumnIndex("code"));
                itemCategoryLevelTwo.priority = c.getInt(c.getColumnIndex("priority"));
                itemCategoryLevelTwo.parentID = c.getInt(c.getColumnIndex("parent_id"));
                itemCategoryLevelTwos[c.getPosition()] = itemCategoryLevelTwo;
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return itemCategoryLevelTwos;
    }

    // Sub-Categories Level 3
    public ItemCategoryLevelThree[] getLevelThreeCategories(int parentID, int type, int level) {
        // Uses the same filter as getLevelTwoCategories, mapping each row to an
        // ItemCategoryLevelThree instead.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String selectQuery = "SELECT * FROM categories where level='" + level + "' " +
                " AND type='" + type + "'" + " AND parent_id='" + parentID + "'";
        Cursor c = db.rawQuery(selectQuery, null);
        ItemCategoryLevelThree[] itemCategoryLevelThrees = new ItemCategoryLevelThree[c.getCount()];

        if (c.moveToFirst()) {
            do {
                ItemCategoryLevelThree itemCategoryLevelThree = new ItemCategoryLevelThree();
                itemCategoryLevelThree.id = c.getInt(c.getColumnIndex("id"));
                itemCategoryLevelThree.type = c.getInt(c.getColumnIndex("type"));
                itemCategoryLevelThree.level = c.getInt(c.getColumnIndex("level"));
                itemCategoryLevelThree.name = c.getString(c.getColumnIndex("name"));
                itemCategoryLevelThree.code = c.getInt(c.getColumnIndex("code"));
                itemCategoryLevelThree.priority = c.getInt(c.getColumnIndex("priority"));
                itemCategoryLevelThree.parentID = c.getInt(c.getColumnIndex("parent_id"));

                itemCategoryLevelThrees[c.getPosition()] = itemCategoryLevelThree;
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return itemCategoryLevelThrees;
    }

    /**
     * Removes every row; downloadCategories calls it just before insertCategories, so a download
     * replaces the table rather than appending to it.
     */
    public void clearCategories() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String deleteQuery = "delete from categories";
        db.execSQL(deleteQuery);
    }

    /**
     * Returns 0 when the query throws, which downloadCategories treats the same as an empty table,
     * so a download is started.
     */
    public int countCategories() {
        int count = 0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String countQuery = "SELECT  count(*) FROM categories";
            Cursor cursor = db.rawQuery(countQuery, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
            db.close();
        } catch (Exception e) {
            System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " " + e);
        }
        return count;
    }

    /**
     * Does nothing when the table already has rows, so categories are fetched once and then read
     * locally. The request is asynchronous, so this method returns before any data arrives.
     */
    public void downloadCategories() {
        if (countCategories() == 0) {
            String url = AppController.getInstance().getString(R.string.base_url) + "PublicBackServer?op=getAllLevels";
            final StringRequest strReq = new StringRequest(StringRequest.Method.GET,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Working on Json Response And Saving Data
                    Gson gson = new Gson();
                    ItemCategoryLevelAll[] itemCategoryLevelAlls = null;
                    try {
                        // A malformed body leaves the array null; the error is only logged.
                        itemCategoryLevelAlls = gson.fromJson(response, ItemCategoryLevelAll[].class);
                    } catch (Exception e) {
                        System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " " + e);
                    }
                    // Existing rows are cleared only after a non-empty parse, so a failed or empty
                    // response leaves the table as it was.
                    if (itemCategoryLevelAlls != null && itemCategoryLevelAlls.length > 0) {
                        clearCategories();
                        insertCategories(itemCategoryLevelAlls);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // networkResponse is absent when a failure produced no HTTP reply, so the
                    // status code is logged only when it exists.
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

    }


}
