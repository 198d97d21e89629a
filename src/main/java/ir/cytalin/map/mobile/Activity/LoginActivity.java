package ir.cytalin.map.mobile.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.c_2;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Toast;

import com.a.a.a.l;
import com.a.a.k;
import com.a.a.o;
import com.a.a.t;
import com.a.a.u;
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

public class LoginActivity extends c_2 {

    private PersionAutoCompleteTextView usernameInput;
    private PersionAutoCompleteTextView passwordInput;
    private ProgressDialog progressDialog;
    private CustomTextView messageView;


    private void requestLogin(final Map<String, String> parameters) {
        System.out.println("sysosout "+parameters.keySet());
        progressDialog.show();
        messageView.setVisibility(View.GONE);
        // method 1 is a POST request
        l request = new l(1,
                "https://accounts.service.example/api/mobile/user/login", new o.b_2<String>() {
            @Override
            public void a(String s) {
                progressDialog.hide();
                try {
                    System.out.println("sysosout "+s.length());
                    Gson gson = new Gson();
                    AccountsResponse accountsResponse = gson.fromJson(s, AccountsResponse.class);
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
                }
            }
        }, new o.a_2() {
            @Override
            public void a(t error) {
                progressDialog.hide();

                k networkResponse = error.a;
                if (networkResponse != null) {
                    System.out.println(" sysosout "+networkResponse.a);
                }

                u.b("sysosout " + error.getMessage());
                Toast.makeText(LoginActivity.this, "اینترنت خود را چک کنید.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> l() {
                return parameters;
            }
        };
        System.out.println("sysosout "+"https://accounts.service.example/api/mobile/user/login");
        AppController.getInstance().addToRequestQueue(request, "string_req");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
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
                boolean showFirstErrorOnly = false;

                String username = usernameInput.getText().toString().trim();
                if (username.equals("")) {
                    usernameInput.setError("نام کاربری الزامی است.");
                    usernameInput.requestFocus();
                    showFirstErrorOnly = true;
                } else {
                    parameters.put("username", username);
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
                if(parameters.size()==2) {
                    requestLogin(parameters);
                }

            }
        });

        CustomTextView signUpTextView = (CustomTextView) findViewById(R.id.sign_up);
        signUpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://accounts.service.example/account/register"));
                startActivity(intent);
            }
        });

        messageView = (CustomTextView) findViewById(R.id.message);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("در حال ورود ...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

    }
}
