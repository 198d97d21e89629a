/*
 * Edits the category and attributes of one existing map feature through a form built at run time,
 * using Volley requests to one server endpoint. onCreate reads the feature reference and zoom from
 * the launching intent and builds three cascading category spinners and three form sections.
 * loadFeature then fetches the stored feature and calls loadTypes. Each spinner selection loads
 * the next level (loadGroups, loadSubGroups) and the field definitions (loadGroupFields,
 * loadSubGroupFields), which the add*Fields methods turn into widgets. While autoSelect is true
 * the chain selects the stored codes level by level and shows the stored values; the submit button
 * turns the widgets in formWidgets into a field list that saveFeature posts, returning RESULT_OK
 * to the caller on success.
 */
package ir.cytalin.map.mobile.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.belrevex.module.formgenerator.MainFormActivity;
import ir.belrevex.module.formgenerator.FormLayout;
import ir.belrevex.module.formgenerator.Utilities.LoadingDialog;
import ir.belrevex.module.formgenerator.items.ButtonItem;
import ir.belrevex.module.formgenerator.items.SeparatorItem;
import ir.belrevex.module.formgenerator.items.TextViewItem;
import ir.belrevex.module.formgenerator.items.SectionItem;
import ir.belrevex.module.formgenerator.items.SpinnerItem;
import ir.belrevex.module.formgenerator.items.EditTextItem;
import ir.cytalin.map.mobile.Model.EditFeatureResponse;
import ir.cytalin.map.mobile.Model.EncryptString;
import ir.cytalin.map.mobile.Model.PopInfoResponse;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.Util.GidEncoder;
import ir.cytalin.map.mobile.View.ToastHelper;
import ir.cytalin.map.mobile.app.AppController;
import ir.cytalin.map.mobile.dialog.LayoutDialog;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps all form state in fields, because each network callback needs what an earlier step stored:
 * the loaded feature, the current widgets and the spinner choices.
 */
public class EditingActivity extends MainFormActivity {

    /**
     * Root layout that receives the spinner, group field, sub-group field and submit sections in
     * that order.
     */
    private FormLayout formBuilder;
    /**
     * Sections are emptied and refilled separately. loadGroups and addGroupFields clear all three
     * lower sections, while a sub-group change clears only subGroupFieldSection.
     */
    private SectionItem spinnerSection, groupFieldSection, subGroupFieldSection, submitSection;
    /**
     * Cascading pickers. Position 0 is treated throughout as no choice, and positions above 0
     * index the item maps passed to refresh.
     */
    private SpinnerItem typeSpinner, groupSpinner, subGroupSpinner;
    /**
     * Widgets whose values are collected on submit, in display order. loadGroups and
     * addGroupFields replace the list, and addSubGroupFields appends to it.
     */
    private ArrayList<Object> formWidgets;
    /**
     * One shared loading dialog. Several requests show it and their callbacks dismiss it, so a
     * chain of requests can keep it open until a later step answers.
     */
    private LoadingDialog waitDialog;
    /**
     * Endpoint for every request. GET requests carry op in the query string, and POST requests
     * send op as a form parameter.
     */
    public String serverUrl = AppController.getInstance().getString(R.string.base_url) + "PublicBackServer";
    /**
     * Map zoom taken from the intent, 0 when the extra is missing, and sent back unchanged on
     * save.
     */
    private int zoom;
    /**
     * Feature being edited. Its gid identifies it in both the load and the save request, and its
     * tbl decides tableType. When it is null, onCreate finishes before anything else uses it.
     */
    private PopInfoResponse popInfo;
    /**
     * Answer of loadFeature, holding the stored codes for the three levels, the stored field
     * values and the geometry list; later callbacks read all of these.
     */
    private EditFeatureResponse editFeatureResponse;
    /**
     * Geometry entries of the feature. Only the the_geom value of each entry is sent on save.
     */
    private List<HashMap<String, String>> geomList;
    /**
     * Stored field values of the feature. The list starts empty in onCreate and is replaced when
     * loadFeature parses the response.
     */
    private ArrayList<HashMap<String, String>> formFields;
    // true until the stored codes of the feature have been selected once
    private boolean autoSelect = true;
    /**
     * Working copy of formFields, refilled before each rebuild. An entry is removed once a new
     * field with the same name has taken its value, so each stored value is reused at most once
     * per rebuild.
     */
    private ArrayList<HashMap<String, String>> savedValues;
    /**
     * Level type sent to the server: "1" for point, "2" for line and "3" for anything else.
     */
    private String tableType;
    /**
     * Dialog shown when a level request fails, so the user can retry through its refresh button.
     */
    private LayoutDialog refreshDialog;
    private ImageButton refreshButton;

