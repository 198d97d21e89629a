package ir.cytalin.map.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ir.cytalin.map.mobile.Model.PreferenceKey;
import ir.cytalin.map.mobile.Model.SharedPreferencesManagment;

/**
 * Starts the app as a user would, with the stand-in backend on 127.0.0.1:18080: the launcher activity from the
 * manifest (SplashActivity under the real AppController), the permissions granted, the looper run through the
 * splash delay. Prints the activity that opened and writes a PNG of its screen. Its name is not matched by
 * Surefire's default includes, so a plain `mvn test` skips it. Run:
 *   mvn -B -q test -Dtest=AppLauncher [-Dlater=true] [-Dpng=target/launch.png]
 * -Dlater=true starts a later run (the app has been opened before), which goes to MainActivity instead of the tour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Boolean.getBoolean("later"))
            SharedPreferencesManagment.saveInteger(app, PreferenceKey.COUNT_RUNNED_APP, 1);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        System.out.println("started " + splash.getClass().getName() + " under " + app.getClass().getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) throw new AssertionError("the splash opened nothing");
        System.out.println("the splash opens " + next.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        long settled = System.currentTimeMillis() + 3000;   // its requests to the backend come back
        Backend.await(() -> System.currentTimeMillis() > settled, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("opened " + opened.getClass().getName());
        System.out.println("screenshot: " + writePng(opened, new File(System.getProperty("png", "target/launch.png"))).getAbsolutePath());
    }

    private static File writePng(Activity activity, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
