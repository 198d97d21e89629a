/*
 * Lists stored notifications in a single-column RecyclerView. onCreate copies the store's
 * notifications into a list, falling back to an empty list with a toast on failure, and shows an
 * empty-state label when nothing is there. An inner adapter binds each row's title, its HTML
 * description as plain text, its formatted publish date and an optional intro image. Tapping a row
 * opens ContentNotificationActivity with the notification id, and each onResume marks all
 * notifications read.
 */
package ir.cytalin.map.mobile.Activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ir.cytalin.map.mobile.Model.ItemListNotifications;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.View.ToastHelper;
import ir.cytalin.map.mobile.app.AppController;
import ir.cytalin.map.mobile.database.NotificationStore;
import ir.cytalin.map.mobile.date.DateFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListNotificationsActivity extends AppCompatActivity {
    static {
        // Runs once at class load, before any layout inflates, so AppCompat can use vector
        // drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    private ArrayList<ItemListNotifications> notifications;

    /**
     * Adds spacing around grid items. With includeEdge, spanCount 3 and spacing 30, the left/right
     * offsets are 30/10, 20/20 and 10/30 for the three columns, so every gap and edge totals 30.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration{
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; every row gets bottom spacing, so rows
                // never double up.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, only the gaps between items get space, and only rows after the
                // first get top spacing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    private RecyclerView recyclerList;
    private static int requestCode = 10005;
    private TextView emptyText;
    private double d1 = 0.0, d2=0.0;

    public void close_activity(View view) {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_notifications);

        // temp starts empty, so a failed read leaves an empty list instead of null; the error is
        // printed and a toast shown.
        List<ItemListNotifications> temp = new ArrayList<>();
        try {
            temp = NotificationStore.create(getApplicationContext()).getAllNotifications();
        }
        catch (Exception e){
            System.out.println("sysosout " + e);
            ToastHelper.show(this, "خطا در دریافت اطلاعات!", "center");
        }
        notifications = new ArrayList<>();
        for (int i = 0; i < temp.size(); i++) {
            notifications.add(temp.get(i));
        }

        emptyText = (TextView)findViewById(R.id.notification_not_exist);
        if ( notifications.size() == 0 )
            emptyText.setVisibility( View.VISIBLE );
        else
            emptyText.setVisibility( View.GONE );

        System.out.println("sysosout 140");
        recyclerList = (RecyclerView) findViewById(R.id.recycler_list);
        recyclerList.setNestedScrollingEnabled(false);
        // A span count of 1 gives every row 20dp on the left, right and bottom, and the first row
        // 20dp on top as well.
        recyclerList.addItemDecoration(new GridSpacingDecoration(1, ToastHelper.dpToPx(20), true));
        recyclerList.setHasFixedSize(true);
        System.out.println("sysosout 145");

        NotificationsAdapter adapter= new NotificationsAdapter( notifications );
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerList.setLayoutManager(mLayoutManager);
        recyclerList.setItemAnimator(new DefaultItemAnimator());
        recyclerList.setAdapter(adapter);
        System.out.println("sysosout 151");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes to the foreground; the shown list is not reloaded here.
        NotificationStore.create(getApplicationContext()).markAllRead();
    }

    private class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder>{
        List<ItemListNotifications> items;
        public NotificationsAdapter( List<ItemListNotifications> items ) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public NotificationsAdapter.NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(NotificationsAdapter.NotificationViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * The second setText overwrites the first, so the subtitle shows Jsoup's text() of the
         * description with tags stripped. On an exception the subtitle keeps whatever text the
         * reused view held.
         */
        public void bindItem(NotificationsAdapter.NotificationViewHolder holder, final int position) {
            holder.titleView.setText(items.get(position).title);

            try {
                holder.subtitleView.setText(org.jsoup.Jsoup.parse(items.get(position).desc).toString());
                holder.subtitleView.setText( org.jsoup.Jsoup.parse( items.get(position).desc ).text() );
            }
            catch (Exception e){
                System.out.println("sysosout " + e );
            }

            DateFormatter dateFormatter = new DateFormatter();
            holder.lastHourView.setText( dateFormatter.format(items.get(position).publish_up) );

            // images is JSON parsed with Gson into a map. Its "image_intro" entry is appended to
            // base_url_mehriz after a slash to form the image URL. If the map is null, the path is
            // empty and the URL ends in the slash.
            if( items.get(position).images != null ){
                HashMap fileImages = new com.google.gson.Gson().fromJson(items.get(position).images, HashMap.class);
                String image = "";
                if( fileImages != null )
                    image = (String) fileImages.get("image_intro");

                System.out.println("sysosout 159 " + getBaseContext().getText( R.string.base_url_mehriz ) + "/" + image );
                AppController.imageLoader.displayImage( getBaseContext().getText(R.string.base_url_mehriz ) + "/" + image, holder.thumbnail);
                holder.thumbnail.setVisibility( View.VISIBLE );
            } else {
                holder.thumbnail.setVisibility( View.GONE );
            }


        }

        public NotificationViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_notification_adapter, viewGroup, false);
            return new NotificationViewHolder(itemView);
        }

        public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            ImageView thumbnail;
            TextView titleView, subtitleView,lastHourView, moreDataView;

            public NotificationViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                titleView = (TextView) itemView.findViewById(R.id.title);
                subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
                lastHourView = (TextView) itemView.findViewById(R.id.last_hour_text_view);
                moreDataView = (TextView) itemView.findViewById( R.id.more_data );
                // Tags the "more data" label; clicks still reach the row listener set on the whole
                // item view.
                moreDataView.setTag( "more_data" );
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                Intent content_notif = new Intent( ListNotificationsActivity.this, ContentNotificationActivity.class );
                // getAdapterPosition gives the holder's current position, and that row's id is
                // passed as the "notif_id" extra.
                content_notif.putExtra( "notif_id", items.get(getAdapterPosition()).id );
                startActivity(content_notif);
            }
        }
    }
}
