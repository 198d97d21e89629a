/*
 * Walks the first-run tour with the main looper advanced by hand, so timed events happen only when
 * idle is called. An intro section, sec0, lets the user enter the app at once or continue into
 * four pager pages. On each page the title lines appear in turn while the progress bar fills, and
 * a timer moves on to the next page except on the last. title finds a page's view by the text of
 * its first title, and next reads the class of the activity most recently started.
 */
package ir.cytalin.map.mobile.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.cytalin.map.mobile.R;

/** The first-run tour: four pages, auto-advance with the progress bar, arrows, and the way into the map. */
@RunWith(RobolectricTestRunner.class)
public class LearnTourActivityTest {

    /**
     * Runs the main looper tasks due within ms milliseconds, moving the clock forward by that
     * much.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The title view of the page whose first title reads {@code firstTitle}. */
    private static View title(ViewPager pager, int firstTitle, int id) {
        String text = pager.getContext().getString(firstTitle);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages are matched by their first title, not by child index, because ViewPager keeps
            // only some pages attached and its child order need not follow page position.
            if (text.equals(((TextView) page.findViewById(R.id.title_sec1)).getText().toString()))
                return page.findViewById(id);
        }
        throw new AssertionError("page not attached: " + text);
    }

    private static String next(LearnTourActivity tour) {
        // Takes the next started intent; if none was started, getNextStartedActivity gives null
        // and this throws NullPointerException.
        return shadowOf(tour).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tourPagesThroughToMain() {
        LearnTourActivity tour = Robolectric.buildActivity(LearnTourActivity.class).setup().get();
        ViewPager pager = tour.findViewById(R.id.pager);
        View left = tour.findViewById(R.id.pager_arrow_left);
        View right = tour.findViewById(R.id.pager_arrow_right);
        ProgressBar progress = tour.findViewById(R.id.progress);
        // Lets the first layout and any posted tasks run.
        idle(100);

        tour.findViewById(R.id.enter_to_app).performClick();
        // Starting MainActivity leaves this tour instance usable, so the test carries on with it.
        assertEquals(MainActivity.class.getName(), next(tour));

        tour.findViewById(R.id.continues).performClick();
        assertEquals(View.GONE, tour.findViewById(R.id.sec0).getVisibility());
        // The fourth title line of page one starts invisible and is shown within 2 500 ms.
        assertEquals(View.INVISIBLE, title(pager, R.string.tour_page1_title1, R.id.title_sec4).getVisibility());
        idle(2500);
        assertEquals(View.VISIBLE, title(pager, R.string.tour_page1_title1, R.id.title_sec4).getVisibility());
        // After 2 500 ms the bar reads at least 2 000, so progress grows with elapsed time.
        assertTrue(progress.getProgress() >= 2000);

        idle(2600);   // the 5 s timer moves on by itself
        // 2 500 + 2 600 = 5 100 ms passes the 5 s mark, so the pager has moved to page 1.
        assertEquals(1, pager.getCurrentItem());
        // The left arrow is shown from the second page on.
        assertEquals(View.VISIBLE, left.getVisibility());
        idle(2000);
        assertEquals(View.VISIBLE, title(pager, R.string.tour_page2_title1, R.id.title_sec4).getVisibility());

        right.performClick();
        assertEquals(2, pager.getCurrentItem());
        right.performClick();
        assertEquals(3, pager.getCurrentItem());
        // The right arrow is hidden on the last page.
        assertEquals(View.GONE, right.getVisibility());
        idle(6000);   // no auto-advance on the last page
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, title(pager, R.string.tour_page4_title1, R.id.title_sec3).getVisibility());

        left.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, right.getVisibility());
        // Returning to the last page brings back its continue button, which leads to MainActivity
        // like the intro's enter button.
        pager.setCurrentItem(3);
        title(pager, R.string.tour_page4_title1, R.id.continues).performClick();
        assertEquals(MainActivity.class.getName(), next(tour));
    }
}
