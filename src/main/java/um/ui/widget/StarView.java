/*
 * Five-star rating control built from child ImageViews in a RelativeLayout. The constructor adds
 * the stars and a trailing spacer, plays a staggered pop-in animation and attaches a touch handler
 * to each star. Pressing a star enlarges it and releasing shrinks it again. When the release
 * animation ends, the stars up to the touched one are filled and the OnStarTouchListener receives
 * that star's zero-based index. Every animation created is recorded in animations, so
 * cancelAnimations can stop them.
 */
package um.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.free.unblock.unlimited.catchvpn.R;

import java.util.ArrayList;
import java.util.List;

import um.util.DimenUtil;

public class StarView extends RelativeLayout {

    private OnStarTouchListener listener;

    private Context context;

    /**
     * Collects each animation started by animateIn and animateStar; cancelAnimations walks this
     * list.
     */
    private List<Animation> animations = new ArrayList<>();

    public StarView(Context context) {
        this(context, null);
    }

    public StarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        initStars();
    }

    /**
     * Child order matters: indices 0-4 are the stars and index 5 is the spacer, and later code
     * reaches the stars through getChildAt(0..4). Star i sits 43dp*i + 16dp from the left; for
     * example, star 2 is at 102dp.
     */
    private void initStars() {
        for (int i = 0; i < 5; i++) {
            ImageView star = new ImageView(context);
            star.setImageResource(R.drawable.star_full);
            star.setVisibility(INVISIBLE);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = DimenUtil.dpToPx(43.0F) * i + DimenUtil.dpToPx(16.0F);
            params.addRule(CENTER_VERTICAL);
            addView(star, params);
        }

        // The spacer starts at 215dp (5 × 43dp), is 16dp wide and 100 pixels tall, so the layout
        // extends 16dp past that point.
        LayoutParams params = new LayoutParams(DimenUtil.dpToPx(16.0F), 100);
        params.leftMargin = DimenUtil.dpToPx(43.0F) * 5;
        View view = new View(context);
        view.setLayoutParams(params);
        addView(view);

        bindTouch();
    }

    private void bindTouch() {

        // The pop-in runs as soon as the view is constructed.
        animateIn();

        for (int i = 0; i < 5; i++) {
            View star = getChildAt(i);
            // The tag carries the star's index to the shared touch handler, which unboxes it with
            // (int).
            star.setTag(i);

            star.setOnTouchListener(this::onStarTouch);
        }
    }

    /**
     * Returning true consumes the gesture, so this star keeps receiving its later events,
     * including ACTION_UP.
     */
    private boolean onStarTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            animateStar(v, 1.6f, (int) v.getTag());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            animateStar(v, 1f, (int) v.getTag());
        }

        return true;
    }

    private void animateStar(View v, final Float scale, int index) {
        // Scales about the center from 1 to the target. For a release the target is 1, so the star
        // jumps back from its enlarged size and stays at normal size for 200 ms.
        final ScaleAnimation animation = new ScaleAnimation(1f, scale, 1f, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animations.add(animation);
        animation.setDuration(200);
        animation.setFillAfter(true);
        v.startAnimation(animation);

        // Only the release animation triggers a selection, so a press without a release changes
        // nothing. Touching the third star reports 2 and fills stars 0, 1 and 2.
        if (scale == 1f) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    // Fills stars 0..index and empties the rest; the spacer at index 5 is not a star.
                    for (int i = 0; i < 5; i++) {
                        ImageView imageView = (ImageView) getChildAt(i);
                        imageView.setImageResource(i <= index ? R.drawable.star_full : R.drawable.star_null);
                    }
                    if (listener != null) {
                        listener.touch(index);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Star i starts after i × 100 ms and grows over 600 ms, so the last one finishes at 1000 ms.
     * Only that last star's listener runs, and it switches all five stars to the empty drawable
     * once every pop-in is done.
     */
    private void animateIn() {
        for (int i = 0; i < 5; i++) {
            View star = getChildAt(i);
            star.setVisibility(VISIBLE);
            ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animations.add(animation);
            animation.setDuration(600);
            animation.setStartOffset(i * 100);
            star.startAnimation(animation);

            if (i == 4) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {

                        for (int i = 0; i < 5; i++) {
                            ImageView star = (ImageView) getChildAt(i);
                            star.setImageResource(R.drawable.star_null);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    /**
     * Cancels every recorded animation, including ones that have already finished.
     */
    public void cancelAnimations() {
        for (Animation animation : animations) {
            animation.cancel();
        }
    }

    /**
     * An overload that takes an OnStarTouchListener: it sets the rating callback and does not
     * replace the view's own touch listener.
     */
    public void setOnTouchListener(OnStarTouchListener listener) {
        this.listener = listener;
    }

    public interface OnStarTouchListener {
        /**
         * level is the zero-based index of the released star, 0 to 4.
         */
        void touch(int level);
    }

}
