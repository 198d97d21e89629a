/*
 * Shows the details of one map feature in a bottom sheet and moves the map's floating buttons out
 * of its way. A feature arrives in one of three ways: a search result, a recommended item or a
 * tapped geographic point. Each is sent to the server as a Volley POST, and the JSON reply is
 * parsed into a PopInfoResponse and passed to showInfo. showInfo turns the encoded item list into
 * a subject-to-item map, shows the optional Base64 picture, hides the sheet, and then after 100 ms
 * rebuilds the title, city and attribute rows and sets the sheet height from what it added.
 * currentInfo, picHidden and sheetDirection carry state between the loaders, the sheet callbacks
 * and the click handlers. Callers must assign the public fields mapFragment, mainContainer,
 * fabPrimary, fabSecondary, the login layouts and editRequestCode, and must call
 * setActionListener, before the sheet is used.
 */
package ir.cytalin.map.mobile;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.cytalin.map.mobile.Activity.EditFeatureActivity;
import ir.cytalin.map.mobile.Activity.GalleryInfoActivity;
import ir.cytalin.map.mobile.Model.CustomAttribute;
import ir.cytalin.map.mobile.Model.PopInfoResponse;
import ir.cytalin.map.mobile.Model.PopItem;
import ir.cytalin.map.mobile.Model.PopItemsKey;
import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.ResultSearchItem;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.Util.CustomTextView;
import ir.cytalin.map.mobile.Util.GidEncoder;
import ir.cytalin.map.mobile.Util.ShareUtils;
import ir.cytalin.map.mobile.View.AttributeView;
import ir.cytalin.map.mobile.View.ToastHelper;
import ir.cytalin.map.mobile.app.AppController;
import ir.cytalin.map.mobile.dialog.LayoutDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osmdroid.views.overlay.OverlayItem;

/**
 * One instance is bound to the views of a single activity, looked up by id in the constructor. It
 * keeps at most one displayed feature at a time in currentInfo.
 */
public class InfoSheet {
    public LayoutDialog mapLayer;
    /**
     * Assigned by the caller, not by the constructor. The loaders, showInfo for single clicks,
     * addPointMarker and every error path use it, so it must be set before the first show call.
     */
    public MapViewController mapFragment;
    public Animation fadeInAnimation, fadeOutAnimation;
    /**
     * Assigned by the caller. moveButtonsUp and moveButtonsDown animate their translationY, and
     * showInfo can call either one, so both must be set before a feature is shown.
     */
    public FloatingActionButton fabPrimary, fabSecondary;
    public final Activity activity;
    /**
     * Passed to startActivityForResult when the edit icon opens EditFeatureActivity, so the result
     * comes back to the hosting activity under this code.
     */
    public int editRequestCode;
    /**
     * Its layout params are cast to RelativeLayout.LayoutParams in both sheet callbacks. It must
     * therefore sit inside a RelativeLayout and be assigned before the sheet first slides or
     * changes state.
     */
    public CoordinatorLayout mainContainer;
    public BottomSheetBehavior bottomSheetBehavior;
    public FloatingActionButton collapseButton;
    /**
     * peekHeight is in pixels, converted from a dp integer resource in setupBottomSheet. It is the
     * base for the picture offset and for every sheet height that showInfo computes.
     */
    public int pendingHeight, peekHeight;
    /**
     * The feature now on screen. Each loader sets it to null at the start of a request and
     * showInfo sets it again, so it is null while a request is in flight. The click handlers check
     * it before they use it.
     */
    private PopInfoResponse currentInfo;
    /**
     * Assigned by the caller. The edit icon makes them visible when no stored user profile exists.
     */
    public ConstraintLayout loginPromptLayout, infoLayout;
    private LinkedTreeMap profileUser;
    public LinearLayout loginContainer, profileContainer;
    /**
     * True while the picture container is hidden. hideInfoSheet only acts when this is false, and
     * the picture's click handler opens the gallery only when it is false.
     */
    private boolean picHidden;
    /**
     * Either "up" or "down". It records whether the floating buttons are shifted up, so showInfo
     * starts the upward animation only once while features replace each other.
     */
    private String sheetDirection = "down";
    /**
     * fixedInfoContainer holds the title and city rows. floatingInfoContainer holds the
     * description and attribute rows. clearInfo empties both before each rebuild.
     */
    private LinearLayout fixedInfoContainer, floatingInfoContainer;
    public ImageView imageView;
    private final ImageView arrowUpView;
    private View infoSheetView;
    private TextView titleView;
    private final RelativeLayout phoneWrap, shareWrap, bookmarkWrap, editWrap, singlePicContainer;
    public CircleImageView singlePicView;
    private List items;
    private final Resources resources;
    /**
     * Set only through setActionListener. The bookmark icon calls it without a null check, so it
     * must be set before that icon can be tapped.
     */
    private ActionListener actionListener;

