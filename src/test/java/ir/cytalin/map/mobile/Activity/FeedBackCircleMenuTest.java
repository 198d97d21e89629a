/*
 * Drives the feedback form and the circle menu screen under Robolectric. sendFeedback sets up
 * FeedBackActivity, picks a type in the spinner, fills the name, email and text fields and clicks
 * submit. The first test waits for the activity to finish and reads what the backend stored. The
 * second checks that a blank text is stopped on the device. Recorder is a Canvas that counts
 * drawArc calls and keeps drawText strings instead of painting, so each menu's drawing can be
 * compared as a count and a word list.
 */
package ir.cytalin.map.mobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ir.cytalin.map.mobile.Backend;
import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.circlemenu.CircleLayout;
import ir.cytalin.map.mobile.circlemenu.CircleLayoutThreeSection;
import server.StandInBackend;

/** The feedback form (a text is stored at the server, none is refused) and the circle menu screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackCircleMenuTest {

    /**
     * Returns right after the click, when sending may still be running, so each caller either
     * waits or idles the looper before asserting.
     */
    private static FeedBackActivity sendFeedback(String text) {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((Spinner) activity.findViewById(R.id.typeFeed)).setSelection(2);
        ((EditText) activity.findViewById(R.id.nameFeed)).setText("سارا");
        ((EditText) activity.findViewById(R.id.emailFeed)).setText("sara@example.com");
        ((EditText) activity.findViewById(R.id.textFeed)).setText(text);
        activity.findViewById(R.id.submit).performClick();
        return activity;
    }

    @Test
    public void feedbackIsStoredAtTheServer() {
        StandInBackend backend = Backend.start();
        FeedBackActivity activity = sendFeedback("نقشه خوب است & سریع");
        // Finishing the activity marks that the server has answered; Backend.await polls for it
        // for up to 10 000 ms.
        Backend.await(activity::isFinishing, 10000);

        // Index 0 is this submission, since the backend was started just above and nothing else
        // sends feedback in this test.
        Map<String, String> stored = backend.feedbacks.get(0);
        assertEquals("نقشه خوب است & سریع", stored.get("textFeed"));
        // Spinner position 2 from sendFeedback arrives under the key "typefeed" as the string "2",
        // so the type is sent as its position, not its label.
        assertEquals("2", stored.get("typefeed"));
        assertEquals("سارا", stored.get("nameFeed"));
        assertEquals("sara@example.com", stored.get("emailFeed"));
        assertEquals("بازخورد شما با موفقیت ثبت گردید.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackTextIsRefused() {
        StandInBackend backend = Backend.start();
        FeedBackActivity activity = sendFeedback("  ");
        // Idling the main looper runs any posted work, so the checks below see the settled state
        // after the two-space text was submitted.
        ShadowLooper.idleMainLooper();

        assertEquals("وارد کردن نظر یا مشکل الزامی است.", ((EditText) activity.findViewById(R.id.textFeed)).getError().toString());
        assertFalse(activity.isFinishing());
        // The backend holds no feedback, so the refusal happens before any request is sent.
        assertTrue(backend.feedbacks.isEmpty());
    }

    /** A canvas that notes the arcs and texts drawn on it. */
    private static class Recorder extends Canvas {
        /**
         * One entry per drawText call, in call order.
         */
        final List<String> texts = new ArrayList<>();
        /**
         * Neither override calls super, so nothing is painted on the bitmap; only calls are
         * counted.
         */
        int arcs;

        Recorder() {
            // A 600×600 bitmap gives the canvas a real backing surface; its size need not match
            // the menu views.
            super(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            arcs++;
        }
    }

    @Test
    public void circleMenuScreenOpensAndDrawsTheMenus() {
        // setup() runs create, start and resume and makes the views visible.
        CircleMenuActivity activity = Robolectric.buildActivity(CircleMenuActivity.class).setup().get();
        assertNotNull(activity.getSupportActionBar());
        // The content frame's first child is the inflated layout; its children at index 1 and 2
        // are the four-section and three-section menus, so reordering that layout breaks these
        // casts.
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        Recorder four = new Recorder();
        ((CircleLayout) screen.getChildAt(1)).draw(four);
        // Eight arcs for the four-section menu and seven for the three-section one fix how many
        // drawArc calls each layout makes per draw.
        assertEquals(8, four.arcs);
        // A label may be drawn as several text lines, so multi-word labels show up as separate
        // entries in draw order.
        assertEquals(Arrays.asList("افزودن نقطه", "افزودن", "تصویر", "نشانه", "کردن", "اشتراک", "گذاری"), four.texts);

        Recorder three = new Recorder();
        ((CircleLayoutThreeSection) screen.getChildAt(2)).draw(three);
        assertEquals(7, three.arcs);
        // Only the first three texts of the three-section menu are checked.
        assertEquals(Arrays.asList("افزودن نقطه", "افزودن به", "علاقه مندی"), three.texts.subList(0, 3));
    }
}
