/*
 * Collects a report with a mandatory title, an optional description, a map location and a photo,
 * and posts them as one multipart request. The location comes back from
 * SelectLocationOverMapActivity through onActivityResult and is kept as the single item of
 * markerOverlay. Photos come from the image cropper, are compressed, and are appended to
 * photoPaths after a placeholder entry that the gallery shows as the add tile. uploadReport reads
 * both shared collections, so onCreate must create markerOverlay through initMap before any click
 * can reach it. Cached image files named in photoPaths are deleted in onDestroy.
 */
package ir.cytalin.map.mobile.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import id.zelory.compressor.Compressor;

import ir.belrevex.module.formgenerator.Utilities.LoadingDialog;
import ir.cytalin.map.mobile.MapManager;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.Util.FormHelper;
import ir.cytalin.map.mobile.View.ItemFieldAddEditFeature;
import ir.cytalin.map.mobile.adapter.PhotoAdapter;
import ir.cytalin.map.mobile.network.ApiClient;
import ir.cytalin.map.mobile.network.ProgressRequestBody;
import ir.cytalin.map.mobile.network.ReportApi;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ProgressRequestBody.ProgressListener so that the activity can be passed as the
 * listener of each photo body. Both callbacks are empty, so upload progress is never shown.
 */
public class ReportsActivity extends AppCompatActivity implements ProgressRequestBody.ProgressListener {

