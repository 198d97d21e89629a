/*
 * Lets the user file a new place at a map point. onCreate reads zoom, lat and lon from the Intent
 * and builds three chained category spinners (type, group, sub group) plus a section for fields
 * that depend on the category. Each spinner choice calls loadLevels to fetch the next level's
 * options, and once a category is known loadFields fetches its field list and buildForm renders it
 * into featureSection. The submit button turns formItems into a list of maps, encodes it with
 * GidEncoder, and submitInformation posts it with the point, zoom and stored token. An ok status
 * ends the activity with RESULT_OK.
 */
package ir.cytalin.map.mobile.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import ir.belrevex.module.formgenerator.FormLayout;
import ir.belrevex.module.formgenerator.MainFormActivity;
import ir.belrevex.module.formgenerator.Utilities.LoadingDialog;
import ir.belrevex.module.formgenerator.items.ButtonItem;
import ir.belrevex.module.formgenerator.items.EditTextItem;
import ir.belrevex.module.formgenerator.items.SectionItem;
import ir.belrevex.module.formgenerator.items.SeparatorItem;
import ir.belrevex.module.formgenerator.items.SpinnerItem;
import ir.belrevex.module.formgenerator.items.TextViewItem;
import ir.cytalin.map.mobile.Model.EncryptString;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.Util.FormHelper;
import ir.cytalin.map.mobile.Util.GidEncoder;
import ir.cytalin.map.mobile.View.ToastHelper;
import ir.cytalin.map.mobile.app.AppController;
import ir.cytalin.map.mobile.dialog.LayoutDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddingActivity extends MainFormActivity {
    /**
     * Inputs of the current feature form in creation order; buildForm replaces the list each time,
     * and the submit handler reads it back in the same order to build the fields sent.
     */
    public ArrayList<Object> formItems;
    private SectionItem mainSection, featureSection;
    private SpinnerItem typeSpinner, groupSpinner, subGroupSpinner;
    /**
     * Category kind sent as type with every level request and with the submission; onCreate fixes
     * it to "1".
     */
    private String itemType;
    /**
     * Map zoom from the launching Intent; 0, which is also the default when there are no extras,
     * makes onCreate finish at once.
     */
    private int zoom;
    /**
     * Scratch holder for the last "label@value" line split in buildForm: index 0 is the shown
     * label, index 1 the stored value.
     */
    private String[] comboValueParts;
    private LoadingDialog progressHelper;
    /**
     * The point to file, in degrees as received from the Intent; submitInformation projects it to
     * meters before sending.
     */
    private double latitude = 0;
    private double longitude = 0;
    private LayoutDialog refreshDialog;
    private ImageButton refreshButton;
    private FormHelper coordinateFormatter;
    private FormLayout formBuilder;

    /**
     * Fetches the field definitions for one category code and hands them to buildForm. The success
     * path does not close the progress dialog shown here; buildForm closes it half a second later.
     * On failure the dialog is closed and the error is only logged, so the feature section keeps
     * whatever it showed before.
     */
    private void loadFields(String codeId) {

        progressHelper.show("در حال دریافت...");
        String url = getString(R.string.base_url) + "PublicBackServer?op=getFildsOfCode&codeid=" +
                codeId;

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
               System.out.println("sysosout " + response);
                // Strip the JSONP callback wrapper
                String input = response.replace("getFildsFunc(", "").replaceAll("\\)\\s*$", "");

                Type listType = new TypeToken<List<HashMap<String, String>>>() {
                }.getType();
                // definitions holds one map per field definition; buildForm reads name, label, type,
                // id and combo_value from these maps.
                List<HashMap<String, String>> definitions = new Gson().fromJson(input, listType);
                // Only the names are gathered here; buildForm also reuses this same list as
                // scratch for combo box labels.
                List<String> itemsName = new ArrayList<>();
                for (int i = 0; i < definitions.size(); i++) {
                    itemsName.add(definitions.get(i).get("name"));
                }

                buildForm(itemsName, definitions);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressHelper.dismiss();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    System.out.println(" sysosout searchResultActivity " + networkResponse.statusCode);
                }
                VolleyLog.d("sysosout searchResultActivity " + error.getMessage());

            }
        }) {

            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq, "getFildsOfCode");
    }

    /**
     * Fetches the child codes of parentId at the given level (onCreate uses 1 for types, 2 for
     * groups, 3 for sub groups) and refills the spinner named by spinnerName. position is the
     * index the user picked in the parent spinner. Example: picking type index 2 calls
     * loadLevels("group_spinner", id of type 2, "1", "2", 2), and when the groups arrive
     * loadFields runs with typeSpinner's item 2 id.
     */
    private void loadLevels(final String spinnerName, String parentId, String type, String level,
                            final int position) {
        progressHelper.show("در حال دریافت...");
        String url = getString(R.string.base_url) + "PublicBackServer?parentID=" + parentId
                + "&op=getLevels&type=" + type + "&level=" + level;

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressHelper.dismiss();
                // Strip the JSONP callback wrapper
                String input = response.replace("getCodesFunc(", "").replaceAll("\\)\\s*$", "");


                Type listType = new TypeToken<List<HashMap<String, String>>>() {
                }.getType();
                List<HashMap<String, String>> levelItems = new Gson().fromJson(input, listType);
                List<String> itemsName = new ArrayList<>();
                for (int i = 0; i < levelItems.size(); i++) {
                    itemsName.add(levelItems.get(i).get("name"));
                }
                // The spinner name picks both the spinner to refill and the parent spinner whose
                // id feeds loadFields; the initial type load starts no field request.
                if (spinnerName.equals("type_spinner")) {
                    typeSpinner.refresh(itemsName, levelItems);
                } else if (spinnerName.equals("group_spinner")) {
                    groupSpinner.refresh(itemsName, levelItems);
                    loadFields(typeSpinner.getItem(position).get("id"));
                } else if (spinnerName.equals("sub_group_spinner")) {
                    subGroupSpinner.refresh(itemsName, levelItems);
                    loadFields(groupSpinner.getItem(position).get("id"));
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.show(AddingActivity.this, "اتصال به اینترنت را چک کنید.",
                        "bottom");
                progressHelper.dismiss();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    System.out.println(" sysosout searchResultActivity " + networkResponse.statusCode);
                }
                VolleyLog.d("sysosout searchResultActivity " + error.getMessage());
                // Besides the toast, the refresh dialog is shown; its button, set in onCreate,
                // only dismisses it, so the user has to pick again to retry.
                refreshDialog.show();

            }
        }) {

            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                // The map repeats the query-string values plus the callback name getCodesFunc, the
                // same name stripped from the response above.
                params.put("callback", "getCodesFunc");
                params.put("op", "getLevels");
                params.put("parentID", parentId);
                params.put("type", type);
                params.put("level", level);
                System.out.println("syso " + params);
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq, "string_req");
    }

    /**
     * Posts the encoded fields of a new place; fields is the GidEncoder output built by the submit
     * button. If the first element of the response has status ok, the activity returns RESULT_OK
     * with that status as an extra and finishes. Any other status shows a toast and leaves the
     * form open, so the user can edit and send again.
     */
    private void submitInformation(final String fields) {

        StringRequest strReq = new StringRequest(Request.Method.POST, getString(R.string.base_url) + "PublicBackServer",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("sysosout bgfdgd " + response);
                Type listType;

                try {

                    listType = new TypeToken<List<HashMap<String, String>>>() {
                    }.getType();
                    ArrayList<HashMap<String, String>> list = new Gson().fromJson(response, listType);
                    // An empty list, a missing status key or text that fails to parse throws here
                    // and reaches the catch below, which only prints; the form stays open with no
                    // message.
                    if (list.get(0).get("status").equals("ok")) {
                        Intent intent =
                                new Intent();
                        intent.putExtra("status", list.get(0).get("status"));
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(AddingActivity.this, "در ثبت مکان خطایی رخ داده است.",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    System.out.println("sysosout " + e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                hideLoading();
                ToastHelper.show(AddingActivity.this, "خطا در دریافت اطلاعات!",
                        "center");
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    System.out.println(" sysosout searchResultActivity " + networkResponse.statusCode);
                }
                VolleyLog.d("sysosout searchResultActivity " + error.getMessage());

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("op", "addInformation");
                params.put("filds", fields);
                params.put("img", "[]");
                params.put("zoom", String.valueOf(zoom));
                // geo is a one-element JSON array holding a WKT point, with x from the longitude
                // first and y from the latitude second, both converted to meters by FormHelper.
                params.put("geo", "[\"POINT(" + coordinateFormatter.longitudeToMeters(longitude) +
                        " " + coordinateFormatter.latitudeToMercatorY(latitude) + ")\"]");
                // gid and infoid of 0, state edit and dir 1 are sent unchanged for every new
                // place.
                params.put("gid", "0");
                params.put("infoid", "0");
                params.put("state", "edit");

                // The code sent is the deepest category chosen: the sub group's id when its
                // position is not 0, otherwise the group's id. Example: group at 3 and sub group
                // at 0 sends the id of group item 3; the click handler has already made sure the
                // group is not at 0.
                params.put("code", subGroupSpinner.getSpinner().getSelectedItemPosition() != 0
                        ? subGroupSpinner.getItemMap(subGroupSpinner.getSpinner().getSelectedItemPosition()).get("id")
                        : groupSpinner.getItemMap(groupSpinner.getSpinner().getSelectedItemPosition()).get("id"));

                params.put("type", itemType);
                params.put("dir", "1");
                try {
                    // The stored user_token is decrypted before sending; if decryption throws, the
                    // request goes out with no token entry.
                    params.put("token", new EncryptString().decrypt(
                            SharedPreferencesManagment.getString(getBaseContext(), "user_token", "")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Keep the user token out of the log
                HashMap<String, String> loggedParams = new HashMap<String, String>(params);
                loggedParams.remove("token");
                System.out.println("sysosout params " + loggedParams);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "add-eidt feature");
    }

    private void hideLoading() {
        System.out.println("syso hide loading searchResultActivity ");
    }

    /**
     * Replaces the feature section with one input per field definition in items and, when there is
     * at least one, a submit button. itemsName is cleared and refilled for each COMBOBOX, so the
     * caller's list is overwritten. Only TEXTBOX, TEXTAREA and COMBOBOX produce inputs; other
     * types are skipped but still advance the sort counter.
     */
    public void buildForm(final List<String> itemsName, List<HashMap<String, String>> items) {
        // The progress dialog shown by loadFields is closed 500 ms from now rather than at once.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                progressHelper.dismiss();
            }
        }, 500);
        // Clearing first stops fields of a previously chosen category from piling up when the user
        // changes spinners.
        featureSection.getLayout().removeAllViews();
        if (items.size() == 0) {
            featureSection.addView(new TextViewItem(AddingActivity.this,
                    "فیلدی برای دسته های فوق یافت نشد.", false).getView());
        } else
            featureSection.addView(new TextViewItem(AddingActivity.this,
                    "فیلد های مربوطه را تکمیل نمایید:", false).getView());

        formItems = new ArrayList<>();
        // i is the 1-based position of the definition in items and becomes each input's sort
        // value. Example: TEXTBOX, an unknown type, then COMBOBOX get sorts 1 and 3; the unknown
        // one uses up 2.
        int i = 1;
        for (HashMap<String, String> map : items) {
            String label;
            // The label falls back to the field name when the definition has no label.
            if (map.get("label") == null)
                label = map.get("name");
            else
                label = map.get("label");
            if (map.get("type")
                    .equals("TEXTBOX")) {

                map.put("sort", String.valueOf(i));

                // TEXTBOX and TEXTAREA differ only in the boolean passed to EditTextItem; the
                // definition map is passed in, and submit later reads id, name and sort through
                // getValues().
                EditTextItem editText =
                        new EditTextItem(AddingActivity.this, label, true, map);
                featureSection.addView(editText.getView());
                formItems.add(editText);
            } else if (map.get("type")
                    .equals("TEXTAREA")) {

                map.put("sort", String.valueOf(i));

                EditTextItem editText = new EditTextItem(AddingActivity.this, label,
                        false, map);
                featureSection.addView(editText.getView());
                formItems.add(editText);
            } else if (map.get("type")
                    .equals("COMBOBOX")) {

                try {
                    // Each line is "label@value"
                    String[] values = map.get("combo_value").split("\r\n");
                    itemsName.clear();
                    ArrayList<HashMap<String, String>> spinnerValues = new ArrayList<>();
                    for (String value : values) {

                        HashMap<String, String> valueMap = new HashMap<>();
                        comboValueParts = value.split("@");
                        itemsName.add(comboValueParts[0]);
                        // Each option map carries its value and the field's id and sort; on submit,
                        // key comes from combo_value and fid and sort from this map.
                        valueMap.put("combo_value", comboValueParts[1]);
                        valueMap.put("id", map.get("id"));
                        valueMap.put("sort", String.valueOf(i));
                        spinnerValues.add(valueMap);
                    }

                    SpinnerItem comboSpinner =
                            new SpinnerItem(AddingActivity.this, "type", label, itemsName,
                                    spinnerValues);
                    featureSection.addView(comboSpinner.getView());
                    formItems.add(comboSpinner);
                } catch (Exception e) {
                    System.out.println("sysosout " + e);
                }
            }

            i++;
        }
        // With no definitions only the empty-list message is shown and no button exists, so
        // nothing can be sent for that category.
        if (items.size() >= 1) {

            ButtonItem button = new ButtonItem(AddingActivity.this, "ثبت");
            featureSection.addView(button.getView());
            button.getButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Type and group are required, and position 0 in either counts as not chosen;
                    // the sub group is optional.
                    if (typeSpinner.getSpinner().getSelectedItemPosition() == 0 ||
                            groupSpinner.getSpinner().getSelectedItemPosition() == 0) {
                        ToastHelper.show(AddingActivity.this, "نوع یا گروه الزامی است.",
                                "bottom");
                    } else {
                        ArrayList<HashMap<String, String>> fields_list = new ArrayList<>();
                        for (Object object : formItems) {
                            HashMap<String, String> map = new HashMap<>();

                            if (object instanceof EditTextItem) {


                                // A text field whose name equals the fixed required-name string
                                // must not be empty. If it is, the error is shown, everything
                                // gathered is cleared and the loop stops, so the size check below
                                // skips the submission.
                                if (((EditTextItem) object).getValues().get("name")
                                        .equals("نام") &&
                                        ((EditTextItem) object).getInput().getText().toString()
                                                .equals("")) {
                                    ((EditTextItem) object).showError(
                                            ((EditTextItem) object).getValues().get("name") +
                                                    " الزامی است.");
                                    fields_list.clear();
                                    break;
                                }

                                // Text inputs send their typed text with an empty key; combo boxes
                                // below send an empty text and the chosen option's value as the
                                // key.
                                map.put("fid", ((EditTextItem) object).getValues().get("id"));
                                map.put("text",
                                        ((EditTextItem) object).getInput().getText().toString());
                                map.put("key", "");
                                map.put("sort", ((EditTextItem) object).getValues().get("sort"));
                            } else if (object instanceof SpinnerItem) {


                                map.put("fid", ((SpinnerItem) object)
                                        .getItemMap(((SpinnerItem) object).getSpinner()
                                                .getSelectedItemPosition()).get("id"));
                                map.put("text", "");
                                // Position 0 of a combo box counts as no choice and sends an empty
                                // key.
                                if (((SpinnerItem) object).getSpinner().getSelectedItemPosition() !=
                                        0)
                                    map.put("key", ((SpinnerItem) object)
                                            .getItemMap(((SpinnerItem) object).getSpinner()
                                                    .getSelectedItemPosition()).get("combo_value"));
                                else
                                    map.put("key", "");
                                map.put("sort", ((SpinnerItem) object)
                                        .getItemMap(((SpinnerItem) object).getSpinner()
                                                .getSelectedItemPosition()).get("sort"));
                            }
                            fields_list.add(map);
                        }
                        // Nothing is sent when the required-name check failed or the form holds no
                        // supported inputs.
                        if (fields_list.size() > 0)

                            submitInformation(GidEncoder.encode(fields_list));
                    }
                }
            });
        }
    }

    /**
     * Needs the extras zoom, lat and lon. A zoom of 0 (or no extras at all), or a latitude or
     * longitude of exactly 0, counts as bad input: a toast appears and the activity finishes
     * before any view is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null)
            zoom = getIntent().getIntExtra("zoom", 0);
        if (zoom == 0) {
            Toast.makeText(this, "خطایی رخ داده است!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            latitude = getIntent().getDoubleExtra("lat", 0);
            longitude = getIntent().getDoubleExtra("lon", 0);
            if (latitude == 0 || longitude == 0) {
                Toast.makeText(this, "خطایی رخ داده است!", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                itemType = "1";
                // The refresh dialog is built here but shown only by loadLevels when a request
                // fails.
                refreshDialog =
                        new LayoutDialog(AddingActivity.this, R.layout.refresh_dialog);
                refreshButton =
                        (ImageButton) refreshDialog.getView().findViewById(R.id.refresh);
                refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refreshDialog.dismiss();
                    }
                });
                coordinateFormatter = new FormHelper();
                formBuilder = new FormLayout(this);
                formBuilder.setTitle("ثبت اطلاعات مکان");
                progressHelper = new LoadingDialog(AddingActivity.this);
                mainSection = new SectionItem(this, "main_section");
                // One empty list serves as both names and values for every spinner at start, and
                // again for clearing a child spinner when its parent changes.
                List spinnerValues = new ArrayList<>();


                typeSpinner = new SpinnerItem(this, "type", "نوع", spinnerValues,
                        spinnerValues);
                typeSpinner.getSpinner()
                        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view,
                                                       int i, long l) {
                                // Any new type choice empties the group spinner first, so a group
                                // from the old type cannot stay selected. The listener uses
                                // groupSpinner, which is assigned below and so must exist before
                                // the first selection event arrives.
                                groupSpinner.refresh(spinnerValues, spinnerValues);

                                // Position 0 means no type is chosen, so no level-2 request is
                                // made.
                                if (i > 0) {

                                    loadLevels("group_spinner", typeSpinner.getItem(i).get("id"),
                                            itemType, "2", i);
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                groupSpinner =
                        new SpinnerItem(this, "group", "گروه", spinnerValues, spinnerValues);
                groupSpinner.getSpinner()
                        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view,
                                                       int i, long l) {

                                // Changing the group empties the sub group. Choosing index 0 also
                                // clears the feature section and shows the empty-list message,
                                // since there is no category to load fields for.
                                subGroupSpinner.refresh(spinnerValues, spinnerValues);

                                if (i > 0) {
                                    loadLevels("sub_group_spinner",
                                            groupSpinner.getItem(i).get("id"), itemType, "3", i);
                                } else {
                                    featureSection.getLayout().removeAllViews();
                                    featureSection.addView(new TextViewItem(AddingActivity.this,
                                            "فیلدی برای دسته های فوق یافت نشد.",
                                            false).getView());
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                subGroupSpinner =
                        new SpinnerItem(this, "sub_group", "زیر گروه", spinnerValues,
                                spinnerValues);
                subGroupSpinner.getSpinner()
                        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view,
                                                       int i, long l) {
                                // A sub group choice loads its own fields, replacing the group's
                                // fields that loadLevels loaded earlier.
                                if (i > 0) {
                                    loadFields(subGroupSpinner.getItem(i)
                                            .get("id"));
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                mainSection.addView(new TextViewItem(this,
                        "نوع(الزامی) و گروه(الزامی) و زیر گروه(اختیاری) مکان مورد نظر را انتخاب کنید و سپس اطلاعات را تکمیل و در آخر دکمه ثبت را بزنید.",
                        false).getView());
                mainSection.addView(typeSpinner.getView());
                mainSection.addView(groupSpinner.getView());
                mainSection.addView(subGroupSpinner.getView());

                mainSection.addView(new SeparatorItem(this).getView());
                // featureSection must exist before any spinner listener or buildForm runs, since
                // both write into it; it is created before the first loadLevels call below.
                featureSection = new SectionItem(this, "section_feilds");
                formBuilder.addView(mainSection.getLayout());
                formBuilder.addView(featureSection.getLayout());
                // Starts the chain with the level-1 types and an empty parent id; position 0 is
                // not used for the type spinner.
                loadLevels("type_spinner", "", itemType, "1", 0);
            }
        }
    }
}
