package ir.cytalin.map.mobile.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {
    @Test
    public void manifestApplicationStartsWithItsQueueAndImageLoader() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        assertSame(RuntimeEnvironment.getApplication(), AppController.getContext());
        assertTrue(AppController.imageLoader.isInited());
        assertNotNull(AppController.getInstance().getRequestQueue());
    }
}
