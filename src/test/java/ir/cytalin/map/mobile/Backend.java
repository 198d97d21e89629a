package ir.cytalin.map.mobile;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowLooper;
import server.StandInBackend;

/** Test support: the stand-in backend, fresh for each test, and waiting for the app's requests to come back. */
public final class Backend {
    private Backend() {}

    public static StandInBackend start() {
        try {
            return StandInBackend.start(StandInBackend.PORT);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, while the app's background requests go on, until cond holds. */
    public static void await(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within " + timeoutMs + " ms");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
