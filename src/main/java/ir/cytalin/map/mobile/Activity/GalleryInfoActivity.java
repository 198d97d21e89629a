/*
 * Shows a full-screen image gallery for one map feature passed in the "popInfo" intent extra.
 * onCreate sets up the pager, the arrows and the close button, then loadThumbnails fetches a JSON
 * list of thumbnails. Each entry becomes a circular thumbnail and, through addGalleryPage, a pager
 * page titled from the feature's pop text. Thumbnail, page and server image id share one gid tag,
 * which links selection in both directions and names saved files. Full-size images come from
 * loadLargeImage, eagerly for the first page and on selection for later ones, and process and
 * savePic share or store the image shown on the current page.
 */
package ir.cytalin.map.mobile.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.github.chrisbanes.photoview.PhotoView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.cytalin.map.mobile.Model.PopInfoResponse;
import ir.cytalin.map.mobile.Model.PopItem;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.Util.CustomTextView;
import ir.cytalin.map.mobile.Util.GidEncoder;
import ir.cytalin.map.mobile.View.ToastHelper;
import ir.cytalin.map.mobile.adapter.GalleryPagerAdapter;
import ir.cytalin.map.mobile.app.AppController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class GalleryInfoActivity extends AppCompatActivity {

    /**
     * Pages in insertion order; the pager index is used directly as the index into this adapter by
     * the page, arrow and save handlers.
     */
    private GalleryPagerAdapter galleryAdapter;
    /**
     * Row of circular thumbnails, assigned when the thumbnail response arrives; pages exist only
     * after that, so page handlers can read it.
     */
    private LinearLayout thumbnailLayout;
    private ViewPager pager = null;
    private HorizontalScrollView thumbnailScroll;
    private PopInfoResponse popInfo;
    /**
     * True until the first page is added; addGalleryPage clears it, so only that first page
     * fetches its large image eagerly.
     */
    private boolean firstLoad = true;

    private ImageView arrowLeft, arrowRight;
    private HashMap<String, Bitmap> bitmapCache;

    /**
     * Last large image decoded by loadLargeImage; each response overwrites it, whichever page it
     * belongs to.
     */
    private Bitmap currentBitmap;
    private ToastHelper messageHelper;

    /**
     * Reached after a successful crop; the cropped image URI is not used, and only a fixed short
     * toast is shown.
     */
    private void showNotAvailable(Uri imageUri) {
        Toast.makeText(this, "فعلا امکان افزودن تصویر در این قسمت وجود ندارد", Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches one full-size image by id (the page's gid tag) and draws it into the given
     * PhotoView. Both loaders share this spinner, and whichever callback runs, success or error,
     * hides it.
     */
    private void loadLargeImage(final PhotoView view, final String id) {

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading);
        progressBar.setTag("singleLargImage");
        progressBar.setVisibility(View.VISIBLE);


        String requestTag = "getLargeImage";

        StringRequest request = new StringRequest(Request.Method.POST,
                 getString(R.string.base_url) + "PublicSearchMobile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response wraps a base64 JPEG in an imageFunc([...]) call; group 1 captures
                // the text after the data-URI prefix up to the closing bracket.
                Matcher matcher = GidEncoder.getMatcher(response, "imageFunc\\(\\[\"data:image/jpeg;base64,(.*)\\]\\)");

                String imageData = null;

                if (matcher.find()) {
                    imageData = matcher.group(1);
                }

                // With no match imageData stays null, so nothing is drawn and only the spinner is
                // hidden.
                if (imageData != null) {
                    try {
                        byte[] decodedString = Base64.decode(imageData.getBytes(), Base64.DEFAULT);

                        ImageSource.bitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));

                        // A decode or display failure is caught and printed, leaving the page
                        // without a drawable, so selecting it again in onPageSelected repeats the
                        // request.
                        currentBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);


                        view.setImageBitmap(currentBitmap);
                        galleryAdapter.notifyDataSetChanged();

                    } catch (Exception ex) {
                        System.out.println("sysosout " + ex);

                    }
                }
                progressBar.setVisibility(View.GONE);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Volley leaves networkResponse null for failures with no HTTP reply, such as
                // timeouts, hence the check before reading the status code.
                if (error.networkResponse != null) {
                    System.out.println(" syso -----gallery---- " + error.networkResponse.statusCode);
                }
                VolleyLog.d("syso gallery " + error.getMessage());
                progressBar.setVisibility(View.GONE);

            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("op", "getOneImage");
                map.put("id", id);

                return map;

            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request, requestTag);

    }


    /**
     * Requests the thumbnail list for a feature gid in its table; popInfo must be set, since
     * getParams reads its table name. Each returned entry adds one thumbnail and one pager page,
     * in response order.
     */
    private void loadThumbnails(final String gid) {


        final ProgressBar bar = (ProgressBar) findViewById(R.id.loading);
        bar.setTag("getThumbnailImage");
        bar.setVisibility(View.VISIBLE);


        String requestTag = "getImage";

        StringRequest request = new StringRequest(Request.Method.POST,
                 getString(R.string.base_url) + "PublicSearchMobile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is hidden before parsing begins, so it goes away whatever the list
                // holds.
                bar.setVisibility(View.GONE);

                // The TypeToken keeps the List<String> element type so Gson can parse the JSON
                // array of strings.
                Type type = new com.google.gson.reflect.TypeToken<List<String>>() {
                }.getType();

                com.google.gson.Gson gson = new com.google.gson.Gson();

                List<String> list = gson.fromJson(response, type);

                // Looked up here rather than in onCreate; the click and page-change handlers read
                // this field afterwards.
                thumbnailLayout = (LinearLayout) findViewById(R.id.gallery);


                for (String li : list) {
                    // Entries without a base64 JPEG data-URI prefix yield no match and are
                    // skipped.
                    Matcher matcher = GidEncoder.getMatcher(li, "data:image/jpeg;base64,(.*)");

                    String imageData = null;

                    if (matcher.find()) {
                        imageData = matcher.group(1);
                    }


                    if (imageData != null) {
                        // Expected payload is the base64 image, then '@@@@', then the object gid;
                        // e.g. "data:image/jpeg;base64,abc@@@@g1" gives image "abc" and gid "g1",
                        // which tags both this thumbnail and its page.
                        String image = imageData.split("@@@@")[0];
                        String objgid = imageData.split("@@@@")[1];

                        CircleImageView object = new CircleImageView(GalleryInfoActivity.this);

                        object.setTag(objgid);
                        byte[] decodedString = Base64.decode(image.getBytes(), Base64.DEFAULT);
                        object.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));

                        // The MATCH_PARENT width is replaced just below by a fixed size; only the
                        // 3dp side margins from this object remain in effect.
                        LinearLayout.LayoutParams myLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        Resources r = getResources();
                        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics());
                        myLayoutParams.setMargins(px, 0, px, 0);
                        object.setLayoutParams(myLayoutParams);

                        // 65dp is converted to pixels for the screen density; e.g. at density 2.0
                        // the thumbnail becomes 130 by 130 px.
                        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, r.getDisplayMetrics());
                        object.getLayoutParams().height = height; // 65 : your value in dp

                        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, r.getDisplayMetrics());
                        object.getLayoutParams().width = width; // 65 : your value in dp

                        object.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Clears every thumbnail border before looking for the page that
                                // matches the tapped one.
                                for (int i = 0; i < thumbnailLayout.getChildCount(); i++) {
                                    ((CircleImageView) thumbnailLayout.getChildAt(i)).setBorderWidth(0);
                                }

                                for (int i = 0; i < galleryAdapter.getCount(); i++) {
                                    String pageTag = ((LinearLayout) galleryAdapter.getPage(i)).getTag().toString();
                                    if (v.getTag().toString() == pageTag) {
                                        pager.setCurrentItem(i);
                                        ((CircleImageView) v).setBorderColor(getResources().getColor(R.color.White));
                                        ((CircleImageView) v).setBorderWidth(4);

                                    }

                                }


                            }
                        });
                        // Reference check on the list element itself, so the first entry's
                        // thumbnail starts highlighted, matching page 0 shown on open.
                        if (list.get(0) == li) {

                            object.setBorderColor(getResources().getColor(R.color.White));
                            object.setBorderWidth(4);
                        }


                        thumbnailLayout.addView(object);
                        // Passing the field means only the first page added gets an eager
                        // large-image load; later pages load when selected.
                        addGalleryPage(objgid, firstLoad);


                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.networkResponse != null) {
                    System.out.println(" syso --------- " + error.networkResponse.statusCode);
                }
                VolleyLog.d("syso gallery " + error.getMessage());
                bar.setVisibility(View.GONE);
                System.out.println("syso gallery " + bar.getTag());

            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("op", "getImage");

                // The gid is sent encoded through GidEncoder, while the table name goes as popInfo
                // holds it.
                map.put("gid", GidEncoder.encode(gid));
                map.put("tbl", popInfo.getTbl());

                return map;

            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request, requestTag);

    }


    /**
     * Inflates one pager page tagged with a gid, fills its title and address from the feature's
     * pop text and appends it to the adapter. Every page gets the same title and address, since
     * both come from popInfo, not from the gid.
     */
    private void addGalleryPage(String tag, boolean firstLoad) {

        LinearLayout thepage = (LinearLayout) getLayoutInflater().inflate(R.layout.viewpager_item_gallery_activity, null);

        CustomTextView mTitle = (CustomTextView) thepage.findViewById(R.id.title_feature);
        CustomTextView mAddress = (CustomTextView) thepage.findViewById(R.id.address_feature);


        com.google.gson.Gson gson = new com.google.gson.Gson();
        // The pop text uses '#' as a quote and an '#Items#:' prefix; stripping the prefix and
        // turning '#' into apostrophes gives a single-quoted JSON array, e.g. #Items#:[{#k#:#v#}]
        // becomes [{'k':'v'}], which Gson's lenient string parsing accepts.
        PopItem[] features = gson.fromJson(popInfo.getPop().replaceAll("#Items#:", "").replaceAll("#", "'"), PopItem[].class);


        // Subjects are trimmed before being compared with the two fixed labels; if a label appears
        // more than once, the last match wins.
        for (PopItem popItem : features) {

            if (popItem.getSubject().trim().equals("عنوان")) {
                mTitle.setText(popItem.getValue());
            }
            if (popItem.getSubject().trim().equals("موقعیت")) {
                mAddress.setText(popItem.getValue());
            }

        }


        thepage.setTag(tag);
        galleryAdapter.addPage(thepage);
        galleryAdapter.notifyDataSetChanged();


        // The pager does not fire onPageSelected for the page it shows first, so the first page
        // has to start its own large-image load here.
        if (firstLoad) {
            PhotoView view = (PhotoView) thepage.findViewById(R.id.bigGallery);
            // The drawing cache is enabled so savePic can later read the rendered image from it.
            view.setDrawingCacheEnabled(true);
            loadLargeImage(view, tag);
        }

        this.firstLoad = false;

    }


    private void initDefaults() {
    }


    /**
     * Click handler that opens the crop screen with guidelines; its result comes back in
     * onActivityResult under the crop request code.
     */
    public void addPicToFeature(View view) {
        System.out.println("sysosout " + view);
        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(this);

    }

    /**
     * Appends a view as a page and animates to the position the adapter returns for it.
     */
    public void addView(View view) {

        int position = galleryAdapter.addPage(view);

        pager.setCurrentItem(position, true);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " requestCode " + requestCode);

        // Only crop results are handled; a successful crop just shows the not-available toast, and
        // a crop error is printed.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // handle result of CropImageActivity
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                showNotAvailable(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                System.out.println("sysosout " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " error crop " + error);
            }
        }
    }

    /**
     * Setup order matters: the adapter is attached before any page can be added, the page listener
     * before pages appear, then popInfo is read and the thumbnail request sent. Without a popInfo
     * extra no request is made and the gallery stays empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_info_new);

        messageHelper = new ToastHelper(this);

        // lock to portrait when fullscreen
        if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {


            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {


        }

        // close button
        ImageView close = (ImageView) findViewById(R.id.close_gallery);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        bitmapCache = new HashMap<String, Bitmap>();
        galleryAdapter = new GalleryPagerAdapter();
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(galleryAdapter);

        thumbnailScroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view_gallery);


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // The selected page is found by pager index; its tag is the gid used for the
                // large-image request.
                final LinearLayout thepage = (LinearLayout) galleryAdapter.getPage(index);
                PhotoView view = (PhotoView) thepage.findViewById(R.id.bigGallery);
                view.setDrawingCacheEnabled(true);


                // A page with no drawable yet fetches its image once selected; a page without a
                // tag cannot be fetched, so an error toast is shown and thumbnail highlighting is
                // skipped.
                if (view.getDrawable() == null && thepage.getTag() != null) {
                    loadLargeImage(view, thepage.getTag().toString());
                } else if (thepage.getTag() == null) {
                    ToastHelper.show(GalleryInfoActivity.this, "دریافت عکس با خطا مواجه شده است.", "center");


                    return;
                }

                // All borders are cleared, then the thumbnail whose tag equals the page's gid gets
                // the white 4px border.
                for (int i = 0; i < thumbnailLayout.getChildCount(); i++) {
                    ((CircleImageView) thumbnailLayout.getChildAt(i)).setBorderWidth(0);
                }

                for (int i = 0; i < thumbnailLayout.getChildCount(); i++) {

                    if (thumbnailLayout.getChildAt(i).getTag() != null && (thumbnailLayout.getChildAt(i).getTag().toString().equals(thepage.getTag().toString()))) {


                        CircleImageView v = (CircleImageView) thumbnailLayout.getChildAt(i);
                        v.setBorderColor(getResources().getColor(R.color.White));
                        v.setBorderWidth(4);

                        Rect scrollBounds = new Rect();
                        thumbnailScroll.getHitRect(scrollBounds);
                        // getLocalVisibleRect returns false when no part of the thumbnail is
                        // visible; only then is the row scrolled so the thumbnail's left edge sits
                        // at the start.
                        if (!v.getLocalVisibleRect(scrollBounds)) {
                            thumbnailScroll.scrollTo(thumbnailLayout.getChildAt(i).getLeft(), 0);
                        }


                    }

                }


            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });


        Serializable temp = getIntent().getSerializableExtra("popInfo");
        // popInfo stays null when the extra is absent, which the check below relies on.
        if (temp != null) {
            popInfo = (PopInfoResponse) temp;
        }
        initDefaults();

        if (popInfo != null) {
            loadThumbnails(popInfo.getGid());
        } else {
            System.out.println("syso popInfoResponse is null for getGid()");
        }

        arrowLeft = (ImageView) findViewById(R.id.gallery_arrow_left);
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ViewPager clamps the target to the valid page range, so pressing left on the
                    // first page leaves it selected.
                    pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                } catch (Exception ex) {
                    System.out.println("sysosout " + ex);
                }
            }
        });

        arrowRight = (ImageView) findViewById(R.id.gallery_arrow_right);
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                } catch (Exception ex) {
                    System.out.println("sysosout " + ex);
                }
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();


    }


    /**
     * Handles the share and save buttons by view id. Share inserts the current page's bitmap into
     * the MediaStore image collection and sends the returned content URI through a chooser; any
     * exception, e.g. a page with no bitmap drawable, ends in a retry toast.
     */
    public void process(View view) {

        try {


            if (view.getId() == R.id.share_pic) {

                Uri imageUri = Uri.parse("android.resource://ir.cytalin.map.mobile/drawable/2131231031");

                System.out.println("sysosout " + imageUri.getPath());
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");


                PhotoView shown = (PhotoView) galleryAdapter.getPage(pager.getCurrentItem()).findViewById(R.id.bigGallery);
                String path = MediaStore.Images.Media.insertImage(getContentResolver(), ((BitmapDrawable) shown.getDrawable()).getBitmap(), "salam khoda", "midanam");

                System.out.println("sysosout " + path);

                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                share.putExtra(Intent.EXTRA_SUBJECT, "");
                share.putExtra(Intent.EXTRA_TEXT, "Hey I have attached this image   ");

//Here we use Intent Chooser, which will show Application List used for sharing...

                startActivity(Intent.createChooser(share, "Send Image"));
            } else if (view.getId() == R.id.save_pic) {
                // Unchecked exceptions thrown from savePic also reach the retry toast below.
                savePic(view);
            }

        } catch (Exception ex) {
            Toast.makeText(this, "دوباره تلاش کنید", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Removes a page and keeps the selection in range: when the returned index equals the new
     * count, e.g. 2 after going from 3 pages to 2, it steps back to 1, the last page.
     */
    public void removeView(View view) {
        int index = galleryAdapter.removePage(pager, view);
        if (index == galleryAdapter.getCount()) {
            index = index - 1;
        }

        pager.setCurrentItem(index);

    }


    /**
     * Writes the current page's rendered image as a JPEG named after its gid tag, into a gallery
     * folder on external storage, or under app-private files when no external directory is
     * returned.
     */
    public void savePic(View view) {


        File folder = null;

        File ExternalPath = Environment.getExternalStorageDirectory();

        if (ExternalPath != null) {
            StatFs stat = new StatFs(ExternalPath.getAbsolutePath());
            int availableBlocks = stat.getAvailableBlocks();
            int bytesAvailable = stat.getBlockSize() * availableBlocks;
            folder = new File(ExternalPath + File.separator + "MapCytalin" + File.separator + "gallery");
            if (!folder.exists()) {
                folder.mkdirs();
            }

        } else {
            folder = new File(this.getFilesDir() + File.separator + "gallery");
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }


        // mkdirs can fail, e.g. without storage access, so the folder is checked again and a
        // failure toast is shown instead of writing.
        if (folder.exists()) {


            try {
                LinearLayout thepage = (LinearLayout) galleryAdapter.getPage(pager.getCurrentItem());
                PhotoView photoView = (PhotoView) thepage.findViewById(R.id.bigGallery);
                FileOutputStream out = new FileOutputStream(folder.getAbsolutePath() + File.separator + thepage.getTag() + ".jpeg");

                // Reads the drawing cache enabled in addGalleryPage or onPageSelected and
                // compresses it at JPEG quality 90 of 100; a file with the same gid name is
                // overwritten.
                photoView.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                Toast.makeText(this, "عکس ذخیره شد.", Toast.LENGTH_SHORT).show();
            } catch (FileNotFoundException e) {
                System.out.println("sysosout " + e);
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("sysosout " + e);
            }


        } else {
            Toast.makeText(this, "برنامه قادر به ذخیره سازی عکس نمی باشد.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Animates to the position the adapter reports for the given view.
     */
    public void setCurrentPage(View view) {

        int pageNumber = galleryAdapter.getItemPosition(view);

        pager.setCurrentItem(pageNumber, true);

    }


}
