package um.ui.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.free.unblock.unlimited.catchvpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import um.util.DimenUtil;

import static app.AppTestSupport.bars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    private static int resourceOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void signalViewDrawsLevelBarsInItsColourRisingToTheRight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int level = 0; level <= 4; level++) {
            assertEquals(level, bars(new SignalView(activity, level)));
        }
        SignalView white = new SignalView(activity, 4, R.color.white);
        bars(white);
        Bitmap bitmap = Bitmap.createBitmap(DimenUtil.dpToPx(20), DimenUtil.dpToPx(14), Bitmap.Config.ARGB_8888);
        white.draw(new Canvas(bitmap));
        int bottom = DimenUtil.dpToPx(14) - 1;
        int firstBar = DimenUtil.dpToPx(2);
        int lastBar = 3 * DimenUtil.dpToPx(3) + 4 * DimenUtil.dpToPx(2);
        assertEquals(Color.WHITE, bitmap.getPixel(firstBar, bottom));
        assertEquals(0, Color.alpha(bitmap.getPixel(firstBar, DimenUtil.dpToPx(2))));
        assertEquals(Color.WHITE, bitmap.getPixel(lastBar, DimenUtil.dpToPx(2)));
    }

    @Test
    public void starViewEmptiesItsStarsAfterScalingInAndFillsUpToATouchedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StarView stars = new StarView(activity);
        int[] touched = {-1};
        stars.setOnTouchListener(level -> touched[0] = level);
        activity.setContentView(stars);
        assertEquals(R.drawable.star_full, resourceOf((ImageView) stars.getChildAt(4)));

        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 5; i++) {
            assertEquals(R.drawable.star_null, resourceOf((ImageView) stars.getChildAt(i)));
        }

        assertTouchFillsUpTo(stars, touched, 2);
        assertTouchFillsUpTo(stars, touched, 0);
    }

    /** Presses and releases one star, then expects it reported and the stars up to it filled. */
    private static void assertTouchFillsUpTo(StarView stars, int[] touched, int star) {
        long now = SystemClock.uptimeMillis();
        stars.getChildAt(star).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        stars.getChildAt(star).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(star, touched[0]);
        for (int i = 0; i < 5; i++) {
            assertEquals(i <= star ? R.drawable.star_full : R.drawable.star_null,
                    resourceOf((ImageView) stars.getChildAt(i)));
        }
    }

    @Test
    public void frameImageViewPlaysItsFramesThenEndsAndResetRestoresTheImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameImageView frames = new FrameImageView(activity);
        activity.setContentView(new FrameLayout(activity));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(frames);
        frames.setImageResource(R.drawable.star_null);
        frames.setAnimationFrames(new int[]{R.drawable.flag_us, R.drawable.flag_de});
        frames.setRepeatCount(1);
        boolean[] ended = {false};
        frames.setAnimationListener(() -> ended[0] = true);

        frames.start();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(R.drawable.flag_de, resourceOf(frames));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(ended[0]);
        assertEquals(R.drawable.flag_us, resourceOf(frames));

        frames.reset();
        assertEquals(R.drawable.star_null, resourceOf(frames));
    }
}
