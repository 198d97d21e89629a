/*
 * Drives a five-page login and signup screen held in a ViewPager, sending each step to an accounts
 * server through Volley requests queued on AppController. The entry page takes an email or a
 * mobile number: a mobile sends an SMS code and moves to the code page, while an email moves to a
 * password page; the signup page takes a name and a mobile and also ends on the code page. A
 * verified code or an accepted password stores the returned entity under
 * PreferenceKey.PROFILE_USER, shows a success caption on the info page and closes the screen after
 * a delay. The tag on mobileNumberText records whether the code page was reached from signup or
 * sign-in, and the back and resend handlers branch on it. Views are looked up once in onCreate, so
 * every handler relies on onCreate having run first.
 */
package ir.cytalin.map.mobile.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.Util.DigitNormalizer;
import ir.cytalin.map.mobile.Util.GidEncoder;
import ir.cytalin.map.mobile.View.ItemEditViewFeatureBaseComponent;
import ir.cytalin.map.mobile.View.ToastHelper;
import ir.cytalin.map.mobile.adapter.ViewPagerAdapter;
import ir.cytalin.map.mobile.app.AppController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page indices used throughout are fixed by the order of pages.add in onCreate: 0 info, 1 signup,
 * 2 SMS code, 3 email password, 4 entry page. Reordering those adds changes the meaning of every
 * setCurrentItem call here.
 */
public class NewLoginActivity extends AppCompatActivity {
    private ViewPagerAdapter adapter;
    private ViewPager pager;
    /**
     * Entry page field; loginWithPassword, forgot_password_email, showEmailPage and
     * resend_request_code all read it again later, so it must still hold what was typed there.
     */
    private ItemEditViewFeatureBaseComponent emailOrMobile;
    private TextView firstPageWarning;
    /**
     * mobileNumberText both shows the number on the code page and carries, as its tag, "signup" or
     * "signin"; verifySmsCode reads the number back from its text.
     */
    private TextView mobileNumberText, mobileWarning;
    /**
     * Captions on the info page, rewritten with a success message before the pager switches to
     * page 0.
     */
    private TextView captionOne, captionTwo;
    private ItemEditViewFeatureBaseComponent smsCodeInput;
    private ItemEditViewFeatureBaseComponent nameFamilyInput;
    private ItemEditViewFeatureBaseComponent mobileInput;
    private TextView signupWarning;
    private TextView emailText,emailWarning;
    private ItemEditViewFeatureBaseComponent passwordInput;

