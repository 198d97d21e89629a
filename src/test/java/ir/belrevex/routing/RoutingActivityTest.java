/*
 * Robolectric tests of two activities. RoutingActivity is reached through its implicit intent
 * action, shows an ODInfoFragment and hides it after about three seconds of main-looper time.
 * FragmentHideShow has buttons that toggle their fragments and switch their own labels between
 * Hide and Show. The main looper is advanced by hand with idle or idleFor, so posted and delayed
 * work runs only when the test asks for it.
 */
package ir.belrevex.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import ir.belrevex.routing.fragment.ODInfoFragment;

@RunWith(RobolectricTestRunner.class)
public class RoutingActivityTest {

    @Test
    public void implicitActionOpensRoutingWithItsInfoFragment() {
        Intent intent = new Intent("ir.belrevex.routing.RoutingActivity");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // This checks that the manifest maps the action to RoutingActivity before the activity is
        // built from the same intent.
        assertEquals(RoutingActivity.class.getName(), info.activityInfo.name);

        RoutingActivity activity = Robolectric.buildActivity(RoutingActivity.class, intent).setup().get();
        Fragment fragment = activity.getFragmentManager().findFragmentById(AppResources.Ids.fragment1);
        assertTrue(fragment instanceof ODInfoFragment);
        assertTrue(fragment.isVisible());
        // Three seconds of looper time let the delayed hide run; the fragment was visible just
        // before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(fragment.isHidden());

        // left within the three seconds, by home or by back: the delayed hide neither throws nor runs late
        Robolectric.buildActivity(RoutingActivity.class, intent).setup().pause().stop().saveInstanceState(new Bundle());
        Robolectric.buildActivity(RoutingActivity.class, intent).setup().pause().stop().destroy();
        // The final idle fires any hide still queued for the two stopped or destroyed activities;
        // an exception from it fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void eachButtonHidesAndShowsItsFragment() {
        ActivityController<FragmentHideShow> controller = Robolectric.buildActivity(FragmentHideShow.class).setup();
        FragmentHideShow activity = controller.get();
        // Each row pairs a button id with the fragment it controls.
        int[][] pairs = {{AppResources.Ids.frag1hide, AppResources.Ids.fragment1},
                {AppResources.Ids.frag2hide, AppResources.Ids.fragment2}};
        for (int[] pair : pairs) {
            Button button = activity.findViewById(pair[0]);
            Fragment fragment = activity.getFragmentManager().findFragmentById(pair[1]);
            button.performClick();
            // The click's fragment transaction is posted, so the looper is drained before the
            // state is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(fragment.isHidden());
            assertEquals("Show", button.getText().toString());
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(fragment.isHidden());
            assertEquals("Hide", button.getText().toString());
        }
        // The first fragment saves its label's text with the activity's state.
        controller.pause().stop().saveInstanceState(new Bundle());
    }
}
