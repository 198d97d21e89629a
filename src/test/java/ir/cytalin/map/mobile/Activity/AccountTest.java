package ir.cytalin.map.mobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;

import ir.cytalin.map.mobile.Backend;
import ir.cytalin.map.mobile.Model.EncryptString;
import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.View.ItemEditViewFeatureBaseComponent;
import ir.cytalin.map.mobile.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.StandInBackend;

/** Sign-in and sign-up against the stand-in accounts service, on the new and the legacy login screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static void type(NewLoginActivity a, int id, String text) {
        ((ItemEditViewFeatureBaseComponent) a.findViewById(id)).getEditText().setText(text);
    }

    /** Clicks the button with this label on the page that holds the view with this id. */
    private static void click(NewLoginActivity a, int idOnPage, String label) {
        ViewGroup page = (ViewGroup) a.findViewById(idOnPage).getParent();
        for (int i = 0; i < page.getChildCount(); i++) {
            View v = page.getChildAt(i);
            if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        fail("no button " + label);
    }

    private static LinkedTreeMap profile() {
        return (LinkedTreeMap) SharedPreferencesManagment.getObject(PreferenceKey.PROFILE_USER);
    }

    private static String text(NewLoginActivity a, int id) {
        TextView view = a.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void signsInWithTheSmsCodeTheGatewaySent() {
        StandInBackend backend = Backend.start();
        NewLoginActivity a = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        type(a, R.id.email_or_mobile, "۰۹۱۲۱۲۳۴۵۶۷");
        click(a, R.id.warning_massege_first_page, "ادامه");
        Backend.await(() -> backend.smsCodes.containsKey("09121234567"), 10000);

        type(a, R.id.edit_text_for_sms_code, backend.smsCodes.get("09121234567"));
        click(a, R.id.warning_massege_mobile_page, "تایید");
        Backend.await(() -> profile() != null, 10000);
        assertEquals("علی", profile().get("name"));
        assertEquals("رضایی", profile().get("family"));
        assertEquals(backend.data.user("09121234567").token, profile().get("token"));
        assertEquals("شما با موفقیت وارد شدید", text(a, R.id.caption_one));
    }

    @Test
    public void signsUpThenInWithTheCodeSentToTheNewNumber() {
        StandInBackend backend = Backend.start();
        NewLoginActivity a = Robolectric.buildActivity(NewLoginActivity.class,
                new Intent().putExtra("action", "singup")).setup().get();
        type(a, R.id.name_family, "مریم");
        type(a, R.id.mobile, "09351112233");
        click(a, R.id.warning_massege_signup_page, "ثبت نام");
        Backend.await(() -> backend.smsCodes.containsKey("09351112233"), 10000);

        type(a, R.id.edit_text_for_sms_code, backend.smsCodes.get("09351112233"));
        click(a, R.id.warning_massege_mobile_page, "تایید");
        Backend.await(() -> profile() != null, 10000);
        assertEquals("مریم", profile().get("name"));
    }

    @Test
    public void emailAndPasswordSignInRefusesAWrongPassword() {
        StandInBackend backend = Backend.start();
        NewLoginActivity a = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        type(a, R.id.email_or_mobile, "ali@example.com");
        click(a, R.id.warning_massege_first_page, "ادامه");
        assertEquals("ali@example.com", text(a, R.id.content_email_in_email_page));

        type(a, R.id.content_password_email_page, "wrong");
        click(a, R.id.warning_massege_email_page, "ورود");
        Backend.await(() -> !text(a, R.id.warning_massege_email_page).isEmpty(), 10000);
        assertEquals("ایمیل یا کلمه عبور اشتباه می باشد", text(a, R.id.warning_massege_email_page));
        assertNull(profile());

        type(a, R.id.content_password_email_page, "secret123");
        click(a, R.id.warning_massege_email_page, "ورود");
        Backend.await(() -> profile() != null, 10000);
        assertEquals(backend.data.user("ali@example.com").token, profile().get("token"));
    }

    @Test
    public void warnsOfAMalformedMobileOrEmailAndAnEmptyField() {
        NewLoginActivity a = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        click(a, R.id.warning_massege_first_page, "ادامه");
        assertEquals("موبایل یا ایمیل خود را وارد کنید", text(a, R.id.warning_massege_first_page));
        type(a, R.id.email_or_mobile, "0912123");
        click(a, R.id.warning_massege_first_page, "ادامه");
        assertTrue(text(a, R.id.warning_massege_first_page).startsWith("شکل صحیح موبایل"));
        assertNull(profile());
    }

    @Test
    public void loginPagerDropsAPageTakenFromItsList() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<View> pages = new ArrayList<>(Arrays.asList(new View(screen), new View(screen), new View(screen)));
        ViewPager pager = new ViewPager(screen);
        screen.setContentView(pager);
        pager.setAdapter(new ViewPagerAdapter(pages));
        SearchTest.layout(screen);
        View first = pages.remove(0);
        pager.getAdapter().notifyDataSetChanged();
        assertEquals(-1, pager.indexOfChild(first));
        assertEquals(0, pager.indexOfChild(pages.get(0)));
    }

    @Test
    public void legacyLoginSignsInTheSeededUser() throws Exception {
        StandInBackend backend = Backend.start();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.username)).setText("ali@example.com");
        ((TextView) a.findViewById(R.id.password)).setText("wrong");
        a.findViewById(R.id.sign_in_button).performClick();
        TextView message = a.findViewById(R.id.message);
        Backend.await(() -> message.getVisibility() == View.VISIBLE, 10000);
        assertEquals(a.getString(R.string.password_wrong), message.getText().toString());

        ((TextView) a.findViewById(R.id.password)).setText("secret123");
        a.findViewById(R.id.sign_in_button).performClick();
        Backend.await(a::isFinishing, 10000);
        assertEquals("علی", SharedPreferencesManagment.getString(a, "user_name", ""));
        assertEquals(backend.data.user("ali@example.com").token,
                new EncryptString().decrypt(SharedPreferencesManagment.getString(a, "user_token", "")));
        assertEquals("ali@example.com", SharedPreferencesManagment.getString(a, "login_name", ""));
    }
}
