/*
 * Login screen that checks the username and password fields, posts them as form parameters to the
 * accounts site's mobile login endpoint through the app-wide Volley queue, and closes itself once
 * the response carries a non-empty token. onCreate binds the views and builds the progress dialog
 * that requestLogin and its callbacks rely on, so it must run before any request. The token, email
 * and family values are passed through EncryptString before they go into shared preferences, while
 * the name is stored as given. The last entered username is kept under "login_name" and fills the
 * username field the next time the screen opens.
 */
package ir.cytalin.map.mobile.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import ir.belrevex.module.formgenerator.Utilities.CustomButton;
import ir.cytalin.map.mobile.Model.AccountsResponse;
import ir.cytalin.map.mobile.Model.EncryptString;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.Util.CustomTextView;
import ir.cytalin.map.mobile.Util.PersionAutoCompleteTextView;
import ir.cytalin.map.mobile.app.AppController;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {

    private PersionAutoCompleteTextView usernameInput;
    private PersionAutoCompleteTextView passwordInput;
    /**
     * Non-cancelable and indeterminate, shown while a login request is in flight.
     */
    private ProgressDialog progressDialog;
    /**
     * Hidden when a request starts and shown again only with the wrong-password text.
     */
    private CustomTextView messageView;


    /**
     * Expects a map holding both "username" and "password"; the getParams override below hands the
     * same map to Volley as the POST form body, and Volley delivers both callbacks on the main
     * thread.
     */
    private void requestLogin(final Map<String, String> parameters) {
        System.out.println("sysosout "+parameters.keySet());
        progressDialog.show();
        messageView.setVisibility(View.GONE);
        StringRequest request = new StringRequest(Request.Method.POST,
                getString(R.string.accounts_site_url) + "api/mobile/user/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                try {
                    System.out.println("sysosout "+s.length());
                    Gson gson = new Gson();
                    AccountsResponse accountsResponse = gson.fromJson(s, AccountsResponse.class);
                    // A "success" message with an empty token is treated as a wrong password and
                    // clears any stored token; "can not find user" shows the same text; any other
                    // message only dismisses the dialog with no feedback.
                    if (accountsResponse.getMessage().equals("success")) {

                        if (!accountsResponse.getEntity().getToken().equals("")) {
                            SharedPreferencesManagment.setString(getBaseContext(), "user_token", new EncryptString().encrypt(accountsResponse.getEntity().getToken()));
                            SharedPreferencesManagment.setString(getBaseContext(), "user_name", accountsResponse.getEntity().getName());
                            SharedPreferencesManagment.setString(getBaseContext(), "user_email", new EncryptString().encrypt(accountsResponse.getEntity().getEmail()));
                            SharedPreferencesManagment.setString(getBaseContext(), "user_family", new EncryptString().encrypt(accountsResponse.getEntity().getFamily()));
                            Toast.makeText(LoginActivity.this, "شما با موفقیت وارد شدید.", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            SharedPreferencesManagment.setString(getBaseContext(), "user_token", "");
                            messageView.setText(getString(R.string.password_wrong));
                            messageView.setVisibility(View.VISIBLE);
                        }

                    } else if (accountsResponse.getMessage().equals("can not find user")) {
                        messageView.setText(getString(R.string.password_wrong));
                        messageView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    System.out.println("sysosout " + e);
                    Toast.makeText(LoginActivity.this, "اینترنت خود را چک کنید.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();

                // networkResponse is null when no HTTP reply arrived, for example on a timeout, so
                // the status code is only logged when present.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    System.out.println(" sysosout "+networkResponse.statusCode);
                }

                VolleyLog.d("sysosout " + error.getMessage());
                Toast.makeText(LoginActivity.this, "اینترنت خود را چک کنید.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                return parameters;
            }
        };
        System.out.println("sysosout "+getString(R.string.accounts_site_url) + "api/mobile/user/login");
        // The request is tagged "string_req" when it is added to the shared queue.
        AppController.getInstance().addToRequestQueue(request, "string_req");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Keeps the activity open when the user touches outside it while it is shown as a dialog.
        setFinishOnTouchOutside(false);

        usernameInput = (PersionAutoCompleteTextView) findViewById(R.id.username);

        if (!SharedPreferencesManagment.getString(getBaseContext(), "login_name", "").trim().equals("")) {
            usernameInput.setText(SharedPreferencesManagment.getString(getBaseContext(), "login_name", "").trim());
        }
        usernameInput.requestFocus();

        passwordInput = (PersionAutoCompleteTextView) findViewById(R.id.password);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());

        CustomButton signInButton = (CustomButton) findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> parameters = new HashMap<>();
                // When both fields are empty, this flag keeps focus on the username field, so the
                // first invalid field gets focus while both still show their error marks.
                boolean showFirstErrorOnly = false;

                String username = usernameInput.getText().toString().trim();
                if (username.equals("")) {
                    usernameInput.setError("نام کاربری الزامی است.");
                    usernameInput.requestFocus();
                    showFirstErrorOnly = true;
                } else {
                    parameters.put("username", username);
                    // The username is saved before any request is sent, so it is prefilled again
                    // even if this login fails.
                    SharedPreferencesManagment.setString(getBaseContext(), "login_name", username);
                }

                String password = passwordInput.getText().toString().trim();
                if (password.equals("")) {
                    passwordInput.setError("کلمه عبور الزامی است.");
                    if (!showFirstErrorOnly)
                        passwordInput.requestFocus();
                } else {
                    parameters.put("password", password);
                }
                System.out.println("sysosout "+parameters.size());
                // The map has two entries only when both fields are non-empty; for example,
                // username "ali" with an empty password gives a size of 1, and no request is sent.
                if(parameters.size()==2) {
                    requestLogin(parameters);
                }

            }
        });

        CustomTextView signUpTextView = (CustomTextView) findViewById(R.id.sign_up);
        signUpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the registration page of the accounts site in an external viewer through
                // ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.accounts_site_url) + "account/register"));
                startActivity(intent);
            }
        });

        messageView = (CustomTextView) findViewById(R.id.message);

        // Built at the end of onCreate, which is still before any click can reach requestLogin.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("در حال ورود ...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

    }
}
