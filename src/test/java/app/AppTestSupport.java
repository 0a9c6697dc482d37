package app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.core.ConfigManager;
import um.util.DimenUtil;

import static org.junit.Assert.assertTrue;

/**
 * Shared by the tests: the backend stand-in on the app's api_url, a fresh user and configuration
 * for each test, and a main looper that runs while background work finishes.
 */
public final class AppTestSupport {

    /**
     * This must be the port in the api_url the app is built with for tests.
     */
    public static final int BACKEND_PORT = 18080;

    /**
     * Starts or stops the backend stand-in. It is taken from the system class loader, so that
     * every Robolectric sandbox of the run reaches the one server.
     */
    public static void backend(boolean running) throws Exception {
        // Loaded by name, so the tests need no compile-time link to the backend.
        Class<?> backend = ClassLoader.getSystemClassLoader().loadClass("backend.Backend");
        if (running) {
            backend.getMethod("start", int.class).invoke(null, BACKEND_PORT);
        } else {
            backend.getMethod("stop").invoke(null);
        }
    }

    /** Starts the backend, names a new user and forgets the pings of earlier tests. */
    public static void freshStart() throws Exception {
        backend(true);
        // Api sends this id as uid, so each test appears to the backend as a new user.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "user-" + System.nanoTime());
        // Clearing the configs also clears the ping map.
        ConfigManager.getInstance().setConfigs(null);
        // A zero time means the pings were never saved.
        ConfigManager.getInstance().saveTimestamp(0);
    }

    /** Runs the main looper, its clock in step with real time, until the condition holds. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds so a stuck condition fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep lets background tasks run. Idling the looper by the same 20 ms keeps its
            // clock in step with real time.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Draws a signal view at its list size and counts the bars drawn in colour. */
    public static int bars(View signal) {
        // 20 x 14 dp is the size the view gets in the line list.
        int width = DimenUtil.dpToPx(20);
        int height = DimenUtil.dpToPx(14);
        signal.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        signal.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        signal.draw(new Canvas(bitmap));
        int count = 0;
        for (int i = 0; i < 4; i++) {
            // Bar i is sampled at i*3 dp + (i+1)*2 dp. At density 1 that is 2, 7, 12 and 17.
            int x = i * DimenUtil.dpToPx(3) + (i + 1) * DimenUtil.dpToPx(2);
            // The bottom row is sampled, and any pixel that is not fully transparent counts as a
            // drawn bar.
            if (Color.alpha(bitmap.getPixel(x, height - 1)) != 0) {
                count++;
            }
        }
        return count;
    }
}