    /**
     * Clears everything below the type spinner and requests the groups under the chosen type
     * (level 2). The response fills groupSpinner and, during the first pass, selects the feature's
     * stored group.
     */
    private void loadGroups(String id) {
        groupFieldSection.getLayout().removeAllViews();
        subGroupFieldSection.getLayout().removeAllViews();
        submitSection.getLayout().removeAllViews();
        formWidgets = new ArrayList<>();
        // Refills savedValues with the full stored list, so values used up by an earlier rebuild
        // are offered again.
        savedValues.clear();
        savedValues.addAll(formFields);
        // The dialog stays open across the chained requests. This method closes it only on failure
        // or when no group field load follows.
        waitDialog.show("در حال دریافت...");
        StringRequest request = new StringRequest(Request.Method.GET, serverUrl + "?parentID=" + id + "&op=getLevels&type=" + tableType + "&level=2",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // strip the JSONP callback wrapper
                        response = response.replace("getCodesFunc(", "");
                        // Removes the closing parenthesis and any trailing whitespace. For
                        // example, getCodesFunc([{"id":"7","name":"A"}]) becomes
                        // [{"id":"7","name":"A"}] before Gson parses it.
                        response = response.replaceAll("\\)\\s*$", "");
                        final Type listType = new TypeToken<List<HashMap<String, String>>>() {
                        }.getType();
                        // Each item is a flat string map. Its name is the spinner text, and its id
                        // is sent as parentID for the next level.
                        List<HashMap<String, String>> items = new Gson().fromJson(response, listType);
                        List<String> names = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            names.add(items.get(i).get("name"));
                        }
                        // refresh replaces both the shown names and the item maps. A group that
                        // ends up selected above position 0 reaches the group listener in
                        // onCreate, which calls loadSubGroups.
                        groupSpinner.refresh(names, items);
                        if (autoSelect) {
                            // Selects the stored group code, which lets the group listener
                            // continue the chain with loadSubGroups.
                            groupSpinner.selectByCode(editFeatureResponse.getCode2());
                            // When the stored sub-group code is "0", the group fields are loaded
                            // right here from the group now selected.
                            if (editFeatureResponse.getCode3().equals("0")) {
                                System.out.println("sysosout code3 zero");
                                loadGroupFields(groupSpinner.getItem(groupSpinner.getSpinner().getSelectedItemPosition()).get("id"));
                            }
                        } else {
                            // After the first pass, a group still selected above position 0 has
                            // its fields reloaded. Otherwise nothing follows, so the dialog is
                            // closed.
                            if (groupSpinner.getSpinner().getSelectedItemPosition() > 0) {
                                System.out.println("sysosout positin > 0 in group");
                                loadGroupFields(groupSpinner.getItem(groupSpinner.getSpinner().getSelectedItemPosition()).get("id"));
                            } else {
                                waitDialog.dismiss();
                            }
                        }
                        if (editFeatureResponse.getCode3().equals("0")) {
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure, including a timeout, shows a connection toast, closes the dialog
                // and opens the retry dialog. groupSpinner keeps its previous items because
                // refresh is not reached.
                ToastHelper.show(EditingActivity.this, "اتصال به اینترنت را چک کنید.", "bottom");
                waitDialog.dismiss();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    System.out.println(" sysosout searchResultActivity " + networkResponse.statusCode);
                }
                VolleyLog.d("sysosout searchResultActivity " + error.getMessage());

                refreshDialog.show();
            }
        });

        // Queued through the app-wide controller; the tag labels the request in that queue.
        AppController.getInstance().addToRequestQueue(request, "getGroupCategory");

    }

    /**
     * Rebuilds the group field section from one of two sources. When all three spinners show the
     * stored codes, widgets come from the stored formFields with their saved values, and items is
     * used only for its size. Otherwise widgets come from the server definitions in items, and a
     * stored value moves into a new field with the same name. The submit button is added only when
     * items is not empty.
     */
    private void addGroupFields(List<HashMap<String, String>> items) {
        System.out.println("sysosout addGroupFields ");
        groupFieldSection.getLayout().removeAllViews();
        subGroupFieldSection.getLayout().removeAllViews();
        submitSection.getLayout().removeAllViews();
        savedValues.clear();
        savedValues.addAll(formFields);
        formWidgets = new ArrayList<>();
        // All three levels must match. Changing any one of them switches to the definitions from
        // the server.
        if (typeSpinner.getSelectedCode().equals(editFeatureResponse.getCode1()) && groupSpinner.getSelectedCode().equals(editFeatureResponse.getCode2()) && subGroupSpinner.getSelectedCode().equals(editFeatureResponse.getCode3())) {
            for (HashMap<String, String> widget : formFields
                    ) {
                String label = "";
                // A field without a label falls back to its name.
                if (widget.get("label") == null) {
                    label = widget.get("name");
                } else {
                    label = widget.get("label");
                }
                // Type strings are compared exactly. A field with any type other than TEXTBOX,
                // TEXTAREA or COMBOBOX gets no widget.
                if (widget.get("type").equals("TEXTBOX")) {
                    // Every field is sent with sort "1". The widget keeps this map, and on submit
                    // fid and sort are read back from it.
                    widget.put("sort", String.valueOf(1));
                    // TEXTBOX passes true and TEXTAREA passes false as the third argument; the
                    // rest of the handling is the same for both.
                    EditTextItem textBoxWidget = new EditTextItem(EditingActivity.this, label, true, widget);
                    groupFieldSection.addView(textBoxWidget.getView());
                    formWidgets.add(textBoxWidget);
                } else if (widget.get("type").equals("TEXTAREA")) {
                    widget.put("sort", String.valueOf(1));
                    EditTextItem textBoxWidget = new EditTextItem(EditingActivity.this, label, false, widget);
                    groupFieldSection.addView(textBoxWidget.getView());
                    formWidgets.add(textBoxWidget);
                } else if (widget.get("type").equals("COMBOBOX")) {
                    System.out.println("sysosout widget " + widget);
                    try {
                        // combo_value holds one option per CRLF-separated line, in the form
                        // text@value. For example, "Red@1\r\nBlue@2" gives the hints Red and Blue
                        // with the values 1 and 2, and each value map also carries the field's fid
                        // and sort.
                        String temp = widget.get("combo_value");
                        String[] items_split = temp.split("\r\n");
                        ArrayList<String> hint = new ArrayList<>();
                        ArrayList<HashMap<String, String>> values = new ArrayList<>();
                        for (String item_split : items_split
                                ) {
                            HashMap<String, String> item = new HashMap<>();
                            // A line without "@" throws on itemSplit[1]. The catch below then
                            // drops the whole combobox, and any other failure in parsing does the
                            // same.
                            String[] itemSplit = item_split.split("@");
                            hint.add(itemSplit[0]);
                            item.put("combo_value", itemSplit[1]);
                            item.put("fid", widget.get("fid"));
                            item.put("sort", String.valueOf(1));
                            values.add(item);
                        }
                        SpinnerItem spinnerWidget = new SpinnerItem(EditingActivity.this, "type", label, hint, values);
                        // In this branch the option is chosen by the key stored on the field map
                        // itself.
                        spinnerWidget.selectByKey(widget.get("key"));
                        groupFieldSection.addView(spinnerWidget.getView());
                        formWidgets.add(spinnerWidget);

                    } catch (Exception e) {
                        System.out.println("sysosout " + e);
                    }


                }
            }
        } else {
            for (HashMap<String, String> widget : items
                    ) {
                // Server definitions carry their identifier under id, but submit reads fid, so the
                // id is copied across.
                widget.put("fid", widget.get("id"));
                String label = "";
                if (widget.get("label") == null) {
                    label = widget.get("name");
                } else {
                    label = widget.get("label");
                }
                if (widget.get("type").equals("TEXTBOX")) {
                    System.out.println("sysosout TEXTBOX ");
                    // Linear search by name. The first match supplies the value and is removed, so
                    // a second field with the same name cannot take it again.
                    for (int i = 0; i < savedValues.size(); i++) {
                        if (savedValues.get(i).get("name").equals(widget.get("name"))) {
                            widget.put("value", savedValues.get(i).get("value"));
                            savedValues.remove(i);
                            break;
                        }
                    }
                    widget.put("sort", String.valueOf(1));
                    EditTextItem textBoxWidget = new EditTextItem(EditingActivity.this, label, true, widget);
                    groupFieldSection.addView(textBoxWidget.getView());
                    formWidgets.add(textBoxWidget);
                } else if (widget.get("type").equals("TEXTAREA")) {
                    System.out.println("sysosout TEXTAREA ");
                    for (int i = 0; i < savedValues.size(); i++) {
                        if (savedValues.get(i).get("name").equals(widget.get("name"))) {
                            widget.put("value", savedValues.get(i).get("value"));
                            savedValues.remove(i);
                            break;
                        }
                    }
                    widget.put("sort", String.valueOf(1));
                    EditTextItem textBoxWidget = new EditTextItem(EditingActivity.this, label, false, widget);
                    groupFieldSection.addView(textBoxWidget.getView());
                    formWidgets.add(textBoxWidget);
                } else if (widget.get("type").equals("COMBOBOX")) {
                    System.out.println("sysosout COMBOBOX ");
                    try {
                        String temp = widget.get("combo_value");
                        String[] items_split = temp.split("\r\n");
                        ArrayList<String> hint = new ArrayList<>();
                        ArrayList<HashMap<String, String>> values = new ArrayList<>();
                        for (String item_split : items_split
                                ) {
                            HashMap<String, String> item = new HashMap<>();
                            String[] itemSplit = item_split.split("@");
                            hint.add(itemSplit[0]);
                            item.put("combo_value", itemSplit[1]);
                            item.put("fid", widget.get("fid"));
                            item.put("sort", String.valueOf(1));
                            values.add(item);
                        }
                        SpinnerItem spinnerWidget = new SpinnerItem(EditingActivity.this, "type", label, hint, values);
                        // Restores the stored choice through its key rather than a text value,
                        // then removes the entry as the text fields do.
                        for (int i = 0; i < savedValues.size(); i++) {
                            if (savedValues.get(i).get("name").equals(widget.get("name"))) {
                                spinnerWidget.selectByKey(savedValues.get(i).get("key"));
                                savedValues.remove(i);
                                break;
                            }
                        }
                        groupFieldSection.addView(spinnerWidget.getView());
                        formWidgets.add(spinnerWidget);

                    } catch (Exception e) {
                        System.out.println("sysosout " + e);
                    }
                }
            }
        }
        // items is the server list in both branches, so an empty definition list means there is no
        // submit button.
        if (items.size() > 0) {
            addSubmitButton();
        }
    }

    /**
     * Fetches the level-3 sub-groups under the chosen group. On the first pass it selects the
     * stored sub-group and loads the group fields; after that it reloads the group fields of the
     * current group. Either way it ends the first pass by clearing autoSelect.
     */
    private void loadSubGroups(String id) {
        waitDialog.show("در حال دریافت...");
        StringRequest request = new StringRequest(Request.Method.GET, serverUrl + "?parentID=" + id + "&op=getLevels&type=" + tableType + "&level=3",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // strip the JSONP callback wrapper
                        response = response.replace("getCodesFunc(", "");
                        response = response.replaceAll("\\)\\s*$", "");
                        final Type listType = new TypeToken<List<HashMap<String, String>>>() {
                        }.getType();

                        List<HashMap<String, String>> items = new Gson().fromJson(response, listType);
                        List<String> names = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            names.add(items.get(i).get("name"));
                        }

                        // A sub-group that ends up selected above position 0 reaches the sub-group
                        // listener, which loads that sub-group's own fields.
                        subGroupSpinner.refresh(names, items);
                        if (autoSelect) {
                            subGroupSpinner.selectByCode(editFeatureResponse.getCode3());

                            // Loads the fields of the group now selected, which rebuilds the group
                            // section and the submit button. With the group at position 0 the
                            // chain stops here and the dialog is closed.
                            if (groupSpinner.getSpinner().getSelectedItemPosition() > 0) {
                                System.out.println("sysosout position > 0 in sub group ");
                                loadGroupFields(groupSpinner.getItem(groupSpinner.getSpinner().getSelectedItemPosition()).get("id"));
                            } else {
                                waitDialog.dismiss();
                            }

                        } else {
                            System.out.println("sysosout automat false");
                            // Outside the first pass, each newly chosen group has its fields
                            // reloaded.
                            loadGroupFields(groupSpinner.getItem(groupSpinner.getSpinner().getSelectedItemPosition()).get("id"));
                            waitDialog.dismiss();
                        }
                        // Cleared only here, after the first level-3 response, so later choices by
                        // the user are no longer overridden by the stored codes. A failure before
                        // this point leaves it true.
                        autoSelect = false;
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.show(EditingActivity.this, "اتصال به اینترنت را چک کنید.", "bottom");
                waitDialog.dismiss();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    System.out.println(" sysosout searchResultActivity " + networkResponse.statusCode);
                }
                VolleyLog.d("sysosout searchResultActivity " + error.getMessage());

                refreshDialog.show();
            }
        });

        AppController.getInstance().addToRequestQueue(request, "getSubGroupCategory");

    }

    /**
     * Shows the extra fields of the chosen sub-group below the group fields. Their widgets are
     * appended to formWidgets, so they are submitted together with the group fields.
     */
    private void addSubGroupFields(List<HashMap<String, String>> items) {
        subGroupFieldSection.getLayout().removeAllViews();
        if (typeSpinner.getSelectedCode().equals(editFeatureResponse.getCode1()) && groupSpinner.getSelectedCode().equals(editFeatureResponse.getCode2()) && subGroupSpinner.getSelectedCode().equals(editFeatureResponse.getCode3())) {
            // the stored fields of the place are already shown in the group section
        } else {
            for (HashMap<String, String> widget : items
                    ) {
                // Copies id to fid, as addGroupFields does, because submit reads fid.
                widget.put("fid", widget.get("id"));
                String label = "";
                if (widget.get("label") == null) {
                    label = widget.get("name");
                } else {
                    label = widget.get("label");
                }
                if (widget.get("type").equals("TEXTBOX")) {
                    // Stored values are matched by name against whatever addGroupFields left in
                    // savedValues. A value already used by a group field is therefore not offered
                    // here.
                    for (int i = 0; i < savedValues.size(); i++) {
                        if (savedValues.get(i).get("name").equals(widget.get("name"))) {
                            widget.put("value", savedValues.get(i).get("value"));
                            savedValues.remove(i);
                            break;
                        }
                    }
                    widget.put("sort", String.valueOf(1));
                    EditTextItem textBoxWidget = new EditTextItem(EditingActivity.this, label, true, widget);
                    subGroupFieldSection.addView(textBoxWidget.getView());
                    formWidgets.add(textBoxWidget);
                } else if (widget.get("type").equals("TEXTAREA")) {
                    for (int i = 0; i < savedValues.size(); i++) {
                        if (savedValues.get(i).get("name").equals(widget.get("name"))) {
                            widget.put("value", savedValues.get(i).get("value"));
                            savedValues.remove(i);
                            break;
                        }
                    }
                    widget.put("sort", String.valueOf(1));
                    EditTextItem textBoxWidget = new EditTextItem(EditingActivity.this, label, false, widget);
                    subGroupFieldSection.addView(textBoxWidget.getView());
                    formWidgets.add(textBoxWidget);
                } else if (widget.get("type").equals("COMBOBOX")) {

                    try {
                        String temp = widget.get("combo_value");
                        // Uses the same CRLF-separated text@value option format as addGroupFields.
                        String[] items_split = temp.split("\r\n");
                        ArrayList<String> hint = new ArrayList<>();
                        ArrayList<HashMap<String, String>> values = new ArrayList<>();
                        for (String item_split : items_split
                                ) {
                            HashMap<String, String> item = new HashMap<>();
                            String[] itemSplit = item_split.split("@");
                            hint.add(itemSplit[0]);
                            item.put("combo_value", itemSplit[1]);
                            item.put("fid", widget.get("fid"));
                            item.put("sort", String.valueOf(1));
                            values.add(item);
                        }
                        SpinnerItem spinnerWidget = new SpinnerItem(EditingActivity.this, "type", label, hint, values);
                        subGroupFieldSection.addView(spinnerWidget.getView());
                        formWidgets.add(spinnerWidget);

                    } catch (Exception e) {
                        System.out.println("sysosout " + e);
                    }

                }
            }
        }
    }

    /**
     * Requests the field definitions for one code id. A non-empty list goes to addGroupFields, an
     * empty list puts a notice into the group section, and a null parse result adds nothing. The
     * dialog closes as soon as any answer arrives.
     */
    private void loadGroupFields(String groupId) {
        waitDialog.show("در حال دریافت...");
        StringRequest request = new StringRequest(Request.Method.GET, serverUrl + "?op=getFildsOfCode&codeid=" + groupId, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                waitDialog.dismiss();
                // strip the JSONP callback wrapper
                response = response.replace("getFildsFunc(", "");
                // Same unwrapping as for the level requests, but with a different callback name.
                response = response.replaceAll("\\)\\s*$", "");
                Type listType = new TypeToken<List<HashMap<String, String>>>() {
                }.getType();
                List<HashMap<String, String>> items = new Gson().fromJson(response, listType);
                if (items != null) {
                    if (items.size() == 0) {
                        groupFieldSection.addView(new TextViewItem(EditingActivity.this, "فیلدی برای دسته های فوق یافت نشد.", false).getView());
                    } else {
                        addGroupFields(items);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure here only closes the dialog and logs; no toast or retry dialog
                // appears.
                waitDialog.dismiss();
                NetworkResponse networkResponse = error.networkResponse;
                System.out.println("sysosout " + error);

            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(request, "getGroupFields");
    }

    /**
     * Same request as loadGroupFields, but for the chosen sub-group id. Only a non-empty list
     * reaches addSubGroupFields; an empty or null result leaves the sub-group section unchanged.
     */
    private void loadSubGroupFields(String groupId) {
        waitDialog.show("در حال دریافت...");
        StringRequest request = new StringRequest(Request.Method.GET, serverUrl + "?op=getFildsOfCode&codeid=" + groupId, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                waitDialog.dismiss();
                // strip the JSONP callback wrapper
                response = response.replace("getFildsFunc(", "");
                response = response.replaceAll("\\)\\s*$", "");
                Type listType = new TypeToken<List<HashMap<String, String>>>() {
                }.getType();
                List<HashMap<String, String>> items = new Gson().fromJson(response, listType);
                if (items != null) {
                    if (items.size() > 0) {
                        addSubGroupFields(items);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                waitDialog.dismiss();
                NetworkResponse networkResponse = error.networkResponse;
                System.out.println("sysosout " + error);
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(request, "getSubGroupFields");
    }

    /**
     * Posts the edited feature. value is the encoded field list built by the submit button. The
     * other parameters are built in getParams when Volley sends the request, so they reflect the
     * spinner selections at that moment. The server answers with a list whose first entry holds
     * status.
     */
    private void saveFeature(final String value) {
        waitDialog.show("در حال ذخیره اطلاعات ...");
        StringRequest request = new StringRequest(Request.Method.POST, serverUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    final Type listType = new TypeToken<List<HashMap<String, String>>>() {
                    }.getType();
                    ArrayList<HashMap<String, String>> result = new Gson().fromJson(response, listType);
                    // Only a status of "ok" closes the screen, with RESULT_OK and the status as an
                    // extra. Any other status shows an error toast and keeps the form open. An
                    // empty list, a missing status or a non-JSON body throws and is only logged.
                    if (result.get(0).get("status").equals("ok")) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("status", result.get(0).get("status"));
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    } else {
                        Toast.makeText(EditingActivity.this, "در ثبت مکان خطایی رخ داده است.", Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {
                    System.out.println("sysosout " + e);
                }
                // Dismissed after every outcome of the response handler, including after finish()
                // has been called.
                waitDialog.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows a toast and closes the dialog, leaving the form filled
                // in so the user can submit again.
                ToastHelper.show(EditingActivity.this, "خطا در دریافت اطلاعات!", "center");
                waitDialog.dismiss();
                NetworkResponse networkResponse = error.networkResponse;
                System.out.println("sysosout " + error);
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("op", "addInformation");
                params.put("filds", value);
                // No images are sent; the value is always an empty JSON array.
                params.put("img", "[]");
                params.put("zoom", String.valueOf(zoom));
                params.put("state", "edit");
                params.put("gid", popInfo.getGid());
                final Type geomListType = new TypeToken<List<HashMap<String, String>>>() {
                }.getType();
                Gson gson = new Gson();
                List<String> geometries = new ArrayList<String>();
                // Keeps only the the_geom string of each entry. For example, two entries give a
                // JSON array of two strings.
                for (int i = 0; i < geomList.size(); i++) {
                    geometries.add(geomList.get(i).get("the_geom"));
                }
                params.put("geo", gson.toJson(geometries));
                String code = "";
                // Sends the sub-group id when a sub-group is chosen and the group id otherwise.
                // For example, a group at position 2 and a sub-group at position 0 send the id of
                // the group item at position 2.
                if (subGroupSpinner.getSpinner().getSelectedItemPosition() != 0) {
                    code = subGroupSpinner.getItemMap(subGroupSpinner.getSpinner().getSelectedItemPosition()).get("id");
                } else {
                    code = groupSpinner.getItemMap(groupSpinner.getSpinner().getSelectedItemPosition()).get("id");
                }
                params.put("code", code);
                params.put("type", tableType);
                params.put("dir", "1");

                try {
                    // The stored token is decrypted on every request. If reading or decrypting
                    // throws, the token parameter is left out and the rest is still sent.
                    String token = new EncryptString().decrypt(SharedPreferencesManagment.getString(getBaseContext(), "user_token", ""));
                    params.put("token", token);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println("sysosout params " + params.keySet());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(request, "eidt feature");
    }

    /**
     * Builds the screen only when the intent carries a PopInfoResponse. Otherwise it shows an
     * error toast and finishes before any view or dialog is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Both lists are created first, so later clear and addAll calls have a target even before
        // the feature has loaded.
        formFields = new ArrayList<>();
        savedValues = new ArrayList<>();

        if (bundle != null) {
            // zoom is read only when the intent has extras, and otherwise stays 0.
            zoom = getIntent().getIntExtra("zoom", 0);
            Serializable ser = getIntent().getSerializableExtra("popInfoResponse");
            if (ser != null) {
                popInfo = ((PopInfoResponse) ser);
            }

        }
        if (popInfo == null) {
            Toast.makeText(this, "خطایی رخ داده است!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Any tbl other than "point" or "line", for example "polygon", yields "3".
            tableType = popInfo.getTbl().equals("point") ? "1" : popInfo.getTbl().equals("line") ? "2" : "3";
            refreshDialog = new LayoutDialog(EditingActivity.this, R.layout.refresh_dialog);
            refreshButton = (ImageButton) refreshDialog.getView().findViewById(R.id.refresh);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The refresh button only calls the dialog's own reload.
                    refreshDialog.reload();
                }
            });
            formBuilder = new FormLayout(EditingActivity.this);
            formBuilder.setTitle("ویرایش اطلاعات مکان");
            waitDialog = new LoadingDialog(EditingActivity.this);
            spinnerSection = new SectionItem(EditingActivity.this, "spinner_section");
            spinnerSection.addView(new TextViewItem(EditingActivity.this, "نوع(الزامی) و گروه(الزامی) و زیر گروه(اختیاری) مکان مورد نظر را انتخاب کنید و سپس اطلاعات را تکمیل و در آخر دکمه ثبت را بزنید.", false).getView());
            final List<String> emptyList = new ArrayList<>();
            // The spinners start with empty lists and receive their items through refresh as each
            // level arrives.
            typeSpinner = new SpinnerItem(EditingActivity.this, "type", "نوع", emptyList, emptyList);
            typeSpinner.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing a real type loads its groups. Position 0 empties the group and
                    // sub-group spinners instead.
                    if (position > 0) {
                        loadGroups(typeSpinner.getItem(position).get("id"));
                    } else {
                        groupSpinner.refresh(emptyList, emptyList);
                        subGroupSpinner.refresh(emptyList, emptyList);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spinnerSection.addView(typeSpinner.getView());
            groupSpinner = new SpinnerItem(EditingActivity.this, "group", "گروه", emptyList, emptyList);
            groupSpinner.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing a real group loads its sub-groups. Position 0 empties the sub-group
                    // spinner and all three lower sections, which also removes the submit button.
                    if (position > 0) {
                        loadSubGroups(groupSpinner.getItem(position).get("id"));
                    } else {
                        subGroupSpinner.refresh(emptyList, emptyList);
                        groupFieldSection.getLayout().removeAllViews();
                        subGroupFieldSection.getLayout().removeAllViews();
                        submitSection.getLayout().removeAllViews();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spinnerSection.addView(groupSpinner.getView());
            subGroupSpinner = new SpinnerItem(EditingActivity.this, "sub_group", "زیر گروه", emptyList, emptyList);
            subGroupSpinner.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position > 0) {
                        // Reads the spinner's current position, which here equals the position
                        // argument.
                        loadSubGroupFields(subGroupSpinner.getItem(subGroupSpinner.getSpinner().getSelectedItemPosition()).get("id"));
                    } else {
                        subGroupFieldSection.getLayout().removeAllViews();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            spinnerSection.addView(subGroupSpinner.getView());
            spinnerSection.addView(new SeparatorItem(EditingActivity.this).getView());
            // The spinner section goes first, so the field sections and the submit button always
            // appear below the pickers.
            formBuilder.addView(spinnerSection.getLayout());

            groupFieldSection = new SectionItem(EditingActivity.this, "group_field_section");
            subGroupFieldSection = new SectionItem(EditingActivity.this, "sub_group_field_section");
            submitSection = new SectionItem(EditingActivity.this, "submit_field_section");
            formBuilder.addView(groupFieldSection.getLayout());
            formBuilder.addView(subGroupFieldSection.getLayout());
            formBuilder.addView(submitSection.getLayout());
            // Called last, so every section, spinner and dialog exists before any callback uses
            // them.
            loadFeature();
        }

    }

    /**
     * Fetches the stored feature by gid and tbl with the user's token, parses its field values and
     * geometry, and then starts the level chain with loadTypes. A failed request shows a toast and
     * closes the screen, since nothing can be edited without this data.
     */
    private void loadFeature() {
        waitDialog.show("در حال دریافت اطلاعات ...");
        StringRequest request = new StringRequest(Request.Method.POST, serverUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Parse exceptions are only logged. In that case the dialog stays open and
                // loadTypes is never called.
                try {
                    Gson gson = new Gson();
                    editFeatureResponse = gson.fromJson(response, EditFeatureResponse.class);
                    final Type listType = new TypeToken<List<HashMap<String, String>>>() {
                    }.getType();
                    // fValues and the_geomList arrive as JSON strings inside the response, so each
                    // is parsed a second time into a list of string maps.
                    formFields = gson.fromJson(editFeatureResponse.getfValues(), listType);
                    final Type geomListType = new TypeToken<List<HashMap<String, String>>>() {
                    }.getType();
                    geomList = gson.fromJson(editFeatureResponse.getThe_geomList(), geomListType);
                    loadTypes();

                } catch (Exception e) {
                    System.out.println("sysosout " + e);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                waitDialog.dismiss();
                System.out.println("sysosout " + error);
                ToastHelper.show(EditingActivity.this, "خطا در دریافت اطلاعات،دوباره تلاش کنید.", "center");
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    System.out.println(" sysosout searchResultActivity " + networkResponse.statusCode);
                }
                VolleyLog.d("sysosout searchResultActivity " + error.getMessage());
                finish();
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("op", "editFeature");
                params.put("gid", popInfo.getGid());
                params.put("tbl", popInfo.getTbl());

                try {
                    String token = new EncryptString().decrypt(SharedPreferencesManagment.getString(getBaseContext(), "user_token", ""));
                    params.put("token", token);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println("sysosout " + params.keySet());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(request, "editFeature");
    }

    /**
     * Requests the top-level types for tableType with an empty parentID and selects the stored
     * type. That selection drives the rest of the chain through the type spinner's listener.
     */
    private void loadTypes() {
        StringRequest request = new StringRequest(Request.Method.GET, serverUrl + "?parentID=&op=getLevels&type=" + tableType + "&level=1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // strip the JSONP callback wrapper
                        response = response.replace("getCodesFunc(", "");
                        response = response.replaceAll("\\)\\s*$", "");

                        final Type listType = new TypeToken<List<HashMap<String, String>>>() {
                        }.getType();
                        List<HashMap<String, String>> items = new Gson().fromJson(response, listType);
                        List<String> names = new ArrayList<>();
                        for (int i = 0; i < items.size(); i++) {
                            names.add(items.get(i).get("name"));
                        }
                        typeSpinner.refresh(names, items);
                        // Leaves the loading dialog open; a later request in the chain closes it.
                        typeSpinner.selectByCode(editFeatureResponse.getCode1());
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.show(EditingActivity.this, "اتصال به اینترنت را چک کنید.", "bottom");
                waitDialog.dismiss();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    System.out.println(" sysosout searchResultActivity " + networkResponse.statusCode);
                }
                VolleyLog.d("sysosout searchResultActivity " + error.getMessage());
                refreshDialog.show();
            }
        });

        AppController.getInstance().addToRequestQueue(request, "getTypeCategory");

    }

    /**
     * Called from addGroupFields right after submitSection has been cleared. The click handler
     * reads formWidgets at click time, so it includes sub-group widgets added later.
     */
    private void addSubmitButton() {
        final ButtonItem submitButtonWidget = new ButtonItem(EditingActivity.this, "ثبت");
        submitSection.addView(submitButtonWidget.getView());
        submitButtonWidget.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type and group must both be chosen; the sub-group is optional.
                if (typeSpinner.getSpinner().getSelectedItemPosition() != 0 && groupSpinner.getSpinner().getSelectedItemPosition() != 0) {

                    ArrayList<HashMap<String, String>> fieldsArray = new ArrayList<>();

                    for (Object widget : formWidgets
                            ) {
                        HashMap<String, String> field = new HashMap<>();
                        if (widget instanceof EditTextItem) {
                            // A text field whose name equals the fixed required-name string must
                            // not be empty. If it is, the error is shown on that field and the
                            // loop stops with an empty list, so nothing is sent.
                            if (((EditTextItem) widget).getValues().get("name").equals("نام") && ((EditTextItem) widget).getInput().getText().toString().equals("")) {
                                ((EditTextItem) widget).showError(((EditTextItem) widget).getValues().get("name") + " الزامی است.");
                                fieldsArray.clear();
                                break;
                            } else {
                                // Each text field becomes a map of its fid, the typed text, an
                                // empty key and its sort.
                                field.put("fid", ((EditTextItem) widget).getValues().get("fid"));
                                field.put("text", ((EditTextItem) widget).getInput().getText().toString());
                                field.put("key", "");
                                field.put("sort", ((EditTextItem) widget).getValues().get("sort"));
                            }
                        } else if (widget instanceof SpinnerItem) {
                            // A spinner field sends an empty text, and as key the chosen option's
                            // combo_value, or an empty key at position 0. Its fid and sort are
                            // read from the item map at the current position.
                            field.put("fid", ((SpinnerItem) widget).getItemMap(((SpinnerItem) widget).getSpinner().getSelectedItemPosition()).get("fid"));
                            field.put("text", "");
                            if (((SpinnerItem) widget).getSpinner().getSelectedItemPosition() != 0) {
                                field.put("key", ((SpinnerItem) widget).getItemMap(((SpinnerItem) widget).getSpinner().getSelectedItemPosition()).get("combo_value"));

                            } else {
                                field.put("key", "");
                            }

                            field.put("sort", ((SpinnerItem) widget).getItemMap(((SpinnerItem) widget).getSpinner().getSelectedItemPosition()).get("sort"));
                        }

                        fieldsArray.add(field);
                    }


                    if (fieldsArray.size() > 0) {
                        // The list is encoded into one string and posted. An empty formWidgets
                        // list also means nothing is sent.
                        saveFeature(GidEncoder.encode(fieldsArray));
                    }
                } else {
                    ToastHelper.show(EditingActivity.this, "نوع یا گروه الزامی است.", "bottom");
                }
            }
        });
    }


}
