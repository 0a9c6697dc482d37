/*
 * Collects every "extra." system property into an Intent, then launches the chosen Activity
 * through its full lifecycle with that Intent. The extras must be parsed first because the Intent
 * is handed to the activity when it is built. Next it runs background threads and the main looper
 * side by side for the requested time. Only then does it read the result, because views, dialogs,
 * toasts and started intents only settle after that. The decor view is drawn last, after it has
 * been laid out at the configured screen size.
 */
package app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would (the Application first), then one screen:
 * mvn -q test -Dtest=StartApp -Dactivity=um.ui.faq.FaqActivity -Dextra.page=1 -Dseconds=5
 * An extra is an int, true/false or text as written; a value in single quotes stays text.
 * It runs the main looper for that many seconds of real time, prints the texts on screen and
 * saves a screenshot under target/screenshots. Not a test: the normal test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent();
        // Each property named "extra.<key>" becomes one extra: -Dextra.page=1 gives key "page"
        // with the int 1.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("extra.")) {
                String value = System.getProperty(name);
                String key = name.substring("extra.".length());
                // Quoted text is tested first, so '12' stays the String "12". The length check
                // keeps a lone "'" out of this branch, where substring(1, 0) would throw.
                if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
                    intent.putExtra(key, value.substring(1, value.length() - 1));
                } else if (value.matches("-?\\d+")) {
                    intent.putExtra(key, Integer.parseInt(value));
                } else if (value.equals("true") || value.equals("false")) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        // asSubclass throws ClassCastException when the named class is not an Activity, before
        // anything is launched.
        Class<? extends Activity> screen = Class.forName(System.getProperty("activity", "app.line.LineActivity"))
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();

        // The end time comes from the wall clock: "seconds" 5 puts it 5000 ms from now.
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "5"));
        while (System.currentTimeMillis() < end) {
            // The sleep gives worker threads real time to post their results. idleMainLooper then
            // moves the main looper clock by the same 100 ms and runs what is due, so 5 seconds is
            // about 50 rounds.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        System.out.println("== " + screen.getName() + (activity.isFinishing() ? " (finished)" : ""));
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The shown-dialog list can still hold dialogs dismissed since, so only those still
        // showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView(), "");
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Each getNextStartedActivity call removes one intent, so the loop drains every start in
        // order.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("== started: " + started);
        }

        // The name comes from the simple class name, so a later run of the same screen overwrites
        // the file.
        File file = new File("target/screenshots/" + screen.getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first, adding two spaces per level. isShown is false when the view
     * or any ancestor is hidden, so a hidden group skips its whole subtree. Buttons are TextViews
     * too, so their labels print, while empty texts are left out.
     */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
