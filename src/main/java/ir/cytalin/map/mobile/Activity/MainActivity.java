/*
 * Hosts the main map screen: it wires the map controller, the bottom info sheet, the side drawer
 * with its menu and city-layer panels, and the login overlays into one layout. onCreate builds the
 * views and the controller before onStart restores the last saved viewport, and onStop saves the
 * viewport and tile source again. onResume reads the current Intent's extras (query, chosen
 * feature, recommendations, my-location request) and redraws the account rows, the city panel and
 * the notification badge. Other classes reach the live screen through the static activity and
 * handler, whose messages 1 and 2 re-run the city-panel refresh and the badge update.
 */
package ir.cytalin.map.mobile.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.internal.LinkedTreeMap;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import ir.belrevex.module.formgenerator.Utilities.CustomButton;
import ir.cytalin.map.mobile.InfoSheet;
import ir.cytalin.map.mobile.MapViewController;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.Model.ItemNewCityForSearchNewCity;
import ir.cytalin.map.mobile.Model.PopInfoResponse;
import ir.cytalin.map.mobile.Model.PopItemsKey;
import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.ResultSearchItem;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.Model.VarsViewsMainMenu;
import ir.cytalin.map.mobile.Util.ShareUtils;
import ir.cytalin.map.mobile.View.BookMarkFeatureview;
import ir.cytalin.map.mobile.View.CustomLayersComponent;
import ir.cytalin.map.mobile.View.LogOutConfirmUserView;
import ir.cytalin.map.mobile.View.ToastHelper;
import ir.cytalin.map.mobile.app.AppController;
import ir.cytalin.map.mobile.settings.MapSettingKey;
import ir.cytalin.map.mobile.database.CityDatabase;
import ir.cytalin.map.mobile.database.NotificationStore;
import ir.cytalin.map.mobile.dialog.LayoutDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click, scroll-item, Handler.Callback and InfoSheet action target. Most view state
 * lives in lazily or eagerly bound fields that the callbacks below share.
 */
public class MainActivity extends AppCompatActivity implements Handler.Callback, View.OnClickListener, DiscreteScrollView.OnItemChangedListener, InfoSheet.ActionListener {
    /**
     * Set in onCreate and cleared in onDestroy, but only while it still points at this instance,
     * so a newer instance's reference is not wiped.
     */
    public static Activity activity;
    /**
     * Published copy of messageHandler; a message with what 1 or 2 posted to it runs handleMessage
     * on this activity.
     */
    public static Handler handler;
    private TextView queryText, unreadCount, menuUnreadCount, cityTitle, cityChangeLink;
    private RelativeLayout alarmWrap, closeLoginDialogButton,menuAlarmWrap, addPointButton,bookmarkFab,toggleSearchBoxContainer,shareFab ;
    private ImageView backIcon,searchButton;
    private FloatingActionButton cityLayerOpenButton, myLocationButton,directionButton;
    private GoogleApiClient apiClient;
    public ImageView openNavigationButton;

    private ImageView switchMapButton;
    private DrawerLayout drawerLayout;
    private RelativeLayout searchBoxContainer ;
    private BookMarkFeatureview bookmarkFeatureView;
    private CustomButton openLoginButton,loginCloseButton ;
    private ConstraintLayout circleMenuWrap,loginDialogsWrap;
    private LayoutDialog addFeatureDialog,loginDialog;
    private CoordinatorLayout coordinatorLayout;
    private View cityLayerContent, layerListContent,menuListContent;
    private MapViewController mapViewController;
    private InfoSheet infoSheet;
    /**
     * Gson-parsed profile read from preferences; null is treated as logged out everywhere in this
     * class.
     */
    private LinkedTreeMap userProfile;
    private LinearLayout addFeatureLoginTitle,menuLoginTitle ;
    private Button selectCityButton;
    private VarsViewsMainMenu mainMenuViews;
    /**
     * Time of the last accepted back press in milliseconds, used by onBackPressed to drop presses
     * closer than one second apart.
     */
    private long lastBackPressTime = 0;
    private CustomButton addFeatureCloseButton;



    /**
     * Created while the activity is constructed, so it binds to that thread's looper and routes
     * every message to handleMessage.
     */
    Handler messageHandler = new Handler(this);
    private com.squareup.picasso.Callback.EmptyCallback emptyCallback = new com.squareup.picasso.Callback.EmptyCallback() {};