    static {
        // Runs once when the class loads, before any instance inflates layouts, and lets AppCompat
        // load vector drawable resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Request code for the location picker. onActivityResult compares against it to tell that
     * result apart from the cropper's CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private static int locationRequestCode = 10005;

    /**
     * Shown when the request is enqueued and dismissed in both Retrofit callbacks, whatever the
     * outcome.
     */
    private LoadingDialog progressDialog;

    private ImageView mapReportIcon;
    private View locationTopView;
    private MapManager mapManager;
    private ItemFieldAddEditFeature titleField;
    private ArrayList<Object> items;
    private ItemFieldAddEditFeature nameField;
    private ItemFieldAddEditFeature descField;
    private FormHelper formHelper;
    private LinearLayout extraFieldWrap;
    private LinearLayout nameFieldWrap;
    private LinearLayout descFieldWrap;
    /**
     * Holds at most one item, because addMarker clears it before adding. Item 0 is the chosen
     * report location, read by uploadReport and by the picker launcher.
     */
    private ItemizedIconOverlay<OverlayItem> markerOverlay;
    private double latitude = 0f;
    private double longitude = 0f;
    private Button submitButton;


    private void submit(){
        uploadReport();
    }

    /**
     * Builds the multipart parts and enqueues the call, but sends nothing when the title is empty.
     * The description is sent even when empty. The photo part stays null when only the placeholder
     * is listed, and the location part stays null when no point was picked.
     */
    private void uploadReport(){

        RequestBody titleRequestBody;
        RequestBody locationRequestBody = null;
        RequestBody descriptionRequestBody;
        MultipartBody.Part picPart = null;
        if (titleField.getValue().equals("")){

            Toast.makeText(ReportsActivity.this, "موضوع گزارش اجباری است،لطفا وارد نمایید." , Toast.LENGTH_SHORT).show();

        }else {


            titleRequestBody = RequestBody.create(
                    MultipartBody.FORM, titleField.getValue());
            descriptionRequestBody = RequestBody.create(
                    MultipartBody.FORM, descField.getValue());

            // Only the last picture in the list ends up in the request
            for (int i = 1; i < photoPaths.size(); i++) {
                System.out.println("sysosout " + photoPaths.get(i));
                List<String> list = Arrays.asList(photoPaths.get(i).split("/"));
                String fileName = list.get(list.size() - 1);
                File file = new File(getCacheDir(), fileName);

                // The body streams the file and reports to this activity's onProgress and
                // onFinish.
                RequestBody fileBody = new ProgressRequestBody(file, this);
                picPart = MultipartBody.Part.createFormData("file", file.getName(), fileBody);

                MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());

            }
            // Sent as an array holding one quoted WKT string. A point at latitude 35.7 and
            // longitude 51.4 becomes ["POINT(51.4 35.7)"].
            if (markerOverlay.size() > 0) {
                // WKT point: longitude first, then latitude
                locationRequestBody = RequestBody.create(
                        MultipartBody.FORM, '[' + "\"POINT(" +
                                markerOverlay.getItem(0).getPoint().getLongitude() +
                                " " +
                                markerOverlay.getItem(0).getPoint().getLatitude() +
                                ')' + "\"]");

            }

            // A new service is created for each submission, against the reports_url string
            // resource.
            ReportApi service = ApiClient.create(getString(R.string.reports_url));
            progressDialog.show("لطفا صبر کنید ...");
            Call<ResponseBody> call = service.submitReport(
                    titleRequestBody,
                    locationRequestBody,
                    descriptionRequestBody,
                    picPart
            );



            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try{
                        // body() is null for an unsuccessful HTTP status, so that case throws here
                        // and lands in the outer catch with the connection toast.
                        String s= response.body().string();
                        System.out.println("sysosout "+ Thread.currentThread().getStackTrace()[2].getLineNumber() +" "+s);

                        try {
                            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
                            Gson gson = new Gson();
                            // The reply is read as a flat JSON object of strings, and only its
                            // status field is used; only the value ok closes the screen. A missing
                            // status, or a reply that is not such an object, throws into the inner
                            // catch.
                            HashMap<String, String> map = gson.fromJson(s, type);
                            System.out.println("sysosout "+ map.get("status"));

                            if(map.get("status").equals("ok")){
                                Toast.makeText(ReportsActivity.this, "گزارش با موفقیت ثبت گردید.", Toast.LENGTH_SHORT).show();
                                finish();
                    }else{
                        Toast.makeText(ReportsActivity.this, "در ثبت گزارش خطایی رخ داده است،لطفا دوباره امتحان کنید."
                                , Toast.LENGTH_SHORT).show();
                    }
                        }catch (Exception ex){
                            System.out.println("sysosout " + ex);
                            Toast.makeText(ReportsActivity.this, "لطفا اینترنت خود را چک کنید.", Toast.LENGTH_LONG).show();
                        }

                    }catch (Exception e){
                        System.out.println("sysosout "+ Thread.currentThread().getStackTrace()[2].getLineNumber() +" "+e);
                        Toast.makeText(ReportsActivity.this, "لطفا اینترنت خود را چک کنید.", Toast.LENGTH_LONG).show();
                    }
                    // Also reached after either catch, so the dialog closes on every response.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport failures only log and close the dialog; no toast is shown.
                    Log.e("Upload error:", t.getMessage());
                    System.out.println("sysosout "+ Thread.currentThread().getStackTrace()[2].getLineNumber() +" error "+t.getMessage());
                    progressDialog.dismiss();
                }
            });
        }

    }

    /**
     * Replaces any existing marker so the overlay never holds more than one point.
     */
    public void addMarker(GeoPoint point) {
        OverlayItem marker = new OverlayItem("point", "", point);
        marker.setMarker(getResources().getDrawable(R.drawable.new_marker2));
        markerOverlay.removeAllItems();
        markerOverlay.addItem(marker);

    }

    @Override
    public void onProgress(int progress) {
    }

    /**
     * Takes a View so it can serve as a click handler.
     */
    public void close_activity(View view) {
        finish();
    }

    @Override
    public void onFinish() {

    }

    /**
     * Creates the empty marker overlay and attaches it to the MapManager's map view. onCreate
     * calls this before setting the listeners that read markerOverlay.
     */
    public void initMap(){

        ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
        markerOverlay = new ItemizedIconOverlay<OverlayItem>(this, overlayItems, null);
        mapManager.getMapView().getOverlays().add(markerOverlay);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == locationRequestCode)
        {
            if(resultCode == RESULT_OK)
            {
                // The picker returns the chosen point under the point extra. A missing extra gives
                // null, which fails the instanceof test and shows the default map location instead
                // of placing a marker.
                GeoPoint point = data.getParcelableExtra("point");

                if(point instanceof GeoPoint)
                {
                    System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() +" data " + point);
                    // The map is reset, centred on the point and zoomed to 16 before the marker is
                    // placed.
                    mapManager.resetState();
                    mapManager.moveTo(point);
                    mapManager.getMapView().getController().setZoom(16);


                    addMarker(point);

                }else{

                    mapManager.showDefaultLocation();

                }
            }
        }
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // The code expects the cropper's output in the cache directory: only the last segment
            // of the result URI is kept and resolved there.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {

                List<String> list = Arrays.asList(result.getUri().toString().split("/"));
                String fileName = list.get(list.size() - 1);

                File file = new File(getCacheDir(), fileName);

                try {

                    Compressor compressor =
                            new Compressor(this);
                    File compressedImageFile = compressor.compressToFile(file);

                    photoPaths.add("file://" +compressedImageFile.getPath());
                    photoAdapter.notifyDataSetChanged();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ReportsActivity.this, "خطایی رخ داده است!", Toast.LENGTH_SHORT).show();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error is only logged, and no photo is added.
                Exception error = result.getError();
                System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() +" error crop " + error);
            }
        }

    }


    private PhotoAdapter photoAdapter;

    private RecyclerView photoGallery;

    private ArrayList<String> photoPaths;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report);


        progressDialog = new LoadingDialog(this);
        // The MapManager is created only once per instance.
        if(mapManager == null)
            mapManager = new MapManager(this);



        initMap();


        titleField = (ItemFieldAddEditFeature) findViewById(R.id.title_field);

        formHelper = new FormHelper();
        items = new ArrayList<Object>();

        nameField =(ItemFieldAddEditFeature) findViewById(R.id.name_field);
        descField =(ItemFieldAddEditFeature) findViewById(R.id.desc_field);

        extraFieldWrap = (LinearLayout)findViewById(R.id.wrap_extrafield);
        nameFieldWrap = (LinearLayout)findViewById(R.id.wrap_name_field);
        descFieldWrap = (LinearLayout)findViewById(R.id.wrap_desc_field);
        mapReportIcon = (ImageView) findViewById(R.id.ic_map_report);
        mapReportIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        locationTopView = findViewById(R.id.top_view_for_open_select_location_activity);
        locationTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the current marker, if there is one, as geoPoint so the picker can start
                // from it. The picker's answer returns in onActivityResult under
                // locationRequestCode.
                Intent intent = new Intent(ReportsActivity.this, SelectLocationOverMapActivity.class);
                if (markerOverlay.size() > 0) {
                    intent.putExtra("geoPoint", (Parcelable) markerOverlay.getItem(0).getPoint());
                }
                startActivityForResult(intent, locationRequestCode);
            }
        });



        // Keeps the soft keyboard closed when the screen opens, even though the form has text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });


        photoPaths = new ArrayList<>();
        // Placeholder entry at position 0 opens the image cropper
        photoPaths.add("add_pic_item");

        photoGallery = (RecyclerView) findViewById(R.id.horizontal_photo_gallery_recycler_view);

        // The adapter receives the same list object, so later additions only need
        // notifyDataSetChanged.
        photoAdapter = new PhotoAdapter(getBaseContext(), photoPaths);
        photoAdapter.setOnPhotoClickListener(new PhotoAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(View v, int position) {

                // Only the placeholder tile reacts; clicks on added photos do nothing.
                if(position == 0) {
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(ReportsActivity.this);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.scrollToPositionWithOffset(0, 0);
        // Reverse layout together with stack-from-end places position 0, the add tile, at the end
        // of the row and fills the row from that end.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        photoGallery.setLayoutManager(layoutManager);

        photoGallery.setAdapter(photoAdapter);
        photoAdapter.notifyDataSetChanged();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each entry, including the placeholder, is reduced to its last path segment. That name is
        // deleted both from the cache root and from an images folder under it; File.delete just
        // returns false for a file that is not there.
        for (String path : photoPaths) {
            System.out.println("sysosout " + path);
            List<String> list = Arrays.asList(path.toString().split("/"));
            String fileName = list.get(list.size() - 1);
            File file = new File(getCacheDir(), "images/" + fileName);
            File file2 = new File(getCacheDir(), fileName);
            try {
                file.delete();
                file2.delete();
            } catch (Exception ex) {
                System.out.println("sysosout " + ex);
            }
        }
    }



}
