/*
 * Lets the user add a new place at the app's current map location. The user picks a category
 * through ListCategoryActivity, and onActivityResult turns that choice into selectedCategory. It
 * then fetches that category's field definitions from the server, and buildFieldViews turns them
 * into input views stored in featureViews. Photos go through the image cropper and are compressed
 * into the cache directory; their URIs are appended to photoPaths after a fixed placeholder entry.
 * On submit, the field values are gathered into maps, encoded with GidEncoder and uploaded with
 * the photos as one Retrofit multipart call, and on an "ok" status the activity returns RESULT_OK
 * and finishes.
 */
package ir.cytalin.map.mobile.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import id.zelory.compressor.Compressor;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

import ir.belrevex.module.formgenerator.Utilities.LoadingDialog;
import ir.cytalin.map.mobile.Model.AddFeatureMapping;
import ir.cytalin.map.mobile.Model.CustomAttribute;
import ir.cytalin.map.mobile.Model.IconFieldMapping;
import ir.cytalin.map.mobile.Model.ItemCategoryForSearchCategories;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelOne;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelThree;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelTwo;
import ir.cytalin.map.mobile.Model.PopItemsKey;
import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.Util.FormHelper;
import ir.cytalin.map.mobile.Util.GidEncoder;
import ir.cytalin.map.mobile.View.ComboBoxField;
import ir.cytalin.map.mobile.View.ItemFieldAddEditFeature;
import ir.cytalin.map.mobile.View.ToastHelper;
import ir.cytalin.map.mobile.adapter.PhotoAdapter;
import ir.cytalin.map.mobile.app.AppController;
import ir.cytalin.map.mobile.database.CategoryDao;
import ir.cytalin.map.mobile.network.NetworkChecker;
import ir.cytalin.map.mobile.network.ApiClient;
import ir.cytalin.map.mobile.network.ProgressRequestBody;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * Also serves as the progress listener for each ProgressRequestBody built in sendFeature, so
 * upload progress arrives through onProgress and onFinish.
 */
public class AddFeatureActivity  extends AppCompatActivity implements ProgressRequestBody.ProgressListener {

    /**
     * Copied from AppController.currentLocation in onCreate and projected to meters only when the
     * geometry is built in sendFeature.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private FormHelper geoHelper;
    /**
     * Set to "1" in onCreate and sent as the type part of the upload.
     */
    private String defaultFlag;
    /**
     * Read from the launching Intent; 0, which is also the default when the extra is absent, makes
     * onCreate close the activity.
     */
    private int zoom;
    /**
     * Filled in onActivityResult from the local category table; the submit handler refuses to send
     * while it is null or a level 1 category.
     */
    private ItemCategoryForSearchCategories selectedCategory;
    private Button submitButton;
    private ImageView closeButton;
    /**
     * Request code for the category picker; the onActivityResult parameter has the same name and
     * shadows it, so the method reads it through the class name.
     */
    private static int requestCode = 10005;
    private LoadingDialog loadingDialog;
    /**
     * Holds ItemFieldAddEditFeature and ComboBoxField instances in server order; the submit
     * handler tells them apart with instanceof.
     */
    private ArrayList<Object> featureViews;
    private LinearLayout extraFieldsWrap,nameFieldWrap,descFieldWrap;
    private ItemFieldAddEditFeature nameField,descField,categoryField;
    private PhotoAdapter photoAdapter;
    private RecyclerView photoGallery;
    /**
     * Index 0 is always the "add_pic_item" placeholder behind the add tile; real photo file URIs
     * start at index 1, which is why sendFeature starts its loop at 1.
     */
    private ArrayList<String> photoPaths;

