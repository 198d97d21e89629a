/*
 * Lets the user edit an existing map feature that arrives as a serialized PopInfoResponse plus a
 * zoom level. onCreate wires the views and calls loadFeatureData. Its Volley response fills
 * editFeature, fieldValues and selectedCategory, then addFieldsToView builds the dynamic form. The
 * submit click turns fieldViews into one encoded string, and uploadFile posts it with the photos,
 * geometry and category code as a Retrofit multipart request. Choosing another category rebuilds
 * the form through loadFieldsByCode. Cropped photos are appended to photoPaths, and onDestroy
 * deletes their cached files.
 */
package ir.cytalin.map.mobile.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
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
import com.google.gson.internal.LinkedTreeMap;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

import retrofit2.Callback;
import retrofit2.Call;

import ir.belrevex.module.formgenerator.Utilities.LoadingDialog;
import ir.cytalin.map.mobile.Model.AddFeatureMapping;
import ir.cytalin.map.mobile.Model.CustomAttribute;
import ir.cytalin.map.mobile.Model.EditFeatureResponse;
import ir.cytalin.map.mobile.Model.EncryptString;
import ir.cytalin.map.mobile.Model.IconFieldMapping;
import ir.cytalin.map.mobile.Model.ItemCategoryForSearchCategories;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelOne;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelThree;
import ir.cytalin.map.mobile.Model.ItemCategoryLevelTwo;
import ir.cytalin.map.mobile.Model.PopInfoResponse;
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
 * Implements ProgressRequestBody.ProgressListener so each photo part in uploadFile can report to
 * this activity; onProgress and onFinish are empty, so upload progress is not shown.
 */
public class EditFeatureActivity extends AppCompatActivity implements ProgressRequestBody.ProgressListener {
    /**
     * Filled from editFeature's geometry list when the load response arrives; uploadFile reads the
     * geometry from editFeature itself rather than from this list.
     */
    private List<HashMap<String, String>> theGeomList;
    private double pointX = 0, pointY = 0;
    private Button submitButton;
    private ItemFieldAddEditFeature nameField, descField, categoryField;
    /**
     * Read from the "zoom" extra; 0 means it was missing, which aborts onCreate, otherwise it is
     * sent as the zoom part of the upload.
     */
    private int zoomLevel;
    private PopInfoResponse popInfo;
    private LinearLayout extraFieldsWrapper, nameFieldWrapper, descFieldWrapper;
    /**
     * Holds ItemFieldAddEditFeature and ComboBoxField views in form order; addFieldsToView clears
     * and refills it and the submit click reads it back.
     */
    private ArrayList<Object> fieldViews;
    private FormHelper formHelper;
    private String tableType;
    private LoadingDialog loadingDialog;
    /**
     * Request code that separates the category picker's result from the cropper's result in
     * onActivityResult.
     */
    private static int categoryRequestCode = 10005;
    /**
     * Category row from CategoryDao, set by updateCategoryField after loading or by the picker;
     * null or level 1 blocks submit, and its id is sent as the code part.
     */
    private ItemCategoryForSearchCategories selectedCategory;
    private RecyclerView photoGallery;
    private ImageView closeButton;
    private PhotoAdapter photoAdapter;
    private ArrayList<String> photoPaths;
    /**
     * Parsed load response; uploadFile needs it for the geometry list and feature type, so it must
     * be set before a submit reaches the upload.
     */
    private EditFeatureResponse editFeature;
    /**
     * Field maps parsed from the feature's stored values; addFieldsToView adds "fid" and "sort"
     * entries to these maps while building the form.
     */
    private ArrayList<HashMap<String, String>> fieldValues;