    /**
     * Builds the pager pages, picks the starting page and caches the views that the handlers below
     * use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        // Only the value "singup" opens the signup page; a missing extra or any other value opens
        // the entry page.
        String action = getIntent().getStringExtra("action");
        List<View> pages = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        // Pages are inflated without a parent and handed to ViewPagerAdapter in list order, which
        // sets the index of each page.
        ConstraintLayout infoPager = (ConstraintLayout) inflater.inflate(R.layout.info_pager_new_login_layout, null);
        pages.add(infoPager);
        ConstraintLayout registerPager = (ConstraintLayout) inflater.inflate(R.layout.signup_pager_new_login_layout, null);
        pages.add(registerPager);
        ConstraintLayout mobilePager = (ConstraintLayout) inflater.inflate(R.layout.mobile_pager_new_login_layout, null);
        pages.add(mobilePager);
        ConstraintLayout emailPager = (ConstraintLayout) inflater.inflate(R.layout.email_page_new_login_layout, null);
        pages.add(emailPager);
        ConstraintLayout firstPager = (ConstraintLayout) inflater.inflate(R.layout.first_page_new_login_layout, null);
        pages.add(firstPager);

        adapter = new ViewPagerAdapter(pages);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // The null check comes first, so a missing extra falls to the else branch instead of
        // throwing.
        if (action != null && action.equals("singup")) {
            pager.setCurrentItem(1);
        } else {
            pager.setCurrentItem(4);
        }
        System.out.println("sysosout NewLoginActivity.onCreate " + getResources().getString(R.string.size_device));

        // Views are found on each inflated page root rather than on the activity, so they resolve
        // even before the pager has attached that page.
        emailOrMobile = (ItemEditViewFeatureBaseComponent) firstPager.findViewById(R.id.email_or_mobile);
        firstPageWarning = (TextView) firstPager.findViewById(R.id.warning_massege_first_page);
        smsCodeInput = (ItemEditViewFeatureBaseComponent) mobilePager.findViewById(R.id.edit_text_for_sms_code);
        mobileNumberText = (TextView) mobilePager.findViewById(R.id.mobile_number_text);
        mobileWarning = mobilePager.findViewById(R.id.warning_massege_mobile_page);
        captionOne = infoPager.findViewById(R.id.caption_one);
        captionTwo = infoPager.findViewById(R.id.caption_two);
        nameFamilyInput = (ItemEditViewFeatureBaseComponent) registerPager.findViewById(R.id.name_family);
        mobileInput = (ItemEditViewFeatureBaseComponent) registerPager.findViewById(R.id.mobile);
        signupWarning = registerPager.findViewById(R.id.warning_massege_signup_page);
        emailText = emailPager.findViewById(R.id.content_email_in_email_page);
        passwordInput = (ItemEditViewFeatureBaseComponent) emailPager.findViewById(R.id.content_password_email_page);
        emailWarning = (TextView)emailPager.findViewById(R.id.warning_massege_email_page);
    }
    
    /** Send activation sms to user for signup. 
     * @param mobile is mobile string
     * @param name is user full name
     */
    private void sendRegistrationSms(final String mobile, final String name) {
        // The tag is set before switching pages, so back and resend on the code page return to
        // signup and repeat the registration request.
        mobileNumberText.setTag("signup");
        mobileNumberText.setText(mobile);
        // The code page is shown before the request is sent, so it stays visible even if the
        // request fails.
        pager.setCurrentItem(2);
        System.out.println("sysosout NewLoginActivity.sendSMSCodeToUser mobile " + mobile);
        // This unencoded form is kept only if UTF-8 encoding throws; normally the next line
        // replaces it, for example a name "Ali Reza" becomes "Ali+Reza".
        String params = "mobile=" + mobile + "&name=" + name;
        try {
            params = "mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The response is only printed; success needs no further step because the user goes on by
        // typing the received code.
        StringRequest request = new StringRequest(StringRequest.Method.GET,
                getString(R.string.accounts_url) + "mobile/user/register/mobile?" + params
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("sysosout bgfdgd " + response);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is shown for every failure; a status code is printed only when the
                // server answered, since connection failures carry no networkResponse.
                ToastHelper.show(NewLoginActivity.this, "خطا در دریافت اطلاعات!", "center");

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    System.out.println(" sysosout searchResultActivity " + networkResponse.statusCode);
                }
                VolleyLog.d("sysosout searchResultActivity " + error.getMessage());

            }
        }) {
            // For a GET request Volley sends no body, so this empty map has no effect and all data
            // travels in the URL.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "signup");
    }

    /** Log in with email and password
     * @param password is user password
     */
    private void loginWithPassword(final String password) {
        // Clears a warning left from an earlier attempt before sending.
        emailWarning.setVisibility(View.GONE);
        // The email comes from the entry page field, not from emailText, which only displays it.
        String query = "email=" + emailOrMobile.getValue();
        try {
            query = "email=" + URLEncoder.encode(emailOrMobile.getValue(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // POST request: the email goes in the query string and the password goes in the form body
        // built by getParams.
        StringRequest request = new StringRequest(StringRequest.Method.POST,
                getString(R.string.accounts_url) + "mobile/authentication?" + query
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("sysosout bgfdgd " + response);
                try {
                    // A body that is not JSON, or that lacks "status", throws here or on the next
                    // line; the catch below only prints it, leaving the page unchanged.
                    LinkedTreeMap jsonObject = new Gson().fromJson(response, LinkedTreeMap.class);
                    // Success needs both status "OK" and a non-null entity; anything else is
                    // treated as wrong credentials.
                    if (jsonObject.get("status").equals("OK") && jsonObject.get("entity") != null) {
                        LinkedTreeMap entity = (LinkedTreeMap) jsonObject.get("entity");
                        // The entity map from the server is stored as the user profile.
                        SharedPreferencesManagment.saveObject(PreferenceKey.PROFILE_USER, entity);
                        captionOne.setText("شما با موفقیت وارد شدید");
                        captionTwo.setText("");
                        captionOne.setVisibility(View.VISIBLE);
                        captionTwo.setVisibility(View.GONE);
                        pager.setCurrentItem(0);
                        // The screen closes 10000 ms (10 s) after the success caption appears;
                        // Volley delivers responses on the main thread, so this Handler posts
                        // there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finish();
                                } catch (Exception e) {
                                    System.out.println("sysosout NewLoginActivity.run " + e);
                                }
                            }
                        }, 10000);
                    } else {
                        // Covers every parsed response that is not a success, including
                        // server-side rejections.
                        emailWarning.setText("ایمیل یا کلمه عبور اشتباه می باشد");
                        emailWarning.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    System.out.println("sysosout NewLoginActivity.onResponse " + e);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.show(NewLoginActivity.this, "خطا در دریافت اطلاعات!", "center");

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    System.out.println(" sysosout searchResultActivity " + networkResponse.statusCode);
                }
                VolleyLog.d("sysosout searchResultActivity " + error.getMessage());

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The password is the only body parameter.
                params.put("password", password);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "auth_password");
    }
   

    /** Send SMS Code To User for Authentication 
     * @param mobile is mobile string 
     */
    private void sendSmsCode(String mobile) {
        // Unlike sendRegistrationSms, this leaves the tag alone; go_to_email_or_mobile_page sets
        // "signin" before calling it.
        pager.setCurrentItem(2);
        mobileNumberText.setText(mobile);
        System.out.println("sysosout NewLoginActivity.sendSMSCodeToUser mobile " + mobile);
        // The number is appended as given; both callers pass the DigitNormalizer result.
        StringRequest request = new StringRequest(StringRequest.Method.GET,
                getString(R.string.accounts_url) + "mobile/authentication/mobile?mobile=" + mobile
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("sysosout bgfdgd " + response);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure only shows a toast; the code page stays open so the user can resend.
                ToastHelper.show(NewLoginActivity.this, "خطا در ارسال کد،لطفا اینترنت خود را چک کنید", "center");

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    System.out.println(" sysosout searchResultActivity " + networkResponse.statusCode);
                }
                VolleyLog.d("sysosout searchResultActivity " + error.getMessage());

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "add-eidt feature");
    }

    /** Show email page that user type her or his password then
     */
    private void showEmailPage(){
        // Only switches to the password page and shows the typed email there; no request is sent
        // until a password is submitted.
        emailWarning.setVisibility(View.GONE);
        emailText.setText(emailOrMobile.getValue());
        pager.setCurrentItem(3);
        
    };
    /** Validate the sms code and send it to server for authentication
     */
    public void send_code_for_auth(View view) {
        // The code is normalized, then checked by GidEncoder.matchesPattern against five digits
        // before any request is made.
        String smscode = DigitNormalizer.normalize(smsCodeInput.getValue());
        if (GidEncoder.matchesPattern(smscode, "[0-9]{5}")) {
            mobileWarning.setVisibility(View.GONE);
            verifySmsCode(smscode);
        } else {
            // An invalid code keeps the user on the code page with a warning.
            mobileWarning.setText("کد صحیح نمی باشد.");
            mobileWarning.setVisibility(View.VISIBLE);
        }
    }

    /** Close this screen
     */
    public void finish_activity(View view) {
        // Closes the screen without storing anything.
        finish();
    }

    /**
     * Ask server to send a password reset link to user's email
     */
    public void forgot_password_email(View view) {
        // The email is taken from the entry page field and appended to the URL as typed.
        emailWarning.setVisibility(View.GONE);
        StringRequest request = new StringRequest(StringRequest.Method.GET,
                getString(R.string.accounts_url) + "api//user/forget-pass?email=" + emailOrMobile.getValue()
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("sysosout bgfdgd " + response);
                try {
                    LinkedTreeMap jsonObject = new Gson().fromJson(response, LinkedTreeMap.class);
                    // Only status "OK" changes the screen; any other status leaves the email page
                    // as it is with no message.
                    if (jsonObject.get("status").equals("OK")) {
                        captionOne.setText("برای بازیابی کلمه عبورتان،یک لینک به آدرس پست الکترونیک شما ارسال گردید");
                        captionTwo.setText("لطفا به صندوق الکترونیک خود مراجعه و بر روی لینک ارسال شده کلیک نمایید");
                        captionOne.setVisibility(View.VISIBLE);
                        captionTwo.setVisibility(View.VISIBLE);
                        // Shows both captions on the info page, then closes the screen after 10000
                        // ms, as after a password login.
                        pager.setCurrentItem(0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finish();
                                } catch (Exception e) {
                                    System.out.println("sysosout NewLoginActivity.run " + e);
                                }
                            }
                        }, 10000);
                    }

                } catch (Exception e) {
                    System.out.println("sysosout NewLoginActivity.onResponse " + e);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.show(NewLoginActivity.this, "خطا در دریافت اطلاعات!", "center");

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    System.out.println(" sysosout searchResultActivity " + networkResponse.statusCode);
                }
                VolleyLog.d("sysosout searchResultActivity " + error.getMessage());

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "forgot_password");
    }

    public void go_to_email_or_mobile_page(View view) {
        // The tag is set to "signin" on every press, even when validation below fails, so the code
        // page's back button returns to page 4.
        mobileNumberText.setTag("signin");
        String value = emailOrMobile.getValue();
        // An empty field shows a prompt instead of running either pattern check.
        if (value.length() > 0) {
            firstPageWarning.setVisibility(View.GONE);
            // The mobile pattern is "09" plus nine digits, e.g. 09123456789 (11 digits), checked
            // on the normalized value.
            String mobileNormalizedDgit = DigitNormalizer.normalize(value);
            if (GidEncoder.matchesPattern(mobileNormalizedDgit, "(09[0-9]{9}$)")) {
                sendSmsCode(DigitNormalizer.normalize(value));
                System.out.println("sysosout NewLoginActivity.go_to_email_or_mobile_page mobile");
            } else if (GidEncoder.matchesPattern(value, "([a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+)")) {
                System.out.println("sysosout NewLoginActivity.go_to_email_or_mobile_page email match");
                showEmailPage();
            } else {
                // Input that is neither a mobile nor an email shows both format hints together.
                String textWaring = "شکل صحیح موبایل: ۰۹۱۲۳۴۵۶۷۸۹ \n ";
                textWaring += "شکل صحیح ایمیل: name@mail.example";
                firstPageWarning.setText(textWaring);
                firstPageWarning.setVisibility(View.VISIBLE);
            }

        } else {
            firstPageWarning.setText("موبایل یا ایمیل خود را وارد کنید");
            firstPageWarning.setVisibility(View.VISIBLE);
        }
    }

    public void verifySmsCode(String code) {
        // The number is read back from the code page text, which sendSmsCode or
        // sendRegistrationSms set, so one verify call serves both sign-in and signup.
        final String mobile = DigitNormalizer.normalize(mobileNumberText.getText().toString());
        System.out.println("sysosout NewLoginActivity.send_code_for_auth_to_server " + getString(R.string.accounts_url) + "mobile/verify-code/verify?verify-code=" + code + "&mobile=" + mobile);
        StringRequest request = new StringRequest(StringRequest.Method.GET,
                getString(R.string.accounts_url) + "mobile/verify-code/verify?verify-code=" + code + "&mobile=" + mobile
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("sysosout bgfdgd " + response);
                // Any response hides the warning; it is shown again below if the code is rejected.
                mobileWarning.setVisibility(View.GONE);
                try {
                    LinkedTreeMap jsonObject = new Gson().fromJson(response, LinkedTreeMap.class);
                    // Success needs status "OK" and a non-null entity, the same test as the
                    // password login.
                    if (jsonObject.get("status").equals("OK") && jsonObject.get("entity") != null) {
                        LinkedTreeMap entity = (LinkedTreeMap)jsonObject.get("entity");
                        System.out.println("sysosout NewLoginActivity.onCreate " + entity.get("name"));
                        // The entity becomes the stored user profile, as in loginWithPassword.
                        SharedPreferencesManagment.saveObject(PreferenceKey.PROFILE_USER,entity);
                        captionOne.setText("شما با موفقیت وارد شدید");
                        captionTwo.setText("");
                        captionOne.setVisibility(View.VISIBLE);
                        captionTwo.setVisibility(View.GONE);
                        pager.setCurrentItem(0);
                        // After an SMS login the screen closes sooner, after 4000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finish();
                                } catch (Exception e) {
                                    System.out.println("sysosout NewLoginActivity.run " + e);
                                }
                            }
                        }, 4000);
                    } else {
                        // A parsed response that is not a success means the code was rejected; the
                        // user stays on the code page to retry.
                        mobileWarning.setText("کد صحیح نمی باشد،لطفا کد صحیح را وارد نمایید");
                        mobileWarning.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    System.out.println("sysosout NewLoginActivity.onResponse " + e);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures show a toast and leave the entered code in place.
                ToastHelper.show(NewLoginActivity.this, "اینترنت خود را چک کنید", "center");

                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    System.out.println(" sysosout searchResultActivity " + networkResponse.statusCode);
                }
                VolleyLog.d("sysosout searchResultActivity " + error.getMessage());

            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request, "add-eidt feature");
    }

    public void go_to_first_page(View view) {

        // "signup".equals is null-safe, so a missing tag falls to the entry page, index 4.
        if ("signup".equals(mobileNumberText.getTag())) {
            pager.setCurrentItem(1);
        } else {
            pager.setCurrentItem(4);
        }
    }

    /** Go to signup page
     */
    public void go_to_signup_page(View view) {
        System.out.println("sysosout NewLoginActivity.go_to_signup_page view pager");
        // Opens the signup page, index 1, without clearing earlier input.
        pager.setCurrentItem(1);
    }

    /**
     * Validate signup data and request a registration sms from server
     */
    public void request_signup_button(View view) {
        // The name is only checked for being non-empty and is checked first, so when both fields
        // are wrong only the name warning appears.
        String name = nameFamilyInput.getValue();
        String mobile = DigitNormalizer.normalize(mobileInput.getValue());
        if (name.length() == 0) {
            signupWarning.setText("نام و نام خانوادگی الزامی است.");
            signupWarning.setVisibility(View.VISIBLE);
        } else if (!GidEncoder.matchesPattern(mobile, "(09[0-9]{9}$)")) {
            signupWarning.setText("شکل صحیح موبایل: ۰۹۱۲۳۴۵۶۷۸۸");
            signupWarning.setVisibility(View.VISIBLE);
        } else {
            signupWarning.setVisibility(View.GONE);
            // Valid input hides the warning and sends the registration SMS, which also moves to
            // the code page.
            sendRegistrationSms(mobile, name);
        }
    }

    public void request_auth_password_email(View view){
        // The password is only checked for being non-empty before sending.
        String passwd = passwordInput.getValue();
        if(passwd.length() > 0) {
            emailWarning.setVisibility(View.GONE);
            loginWithPassword(passwd);
        }
        else{
            emailWarning.setText("کلمه عبور را وارد کنید");
            emailWarning.setVisibility(View.VISIBLE);
        }
        
    }

    /** Resend the sms code for signup or sign in
     */
    public void resend_request_code(View view) {
        // Resend reads the fields again from the signup or entry page, so the number is taken from
        // those inputs, not from the code page text.
        if ("signup".equals(mobileNumberText.getTag())) {
            String mobile = DigitNormalizer.normalize(mobileInput.getValue());
            String name = nameFamilyInput.getValue();
            // This also resets the tag to "signup" and switches back to the code page.
            sendRegistrationSms(mobile, name);
        } else {
            String mobile = DigitNormalizer.normalize(emailOrMobile.getValue());
            // This path sends the sign-in code again to the normalized entry page value.
            sendSmsCode(mobile);
        }

    }

}