    static {
        // Lets AppCompat inflate vector drawables from resources on older Android versions; it
        // runs once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Receives upload percentages from the ProgressRequestBody parts; nothing on screen reacts to
     * them.
     */
    @Override
    public void onProgress(int percentage) {

    }

    @Override
    public void onFinish() {

    }

    /**
     * Handles two results: the category picker, matched by the static requestCode, and the image
     * cropper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " requestCode " + requestCode);

        if (requestCode == AddFeatureActivity.requestCode) {
            System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " data " + data);
            // A null Intent leaves the current category and fields unchanged.
            if (data != null) {

                Serializable extra = data.getSerializableExtra("selected_item");
                String subjectName = "";
                HashMap<String, String> params = new HashMap<>();
                int categoryId = 0;

                // The picker may return a level one, two or three item; any other type leaves
                // categoryId at 0 and the label empty.
                if (extra instanceof ItemCategoryLevelOne) {
                    subjectName = ((ItemCategoryLevelOne) extra).name;
                    categoryId = ((ItemCategoryLevelOne) extra).id;
                } else if (extra instanceof ItemCategoryLevelTwo) {
                    subjectName = ((ItemCategoryLevelTwo) extra).name;
                    categoryId = ((ItemCategoryLevelTwo) extra).id;
                } else if (extra instanceof ItemCategoryLevelThree) {
                    subjectName = ((ItemCategoryLevelThree) extra).name;
                    categoryId = ((ItemCategoryLevelThree) extra).id;
                }

                if (categoryField.getView() instanceof TextView) {
                    ((TextView) categoryField.getView()).setText(subjectName);
                }

                // The id is looked up again in the local database, so the level and id2 used below
                // come from there, not from the returned extra.
                selectedCategory = CategoryDao.create().getCategoryById(categoryId);

                // A level 3 category loads the fields of its id2, and a level 2 category loads
                // those of its own id. A level 1 category loads nothing and keeps any fields
                // already shown, and submit rejects it anyway.
                if (selectedCategory != null) {
                    if (selectedCategory.level == 3) {
                        loadFieldsOfCode(selectedCategory.id2);
                    } else if (selectedCategory.level == 2) {
                        loadFieldsOfCode(selectedCategory.id);
                    }
                }

            }
        } else if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            // result of the image cropper
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {

                // Only the last path segment of the cropped URI is kept, and it is looked up
                // directly in getCacheDir(). For example, ".../cache/cropped42.jpg" becomes the
                // file cacheDir/cropped42.jpg.
                Uri resultUri = result.getUri();
                List<String> pathParent = Arrays.asList(resultUri.toString().split("/"));
                String filename=pathParent.get(pathParent.size() - 1);
                File newFile = new File(getCacheDir(), filename);
                Uri fileUri;
                try {
                    Compressor compressor = new Compressor((this));
                    File output = compressor.compressToFile(newFile);
                    fileUri=Uri.parse("file://"+output.getPath());

                    photoPaths.add(fileUri.toString());
                    photoAdapter.notifyDataSetChanged();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(AddFeatureActivity.this, "خطایی رخ داده است!", Toast.LENGTH_SHORT).show();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error is only printed, and the photo list stays as it was.
                Exception error = result.getError();
                System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " error crop " + error);
            }


        }
    }

    /**
     * Shows the loading dialog and sends a Volley GET for the field definitions of codeId. The
     * response is unwrapped from its getFildsFunc(...) wrapper, parsed into a list of string maps
     * and handed to buildFieldViews.
     */
    private void loadFieldsOfCode(int codeId) {
        loadingDialog.show("لطفا صبر کنید ...");
        StringRequest     sr = new StringRequest(Request.Method.GET, getString(R.string.base_url) + "PublicBackServer?op=getFildsOfCode&codeid=" + codeId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Strips the wrapper so Gson sees a bare array. For example,
                // 'getFildsFunc([{"id":"7","type":"TEXTBOX"}]) ' becomes
                // '[{"id":"7","type":"TEXTBOX"}]'.
                String res = response.replace("getFildsFunc(", "");
                // The regex removes only a closing parenthesis, plus any whitespace after it, at
                // the very end, so parentheses inside the JSON are kept.
                res = res.replaceAll("\\)\\s*$", "");
                Type type = new TypeToken<List<HashMap<String, String>>>() {
                }.getType();
                List<HashMap<String, String>> places = new Gson().fromJson(res, type);
                List<String> titles = new ArrayList<String>();

                for (int i = 0; i < places.size(); i++) {
                    titles.add(places.get(i).get("name"));
                }


                buildFieldViews(places);

                loadingDialog.dismiss();
            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure the dialog closes and the old field views stay on screen; only the
                // HTTP status and the message are logged.
                loadingDialog.dismiss();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    System.out.println(" sysosout searchResultActivity " + networkResponse.statusCode);
                }
                VolleyLog.d("sysosout searchResultActivity " + error.getMessage());


            }

        })
        {
            // No body parameters are sent; the code id travels in the query string of the URL.
            @Override
            public Map<String, String> getParams() {

                HashMap<String, String> params = new HashMap<String, String>();

                return params;
            }

        };
        // The request joins the app-wide Volley queue under the tag "getFildsOfCode".
        AppController.getInstance().addToRequestQueue(sr, "getFildsOfCode");
    }

    /**
     * Rebuilds every dynamic field from server definitions, first clearing the extra-field
     * container and featureViews, so the views always match the latest category. Each definition's
     * "id" picks the name slot or the description slot; otherwise its "type" picks a text box, a
     * text area or a combo box. A definition with any other type gets no view.
     */
    public void buildFieldViews(List<HashMap<String, String>> places) {
        extraFieldsWrap.removeAllViews();
        featureViews.clear();
        // Sort numbers are 1-based positions in the server list and increase even for skipped
        // types. For example, with definitions TEXTBOX, UNKNOWN and COMBOBOX, the two views get
        // sorts "1" and "3".
        int sort=1;
        for (int i = 0; i < places.size(); i++) {

            // A fresh 20dp spacer is made on each pass because a View can have only one parent; it
            // is added after extra fields only.
            View divider = new View(this);
            divider.setMinimumHeight(ToastHelper.dpToPx(20));
            CustomAttribute mapping = new CustomAttribute();
            mapping.label = places.get(i).get("name");
            mapping.hint = places.get(i).get("hint");

            // Lollipop and newer use IconFieldMapping.getIcon directly, while older versions load
            // the drawable by resource id through AppCompatResources.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                mapping.icon_id = IconFieldMapping.getIcon(places.get(i).get("id"));
            }
            else{
                mapping.icon_id = AppCompatResources.getDrawable(getApplicationContext(), IconFieldMapping.getIconId(places.get(i).get("id")));


            }
            // The name definition replaces whatever sits in the name slot. It is marked force, and
            // it carries over any non-blank text read from the nameField view that onCreate took
            // from the layout.
            if(places.get(i).get("id").equals(AddFeatureMapping.name)){
                String value=nameField.getValue();
                nameFieldWrap.removeAllViews();
                mapping.force=true;
                ItemFieldAddEditFeature nameView = new ItemFieldAddEditFeature(this, mapping);
                if(value!=null&&!value.trim().equals("")){
                    nameView.setValue(value);
                }
                // Storing the sort in the definition map lets the submit handler read it back
                // through getExtraData.
                places.get(i).put("sort",sort+"");
                nameView.setExtraData(places.get(i));
                featureViews.add(nameView);
                nameFieldWrap.addView(nameView);
            }
            else if(places.get(i).get("id").equals(AddFeatureMapping.desc)){
                mapping.text_area=true;
                descFieldWrap.removeAllViews();
                ItemFieldAddEditFeature descView = new ItemFieldAddEditFeature(this, mapping);

                places.get(i).put("sort",sort+"");
                descView.setExtraData(places.get(i));
                featureViews.add(descView);
                descFieldWrap.addView(descView);
            }
            else if (places.get(i).get("type").equals("TEXTBOX")) {

                ItemFieldAddEditFeature view = new ItemFieldAddEditFeature(this, mapping);

                places.get(i).put("sort",sort+"");
                view.setExtraData(places.get(i));
                featureViews.add(view);
                extraFieldsWrap.addView(view);
                extraFieldsWrap.addView(divider);
            } else if (places.get(i).get("type").equals("TEXTAREA")) {
                mapping.text_area=true;
                ItemFieldAddEditFeature view = new ItemFieldAddEditFeature(this, mapping);
                places.get(i).put("sort",sort+"");
                view.setExtraData(places.get(i));
                featureViews.add(view);
                extraFieldsWrap.addView(view);
                extraFieldsWrap.addView(divider);
            } else if (places.get(i).get("type").equals("COMBOBOX")) {

                // Combo options are separated by CRLF after outer whitespace is trimmed. For
                // example, "Yes\r\nNo\r\n" trims to "Yes\r\nNo" and gives the options ["Yes",
                // "No"].
                String combobox = places.get(i).get("combo_value").trim();
                String[] values = combobox.split("\r\n");
                ArrayList<String> valueString = new ArrayList<String>(Arrays.asList(values));

                ComboBoxField view = new ComboBoxField(this, valueString, places.get(i));
                places.get(i).put("sort",sort+"");
                view.setExtraData(places.get(i));
                featureViews.add(view);
                extraFieldsWrap.addView(view);
                extraFieldsWrap.addView(divider);
            }

            sort+=1;
        }
    }

    /**
     * Does nothing; closing is done by the closeButton listener set in onCreate.
     */
    public void close_activity(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the launch extras and current location, closing the screen if either is missing,
        // then wires the category picker, the submit handler and the photo gallery.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_feature);

        // One second after creation, warns if the device is offline; the screen stays open and
        // usable.
        new Handler().postDelayed(new Runnable() {
            public void run() {



                if(!NetworkChecker.isOnline()){
                    Toast.makeText(AddFeatureActivity.this,"ثبت مکان نیاز به اینترنت دارد.", Toast.LENGTH_LONG).show();


                }

            }
        }, 1000);

        if (getIntent().getExtras() != null) {
            zoom = getIntent().getIntExtra("zoom", 0);

        }

        // Zoom is required for the upload, so a missing or zero value shows an error toast and
        // closes the screen before any views are wired.
        if (zoom == 0) {
            Toast.makeText(AddFeatureActivity.this, "خطایی رخ داده است!", Toast.LENGTH_SHORT).show();
            AddFeatureActivity.this.finish();
            return;
        }

        // The point being added is the app's shared current location; without one there is nothing
        // to place, so the screen closes.
        org.osmdroid.util.GeoPoint center = AppController.currentLocation;
        if (center == null) {
            Toast.makeText(AddFeatureActivity.this, "خطایی رخ داده است!", Toast.LENGTH_SHORT).show();
            AddFeatureActivity.this.finish();
            return;
        }

        latitude = center.getLatitude();
        longitude = center.getLongitude();

        defaultFlag = "1";
        loadingDialog = new LoadingDialog(this);
        geoHelper = new FormHelper();
        featureViews = new ArrayList<>();
        nameField=(ItemFieldAddEditFeature)findViewById(R.id.name_field);
        descField=(ItemFieldAddEditFeature)findViewById(R.id.desc_field);
        extraFieldsWrap = (LinearLayout) findViewById(R.id.wrap_extrafield);
        nameFieldWrap = (LinearLayout) findViewById(R.id.wrap_name_field);
        descFieldWrap = (LinearLayout) findViewById(R.id.wrap_desc_field);
        closeButton = (ImageView) findViewById(R.id.close_activity);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Keeps the soft keyboard hidden when the form first opens.
        AddFeatureActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        categoryField = (ItemFieldAddEditFeature) findViewById(R.id.category_field);

        categoryField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The "adding" operator extra is passed to the picker, whose answer returns
                // through onActivityResult with requestCode.
                Intent intent = new Intent(AddFeatureActivity.this, ListCategoryActivity.class);
                intent.putExtra("operator","adding");
                startActivityForResult(intent, requestCode);
            }
        });

        submitButton = (Button) findViewById(R.id.submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A category of level 2 or 3 is required before anything is sent.
                if (selectedCategory == null || selectedCategory.level == 1) {
                    Toast.makeText(AddFeatureActivity.this, "انتخاب دسته الزامی است", Toast.LENGTH_SHORT).show();
                    return;
                }


                ArrayList fieldData=new ArrayList();
                HashMap<String,String> fieldDataItem;



                // Turns each field view into a map with fid, text, key and sort. Text fields send
                // an empty key, while combo boxes send both the chosen key and value, using "" for
                // either when it is missing.
                for (int i = 0; i < featureViews.size(); i++) {

                    fieldDataItem=new HashMap<>();

                    if(featureViews.get(i) instanceof ItemFieldAddEditFeature ){

                        ItemFieldAddEditFeature field = (ItemFieldAddEditFeature) featureViews.get(i);


                        // The field whose definition name equals PopItemsKey.name must not be
                        // empty; an empty value stops the whole submit with a toast.
                        if(field.getExtraData().get("name").equals(PopItemsKey.name)){
                            if(field.getValue().equals("")){
                                Toast.makeText(AddFeatureActivity.this,"نام الزامی است،وارد کنید",Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        fieldDataItem.put("fid",field.getExtraData().get("id"));
                        fieldDataItem.put("text",field.getValue().toString());
                        fieldDataItem.put("key","");
                        fieldDataItem.put("sort",field.getExtraData().get("sort"));
                    }
                    else if(featureViews.get(i) instanceof ComboBoxField){

                        ComboBoxField field = (ComboBoxField) featureViews.get(i);
                        fieldDataItem.put("fid",field.getExtraData().get("id"));
                        String key="";
                        if(field.getKeyValue().get("key")!=null){
                            key=field.getKeyValue().get("key");
                        }
                        String value="";
                        if(field.getKeyValue().get("value")!=null){
                            value=field.getKeyValue().get("value");
                        }

                        fieldDataItem.put("key",key);
                        fieldDataItem.put("text",value);
                        fieldDataItem.put("sort",field.getExtraData().get("sort"));
                    }

                    fieldData.add(fieldDataItem);
                }

                // With no field views loaded, the button does nothing and shows no message.
                if(fieldData.size()>0) {
                    String encoded = GidEncoder.encode(fieldData);
                    submit(encoded);
                }

            }
        });

        // The placeholder at index 0 makes the adapter show the add tile before any photos.
        photoPaths = new ArrayList<>();
        photoPaths.add("add_pic_item");
        photoGallery = (RecyclerView) findViewById(R.id.horizontal_photo_gallery_recycler_view);
        photoAdapter = new PhotoAdapter(getBaseContext(), photoPaths);
        photoAdapter.setOnPhotoClickListener(new PhotoAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(View view, int position) {


                // Only the add tile at position 0 opens the cropper; taps on photo thumbnails do
                // nothing.
                if(position==0){
                    CropImage.activity()
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(AddFeatureActivity.this);
                            // use activity or fragment
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.scrollToPositionWithOffset(0, 0);
        // Reverse layout with stack-from-end lays items out from the far edge, so position 0, the
        // add tile, sits at that edge and photos follow it.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        photoGallery.setLayoutManager(layoutManager);
        photoGallery.setAdapter(photoAdapter);
        photoAdapter.notifyDataSetChanged();



    }

    /**
     * The Retrofit call is only enqueued, and its callback runs later on the main thread, so
     * showing the dialog after sendFeature still comes before the callback dismisses it.
     */
    private void submit(String data) {

        sendFeature(data);

        loadingDialog.show("لطفا صبر کنید ...");

    }

    /**
     * Builds one multipart upload from the encoded field data, the fixed form parts, the projected
     * point, the category, the token and every photo after the placeholder.
     */
    private void sendFeature(String data) {


        List<MultipartBody.Part> imgBody=new ArrayList<>();
        for (int i = 1; i < photoPaths.size(); i++) {
            System.out.println("sysosout "+photoPaths.get(i));
            // Each photo's file name is the last segment of its URI, resolved directly in
            // getCacheDir(); each file becomes a part named "file" that reports progress to this
            // activity.
            List<String> path = Arrays.asList(photoPaths.get(i).split("/"));
            String filename = path.get(path.size() - 1);
            System.out.println("sysosout AddFeatureActivity.onClick "+filename);
            File photoFile = new File(getCacheDir(), filename);

            ProgressRequestBody fileBody = new ProgressRequestBody(photoFile,this);
            imgBody.add(MultipartBody.Part.createFormData("file", photoFile.getName(), fileBody));

            Uri photoUri = Uri.fromFile(photoFile);
            String fileStringPath = photoUri.toString();
            String extType = MimeTypeMap.getFileExtensionFromUrl(fileStringPath);

        }



        // Fixed values for a new feature: the action is "addInformation", img is an empty JSON
        // array, gid and infoId are "0", and statusMode is "edit".
        RequestBody action=RequestBody.create(MultipartBody.FORM, "addInformation");
        RequestBody img=RequestBody.create(MultipartBody.FORM, "[]");
        RequestBody aData=RequestBody.create(MultipartBody.FORM, data);
        RequestBody aZoom=RequestBody.create(MultipartBody.FORM, zoom+"");
        // Geometry is a one-element JSON array holding a WKT point in projected meters, x from
        // longitude and y from latitude, e.g. ["POINT(5712000.5 4267000.2)"].
        RequestBody geometry=RequestBody.create(MultipartBody.FORM, "[\"POINT(" + geoHelper.longitudeToMeters(longitude) + " " + geoHelper.latitudeToMercatorY(latitude) + ")\"]");
        RequestBody gid=RequestBody.create(MultipartBody.FORM, "0");
        RequestBody infoId=RequestBody.create(MultipartBody.FORM, "0");
        RequestBody statusMode=RequestBody.create(MultipartBody.FORM, "edit");
        // The code part is selectedCategory.id at both levels, whereas the fields for a level 3
        // category were loaded by id2.
        RequestBody code=RequestBody.create(MultipartBody.FORM, selectedCategory.id+"");
        RequestBody type=RequestBody.create(MultipartBody.FORM, defaultFlag);
        RequestBody version = RequestBody.create(MultipartBody.FORM, "1");
        RequestBody token=null;
        try {
            // The token comes from the stored user profile. If reading it fails for any reason,
            // token stays null and the upload is still sent.
            LinkedTreeMap user = (LinkedTreeMap) SharedPreferencesManagment.getObject(PreferenceKey.PROFILE_USER);
            token = RequestBody.create(MultipartBody.FORM, user.get("token") + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiClient.getApi().uploadFeature(action,img,type,aData,aZoom,geometry,gid,infoId,statusMode,code,token,imgBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                // If the body is missing or cannot be read, data stays "". Gson then parses it to
                // null, and the catch below shows the error toast.
                String data = "";
                try {
                    data = response.body().string();
                    System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " " + data);
                }
                catch (Exception e){
                    System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " " + e);
                }

                try {
                    Type type = new TypeToken<List<HashMap<String, String>>>() {
                    }.getType();
                    ArrayList<HashMap<String, String>> result = new Gson().fromJson(data, type);
                    System.out.println("sysosout " + result);
                    // Only the first result object's status is checked, and "ok" returns that
                    // status to the caller with RESULT_OK.
                    if (result.get(0).get("status").equals("ok")) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("status", result.get(0).get("status"));
                        setResult(RESULT_OK, returnIntent);
                        loadingDialog.dismiss();
                        finish();
                    } else {
                        loadingDialog.dismiss();
                        Toast.makeText(AddFeatureActivity.this, "در ثبت مکان خطایی رخ داده است.", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e){
                    System.out.println("sysosout "+e);
                    loadingDialog.dismiss();
                    Toast.makeText(AddFeatureActivity.this, "در ثبت مکان خطایی رخ داده است.", Toast.LENGTH_SHORT).show();
                }



            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable error) {
                // A network failure closes the dialog and keeps the form filled in, with no toast.
                Log.e("Upload error:", error.getMessage());
                System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " error " + error.getMessage());
                loadingDialog.dismiss();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Tries to delete each listed file name, the placeholder included, from both
        // cacheDir/images and cacheDir itself; File.delete returns false rather than throwing when
        // a file is absent.
        super.onDestroy();
        // the activity may have finished before the list was created
        if (photoPaths == null) {
            return;
        }
        File imagesDir=new File(getCacheDir(),"images/");
        for (String photoPath:photoPaths) {
            System.out.println("sysosout "+photoPath);
            List<String> path = Arrays.asList(photoPath.toString().split("/"));
            String filename = path.get(path.size() - 1);
            File photoFile = new File(imagesDir,filename);
            File photoFile2 = new File(getCacheDir(),filename);
            try {
                photoFile.delete();
                photoFile2.delete();
            }
            catch (Exception e){
                System.out.println("sysosout "+e);
            }

        }

    }
}
