/*
 * Lists saved bookmark locations from BookMarkLocationDao in a RecyclerView and filters them as
 * the user types in searchView. Both search callbacks reload the list from the DAO in place: every
 * bookmark for an empty query, otherwise the searchBookMarks matches. Clicking an item's delete
 * icon removes it from the database and then from the list. Clicking any other tagged view sends
 * the bookmark to MapViewController.sharedHandler with what 2 and closes the activity.
 */
package ir.cytalin.map.mobile.Activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;

import ir.cytalin.map.mobile.MapViewController;
import ir.cytalin.map.mobile.Model.ItemBookMarkLocation;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.View.ItemEditViewFeatureBaseComponent;
import ir.cytalin.map.mobile.adapter.BookmarkLocationAdapter;
import ir.cytalin.map.mobile.database.BookMarkLocationDao;

import java.util.ArrayList;
import java.util.List;

public class BookMarkLocationActivity extends AppCompatActivity {


    private RecyclerView recyclerView;
    /**
     * Refilled in place on every reload, so the instance handed to the adapter at construction is
     * always the one being changed.
     */
    private List<ItemBookMarkLocation> bookmarks;
    private BookmarkLocationAdapter adapter;
    private ItemEditViewFeatureBaseComponent searchView;

    public void finish_activity(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_mark_location);


        searchView = (ItemEditViewFeatureBaseComponent) findViewById(R.id.search_query_text);

        searchView.setCallBackListenerItemFieldAddEditFeature(new ItemEditViewFeatureBaseComponent.SearchTextListener() {
            @Override
            public void onTextChanged(String s) {


                // bookmarks is assigned further down in onCreate; this callback reads the field
                // only when a text event fires.
                bookmarks.clear();
                ItemBookMarkLocation[] array;
                if (s.length() == 0) {
                    array = BookMarkLocationDao.create(getApplicationContext()).
                            getAllBookMarks();
                } else {
                    array = BookMarkLocationDao.create(getApplicationContext()).
                            searchBookMarks(s);
                }
                for (int i = 0; i < array.length; i++)
                    bookmarks.add(array[i]);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onSearch(String s) {


                // Same reload as onTextChanged, run when a search is submitted rather than on
                // each edit.
                bookmarks.clear();
                ItemBookMarkLocation[] array;
                if (s.length() == 0) {
                    array = BookMarkLocationDao.create(getApplicationContext()).
                            getAllBookMarks();
                } else {
                    array = BookMarkLocationDao.create(getApplicationContext()).
                            searchBookMarks(s);
                }
                for (int i = 0; i < array.length; i++)
                    bookmarks.add(array[i]);
                adapter.notifyDataSetChanged();

            }
        });


        bookmarks = new ArrayList<>();


        ItemBookMarkLocation[] array = BookMarkLocationDao.create(getApplicationContext()).
                getAllBookMarks();
        bookmarks.clear();
        for (int i = 0; i < array.length; i++)
            bookmarks.add(array[i]);


        recyclerView = (RecyclerView) findViewById(R.id.bookMarkRecycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        DividerItemDecoration verticalDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(verticalDecoration);


        recyclerView.setLayoutManager(layoutManager);

        adapter = new BookmarkLocationAdapter(this, bookmarks);
        adapter.setOnItemClickListener(new BookmarkLocationAdapter.OnBookmarkClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Views without a tag are ignored; the tag icon_delete means delete, and any other
                // tag opens the bookmark on the map.
                if (view.getTag() != null) {

                    if (view.getTag() != null &&
                            view.getTag().equals("icon_delete")) {
                        // The row leaves the list only when the DAO reports success, so the list
                        // never shows a removal the database refused.
                        if (BookMarkLocationDao.create(getApplicationContext())
                                .removeBookMark(bookmarks.get(position))) {
                            bookmarks.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        try {
                            // The bookmark goes to the map's shared handler as obj with what 2; if
                            // sending throws, the error is printed and the activity still
                            // finishes.
                            Message.obtain(MapViewController.sharedHandler,
                                    2, bookmarks.get(position)).sendToTarget();
                        } catch (Exception e) {
                            System.out.println("sysosout CustomLayersComponent.onClick " + e);
                            e.printStackTrace();
                        }

                        finish();
                    }
                }

            }
        });


        recyclerView.setAdapter(adapter);

    }


}