    static {
        // Runs once at class load so AppCompat can inflate vector drawables from resources on
        // older platforms; the pre-Lollipop icon path in addFieldsToView depends on it.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_feature);
        // Both extras are optional in the Intent; anything missing leaves zoomLevel at 0 or
        // popInfo null and is caught by the check below.
        if (getIntent().getExtras() != null) {
            zoomLevel = getIntent().getIntExtra("zoom", 0);
            Serializable popInfoResponse = getIntent().getSerializableExtra("popInfoResponse");
            if (popInfoResponse != null) {
                popInfo = (PopInfoResponse) popInfoResponse;
            }
        }
        // Without a zoom or feature the screen cannot load anything, so it shows an error toast
        // and finishes; none of the fields below are set, which is why onDestroy checks photoPaths
        // for null.
        if (zoomLevel == 0 || popInfo == null) {
            Toast.makeText(EditFeatureActivity.this, "\u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Maps the feature table to a type digit: "point" gives "1", "line" gives "2", and any
            // other value, for example "polygon", gives "3".
            tableType = popInfo.getTbl().equals("point") ? "1" : popInfo.getTbl().equals("line") ? "2" : "3";
            loadingDialog = new LoadingDialog(this);
            ((TextView) findViewById(R.id.activity_title)).setText("\u0648\u06cc\u0631\u0627\u06cc\u0634 \u0645\u06a9\u0627\u0646");
            formHelper = new FormHelper();
            fieldViews = new ArrayList<>();
            nameField = (ItemFieldAddEditFeature) findViewById(R.id.name_field);
            descField = (ItemFieldAddEditFeature) findViewById(R.id.desc_field);
            extraFieldsWrapper = (LinearLayout) findViewById(R.id.wrap_extrafield);
            nameFieldWrapper = (LinearLayout) findViewById(R.id.wrap_name_field);
            descFieldWrapper = (LinearLayout) findViewById(R.id.wrap_desc_field);
            closeButton = (ImageView) findViewById(R.id.close_activity);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // Keeps the soft keyboard closed when the form first appears, even though it has text
            // fields.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            categoryField = (ItemFieldAddEditFeature) findViewById(R.id.category_field);
            categoryField.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The picker replies through onActivityResult with a "selected_item" extra
                    // under categoryRequestCode.
                    Intent intent = new Intent(EditFeatureActivity.this, ListCategoryActivity.class);
                    intent.putExtra("operator", "adding");
                    startActivityForResult(intent, categoryRequestCode);
                }
            });
            submitButton = (Button) findViewById(R.id.submit);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //check fields
                    if (selectedCategory != null && selectedCategory.level != 1) {
                        // Submitting needs a category below level 1; level 2 and 3 categories are
                        // the ones for which onActivityResult loads a field list.
                        ArrayList<HashMap<String, String>> fieldWithData = new ArrayList<>();


                        // Turns every form view into a map with fid, text, key and sort. Text
                        // fields send an empty key, while combo boxes send the chosen key and its
                        // shown value, with null replaced by "".
                        for (int i = 0; i < fieldViews.size(); i++) {
                            HashMap<String, String> fieldItem = new HashMap<>();
                            if (fieldViews.get(i) instanceof ItemFieldAddEditFeature) {
                                ItemFieldAddEditFeature field = (ItemFieldAddEditFeature) fieldViews.get(i);
                                // The name field is matched by the "name" entry of its extra data;
                                // an empty name stops the whole submit with a toast before
                                // anything is sent.
                                if (field.getExtraData().get("name").equals(PopItemsKey.name) && field.getValue().equals("")) {
                                    Toast.makeText(EditFeatureActivity.this, "\u0646\u0627\u0645 \u0627\u0644\u0632\u0627\u0645\u06cc \u0627\u0633\u062a\u060c\u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                fieldItem.put("fid", field.getExtraData().get("fid"));
                                fieldItem.put("text", field.getValue().toString());
                                fieldItem.put("key", "");
                                fieldItem.put("sort", field.getExtraData().get("sort"));
                            } else if (fieldViews.get(i) instanceof ComboBoxField) {
                                ComboBoxField field = (ComboBoxField) fieldViews.get(i);
                                fieldItem.put("fid", field.getExtraData().get("fid"));
                                String key = field.getKeyValue().get("key") != null ? field.getKeyValue().get("key") : "";
                                String text = "";
                                if (field.getKeyValue().get("value") != null) {
                                    text = field.getKeyValue().get("value");
                                }

                                fieldItem.put("key", key);
                                fieldItem.put("text", text);
                                fieldItem.put("sort", field.getExtraData().get("sort"));
                            }
                            // The map is added in fieldViews order, so the list keeps the form
                            // order along with the explicit sort numbers.
                            fieldWithData.add(fieldItem);
                        }
                        // An empty form sends nothing and shows no message.
                        if (fieldWithData.size() > 0) {
                            //submit data to server
                            String fValues = GidEncoder.encode(fieldWithData);
                            // GidEncoder packs the whole list into one string, which uploadFile
                            // sends as the "fields" part.
                            submitFeature(fValues);

                        }
                    } else {
                        Toast.makeText(EditFeatureActivity.this, "\u0627\u0646\u062a\u062e\u0627\u0628 \u062f\u0633\u062a\u0647 \u0627\u0644\u0632\u0627\u0645\u06cc \u0627\u0633\u062a", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            photoPaths = new ArrayList<>();
            // Placeholder entry at index 0 that the adapter draws as the add-photo tile; it is
            // never uploaded.
            photoPaths.add("add_pic_item");
            photoGallery = (RecyclerView) findViewById(R.id.horizontal_photo_gallery_recycler_view);
            photoAdapter = new PhotoAdapter(getBaseContext(), photoPaths);
            photoAdapter.setOnPhotoClickListener(new PhotoAdapter.OnPhotoClickListener() {

                @Override
                public void onPhotoClick(View view, int position) {
                    // Only the placeholder tile reacts: it opens the cropper with guidelines,
                    // whose result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE; taps on real
                    // photos do nothing.
                    if (position == 0) {
                        com.theartofdev.edmodo.cropper.CropImage.activity().
                                setGuidelines(CropImageView.Guidelines.ON).
                                start(EditFeatureActivity.this);
                    }

                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            linearLayoutManager.scrollToPositionWithOffset(0, 0);
            // Reverse layout with stack-from-end lays adapter order out from the far edge, so the
            // placeholder at position 0 stays at that edge and added photos line up after it.
            linearLayoutManager.setReverseLayout(true);
            linearLayoutManager.setStackFromEnd(true);
            photoGallery.setLayoutManager(linearLayoutManager);
            photoGallery.setAdapter(photoAdapter);
            photoAdapter.notifyDataSetChanged();
            // Called last because its callbacks use loadingDialog, categoryField and the wrappers
            // set up above.
            loadFeatureData();
        }
    }


    /**
     * uploadFile only enqueues the call and returns, so the dialog is shown before any Retrofit
     * callback runs on the main thread, and those callbacks dismiss it.
     */
    private void submitFeature(String fieldsData) {
        uploadFile(fieldsData);
        loadingDialog.show("\u0644\u0637\u0641\u0627 \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f ...");

    }

    /**
     * Builds the multipart request: one "file" part per photo plus plain form parts for the
     * operation, fields, zoom, geometry, gid, state, category code, type and token.
     */
    private void uploadFile(String fValues) {
        List<MultipartBody.Part> filePart = new ArrayList<>();

        for (int x = 1; x < photoPaths.size(); x++) {
            System.out.println("sysosout " + photoPaths.get(x));
            List<String> pathParts = Arrays.asList(photoPaths.get(x).split("/"));
            String fileName = pathParts.get(pathParts.size() - 1);
            System.out.println("sysosout AddFeatureActivity.onClick " + fileName);
            File file = new File(getCacheDir(), fileName);

            // Wrapping the file in ProgressRequestBody makes it call this activity's onProgress
            // and onFinish while the part is written.
            ProgressRequestBody fileBody = new ProgressRequestBody(file, EditFeatureActivity.this);
            filePart.add(MultipartBody.Part.createFormData("file", file.getName(), fileBody));
            String mime = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());

        }

        // The operation part is "addInformation"; the "edit" state part and the feature gid below
        // are what tie this request to the existing feature.
        RequestBody op = RequestBody.create(MultipartBody.FORM, "addInformation");

        // The img part is always an empty JSON array; new photos travel only as the "file" parts.
        RequestBody img = RequestBody.create(MultipartBody.FORM, "[]");
        RequestBody fields = RequestBody.create(MultipartBody.FORM, fValues);
        RequestBody zoom = RequestBody.create(MultipartBody.FORM, String.valueOf(zoomLevel));

        List<String> encodedSegments = new ArrayList<>();

        // Collects the "the_geom" string of each geometry element and serializes them as a JSON
        // array, e.g. segments a and b become ["a","b"].
        for (int i = 0; i < editFeature.getThe_geomList().size(); i++) {
            encodedSegments.add(editFeature.getThe_geomList().get(i).getAsJsonObject().get("the_geom").getAsString());

        }
        RequestBody the_geom = RequestBody.create(MultipartBody.FORM, new com.google.gson.Gson().toJson(encodedSegments));
        RequestBody gid = RequestBody.create(MultipartBody.FORM, popInfo.getGid());
        RequestBody infoId = RequestBody.create(MultipartBody.FORM, "0");
        RequestBody state = RequestBody.create(MultipartBody.FORM, "edit");
        // Sends the selected category's id, while loadFieldsByCode uses id2 for level 3 categories
        // when fetching fields.
        RequestBody code = RequestBody.create(MultipartBody.FORM, String.valueOf(selectedCategory.id));
        RequestBody type = RequestBody.create(MultipartBody.FORM, editFeature.getType());
        RequestBody flag = RequestBody.create(MultipartBody.FORM, "1");
        RequestBody token = null;
        try {

            // The token comes from the stored user profile map; if reading it throws, the error is
            // only logged and token stays null.
            LinkedTreeMap userObj = (LinkedTreeMap) SharedPreferencesManagment.getObject(PreferenceKey.PROFILE_USER);
            token = RequestBody.create(MultipartBody.FORM, userObj.get("token") + "");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("sysosout EditFeatureActivity.uploadFile " + e);
        }
        ApiClient.getApi()
                .uploadFeature(op, img, type, fields, zoom, the_geom, gid, infoId, state, code, token, filePart)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response_server) {
                        String res = "";
                        try {
                            System.out.println("sysosout response_server.raw().request().url() " + response_server.raw().request().url());

                            res = response_server.body().string();
                        } catch (Exception e) {
                            System.out.println("sysosout EditFeatureActivity.onResponse " + e);
                        }
                        try {
                            // The reply is expected to be a JSON list of string maps; an empty res
                            // makes Gson return null, so the get(0) below throws and the catch
                            // shows the error toast.
                            Type type = new com.google.gson.reflect.TypeToken<List<HashMap<String, String>>>() {
                            }.getType();
                            ArrayList<HashMap<String, String>> resList = new com.google.gson.Gson().fromJson(res, type);
                            // Only "ok" in the first element counts as success: the activity
                            // returns RESULT_OK with that status to its caller and closes.
                            if (resList.get(0).get("status").equals("ok")) {
                                Intent intent = new Intent();
                                intent.putExtra("status", resList.get(0).get("status"));
                                setResult(RESULT_OK, intent);
                                loadingDialog.dismiss();
                                finish();
                            } else {
                                loadingDialog.dismiss();
                                Toast.makeText(EditFeatureActivity.this, "\u062f\u0631 \u062b\u0628\u062a \u0645\u06a9\u0627\u0646 \u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            System.out.println("sysosout " + e);
                            System.out.println("sysosout EditFeatureActivity.onResponse " + e);
                            loadingDialog.dismiss();
                            Toast.makeText(EditFeatureActivity.this, "\u062f\u0631 \u062b\u0628\u062a \u0645\u06a9\u0627\u0646 \u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a.", Toast.LENGTH_SHORT).show();
                        }

                    }

                    // A network failure only logs and hides the dialog, leaving the form open so
                    // the user can submit again.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e("Upload error:", t.getMessage());
                        System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " error " + t.getMessage());
                        loadingDialog.dismiss();
                    }
                });

    }


    /**
     * Fetches the field definitions for a category code with a Volley GET and rebuilds the form
     * from them, replacing the current fields.
     */
    private void loadFieldsByCode(int code) {
        loadingDialog.show("\u0644\u0637\u0641\u0627 \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f ...");
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.GET,
                getString(R.string.base_url) + "PublicBackServer?op=getFildsOfCode&codeid=" + code,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // the server wraps the JSON in a getFildsFunc(...) callback
                        response = response.replace("getFildsFunc(", "");
                        // Drops the closing parenthesis and any trailing whitespace, e.g.
                        // getFildsFunc([{"id":"5"}]) followed by a newline becomes [{"id":"5"}],
                        // which Gson can parse.
                        response = response.replaceAll("\\)\\s*$", "");
                        Type type = new com.google.gson.reflect.TypeToken<List<HashMap<String, String>>>() {
                        }.getType();
                        List<HashMap<String, String>> items = new com.google.gson.Gson()
                                .fromJson(response, type);
                        List<String> names = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            names.add(items.get(i).get("name"));
                        }
                        // Replaces the whole form, so earlier values are lost except the name,
                        // which addFieldsToView carries over.
                        addFieldsToView(items);
                        loadingDialog.dismiss();

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the dialog is hidden and the status code is logged; the form
                        // keeps whatever fields it had before.
                        loadingDialog.dismiss();
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {

                            System.out.println(" sysosout " + "searchResultActivity" + " " + networkResponse.statusCode);
                        }
                        VolleyLog.d("sysosout " + "searchResultActivity" + " "
                                + error.getMessage());
                    }
                }) {

            // Volley only puts getParams into the body of POST and PUT requests, so this GET
            // relies on codeid in the URL.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(stringRequest,
                "getFildsOfCode");
    }

    /**
     * Picks the most specific category from the feature's stored codes and shows its title;
     * Integer.valueOf throws on a non-numeric code, which the caller's catch turns into an error
     * toast and finish.
     */
    private void updateCategoryField() {
        int code1 = Integer.valueOf(editFeature.getCode1());
        int code2 = Integer.valueOf(editFeature.getCode2());
        int code3 = Integer.valueOf(editFeature.getCode3());

        int categoryCode;


        // A zero code3 means there is no third level, e.g. code2 "12" and code3 "0" give category
        // 12, while code3 "40" gives 40.
        if (code3 != 0) {
            categoryCode = code3;

        } else {
            categoryCode = code2;
        }
        selectedCategory = CategoryDao.create().getCategoryById(categoryCode);


        // The label is only written when the field's inner view is a TextView.
        if (categoryField.getView() instanceof TextView) {
            ((TextView) categoryField.getView()).setText(selectedCategory.title1);
        }
    }

    /**
     * Posts op=editFeature with gid, tbl and token, then parses the reply into editFeature, its
     * field values and geometry before building the form.
     */
    private void loadFeatureData() {
        loadingDialog.show("\u062f\u0631 \u062d\u0627\u0644 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a ...");
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST,
                getString(R.string.base_url) + "PublicBackServer",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        System.out.println("sysosout EditFeatureActivity.onResponse " + response);
                        try {
                            com.google.gson.Gson gson = new com.google.gson.Gson();


                            // fValues and the geometry list arrive embedded in this object and are
                            // parsed again below into lists of string maps.
                            editFeature = gson.fromJson(response, EditFeatureResponse.class);

                            Type type = new com.google.gson.reflect.TypeToken<List<HashMap<String, String>>>() {
                            }.getType();

                            fieldValues = gson.fromJson(editFeature.getfValues(), type);

                            type = new com.google.gson.reflect.TypeToken<List<HashMap<String, String>>>() {
                            }.getType();

                            theGeomList = gson.fromJson(editFeature.getThe_geomList(), type);


                            // The category is resolved before the form is built; any exception in
                            // this block shows a toast and closes the activity.
                            updateCategoryField();
                            //show values
                            addFieldsToView(fieldValues);


                        } catch (Exception e) {
                            System.out.println("sysosout EditFeatureActivity.onResponse " + e);
                            ToastHelper.show(EditFeatureActivity.this, "\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a\u060c\u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.", "center");
                            finish();
                        }

                        // Runs on both paths, so the dialog is hidden even when the catch has
                        // already called finish.
                        loadingDialog.dismiss();

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed load leaves nothing to edit, so this path also closes the
                        // activity after the toast.
                        loadingDialog.dismiss();
                        System.out.println("sysosout " + error);
                        ToastHelper.show(EditFeatureActivity.this, "\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a\u060c\u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.", "center");
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null) {

                            System.out.println(" sysosout " + "searchResultActivity" + " " + networkResponse.statusCode);
                        }
                        VolleyLog.d("sysosout " + "searchResultActivity" + " "
                                + error.getMessage());
                        finish();
                    }
                }) {

            // Volley sends these as the POST body; the gid and tbl come from the PopInfoResponse
            // passed in the Intent.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("op", "editFeature");
                params.put("gid", popInfo.getGid());
                params.put("tbl", popInfo.getTbl());
                try {
                    String crypt = new EncryptString().decrypt(SharedPreferencesManagment.getString(getBaseContext(), "user_token", ""));
                    params.put("token", crypt);
                } catch (Exception x) {
                    x.printStackTrace();
                    System.out.println("sysosout EditFeatureActivity.getParams " + x);

                }
                // The token sent is the one stored in the user profile map under PROFILE_USER.
                LinkedTreeMap userObj = (LinkedTreeMap) SharedPreferencesManagment.getObject(PreferenceKey.PROFILE_USER);
                params.put("token", userObj.get("token") + "");
                System.out.println("sysosout " + params.keySet());

                return params;
            }


        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "editFeature");


    }

    /**
     * Rebuilds the form from a list of field maps: name and description go to their own wrappers,
     * and other fields are placed by their "type" in extraFieldsWrapper, each followed by a 20dp
     * spacer view.
     */
    public void addFieldsToView(List<HashMap<String, String>> fields) {


        extraFieldsWrapper.removeAllViews();
        fieldViews.clear();
        int i = 0;
        // Sort numbers are 1-based positions in the input list and also advance for entries whose
        // type gets no view, e.g. [name, desc, unknown type, TEXTBOX] gives the TEXTBOX sort "4".
        int sort = 1;
        for (i = 0; i < fields.size(); i++) {
            System.out.println("sysosout " + EditFeatureActivity.this.getClass().getSimpleName()
                    + ".addFieldToView " + String.valueOf(fields.get(i)));
            ItemFieldAddEditFeature newField = null;
            View view = new View(this);
            view.setMinimumHeight(ToastHelper.dpToPx(20));

            CustomAttribute attribute = new CustomAttribute();
            attribute.label = fields.get(i).get("name");
            attribute.hint = fields.get(i).get("hint");
            String fieldID = null;
            // Either key is accepted as the field id, with "id" taking priority, and the result is
            // written back as "fid" because submit reads "fid".
            if (fields.get(i).containsKey("id")) {
                fieldID = fields.get(i).get("id");

            } else if (fields.get(i).containsKey("fid")) {
                fieldID = fields.get(i).get("fid");
            }
            fields.get(i).put("fid", fieldID);
            // Lollipop and later take the drawable from IconFieldMapping directly; older platforms
            // load it by resource id through AppCompatResources so vector icons work there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                attribute.icon_id = IconFieldMapping.getIcon(fieldID);
            } else {
                attribute.icon_id = android.support.v7.content.res.AppCompatResources.getDrawable(getApplicationContext(), IconFieldMapping.getIconId(fieldID));
            }

            System.out.println(" sysosout " + "IconFieldMapping" + " " + fieldID);


            // The name field keeps text already typed in the previous name view across rebuilds: a
            // non-blank old value overrides the server value, e.g. typed "Cafe" beats a server
            // value of "Shop".
            if (fieldID.equals(AddFeatureMapping.name)) {
                ItemFieldAddEditFeature nameTemp = (ItemFieldAddEditFeature) nameFieldWrapper.getChildAt(0);
                String value = "";
                if (nameTemp != null) {
                    value = nameTemp.getValue();


                }

                nameFieldWrapper.removeAllViews();
                // Marks the name field as forced; submit separately refuses an empty name.
                attribute.force = true;
                newField = new ItemFieldAddEditFeature(EditFeatureActivity.this, attribute);
                // The server value only fills a name field that starts empty.
                if (newField.getValue().equals("")) {
                    newField.setValue(fields.get(i).get("value"));
                }
                if (value != null && !value.trim().equals("")) {
                    newField.setValue(value);
                }
                fields.get(i).put("sort", sort + "");
                newField.setExtraData(fields.get(i));
                fieldViews.add(newField);
                nameFieldWrapper.addView(newField);
            } else if (fieldID.equals(AddFeatureMapping.desc)) {
                // The description is shown as a text area; unlike the name, earlier typed text is
                // not carried over and the server value is set.
                attribute.text_area = true;
                descFieldWrapper.removeAllViews();
                newField = new ItemFieldAddEditFeature(EditFeatureActivity.this, attribute);
                newField.setValue(fields.get(i).get("value"));
                fields.get(i).put("sort", sort + "");
                newField.setExtraData(fields.get(i));
                fieldViews.add(newField);
                descFieldWrapper.addView(newField);
            } else if (fields.get(i).get("type").equals("TEXTBOX")) {

                newField = new ItemFieldAddEditFeature(EditFeatureActivity.this, attribute);
                fields.get(i).put("sort", sort + "");
                newField.setExtraData(fields.get(i));
                newField.setValue(fields.get(i).get("value"));
                fieldViews.add(newField);
                extraFieldsWrapper.addView(newField);
                extraFieldsWrapper.addView(view);
            } else if (fields.get(i).get("type").equals("TEXTAREA")) {
                attribute.text_area = true;
                newField = new ItemFieldAddEditFeature(EditFeatureActivity.this, attribute);
                fields.get(i).put("sort", sort + "");
                newField.setExtraData(fields.get(i));
                newField.setValue(fields.get(i).get("value"));
                fieldViews.add(newField);
                extraFieldsWrapper.addView(newField);
                extraFieldsWrapper.addView(view);
            } else if (fields.get(i).get("type").equals("COMBOBOX")) {
                // Combo options are stored as one CRLF-separated string; trimming first stops a
                // trailing line break from adding an empty option, e.g. "A\r\nB\r\n" gives [A, B].
                String[] indexValues = fields.get(i).get("combo_value").trim().split("\r\n");
                ArrayList<String> items = new ArrayList<>(Arrays.asList(indexValues));
                ComboBoxField box = new ComboBoxField(this, items, fields.get(i));
                // Preselects the stored key so the saved choice appears selected on the edit form.
                box.setKeyValue(fields.get(i).get("key"));
                fields.get(i).put("sort", sort + "");
                box.setExtraData(fields.get(i));
                fieldViews.add(box);

                extraFieldsWrapper.addView(box);
                extraFieldsWrapper.addView(view);
            }
            // Advances for every entry, including ones with an unknown type that added no view.
            sort++;
        }
    }

    @Override
    public void onProgress(int percentage) {

    }

    @Override
    public void onFinish() {
    }

    /**
     * Handles two results: the category picker under categoryRequestCode and the cropper under its
     * library request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " requestCode " + requestCode);
        if (requestCode == categoryRequestCode) {
            System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " data " + data);
            // When no data comes back, the category and form stay as they were.
            if (data != null) {
                Serializable obj = data.getSerializableExtra("selected_item");
                String text = "";
                HashMap<String, String> map = new HashMap<>();

                int primaryKey = 0;
                // Each category level class gives a name and id; any other object leaves the label
                // empty and the key at 0.
                if (obj instanceof ItemCategoryLevelOne) {
                    text = ((ItemCategoryLevelOne) obj).name;
                    primaryKey = ((ItemCategoryLevelOne) obj).id;
                } else if (obj instanceof ItemCategoryLevelTwo) {
                    text = ((ItemCategoryLevelTwo) obj).name;
                    primaryKey = ((ItemCategoryLevelTwo) obj).id;
                } else if (obj instanceof ItemCategoryLevelThree) {
                    text = ((ItemCategoryLevelThree) obj).name;
                    primaryKey = ((ItemCategoryLevelThree) obj).id;
                }
                if (categoryField.getView() instanceof TextView) {
                    ((TextView) categoryField.getView()).setText(text);
                }
                // The picked category is looked up again in the local database for its level and
                // ids; a level 1 choice loads no fields and submit will refuse it.
                selectedCategory = CategoryDao.create().getCategoryById(primaryKey);

                // Level 3 loads fields by id2 and level 2 by its own id; each call replaces the
                // form.
                if (selectedCategory != null) {
                    if (selectedCategory.level == 3) {
                        loadFieldsByCode(selectedCategory.id2);
                    } else if (selectedCategory.level == 2) {
                        loadFieldsByCode(selectedCategory.id);
                    }
                }


            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            com.theartofdev.edmodo.cropper.CropImage.ActivityResult result = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {

                List<String> pathParts = Arrays.asList(result.getUri().toString().split("/"));
                String fileName = pathParts.get(pathParts.size() - 1);
                File file = new File(getCacheDir(), fileName);

                File compressed = null;
                try {
                    compressed = new id.zelory.compressor.Compressor(this).compressToFile(file);
                    String path = "file://" + compressed.getPath();
                    photoPaths.add(path);
                    // The new photo follows the placeholder in photoPaths, so uploadFile's loop
                    // from index 1 picks it up.
                    photoAdapter.notifyDataSetChanged();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(EditFeatureActivity.this, "\u062e\u0637\u0627\u06cc\u06cc \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a!", Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " error crop " + error);

            }
        }

    }


    /**
     * Deletes the cache file for each photo name both in the cache root and in its images
     * subfolder; File.delete simply returns false when a file is missing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only when onCreate finished early, before the gallery was set up.
        if (photoPaths == null) {
            return;
        }
        for (String photo : photoPaths) {
            System.out.println("sysosout " + photo);
            File file, file1;
            List<String> pathParts = Arrays.asList(photo.toString().split("/"));
            String fileName = pathParts.get(pathParts.size() - 1);
            file = new File(getCacheDir(), "images/" + fileName);
            file1 = new File(getCacheDir(), fileName);
            try {
                file.delete();
                file1.delete();
            } catch (Exception e) {
                System.out.println("sysosout " + e);

            }

        }
    }
}