    /**
     * Counts unread entries from NotificationStore and mirrors the count on both badges, the one
     * on the map and the one in the drawer menu. With 3 unread both show "3"; with 0 both wrappers
     * are hidden and the old text is left as is.
     */
    private void updateNotificationBadge(){
        List unreadNotifications = NotificationStore.create(this.getApplicationContext()).getUnreadNotifications();
        System.out.println("sysosout MainActivity.ckechoutNotReadNotification " +unreadNotifications.size());
        int notReadNotificationCount = unreadNotifications.size();
        if(notReadNotificationCount>0){
            menuAlarmWrap.setVisibility(View.VISIBLE);
            alarmWrap.setVisibility(View.VISIBLE);
            menuUnreadCount.setText(notReadNotificationCount+"");
            unreadCount.setText(notReadNotificationCount+"");
        }else {
            menuAlarmWrap.setVisibility(View.GONE);
            alarmWrap.setVisibility(View.GONE);
        }
    }
    /**
     * Binds the drawer's city and layer views on first call only (each lookup is guarded by a null
     * check), then chooses which panel to show from the stored selected city. It runs from
     * onResume and for message 1.
     */
    private void refreshCityLayerViews(){

        if(cityLayerContent==null){
            cityLayerContent = findViewById(R.id.layout_content_city_layers);
        }
        if(layerListContent==null){
            layerListContent = findViewById(R.id.content_list_layers);
        }
        if(menuListContent==null){
            menuListContent = findViewById(R.id.layout_content_menu_list);
        }
        // Looked up inside menuListContent, so the menu content must be bound first; the same
        // holds for the layer-list children below.
        if(menuAlarmWrap==null){
            menuAlarmWrap = (RelativeLayout) menuListContent.findViewById(R.id.wrap_alarm_notification_in_menu);
        }
        if(menuUnreadCount==null){
            menuUnreadCount = (TextView) menuListContent.findViewById(R.id.number_not_read_notification_in_menu);
        }
        if(cityTitle==null){
            cityTitle = (TextView) layerListContent.findViewById(R.id.city_title);
        }
        if(cityChangeLink==null){
            cityChangeLink = (TextView) layerListContent.findViewById(R.id.city_change_link);
            // The null guard means this listener is attached once, even though the method runs on
            // every resume.
            cityChangeLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(MainActivity.this,ListNewCityActivity.class));
                }
            });
        }
        if(searchBoxContainer==null){
            searchBoxContainer = (RelativeLayout) layerListContent.findViewById(R.id.container_searchbox);
        }

        // Hides the search box again and closes the soft keyboard; toggleSearchBoxContainer below
        // is the only place that shows it.
        if(backIcon == null){
           backIcon = (ImageView)layerListContent.findViewById(R.id.back_icon);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchBoxContainer.setVisibility(View.GONE);
                    ToastHelper.hideKeyboard(MainActivity.this);
                }
            });
        }
        if(toggleSearchBoxContainer==null){
            toggleSearchBoxContainer = (RelativeLayout) layerListContent.findViewById(R.id.toggle_container_searchbox);
            toggleSearchBoxContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchBoxContainer.setVisibility(View.VISIBLE);
                }
            });
        }

        // With a city selected the layer list is shown and the city prompt hidden; with none
        // stored the reverse.
        Object itemSelectedNewCity = SharedPreferencesManagment.getObject(PreferenceKey.ItemSelectedNewCity);
        System.out.println("sysosout itemSelectedNewCityitemSelectedNewCityitemSelectedNewCityitemSelectedNewCity "+itemSelectedNewCity);

        if(itemSelectedNewCity!=null){
            cityLayerContent.setVisibility(View.GONE);
            layerListContent.setVisibility(View.VISIBLE);

            try {
                // The stored city comes back as a Gson LinkedTreeMap, where numbers are Doubles,
                // so an id stored as 12.0 is turned into 12 before the database lookup.
                ItemNewCityForSearchNewCity itemNewCityForSearchNewCity = CityDatabase.getInstance(MainActivity.this.getApplicationContext()).getCityById(((Double) ((LinkedTreeMap) itemSelectedNewCity).get("id")).intValue());
                cityTitle.setText("شهر  " + itemNewCityForSearchNewCity.title1);
            }catch (Exception ar){
                System.out.println("sysosout MainActivity.drawerLayoutView "+ar);
            }

        }else{
            cityLayerContent.setVisibility(View.VISIBLE);
            layerListContent.setVisibility(View.GONE);
        }


        // Bound once; both this button and the change link open the same city list screen.
        if(selectCityButton==null){
            selectCityButton = (Button) cityLayerContent.findViewById(R.id.button_select_city_for_layer);

            selectCityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(MainActivity.this,ListNewCityActivity.class));
                }
            });
        }
    }
    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int position) {

    }


    /**
     * Only the "bookmark" action is handled: it collects the place title and city from the popup
     * info, stores share text for the share button, and shows the bookmark view with that feature.
     */
    @Override
    public void onMapAction(String actionName, Object object) {
        if(actionName.equals("bookmark")){
            PopInfoResponse  popInfoResponse = (PopInfoResponse) object;
            String title="";
            String address="";
            if(popInfoResponse.getPopInfo()!=null) {
                for (int i = 0; i < popInfoResponse.getPopInfo().length; i++) {
                    // The empty-string checks keep the first matching entry; a later entry with
                    // the same subject does not overwrite it.
                    if (popInfoResponse.getPopInfo()[i].getSubject().trim().equals(PopItemsKey.title) && title.equals(""))
                        title = popInfoResponse.getPopInfo()[i].getValue();
                    if (popInfoResponse.getPopInfo()[i].getSubject().trim().equals(PopItemsKey.city) && address.equals(""))
                        address = popInfoResponse.getPopInfo()[i].getValue();
                }
            }
            // With title T and city C the text becomes the name label, T, a blank line, then the
            // address label and C. With only a city, only the address part is kept; with neither,
            // the text is empty.
            String titletoshare="";
            if (!title.equals("")) {
                titletoshare = "نام مکان : " + title + " \n\n ";
            }
            if (!address.equals("")) {
                titletoshare = titletoshare + "آدرس : " + address;
            }
            // Kept in a shared static so the share FAB set up in onCreate sends the text of the
            // most recently bookmarked place.
            AppController.shareMessage = titletoshare;

            bookmarkFeatureView.setVisibility(View.VISIBLE);
            bookmarkFeatureView.showFeature(title,popInfoResponse);

        }

    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 1) {
            refreshCityLayerViews();
        }

        if (message.what == 2) {
            updateNotificationBadge();
        }

        // Returning false leaves the message free for the Handler's own handleMessage as well.
        return false;
    }


    /**
     * Builds the App Indexing action for this page.
     */
    public Action buildIndexAction() {
        // Called from onStart, onPause and onStop so that each start and end of the indexing
        // session describes the same page.
        String webPageUrl = "http://[ENTER-YOUR-URL-HERE]";
        Thing object = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse(webPageUrl))
                .build();

        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    /**
     * Takes a View so it can be bound as an onClick handler in the layout; onResume calls it with
     * null, which it never reads.
     */
    public void myloaction(View view) {
        mapViewController.centerOnMyLocation();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 120 comes from the add-point button and code 121 is the edit request code given to
        // the info sheet. Both expect a "status" extra of "ok" on RESULT_OK before a snackbar is
        // shown; only a new place also refreshes the sheet's features.
        if (requestCode == 120) {
            if (resultCode == RESULT_OK) {
                String status = data.getStringExtra("status");
                if (status.equals("ok")) {
                    infoSheet.refreshFeatures();
                    ToastHelper.showSnackbar(MainActivity.this,coordinatorLayout,"مکان با موفقیت ثبت و بعد از تایید مدیر قابل مشاهده می باشد.");
                }
            }
        }else if(requestCode==121){
            if (resultCode == RESULT_OK) {
                String status = data.getStringExtra("status");
                if (status.equals("ok")) {
                    ToastHelper.showSnackbar(MainActivity.this,coordinatorLayout,"مکان با موفقیت ویرایش و بعد از تایید مدیر قابل مشاهده می باشد.");
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // ignore back presses that come within a second of the previous one
        if ((System.currentTimeMillis() - lastBackPressTime) < 1000)
            return;
        lastBackPressTime = System.currentTimeMillis();

        // Checked in priority order: open drawer, then expanded sheet, then hidden sheet; any
        // other sheet state counts as showing a search result and is cleared instead.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else if (infoSheet.getSheetBehavior().getState() == BottomSheetBehavior.STATE_EXPANDED) {
            infoSheet.getSheetBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (infoSheet.getSheetBehavior().getState() == BottomSheetBehavior.STATE_HIDDEN) {

            // Finishes this activity and every activity below it in the same task, so back from
            // the bare map leaves the app rather than returning to an earlier screen.
            android.support.v4.app.ActivityCompat.finishAffinity(this);
            super.onBackPressed();
        } else {
            // Same reset as the search button in its "remove" state, except the Intent is kept.
            searchButton.setImageResource(R.drawable.ic_action_search_svg);
            searchButton.setTag("search");
            infoSheet.resetSheetState();
            infoSheet.onNoResult();
            mapViewController.clearSearchResult();
            queryText.setText("");
            infoSheet.moveButtonsDown();

        }
    }

    @Override
    public void onClick(View view) {

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read-modify-write of a launch counter: 0 the first time, stored as 1, and so on.
        SharedPreferencesManagment.saveInteger(AppController.getInstance(),PreferenceKey.COUNT_RUNNED_APP,SharedPreferencesManagment.getInteger(AppController.getInstance(),PreferenceKey.COUNT_RUNNED_APP,0)+1);

        // Notification fetching is done here so a failure cannot stop the screen from being built;
        // errors are printed only.
        try {
            NotificationStore notificationStore = NotificationStore.create(getApplicationContext());
            notificationStore.fetchNotifications();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sysosout " +e);
        }

        setContentView(R.layout.activity_main);
        // Published only after setContentView, so code using the static activity or handler finds
        // a screen whose views are already inflated.
        activity = MainActivity.this;
        handler = messageHandler;
        alarmWrap = (RelativeLayout) findViewById(R.id.wrap_alarm_notification);
        unreadCount = (TextView) findViewById(R.id.number_not_read_notification);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        myLocationButton = (FloatingActionButton) findViewById(R.id.myloaction);

        bookmarkFeatureView = (BookMarkFeatureview)findViewById(R.id.bookmarking_new_feature_view);
        // Closing the bookmark view only hides it; the share message stays.
        bookmarkFeatureView.setCallBackListenerItemFieldAddEditFeature(new BookMarkFeatureview.ItemFieldAddEditListener() {
            @Override
            public void onClose() {
                bookmarkFeatureView.setVisibility(View.GONE);
            }
        });
        bookmarkFab = (RelativeLayout) findViewById(R.id.bookmar_new_feature_FAB_botton);
        bookmarkFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookmarkFeatureView.setVisibility(View.VISIBLE);
            }
        });

        shareFab = (RelativeLayout) findViewById(R.id.share_new_feature_FAB_botton);
        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Sends whatever onMapAction last stored, which may be empty or null if nothing was
               // bookmarked yet.
               ShareUtils.shareText(MainActivity.this, AppController.shareMessage);
            }
        });

        circleMenuWrap = (ConstraintLayout)findViewById(R.id.wrap_circle_menu);
        addPointButton = (RelativeLayout)findViewById(R.id.add_point_circle_menu);
        // Logged-out users get the login overlay with the add-point title; logged-in users open
        // AddFeatureActivity with the current zoom, and its result returns through request code
        // 120.
        addPointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userProfile = (LinkedTreeMap)SharedPreferencesManagment.getObject(PreferenceKey.PROFILE_USER);
                if (userProfile == null){
                    addFeatureLoginTitle.setVisibility(View.VISIBLE);
                    menuLoginTitle.setVisibility(View.GONE);
                    loginDialogsWrap.setVisibility(View.VISIBLE);
                }else if(SharedPreferencesManagment.getObject(PreferenceKey.PROFILE_USER)!=null) {
                    Intent intent = new Intent(MainActivity.this, AddFeatureActivity.class);
                    intent.putExtra("zoom", mapViewController.getZoomLevel());
                    startActivityForResult(intent, 120);
                }
            }
        });
        // These overlay views are assigned after the listener above is registered, which works
        // because they are read only when a click happens.
        loginDialogsWrap = (ConstraintLayout) findViewById(R.id.wrap_login_dialogs);
        addFeatureLoginTitle = (LinearLayout) findViewById(R.id.wrap_title_for_add_feature_login_dialog);
        menuLoginTitle = (LinearLayout) findViewById(R.id.wrap_title_for_login_from_menu_login_dialog);
        closeLoginDialogButton = (RelativeLayout) findViewById(R.id.close_wrap_login_dialog_button);
        closeLoginDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginDialogsWrap.setVisibility(View.GONE);
            }
        });
        directionButton = (FloatingActionButton)findViewById(R.id.direction);
        // The routing button starts hidden, and its click launches an activity by implicit action
        // name instead of by class.
        directionButton.setVisibility(View.GONE);

        directionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent("ir.belrevex.routing.RoutingActivity"));
            }
        });

        // Both dialogs are inflated from layouts, and only their close and login buttons are wired
        // here.
        addFeatureDialog = new LayoutDialog(this, R.layout.add_feature_dialog);
        addFeatureCloseButton = (CustomButton)addFeatureDialog.getView().findViewById(R.id.close);
        addFeatureCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFeatureDialog.dismiss();
            }
        });
        loginDialog = new LayoutDialog(this, R.layout.require_login_dialog);
        openLoginButton = (CustomButton)loginDialog.getView().findViewById(R.id.open_login);
        openLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,LoginActivity.class);
                startActivity(intent);
                loginDialog.dismiss();
            }
        });
        loginCloseButton = (CustomButton)loginDialog.getView().findViewById(R.id.close);
        loginCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginDialog.dismiss();
            }
        });

        cityLayerOpenButton = (FloatingActionButton) findViewById(R.id.city_layer_open_icon);
        switchMapButton = (ImageView) findViewById(R.id.switch_map);

        // Restores the switch button for a saved satellite source: the icon then offers the road
        // map and the tag becomes "Road", matching switch_map's toggling.
        if(SharedPreferencesManagment.getString(this, String.valueOf(MapSettingKey.LastTileSourceName), "").equals("Satellite")) {
            switchMapButton.setImageResource(R.drawable.ic_qu_map_carto_svg);
            switchMapButton.setTag("Road");
        }


        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int i) {

            }

            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {

            }

            @Override
            public void onDrawerClosed(View view) {

                // bring the menu list back once the drawer is closed
                if(menuListContent.getVisibility()!=View.VISIBLE){

                    try {
                        // Message 2 is sent only when the layers panel was showing, since that is
                        // the only case in which the menu is hidden.
                        if(CustomLayersComponent.uiHandler!=null)
                            Message.obtain(CustomLayersComponent.uiHandler,2, null).sendToTarget();
                    }catch (Exception ex){
                        System.out.println("sysosout Customlayerscomponenet "+ex);
                        ex.printStackTrace();
                    }
                    menuListContent.setVisibility(View.VISIBLE);
                }
            }
        });
        openNavigationButton = (ImageView)findViewById(R.id.open_navigation);
        openNavigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always show the menu list before opening, because openCityLayer may have hidden
                // it to show layers.
                if(menuListContent.getVisibility()!=View.VISIBLE)
                menuListContent.setVisibility(View.VISIBLE);
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });


        // The sheet and the map controller hold references to each other and share the same views,
        // so both must be built before either one is used.
        if(infoSheet==null) {
            infoSheet = new InfoSheet(this);
        }
        infoSheet.setActionListener(this);
        infoSheet.fabPrimary = myLocationButton;
        infoSheet.infoLayout = circleMenuWrap;
        infoSheet.imageView = switchMapButton;
        infoSheet.fabSecondary = cityLayerOpenButton;

        if(mapViewController==null)
            mapViewController = new MapViewController(this);
        mapViewController.mapActions = infoSheet;

          mapViewController.infoLayout = circleMenuWrap;
        mapViewController.coordinatorLayout = coordinatorLayout;
        mapViewController.drawerLayout = drawerLayout;



        infoSheet.mapFragment = mapViewController;
        infoSheet.mainContainer = coordinatorLayout;
        infoSheet.mapLayer = loginDialog;
        // The edit request code has to match the 121 branch of onActivityResult, or edit results
        // are dropped.
        infoSheet.pendingHeight = 120;
        infoSheet.editRequestCode = 121;

        // The sheet gets the same login overlay and its two title rows, so it can show the
        // add-feature variant of the prompt itself.
        infoSheet.loginContainer = addFeatureLoginTitle;
        infoSheet.profileContainer = menuLoginTitle;
        infoSheet.loginPromptLayout = loginDialogsWrap;




        // Final because the login and account click listeners below capture it to ask for logout
        // confirmation.
        final LogOutConfirmUserView logOutConfirmUserView = (LogOutConfirmUserView)findViewById(R.id.log_out_confirm_user_view);


        mainMenuViews =  new VarsViewsMainMenu();
        mainMenuViews.label_switch_map_in_menu = (TextView) findViewById(R.id.label_switch_map_in_menu);
        mainMenuViews.login_link_in_menu = (TextView) findViewById(R.id.login_link_in_menu);
        mainMenuViews.profile_name_in_menu = (TextView) findViewById(R.id.profile_name_in_menu);
        mainMenuViews.logout_link_in_menu = (TextView) findViewById(R.id.logout_link_in_menu);
        mainMenuViews.wrap_account_main_menu = (ConstraintLayout)findViewById(R.id.wrap_account_main_menu);
        mainMenuViews.wrap_bookmarking_main_menu = (ConstraintLayout) findViewById(R.id.wrap_bookmarking_main_menu);
        mainMenuViews.wrap_feedback_main_menu = (ConstraintLayout) findViewById(R.id.wrap_feedback_main_menu);
        mainMenuViews.wrap_feedback_main_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,ReportsActivity.class);
                startActivity(intent);
            }
        });
        mainMenuViews.wrap_notification_main_menu = (ConstraintLayout) findViewById(R.id.wrap_notification_main_menu);
        mainMenuViews.wrap_notification_main_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,ListNotificationsActivity.class);
                startActivity(intent);
            }
        });
        mainMenuViews.wrap_bookmarking_main_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this,BookMarkLocationActivity.class));
            }
        });

        logOutConfirmUserView.setCallBackListenerItemFieldAddEditFeature(new LogOutConfirmUserView.LogOutListener() {
            @Override
            public void onLogOut() {
                // Clearing the stored profile is what logs out: every other check in this class
                // reads PROFILE_USER for null.
                SharedPreferencesManagment.saveObject(PreferenceKey.PROFILE_USER, null);

                mainMenuViews.logout_link_in_menu.setVisibility(View.GONE);
                mainMenuViews.profile_name_in_menu.setVisibility(View.GONE);
                mainMenuViews.login_link_in_menu.setVisibility(View.VISIBLE);

            }
        });

        mainMenuViews.login_link_in_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });



        // Logged out, it closes the drawer and shows the login overlay with the menu title; logged
        // in, it asks for logout confirmation. The account row below does the same.
        mainMenuViews.login_link_in_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(SharedPreferencesManagment.getObject(PreferenceKey.PROFILE_USER)==null){
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    addFeatureLoginTitle.setVisibility(View.GONE);
                    menuLoginTitle.setVisibility(View.VISIBLE);
                    loginDialogsWrap.setVisibility(View.VISIBLE);
                }else {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    logOutConfirmUserView.setVisibility(View.VISIBLE);
                }
            }
        });

        mainMenuViews.wrap_account_main_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
             if(SharedPreferencesManagment.getObject(PreferenceKey.PROFILE_USER)==null){
                drawerLayout.closeDrawer(Gravity.RIGHT);
                addFeatureLoginTitle.setVisibility(View.GONE);
                menuLoginTitle.setVisibility(View.VISIBLE);
                loginDialogsWrap.setVisibility(View.VISIBLE);
            }else {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                logOutConfirmUserView.setVisibility(View.VISIBLE);
            }
            }
        });





        queryText = (TextView) findViewById(R.id.query);
        queryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text view only launches the search screen, passing the current query,
                // bounding box, zoom and map view info.
                Intent intent = new Intent(MainActivity.this, SearchResultActivity.class);
                intent.putExtra("query", queryText.getText().toString());
                intent.putExtra("extend",mapViewController.getBoundingBoxString());
                intent.putExtra("zoom",mapViewController.getZoomLevel());

                intent.putExtra("mapViewInfo",mapViewController.getMapViewInfo());

                startActivity(intent);
            }
        });
        searchButton = (ImageView) findViewById(R.id.search_button);
        // On screens of density 2 or more, the search icon gets 15 dp top and left margins.
        float density = getResources().getDisplayMetrics().density;
        if(density>=2){
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) searchButton.getLayoutParams();
            mlp.setMargins(ToastHelper.dpToPx(15), ToastHelper.dpToPx(15),0, 0);
        }


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the button's mode: "remove" while a search result is on the map,
                // "search" otherwise. onResume and this method switch it along with the icon.
                if(view.getTag()=="remove"){
                    searchButton.getLayoutParams().width = ToastHelper.dpToPx(20);
                    searchButton.getLayoutParams().height = ToastHelper.dpToPx(20);

                    searchButton.setImageResource(R.drawable.ic_action_search_svg);
                    searchButton.setTag("search");
                        infoSheet.resetSheetState();
                        infoSheet.onNoResult();
                        mapViewController.clearSearchResult();
                        queryText.setText("");
                        // An empty Intent replaces the one that carried the result, so the next
                        // onResume does not put the same feature back.
                        setIntent(new Intent());
                        infoSheet.moveButtonsDown();
                    // clear map marker
                }else {
                    Intent intent = new Intent(MainActivity.this, SearchResultActivity.class);
                    intent.putExtra("extend", mapViewController.getBoundingBoxString());

                    intent.putExtra("mapViewInfo", mapViewController.getMapViewInfo());

                    // Brings an existing search screen to the front instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    if (queryText.getText().toString() == "") {
                    }
                    intent.putExtra("query", queryText.getText().toString());

                    startActivity(intent);
                }
            }
        });




        // The client is connected in onStart and disconnected in onPause and onStop.
        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware menu key toggles the drawer and is consumed; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(GravityCompat.END);
            } else
                drawerLayout.openDrawer(GravityCompat.END);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored Intent lets onResume, which runs next, read the extras of the
        // newest launch, such as a result returned from the search screen.
        setIntent(intent);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Indexing ends and the client disconnects here as well as in onStop.
        AppIndex.AppIndexApi.end(apiClient, buildIndexAction());
        if(drawerLayout.isDrawerOpen(Gravity.RIGHT)) {

        }
        apiClient.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the drawer's account rows from the stored profile. With name N and family F the
        // label reads "N F"; with only a family F it reads "F"; with neither it is empty but still
        // visible.
        userProfile = (LinkedTreeMap) SharedPreferencesManagment.getObject(PreferenceKey.PROFILE_USER);

        if(userProfile!=null) {
            mainMenuViews.profile_name_in_menu.setVisibility(View.VISIBLE);

            String fullName ="";
            if(userProfile.get("name")!=null)
                fullName = fullName + userProfile.get("name")+" ";

            if(userProfile.get("family")!=null)
                fullName = fullName + userProfile.get("family");

            mainMenuViews.profile_name_in_menu.setText(fullName);

            mainMenuViews.logout_link_in_menu.setVisibility(View.VISIBLE);
            mainMenuViews.login_link_in_menu.setVisibility(View.GONE);

        }else{
            mainMenuViews.profile_name_in_menu.setVisibility(View.GONE);
            mainMenuViews.logout_link_in_menu.setVisibility(View.GONE);
            mainMenuViews.login_link_in_menu.setVisibility(View.VISIBLE);
        }

        //ریسیو کردن سرچ خروجی
        Intent intent = getIntent();
        // An empty or missing query leaves the current text untouched.
        String query = intent.getStringExtra("query");
         if (query!=null&&!query.equals("")) {
            queryText.setText(query);
        }
        // A "feature" extra is a chosen search result: it is drawn on the map and the search
        // button switches to its close ("remove") mode.
        Serializable feature = intent.getSerializableExtra("feature");
        if (feature!=null) {
            ResultSearchItem resultSearchItem = (ResultSearchItem)feature;
            mapViewController.showSearchResult(resultSearchItem);

            searchButton.getLayoutParams().width = ToastHelper.dpToPx(25);
            searchButton.getLayoutParams().height = ToastHelper.dpToPx(25);

            searchButton.setImageResource(R.drawable.ic_action_close_mini);
            searchButton.setTag("remove");
        }else{
            searchButton.setTag("search");
        }
        HashMap recommend_item = (HashMap)intent.getSerializableExtra("recommend_item");
        ArrayList list_recommend = (ArrayList) intent.getSerializableExtra("list_recommend");


        // Recommendations are drawn only when both extras are present and the list is non-empty.
        if (recommend_item!=null && list_recommend!=null && list_recommend.size()>0) {

            mapViewController.showRecommendItems(recommend_item,list_recommend);
        }

        String go_to_mylocation = intent.getStringExtra("go_to_mylocation");
         if (go_to_mylocation!=null&&!go_to_mylocation.equals("")) {
             myloaction(null);
             // The extra is removed after use so a later resume with the same Intent does not
             // recenter again.
             intent.removeExtra("go_to_mylocation");
        }

        // Both refreshes run on every resume, so a city chosen or notifications read on another
        // screen appear when returning here.
        refreshCityLayerViews();


        updateNotificationBadge();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Restores the bounds and zoom saved by onStop; before anything is saved, each value is
        // passed as an empty string and handled by the controller.
        mapViewController.restoreViewport(SharedPreferencesManagment.getString(getBaseContext(), String.valueOf(MapSettingKey.LatNorth), ""),
                SharedPreferencesManagment.getString(getBaseContext(), String.valueOf(MapSettingKey.LonEast), ""),
                SharedPreferencesManagment.getString(getBaseContext(), String.valueOf(MapSettingKey.LatSouth), ""),
                SharedPreferencesManagment.getString(getBaseContext(), String.valueOf(MapSettingKey.LonWest), ""),
                SharedPreferencesManagment.getString(getBaseContext(), String.valueOf(MapSettingKey.LastZoom), ""));


        apiClient.connect();
        AppIndex.AppIndexApi.start(apiClient, buildIndexAction());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the statics, so only this instance's own
        // references are cleared.
        if (activity == this) {
            activity = null;
            handler = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the visible bounds, zoom and tile source so onStart and the next onCreate can
        // restore them.
        SharedPreferencesManagment.setString(getBaseContext(), String.valueOf(MapSettingKey.LatNorth), mapViewController.getLatNorth());
        SharedPreferencesManagment.setString(getBaseContext(), String.valueOf(MapSettingKey.LatSouth), mapViewController.getLatSouth());
        SharedPreferencesManagment.setString(getBaseContext(), String.valueOf(MapSettingKey.LonEast), mapViewController.getLonEast());
        SharedPreferencesManagment.setString(getBaseContext(), String.valueOf(MapSettingKey.LonWest), mapViewController.getLonWest());
        SharedPreferencesManagment.setString(getBaseContext(), String.valueOf(MapSettingKey.LastZoom), String.valueOf(mapViewController.getZoomLevel()));
        SharedPreferencesManagment.setString(getBaseContext(), String.valueOf(MapSettingKey.LastTileSourceName), String.valueOf(mapViewController.getTileSourceName()));

        AppIndex.AppIndexApi.end(apiClient, buildIndexAction());
        apiClient.disconnect();
    }

    /**
     * Shows the drawer with the city/layer panel by hiding the menu list. If the drawer is already
     * open it is closed first and reopened after 400 ms, with the menu hidden at that point.
     */
    public void openCityLayer(View view) {
        System.out.println("sysosout MainActivity.openCityLayer "+drawerLayout.isDrawerOpen(Gravity.RIGHT));
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {

            drawerLayout.closeDrawer(Gravity.RIGHT);


            // reopen with the layers list once the closing drawer has settled
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Checked inside the delayed task, so the hiding happens only when the drawer
                    // reopens.
                    if(menuListContent.getVisibility()==View.VISIBLE)
                        menuListContent.setVisibility(View.GONE);

                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
            },400);

        } else {
            if(menuListContent.getVisibility()==View.VISIBLE)
            menuListContent.setVisibility(View.GONE);

            drawerLayout.openDrawer(Gravity.RIGHT);
        }

    }
    public void openGalleryActivity(View view){
        infoSheet.openGalleryActivity(view);
    }

    /**
     * Bound from the layout: the view's tag must be set, since "signup" chooses the sign-up action
     * and any other tag the sign-in action.
     */
    public void startNewLoginActivity(View view) {


        Intent intent = new Intent(MainActivity.this, NewLoginActivity.class);

        if(view.getTag().equals("signup"))
            intent.putExtra("action", "singup");
        else
            intent.putExtra("action", "singin");

        MainActivity.this.startActivity(intent);
        // The login overlay is hidden 1000 ms after the new screen is started rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loginDialogsWrap.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Switches the map's tiles first, then flips the button tag, icon and menu label: tag
     * "Satellite" becomes "Road" with the road icon, and any other tag becomes "Satellite".
     */
    public void switch_map(View view){
        mapViewController.switch_map();

        if(switchMapButton.getTag().toString().equals("Satellite")) {
            switchMapButton.setImageResource(R.drawable.ic_qu_map_carto_svg);
            switchMapButton.setTag("Road");
            mainMenuViews.label_switch_map_in_menu.setText("نقشه معمولی");
        }else {
            switchMapButton.setImageResource(R.drawable.ic_qu_map_satellite_svg);
            switchMapButton.setTag("Satellite");
            mainMenuViews.label_switch_map_in_menu.setText("نقشه ماهواره ای");
        }


        // Closes the drawer if the switch was made from the menu.
        if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
            drawerLayout.closeDrawer(Gravity.RIGHT);
    }
}