    /**
     * The collapse button is looked up before the bottom sheet is set up, because the sheet's
     * state callback shows and hides it. The remaining icon wraps are wired after that, and each
     * handler reads currentInfo only when it is tapped.
     */
    public InfoSheet(final Activity activity) {
        resources = activity.getResources();
        this.activity = activity;
        setupCollapseButton();
        setupBottomSheet();
        // Tapping the up arrow fully expands the sheet. The collapsed-state callback shows this
        // arrow and the expanded-state callback hides it.
        arrowUpView = (ImageView) activity.findViewById(R.id.arrow_up_for_upping_infosheet);
        arrowUpView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        phoneWrap = (RelativeLayout) activity.findViewById(R.id.wrap_phone_icon_bottom_sheet);
        phoneWrap.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The number must be longer than three characters before the dialer opens.
                // ACTION_DIAL only fills in the number and does not place the call.
                if (currentInfo != null && currentInfo.telephone != null && currentInfo.telephone.length() > 3)
                {
                    Intent call = new Intent(Intent.ACTION_DIAL);
                    call.setData(Uri.parse("tel:" + currentInfo.telephone));
                    activity.startActivity(call);
                }
            }
        });

        shareWrap = (RelativeLayout) activity.findViewById(R.id.wrap_share_icon_bottom_sheet);
        shareWrap.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (currentInfo != null)
                    ShareUtils.share(activity, currentInfo);
            }
        });

        bookmarkWrap = (RelativeLayout) activity.findViewById(R.id.wrap_bookmark_icon_bottom_sheet);
        bookmarkWrap.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (currentInfo != null)
                    actionListener.onMapAction("bookmark", currentInfo);
            }
        });

        editWrap = (RelativeLayout) activity.findViewById(R.id.wrap_edit_icon_bottom_sheet);
        editWrap.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The stored profile is read again on every tap, so a login made after the sheet
                // was built takes effect without rebuilding it.
                profileUser = (LinkedTreeMap) SharedPreferencesManagment.getObject(PreferenceKey.PROFILE_USER);
                System.out.println("sysosout profile_user " + profileUser);
                if (profileUser != null)
                {
                    Intent intent = new Intent(activity, EditFeatureActivity.class);
                    intent.putExtra("popInfoResponse", currentInfo);
                    // The current map zoom travels with the feature, so the edit screen can match
                    // the zoom level.
                    intent.putExtra("zoom", mapFragment.getZoomLevel());
                    activity.startActivityForResult(intent, editRequestCode);
                }
                else
                {
                    // With no stored profile, the login views are shown and the profile view is
                    // hidden instead of opening the editor.
                    loginContainer.setVisibility(View.VISIBLE);
                    profileContainer.setVisibility(View.GONE);
                    loginPromptLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        singlePicContainer = (RelativeLayout) activity.findViewById(R.id.ContainerSinglePicPop);
        singlePicView = (CircleImageView) activity.findViewById(R.id.singlePicPop);
        singlePicView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The gallery opens only while the picture is visible. After hideInfoSheet a tap
                // on the hidden view does nothing.
                if (!picHidden)
                {
                    Intent gallery = new Intent(activity, GalleryInfoActivity.class);
                    gallery.putExtra("popInfo", currentInfo);
                    activity.startActivity(gallery);
                }
            }
        });

        items = new ArrayList();
        fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
    }

    /**
     * Sets the sheet's layout height in pixels. The cast assumes infoSheetView is a direct child
     * of a CoordinatorLayout. BottomSheetBehavior then sizes its expanded state from this height.
     */
    private void setSheetHeight(int height)
    {
        CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) infoSheetView.getLayoutParams();
        coordinatorParams.height = height;
        infoSheetView.setLayoutParams(coordinatorParams);
    }

    /**
     * type "single_click" also hands the response to the map fragment, while "list" does not. The
     * sheet is hidden here, and the content is rebuilt and the sheet re-shown in the delayed
     * runnable below.
     */
    private void showInfo(final PopInfoResponse popInfoResponse, String type)
    {
        Gson gson = new Gson();
        // Removes every "#Items#:" marker, turns each "#" into a single quote, and parses the
        // result as a JSON array of PopItem. The parsed array is stored back on the response.
        PopItem[] array = gson.fromJson(popInfoResponse.getPop().replaceAll("#Items#:", "").replaceAll("#", "'"), PopItem[].class);
        popInfoResponse.setPopInfo(array);
        HashMap itemsBySubject = new HashMap();
        // Every item gets its trimmed value length as its size. Only items with a non-blank value
        // enter the map, keyed by trimmed subject. When two items share a subject, the later one
        // replaces the earlier.
        for (int i = 0; i < array.length; i++)
        {
            array[i].setSize(array[i].getValue().trim().length());
            if (array[i].getValue().trim().length() > 0)
                itemsBySubject.put(array[i].getSubject().trim(), array[i]);
        }
        popInfoResponse.setPopinfo_key_value_hashmap(itemsBySubject);
        // currentInfo is set before the delayed runnable, which reads it when it runs rather than
        // taking this local value.
        currentInfo = popInfoResponse;
        resetState();
        if (type.equals("single_click"))
            mapFragment.setPopInfo(popInfoResponse);
        try
        {
            // A null image makes trim throw. The catch below logs it, and neither branch runs, so
            // heightInfoSheet keeps the value the response already held.
            String localString = popInfoResponse.getImage().trim();
            // the image holds a header and the Base64 data, separated by the first comma
            String[] sourceArray_tmp_single_pic = localString.split(",", 2);
            if (sourceArray_tmp_single_pic.length >= 2)
            {
                // Only the text before the first "@@@@" is decoded as Base64. Anything after it is
                // ignored.
                String[] tmp_array = sourceArray_tmp_single_pic[1].split("@@@@");
                byte[] decodedString = Base64.decode(tmp_array[0].getBytes(), Base64.DEFAULT);
                singlePicView.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                // showInfoSheet raises the peek by 100 dp for the picture. The baseline content
                // height is peek plus 200 dp, and the sheet itself is 100 dp taller. Example at 3
                // px per dp with peek 180: heightInfoSheet is 180 + 600 = 780 and the sheet height
                // is 780 + 300 = 1080.
                showInfoSheet();
                setSheetHeight(peekHeight + ToastHelper.dpToPx(100));
                currentInfo.heightInfoSheet = peekHeight + ToastHelper.dpToPx(200);
                setSheetHeight(currentInfo.heightInfoSheet + ToastHelper.dpToPx(100));
            }
            else
            {
                // With no picture, the peek falls back to peekHeight, and the baseline height is
                // peek plus 100 dp. This same value is also the sheet height.
                hideInfoSheet();
                currentInfo.heightInfoSheet = peekHeight + ToastHelper.dpToPx(100);
                setSheetHeight(currentInfo.heightInfoSheet);
            }
        }
        catch (Exception e)
        {
            System.out.println("sysosout " + getClass().getSimpleName() + " " + e);
        }
        // The buttons are animated up only when they are not already up, which avoids restarting
        // the animation from 0 for every new feature.
        if (!sheetDirection.equals("up"))
        {
            moveButtonsUp();
        }
        // The sheet is hidden first. clearInfo in the runnable sets it to collapsed, so each new
        // feature slides in again from the bottom.
        resetSheetState();
        // The 100 ms delay lets the hide take effect before the content is rebuilt. If another
        // load sets currentInfo to null within that time, the runnable only clears the views and
        // leaves the sheet collapsed and empty.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                clearInfo();
                items.clear();
                // The final sheet height is capped at 200 pixels below the full screen height.
                int limiterHeight = ToastHelper.getScreenHeight(activity) - 200;
                if (currentInfo != null)
                {
                    // Title and city are put into the fixed container and then removed from the
                    // map, so the generic loop below does not show them a second time. A missing
                    // title or city gives null, and the helper's catch leaves that row out.
                    addTitle(currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.title));
                    currentInfo.getPopinfo_key_value_hashmap().remove(PopItemsKey.title);
                    addCityInfo(currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.city));
                    currentInfo.getPopinfo_key_value_hashmap().remove(PopItemsKey.city);
                    // The description is shown only if its trimmed length is over 4. The band test
                    // below uses the untrimmed length instead.
                    if (currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.desc) != null && currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.desc).getSize() > 4)
                    {
                    	int descriptionSize = currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.desc).getValue().length();
                        currentInfo.countAddedItem++;
                        // The description is added as a right-aligned text row with 30-pixel side
                        // margins, using the location text size and the IRANSans font.
                        floatingInfoContainer.addView(ToastHelper.createTextView(activity, currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.desc).getValue(), activity.getResources().getInteger(R.integer.location_textsize), Arrays.asList(30, 0, 30, 0), Arrays.asList(0, 0, 0, 0), 14, android.support.v4.content.ContextCompat.getColor(activity, R.color.Zambezi), "fonts/IRANSans.ttf", Paint.Align.RIGHT));
                    	currentInfo.getPopinfo_key_value_hashmap().remove(PopItemsKey.desc);
                    	
                    	// The description adds a share of the screen height: under 80 characters
                    	// adds 10%, up to 400 adds 20%, and over 400 adds 30%. Example: a
                    	// 150-character text on a 2000-pixel screen adds 400. The compound +=
                    	// quietly narrows the double result to int.
                    	if(descriptionSize < 80)
                    		currentInfo.heightInfoSheet += ToastHelper.getScreenHeight(activity) * 0.1;
                    	else if(descriptionSize <= 400)
                    		currentInfo.heightInfoSheet += ToastHelper.getScreenHeight(activity) * 0.2;
                    	else if(descriptionSize > 400)
                    		currentInfo.heightInfoSheet += ToastHelper.getScreenHeight(activity) * 0.3;
                    }
                    // Each attribute row adds a fixed 100 dp to the estimated height. The actual
                    // row height is not measured.
                    int itemHeight = ToastHelper.dpToPx(100);
                    // A telephone is shown only if its trimmed length is over 4. It also makes the
                    // phone icon visible, while the else branch hides that icon.
                    if (currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.telephone) != null && currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.telephone).getSize() > 4)
                    {
                        phoneWrap.setVisibility(LinearLayout.VISIBLE);
                        currentInfo.countAddedItem++;
                        CustomAttribute customAttribute_telephone = new CustomAttribute();
                        customAttribute_telephone.title = "تلفن تماس : ";
                        customAttribute_telephone.value = currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.telephone).getValue();
                        // Copied onto the response so that the phone icon, this row's click
                        // handler and sharing can all reach it after the map entry is removed.
                        currentInfo.telephone = customAttribute_telephone.value;

                        // From API 21 the vector icon loads through framework resources. Older
                        // versions use AppCompatResources, which can inflate vector drawables
                        // there. The same split repeats for every icon below.
                        if (Build.VERSION.SDK_INT >= 21)
                            customAttribute_telephone.icon_id = AppController.getInstance().getResources().getDrawable(R.drawable.ic_feature_telephone_icon_svg);
                        else
                            customAttribute_telephone.icon_id = android.support.v7.content.res.AppCompatResources.getDrawable(activity.getApplicationContext(), R.drawable.ic_feature_telephone_icon_svg);

                        // Only the telephone row sets arrow_left, which marks it as the one
                        // tappable row.
                        customAttribute_telephone.arrow_left = true;
                        // Each row gets the running count of added rows, starting after the
                        // description if one was shown. The count lives on currentInfo.
                        customAttribute_telephone.counter_item = currentInfo.countAddedItem;
                        AttributeView attributeView_telephone = new AttributeView(activity.getApplicationContext(), customAttribute_telephone, currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.telephone));
                        // The click handler is attached only when AttributeView produced an inner
                        // view, but the row is added either way.
                        if (attributeView_telephone.getView() != null)
                        {
                            attributeView_telephone.getView().setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    // This reads currentInfo when tapped, so it dials the number
                                    // of whichever feature is showing at that moment.
                                    if (currentInfo == null)
                                        return;
                                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                    callIntent.setData(Uri.parse("tel:" + currentInfo.telephone));
                                    activity.startActivity(callIntent);
                                }
                            });
                        }
                        floatingInfoContainer.addView(attributeView_telephone);
                        // Removed so the generic loop does not add the telephone again. The same
                        // removal follows every fixed row below.
                        currentInfo.getPopinfo_key_value_hashmap().remove(PopItemsKey.telephone);
                        currentInfo.heightInfoSheet += itemHeight;
                    }
                    else
                        phoneWrap.setVisibility(LinearLayout.GONE);

                    // Address, postal code, website and email each need a trimmed length over 4.
                    // Address, website and email use fixed labels, while postal code uses the
                    // item's own subject as its label.
                    if (currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.address) != null && currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.address).getSize() > 4)
                    {
                        currentInfo.countAddedItem++;
                        CustomAttribute customAttribute_address = new CustomAttribute();
                        customAttribute_address.title = "آدرس پستی : ";
                        customAttribute_address.value = currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.address).getValue();
                        if (Build.VERSION.SDK_INT >= 21)
                            customAttribute_address.icon_id = AppController.getInstance().getResources().getDrawable(R.drawable.ic_feature_address_icon_svg);
                        else
                            customAttribute_address.icon_id = android.support.v7.content.res.AppCompatResources.getDrawable(activity.getApplicationContext(), R.drawable.ic_feature_address_icon_svg);
                        customAttribute_address.counter_item = currentInfo.countAddedItem;
                        AttributeView attributeView_address = new AttributeView(activity.getApplicationContext(), customAttribute_address, currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.address));
                        floatingInfoContainer.addView(attributeView_address);
                        currentInfo.getPopinfo_key_value_hashmap().remove(PopItemsKey.address);
                        System.out.println("sysosout InfoSheets.run current_popInfoResponse.heightInfoSheet " + currentInfo.heightInfoSheet);
                        currentInfo.heightInfoSheet += itemHeight;
                    }
                    // The label is the item's own subject followed by " : ".
                    if (currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.postal_code) != null && currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.postal_code).getSize() > 4)
                    {
                        currentInfo.countAddedItem++;
                        CustomAttribute customAttribute_postal_code = new CustomAttribute();
                        customAttribute_postal_code.title = currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.postal_code).getSubject() + " : ";
                        customAttribute_postal_code.value = currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.postal_code).getValue();
                        if (Build.VERSION.SDK_INT >= 21)
                            customAttribute_postal_code.icon_id = AppController.getInstance().getResources().getDrawable(R.drawable.ic_feature_postal_code_icon_svg);
                        else
                            customAttribute_postal_code.icon_id = android.support.v7.content.res.AppCompatResources.getDrawable(activity.getApplicationContext(), R.drawable.ic_feature_postal_code_icon_svg);
                        customAttribute_postal_code.counter_item = currentInfo.countAddedItem;
                        AttributeView attributeView_postal_code = new AttributeView(activity.getApplicationContext(), customAttribute_postal_code, currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.postal_code));
                        floatingInfoContainer.addView(attributeView_postal_code);
                        currentInfo.getPopinfo_key_value_hashmap().remove(PopItemsKey.postal_code);
                        System.out.println("sysosout InfoSheets.run current_popInfoResponse.heightInfoSheet " + currentInfo.heightInfoSheet);
                        currentInfo.heightInfoSheet += itemHeight;
                    }
                    // The website row uses a fixed label and adds the same 100 dp as the other
                    // rows.
                    if (currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.website) != null && currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.website).getSize() > 4)
                    {
                        currentInfo.countAddedItem++;
                        CustomAttribute customAttribute_site = new CustomAttribute();
                        customAttribute_site.title = "وب سایت : ";
                        customAttribute_site.value = currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.website).getValue();
                        if (Build.VERSION.SDK_INT >= 21)
                            customAttribute_site.icon_id = AppController.getInstance().getResources().getDrawable(R.drawable.ic_feature_website_icon_svg);
                        else
                            customAttribute_site.icon_id = android.support.v7.content.res.AppCompatResources.getDrawable(activity.getApplicationContext(), R.drawable.ic_feature_website_icon_svg);
                        customAttribute_site.counter_item = currentInfo.countAddedItem;
                        AttributeView attributeView_site = new AttributeView(activity.getApplicationContext(), customAttribute_site, currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.website));
                        floatingInfoContainer.addView(attributeView_site);
                        currentInfo.getPopinfo_key_value_hashmap().remove(PopItemsKey.website);
                        System.out.println("sysosout InfoSheets.run current_popInfoResponse.heightInfoSheet " + currentInfo.heightInfoSheet);
                        currentInfo.heightInfoSheet += itemHeight;
                    }

                    // The email row uses a fixed label and has no click handler of its own.
                    if (currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.email) != null && currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.email).getSize() > 4)
                    {
                        currentInfo.countAddedItem++;
                        CustomAttribute customAttribute_email = new CustomAttribute();
                        customAttribute_email.title = "ایمیل : ";
                        customAttribute_email.value = currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.email).getValue();
                        if (Build.VERSION.SDK_INT >= 21)
                            customAttribute_email.icon_id = AppController.getInstance().getResources().getDrawable(R.drawable.ic_feature_email_icon_svg);
                        else
                            customAttribute_email.icon_id = android.support.v7.content.res.AppCompatResources.getDrawable(activity.getApplicationContext(), R.drawable.ic_feature_email_icon_svg);
                        customAttribute_email.counter_item = currentInfo.countAddedItem;
                        AttributeView attributeView_email = new AttributeView(activity.getApplicationContext(), customAttribute_email, currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.email));
                        floatingInfoContainer.addView(attributeView_email);
                        currentInfo.getPopinfo_key_value_hashmap().remove(PopItemsKey.email);
                        System.out.println("sysosout InfoSheets.run current_popInfoResponse.heightInfoSheet " + currentInfo.heightInfoSheet);
                        currentInfo.heightInfoSheet += itemHeight;
                    }
                    // Telegram and instagram need only a trimmed length over 3, one less than the
                    // other fixed rows. Their labels also come from the item's subject.
                    if (currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.telegram) != null && currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.telegram).getSize() > 3)
                    {
                        currentInfo.countAddedItem++;
                        CustomAttribute customAttribute_telegram = new CustomAttribute();
                        customAttribute_telegram.title = currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.telegram).getSubject() + " : ";
                        customAttribute_telegram.value = currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.telegram).getValue();
                        if (Build.VERSION.SDK_INT >= 21)
                            customAttribute_telegram.icon_id = AppController.getInstance().getResources().getDrawable(R.drawable.ic_feature_telegram_icon_svg);
                        else
                            customAttribute_telegram.icon_id = android.support.v7.content.res.AppCompatResources.getDrawable(activity.getApplicationContext(), R.drawable.ic_feature_telegram_icon_svg);
                        customAttribute_telegram.counter_item = currentInfo.countAddedItem;
                        AttributeView attributeView_telegram = new AttributeView(activity.getApplicationContext(), customAttribute_telegram, currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.telegram));
                        floatingInfoContainer.addView(attributeView_telegram);
                        currentInfo.getPopinfo_key_value_hashmap().remove(PopItemsKey.telegram);
                        System.out.println("sysosout InfoSheets.run current_popInfoResponse.heightInfoSheet " + currentInfo.heightInfoSheet);
                        currentInfo.heightInfoSheet += itemHeight;
                    }
                    // The instagram row follows the same rules as telegram.
                    if (currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.instagram) != null && currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.instagram).getSize() > 3)
                    {
                        currentInfo.countAddedItem++;
                        CustomAttribute customAttribute_instagram = new CustomAttribute();
                        customAttribute_instagram.title = currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.instagram).getSubject() + " : ";
                        customAttribute_instagram.value = currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.instagram).getValue();
                        if (Build.VERSION.SDK_INT >= 21)
                            customAttribute_instagram.icon_id = AppController.getInstance().getResources().getDrawable(R.drawable.ic_feature_instagram_icon_svg);
                        else
                            customAttribute_instagram.icon_id = android.support.v7.content.res.AppCompatResources.getDrawable(activity.getApplicationContext(), R.drawable.ic_feature_instagram_icon_svg);
                        customAttribute_instagram.counter_item = currentInfo.countAddedItem;
                        AttributeView attributeView_instagram = new AttributeView(activity.getApplicationContext(), customAttribute_instagram, currentInfo.getPopinfo_key_value_hashmap().get(PopItemsKey.instagram));
                        floatingInfoContainer.addView(attributeView_instagram);
                        currentInfo.getPopinfo_key_value_hashmap().remove(PopItemsKey.instagram);
                        System.out.println("sysosout InfoSheets.run current_popInfoResponse.heightInfoSheet " + currentInfo.heightInfoSheet);
                        currentInfo.heightInfoSheet += itemHeight;
                    }
                    // Whatever is left in the map after the fixed keys are removed is shown in
                    // HashMap iteration order, which is not defined and can differ between runs.
                    Iterator it = currentInfo.getPopinfo_key_value_hashmap().entrySet().iterator();
                    while (it.hasNext())
                    {
                        Map.Entry<String, PopItem> entry = (Map.Entry<String, PopItem>) it.next();
                        System.out.println("sysosout InfoSheets.run entry " + entry);
                        // A leftover item is shown only if its trimmed value is longer than 2 and
                        // its subject is neither the name key nor the page key. The entries are
                        // read but not removed.
                        if (entry.getValue() != null && entry.getValue().getValue().trim().length() > 2 && !entry.getValue().getSubject().trim().equals(PopItemsKey.name) && !entry.getValue().getSubject().trim().equals(PopItemsKey.page))
                        {
                            currentInfo.countAddedItem++;
                            CustomAttribute customAttribute = new CustomAttribute();
                            customAttribute.title = entry.getValue().getSubject().trim();
                            customAttribute.value = entry.getValue().getValue().trim();
                            System.out.println("sysosout InfoSheets.run title " + customAttribute.title + " value " + customAttribute.value);
                            customAttribute.counter_item = currentInfo.countAddedItem;
                            AttributeView attributeView = new AttributeView(activity.getApplicationContext(), customAttribute, entry.getValue());
                            floatingInfoContainer.addView(attributeView);
                            System.out.println("sysosout InfoSheets.run current_popInfoResponse.heightInfoSheet " + currentInfo.heightInfoSheet);
                            currentInfo.heightInfoSheet += itemHeight;
                        }
                    }
                    // Example: with a 1600-pixel screen the limit is 1400, so an estimate of 1500
                    // becomes 1400 and an estimate of 900 stays 900.
                    int finalHeight = (currentInfo.heightInfoSheet > limiterHeight) ? limiterHeight : currentInfo.heightInfoSheet;
                    setSheetHeight(finalHeight);
                }
            }
        }, 100);
    }

    /**
     * Builds a right-aligned title row at the title text size and adds it to the fixed container.
     * Any exception, such as a null item, is caught and logged, and then no title row is added.
     */
    private void addTitle(PopItem info)
    {
        try
        {
            titleView = new CustomTextView(activity);
            // A blank title still adds an empty row that keeps its margins.
            if (!info.getValue().trim().equals(""))
                titleView.setText(info.getValue());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.getResources().getInteger(R.integer.title_textsize));
            titleView.setTextColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.Zambezi));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The right margin comes from an integer resource read as dp, and the top margin is a
            // fixed 15 dp. Both are converted to pixels with the display metrics.
            int intMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, activity.getResources().getInteger(R.integer.title_margin_right), resources.getDisplayMetrics());
            layoutParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, resources.getDisplayMetrics()), intMargin, 0);
            layoutParams.gravity = Gravity.RIGHT;
            titleView.setLayoutParams(layoutParams);
            fixedInfoContainer.addView(titleView);
            return;
        }
        catch (Exception e)
        {
            System.out.println("sysosout " + e);
        }
    }

    /**
     * Moves the map to the point and puts a single add-point marker there, in place of everything
     * in markerOverlay. No request is sent. It also sets the global AppController.isAddingPoint
     * flag and hides the sheet along with any search overlay.
     */
    private void addPointMarker(org.osmdroid.util.GeoPoint geoPoint, int currentIssatMode, String type)
    {
        mapFragment.refreshMap();
        onNoResult();
        resetSheetState();
        AppController.isAddingPoint = true;
        mapFragment.getMapView().getController().animateTo(geoPoint);
        OverlayItem marker = new OverlayItem("marker_for_add_point", "", geoPoint);
        marker.setMarker(activity.getResources().getDrawable(R.drawable.marker_for_add_point));
        mapFragment.markerOverlay.removeAllItems();
        mapFragment.markerOverlay.addItem(marker);
        mapFragment.refreshMap();
        onNoResult();
        // The buttons are moved down only when the sheet is still showing. resetSheetState just
        // above hides it, so this branch runs only if the hide has not yet taken effect.
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
        {
            resetSheetState();
            moveButtonsDown();
        }
    }

    /**
     * Adds the city as a gray, right-aligned row under the title. The right margin comes from a dp
     * integer resource. A null item is caught and logged, and then no city row is added.
     */
    private void addCityInfo(PopItem info)
    {
        try
        {
            TextView cityView = new CustomTextView(activity);
            cityView.setText(info.getValue());
            System.out.println("sysosout " + info.getValue());
            System.out.println("sysosout " + activity.getResources().getInteger(R.integer.location_textsize));
            cityView.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.getResources().getInteger(R.integer.location_textsize));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int intMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, activity.getResources().getInteger(R.integer.location_title_margin_right), resources.getDisplayMetrics());
            layoutParams.setMargins(0, 0, intMargin, 0);
            layoutParams.gravity = Gravity.RIGHT;
            cityView.setLayoutParams(layoutParams);
            cityView.setTextColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.Gray));
            fixedInfoContainer.addView(cityView);
            return;
        }
        catch (Exception e)
        {
            System.out.println("sysosout InfoSheets.addCityInfo " + e);
        }
    }

    /**
     * POSTs the result's table and encoded gid to PublicSearchMobile. It shows the result with
     * type "list", so the map fragment does not receive the response.
     */
    private void loadSearchInfo(final ResultSearchItem item)
    {
        // currentInfo is cleared first, so the icon handlers do nothing and a pending showInfo
        // runnable builds nothing while this request is in flight.
        currentInfo = null;
        mapFragment.progressView.setVisibility(View.VISIBLE);
        StringRequest searchRequest = new StringRequest(Request.Method.POST, activity.getString(R.string.base_url) + "PublicSearchMobile", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String s)
            {
                PopInfoResponse response = null;
                // The progress view is hidden 500 ms after any successful reply. The try block
                // covers a view that may no longer be available.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            mapFragment.progressView.setVisibility(View.INVISIBLE);
                        }
                        catch (Exception e) {}
                    }
                }, 500);
                try
                {
                    // The body is wrapped in brackets so that a single JSON object parses as an
                    // array of one. Gson returns null for an empty body, and that case goes to
                    // onNoResult.
                    PopInfoResponse searchResponses[] = new Gson().fromJson("[" + s + "]", PopInfoResponse[].class);
                    if (null != searchResponses && 0 < searchResponses.length)
                        response = searchResponses[0];
                    if (response != null)
                    {
                        showInfo(response, "list");
                        return;
                    }
                    else
                    {
                        onNoResult();
                    }
                }
                catch (Exception e)
                {
                    System.out.println("syso infosheeet " + e);
                    // A parse failure or an exception thrown inside showInfo goes to onLoadFailed,
                    // which hides the sheet and removes the search overlay.
                    onLoadFailed();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(final VolleyError volleyError)
            {
                // The status code is logged only when a network response exists. Every Volley
                // error then ends in showNetworkError.
                NetworkResponse networkResponse = volleyError.networkResponse;
                String cause;
                if (networkResponse != null)
                {
                    cause = getClass().getSimpleName() + " " + networkResponse.statusCode;
                    System.out.println("syso " + cause);
                }
                cause = getClass().getSimpleName() + " " + volleyError.getMessage();
                VolleyLog.d("syso " + cause);
                showNetworkError();
            }
        })
        {
            @Override
            public Map<String, String> getParams()
            {
                // Form parameters for the popup-info operation. The gid is passed through
                // GidEncoder before it is sent.
                Map params = new HashMap();
                params.put("callback", "popInfFunc");
                params.put("op", "getPopupInf");
                params.put("tbl", item.getTbl());
                params.put("gid", GidEncoder.encode(item.getGid()));
                return params;
            }
        };
        // Queued under the tag "extra_info". The recommended-item request uses a different tag.
        AppController.getInstance().addToRequestQueue(searchRequest, "extra_info");
    }

    /**
     * Works like loadSearchInfo, but the table is always "point", the gid comes from the map's
     * "gid" key, and the result is shown as "single_click", so the map fragment also receives it.
     */
    private void loadRecommendedInfo(final HashMap<String, String> item)
    {
        System.out.println("syso recommend_item " + item);
        currentInfo = null;
        final String urlType = "getPopupInf";
        mapFragment.progressView.setVisibility(View.VISIBLE);
        StringRequest req = new StringRequest(Request.Method.POST, activity.getString(R.string.base_url) + "PublicSearchMobile", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String s)
            {
                PopInfoResponse response = null;
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            mapFragment.progressView.setVisibility(View.INVISIBLE);
                        }
                        catch (Exception e) {}
                    }
                }, 500);
                try
                {
                    // As in the search request, the single reply object is wrapped in brackets so
                    // it parses as an array.
                    PopInfoResponse recommendResponses[] = new Gson().fromJson("[" + s + "]", PopInfoResponse[].class);
                    if (null != recommendResponses && 0 < recommendResponses.length)
                        response = recommendResponses[0];
                    if (response != null)
                    {
                        showInfo(response, "single_click");
                        return;
                    }
                    else
                    {
                        onNoResult();
                    }
                }
                catch (Exception e)
                {
                    System.out.println("syso infosheet " + e);
                    onLoadFailed();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(final VolleyError volleyError)
            {
                NetworkResponse networkResponse = volleyError.networkResponse;
                String cause;
                if (networkResponse != null)
                {
                    cause = " syso -----infosheet---- " + networkResponse.statusCode;
                    System.out.println(cause);
                }
                cause = "syso infosheet " + volleyError.getMessage();
                VolleyLog.d(cause);
                showNetworkError();
            }
        })
        {
            @Override
            public Map<String, String> getParams()
            {
                Map params = new HashMap();
                params.put("callback", "popInfFunc");
                params.put("op", urlType);
                params.put("tbl", "point");
                params.put("gid", GidEncoder.encode(item.get("gid")));
                return params;
            }
        };
        // Queued under its own tag, "extra_info2", so it is tracked apart from the search request.
        AppController.getInstance().addToRequestQueue(req, "extra_info2");
    }

    /**
     * POSTs a point to GetPoint and shows the first feature returned, as "single_click", with the
     * tapped GeoPoint attached. Map overlays are reset before the request goes out.
     */
    private void loadGeoPointInfo(final org.osmdroid.util.GeoPoint geoPoint, final int currentIssatMode, final String requestCode, final boolean noMarkerMode)
    {
        currentInfo = null;
        mapFragment.progressView.setVisibility(View.VISIBLE);
        mapFragment.resetOverlays();
        StringRequest req = new StringRequest(Request.Method.POST, activity.getString(R.string.base_url) + "GetPoint", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String s)
            {
                PopInfoResponse response = null;
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Unlike the other two loaders, this one sets the progress view to
                            // GONE rather than INVISIBLE.
                            mapFragment.progressView.setVisibility(View.GONE);
                        }
                        catch (Exception e) {}
                    }
                }, 500);
                try
                {
                    // This reply is parsed as an array directly, without added brackets, so the
                    // server is expected to return a JSON array here.
                    PopInfoResponse tempResponses[] = new Gson().fromJson(s, PopInfoResponse[].class);
                    if (null != tempResponses && 0 < tempResponses.length)
                        response = tempResponses[0];
                    if (response != null)
                    {
                        // The tapped location is stored on the response before it is shown.
                        response.setGeoPoint(geoPoint);
                        showInfo(response, "single_click");
                        return;
                    }
                    else
                    {
                        // When noMarkerMode is true, an empty reply returns without calling
                        // onNoResult, so the sheet and overlays are left as they were.
                        if (noMarkerMode)
                            return;
                        onNoResult();
                    }
                }
                catch (Exception e)
                {
                    System.out.println("sysosout " + getClass().getSimpleName() + " " + e);
                    onLoadFailed();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(final VolleyError volleyError)
            {
                NetworkResponse networkResponse = volleyError.networkResponse;
                String cause;
                if (networkResponse != null)
                {
                    cause = getClass().getSimpleName() + " " + networkResponse.statusCode;
                    System.out.println("syso " + cause);
                }
                cause = getClass().getSimpleName() + " " + volleyError.getMessage();
                VolleyLog.d("syso " + cause);
                showNetworkError();
            }
        })
        {
            @Override
            public Map<String, String> getParams()
            {
                Map params = new HashMap();
                // Longitude comes before latitude. Example: longitude 51.4 and latitude 35.7 give
                // "point(51.4 35.7)".
                params.put("p", "point(" + geoPoint.getLongitude() + " " + geoPoint.getLatitude() + ")");
                params.put("issatmod", String.valueOf(currentIssatMode));
                // The zoom sent is always 17, whatever the map's current zoom is.
                params.put("zoom", "17");
                params.put("mode", "mobile");
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(req, "geo_point");
    }

    /**
     * Finds the sheet and its behavior only if they are not already set. It sizes the sheet to 55%
     * of the screen, starts it hidden, and wires the fixed-container toggle and the state
     * callback.
     */
    private void setupBottomSheet()
    {
        if (infoSheetView == null)
            infoSheetView = activity.findViewById(R.id.InfoSheet);
        if (bottomSheetBehavior == null)
            bottomSheetBehavior = BottomSheetBehavior.from(infoSheetView);
        // This is only the starting height. showInfo sets a new height for each feature.
        int maxHeightInfoSheet = (int) (ToastHelper.getScreenHeight(activity) * 0.55);
        setSheetHeight(maxHeightInfoSheet);

        // The peek height comes from an integer resource read as dp and is stored in pixels.
        // showInfoSheet and hideInfoSheet switch between this value and this value plus 100 dp.
        peekHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, activity.getResources().getInteger(R.integer.peekHeightSheet), resources.getDisplayMetrics());
        bottomSheetBehavior.setPeekHeight(peekHeight);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // The view is made visible while the behavior holds it in the hidden state, so it stays
        // off screen until the state changes.
        infoSheetView.setVisibility(View.VISIBLE);
        fixedInfoContainer = (LinearLayout) activity.findViewById(R.id.containerFeatureInfoFix);
        // Tapping the title area expands a collapsed sheet. From any other state it collapses the
        // sheet.
        fixedInfoContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                else
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        floatingInfoContainer = (LinearLayout) activity.findViewById(R.id.containerFeatureInfoFloat);

        // This callback is registered after the initial hide, so that first state change reaches
        // no handler. The handlers read mainContainer, collapseButton and arrowUpView, and all
        // three must be set before the sheet moves.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onSlide(View bottomSheet, float slideOffset)
            {
                RelativeLayout.LayoutParams mainContainerParams = (RelativeLayout.LayoutParams) mainContainer.getLayoutParams();
                // The bottom margin follows the slide offset times 50 dp. Example at 3 px per dp:
                // an offset of 0.5 gives 75 pixels. Offsets below 0, on the way to hidden, give a
                // negative margin.
                mainContainerParams.setMargins(0, 0, 0, (int) (ToastHelper.dpToPx(50) * slideOffset));
                mainContainer.setLayoutParams(mainContainerParams);
                // The collapse button shows only at an offset of exactly 1.0, which means fully
                // expanded.
                if (slideOffset != 1.0)
                    collapseButton.setVisibility(View.GONE);
                else
                    collapseButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState)
            {
                RelativeLayout.LayoutParams mainContainerParams = (RelativeLayout.LayoutParams) mainContainer.getLayoutParams();
                switch (newState)
                {
                    case BottomSheetBehavior.STATE_EXPANDED:
                    {
                        RelativeLayout.LayoutParams collapseButtonParams = (RelativeLayout.LayoutParams) collapseButton.getLayoutParams();
                        // The collapse button sits 50 - 35 = 15 dp above the bottom, and the main
                        // container is lifted by the full 50 dp.
                        collapseButtonParams.setMargins(0, 0, 0, ToastHelper.dpToPx(50) - ToastHelper.dpToPx(35));
                        collapseButton.setLayoutParams(collapseButtonParams);
                        collapseButton.setVisibility(View.VISIBLE);
                        mainContainerParams.setMargins(0, 0, 0, ToastHelper.dpToPx(50));
                        mainContainer.setLayoutParams(mainContainerParams);
                        arrowUpView.setVisibility(View.GONE);
                        break;
                    }
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    {
                        // Once collapsed, the sheet can no longer be swiped away. resetSheetState
                        // turns hideable back on before it hides the sheet.
                        bottomSheetBehavior.setHideable(false);
                        mainContainerParams.setMargins(0, 0, 0, 0);
                        mainContainer.setLayoutParams(mainContainerParams);
                        collapseButton.setVisibility(View.GONE);
                        arrowUpView.setVisibility(View.VISIBLE);
                        break;
                    }
                    // A hidden sheet takes away the main container's bottom margin. The button
                    // visibility is left as it was.
                    case BottomSheetBehavior.STATE_HIDDEN:
                    {
                        mainContainerParams.setMargins(0, 0, 0, 0);
                        mainContainer.setLayoutParams(mainContainerParams);
                        break;
                    }
                    // The collapse button is hidden as soon as the user starts dragging. onSlide
                    // shows it again only at full expansion.
                    case BottomSheetBehavior.STATE_DRAGGING:
                    {
                        collapseButton.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Looks up the collapse button only if it is not already set. Tapping it collapses the sheet
     * and hides the button at once, without waiting for the state callback.
     */
    private void setupCollapseButton()
    {
        if (collapseButton == null)
            collapseButton = (FloatingActionButton) activity.findViewById(R.id.container_collapse_infosheet_floatActionBar);
        collapseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                collapseButton.setVisibility(View.GONE);
            }
        });
    }

    private void resetState()
    {
    }

    /**
     * Runs when a reply cannot be parsed or shown. It hides the picture, hides the sheet and
     * lowers the buttons only if the sheet is showing, and removes the search overlay.
     */
    private void onLoadFailed()
    {
        hideInfoSheet();
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
        {
            resetSheetState();
            moveButtonsDown();
        }
        mapFragment.removeSearchOverlay();
    }

    /**
     * Runs on every Volley error. It also hides the progress view after 500 ms and shows a long
     * toast with a fixed message.
     */
    private void showNetworkError()
    {
        hideInfoSheet();
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    mapFragment.progressView.setVisibility(View.INVISIBLE);
                }
                catch (Exception e) {}
            }
        }, 500);
        mapFragment.removeSearchOverlay();
        Toast.makeText(activity, "اینترنت خود را چک کنید", Toast.LENGTH_LONG).show();
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
        {
            resetSheetState();
            moveButtonsDown();
        }
    }

    /**
     * Gives callers direct access to the behavior, for example to read or change the sheet state.
     */
    public BottomSheetBehavior getSheetBehavior()
    {
        return this.bottomSheetBehavior;
    }

    public void refreshFeatures()
    {
        mapFragment.refreshMap();
    }

    /**
     * Loads and shows the feature behind a search result.
     */
    public void showSearchItem(ResultSearchItem searchItem)
    {
        loadSearchInfo(searchItem);
    }

    public void setActionListener(ActionListener actionListener)
    {
        this.actionListener = actionListener;
    }

    /**
     * The map must contain a "gid" entry, which is sent encoded with the table fixed to "point".
     */
    public void showRecommendedItem(HashMap<String, String> recommendItem)
    {
        loadRecommendedInfo(recommendItem);
    }

    /**
     * When noMarkerMode is true, this only places the add-point marker and sends no request.
     * Otherwise it loads the feature at the point, and type is not used on either path.
     */
    public void showPoint(org.osmdroid.util.GeoPoint geoPoint, int currentIssatMode, String type, boolean noMarkerMode)
    {
        if (noMarkerMode)
            addPointMarker(geoPoint, currentIssatMode, type);
        else
            loadGeoPointInfo(geoPoint, currentIssatMode, type, noMarkerMode);
    }

    /**
     * Empties both containers and sets the sheet to collapsed. showInfo relies on this call to
     * bring a hidden sheet back into view.
     */
    public void clearInfo()
    {
        fixedInfoContainer.removeAllViews();
        floatingInfoContainer.removeAllViews();
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Both buttons slide from 0 up by the same dp distance over 1000 ms. The distance comes from
     * an integer resource converted to pixels.
     */
    public void moveButtonsUp()
    {
        float currentY;
        Resources resources = activity.getResources();

        int distance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, activity.getResources().getInteger(R.integer.myLocationAnimationLengtion), resources.getDisplayMetrics());
        currentY = 0.0f;
        ObjectAnimator animation = ObjectAnimator.ofFloat(fabPrimary, "translationY", currentY, -distance);
        animation.setDuration(1000L);
        animation.start();

        distance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, activity.getResources().getInteger(R.integer.myLocationAnimationLengtion), resources.getDisplayMetrics());
        currentY = 0.0f;
        animation = ObjectAnimator.ofFloat(fabSecondary, "translationY", currentY, -distance);
        animation.setDuration(1000L);
        animation.start();
        sheetDirection = "up";
    }

    /**
     * Both buttons slide back to 0 over 500 ms. fabPrimary starts from the full distance, and
     * fabSecondary starts from 5 dp less.
     */
    public void moveButtonsDown()
    {
        Resources resources = activity.getResources();
        int distance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, activity.getResources().getInteger(R.integer.myLocationAnimationLengtion), resources.getDisplayMetrics());
        ObjectAnimator animation = ObjectAnimator.ofFloat(fabPrimary, "translationY", -distance, 0.0f);
        animation.setDuration(500L);
        animation.start();

        distance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, activity.getResources().getInteger(R.integer.myLocationAnimationLengtion) - 5, resources.getDisplayMetrics());
        animation = ObjectAnimator.ofFloat(fabSecondary, "translationY", -distance, 0.0f);
        animation.setDuration(500L);
        animation.start();
        sheetDirection = "down";
    }

    /**
     * Shows the picture container and raises the peek by 100 dp so the picture fits within the
     * collapsed sheet.
     */
    public void showInfoSheet()
    {
        singlePicContainer.setVisibility(View.VISIBLE);
        picHidden = false;
        bottomSheetBehavior.setPeekHeight(peekHeight + ToastHelper.dpToPx(100));
    }

    /**
     * Does nothing when the picture is already hidden. Otherwise it hides the container and
     * restores the base peek height.
     */
    public void hideInfoSheet()
    {
        if (!picHidden)
        {
            singlePicContainer.setVisibility(View.GONE);
            picHidden = true;
            bottomSheetBehavior.setPeekHeight(peekHeight);
        }
    }

    /**
     * Hideable is set back to true first, because the collapsed-state handler turns it off and a
     * sheet that is not hideable cannot be set to the hidden state.
     */
    public void resetSheetState()
    {
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Hides the picture and removes the search overlay. The sheet is hidden and the buttons
     * lowered only when the sheet is not already hidden.
     */
    public void onNoResult()
    {
        hideInfoSheet();
        mapFragment.removeSearchOverlay();
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
        {
            resetSheetState();
            moveButtonsDown();
        }
    }

    /**
     * Opens the gallery for currentInfo without checking picHidden, unlike the picture's own click
     * handler. The view argument is not used.
     */
    public void openGalleryActivity(View view)
    {
        Intent gallery = new Intent(activity, GalleryInfoActivity.class);
        gallery.putExtra("popInfo", currentInfo);
        activity.startActivity(gallery);
    }

    /**
     * The hosting code implements this interface. The only call in this class passes "bookmark"
     * with the current PopInfoResponse as the container.
     */
    public interface ActionListener
    {
        void onMapAction(String action_type, Object container);
    }
}
