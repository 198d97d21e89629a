/*
 * Collects user feedback and sends it to the server. onCreate fills the type spinner from a string
 * array and wires the submit button. The button checks the type and text fields, shows a
 * non-cancelable progress dialog, and calls sendFeedback. sendFeedback packs every field into the
 * query string of a Volley GET request. Its success and error listeners each dismiss that dialog
 * and report the outcome with a toast, and the screen closes only after the server answers
 * "success".
 */
package ir.cytalin.map.mobile.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.View.ToastHelper;
import ir.cytalin.map.mobile.app.AppController;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends AppCompatActivity {
    private Spinner typeFeed;
    private Button submit;
    private ProgressDialog progressDialog;
    EditText nameFeed;
    EditText emailFeed;
    EditText textFeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        typeFeed = (Spinner) findViewById(R.id.typeFeed);
        ArrayAdapter myAdap = new ArrayAdapter(this,
                R.layout.item_adapter,
                getBaseContext().getResources().getStringArray(R.array.FeedBackItem));
        myAdap.setDropDownViewResource(R.layout.item_adapter);
        typeFeed.setAdapter(myAdap);


        nameFeed = (EditText) findViewById(R.id.nameFeed);
        emailFeed = (EditText) findViewById(R.id.emailFeed);
        textFeed = (EditText) findViewById(R.id.textFeed);

        submit = (Button) findViewById(R.id.submit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean validate = true;

                // The first spinner entry has id 0 and counts as no type chosen, so the dropdown
                // is opened to prompt a choice.
                if (typeFeed.getSelectedItemId() == 0) {
                    typeFeed.performClick();
                    validate = false;
                }

                // Both checks run before returning, so a missing type and an empty text are
                // flagged together in one tap.
                if (textFeed.getText().toString().trim().equals("")) {
                    textFeed.setError("وارد کردن نظر یا مشکل الزامی است.");
                    textFeed.requestFocus();
                    validate = false;
                }

                if (!validate) return;
                progressDialog = new ProgressDialog(FeedBackActivity.this);
                progressDialog.setMessage(
                        "در حال ارسال و ثبت نظر شما....");
                // The dialog cannot be dismissed by the user, which blocks repeat submits until
                // one of the response listeners closes it.
                progressDialog.setCancelable(false);
                progressDialog.show();
                sendFeedback();

            }
        });


    }

    // Percent-encodes a query value so characters such as '&' or spaces keep the URL intact
    private static String encode(String value) {
        // URLEncoder uses form encoding, so a space becomes "+" and "&" becomes "%26". UTF-8 is a
        // charset every Java runtime must support, so the raw-value fallback is not expected to
        // run.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void sendFeedback() {
        // The type is sent as the spinner's selected id, and the name and email fields are sent
        // even when empty.
        final String feedbackUrl = getString(R.string.base_url) + "PublicBackServer?op=addFeadback&searchTxt=&typefeed=" + typeFeed.getSelectedItemId() + "&nameFeed=" + encode(nameFeed.getText().toString().trim()) + "&emailFeed=" + encode(emailFeed.getText().toString().trim()) + "&textFeed=" + encode(textFeed.getText().toString().trim()) + "&userid=0&ismobile=1";
        StringRequest req = new StringRequest(Request.Method.GET, feedbackUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The server wraps its JSON in an addfeedFunc(...) call. This strips
                            // the prefix and every ")" character, so
                            // addfeedFunc({"res":"success"}) becomes {"res":"success"}.
                            String res = response.replace("addfeedFunc(", "").replace(")", "");
                            Type type = new TypeToken<HashMap<String, String>>() {
                            }.getType();
                            Map<String, String> map;
                            Gson gson = new Gson();
                            map = gson.fromJson(res, type);
                            if (map.get("res").equals("success")) {
                                ToastHelper.show(FeedBackActivity.this, "بازخورد شما با موفقیت ثبت گردید.", "center");
                                finish();
                            } else {
                                ToastHelper.show(FeedBackActivity.this, "خطایی رخ داده!", "center");

                            }
                        } catch (Exception e) {
                            System.out.println("syso feedback " + e);
                            ToastHelper.show(FeedBackActivity.this, "خطایی رخ داده!", "center");
                        }
                        // The dialog is dismissed on every path through the success listener,
                        // including the error toast.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        ToastHelper.show(FeedBackActivity.this, "خطا در دریافت اطلاعات!", "center");
                        if (error.networkResponse != null) {
                            System.out.println(" syso feedback " + error.networkResponse.statusCode);

                        }
                        VolleyLog.d("syso feedback " + error.getMessage());
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                return params;

            }
        };
        // The request is queued under the "feedback" tag through the app-wide AppController queue.
        AppController.getInstance().addToRequestQueue(req, "feedback");


    }

}
