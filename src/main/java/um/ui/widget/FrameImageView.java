/*
 * Image view that plays a list of drawable resources as a frame animation, driven by one Runnable
 * reposted on the view's message queue. start saves the current drawable so reset can restore it,
 * then posts frameRunnable. Each run advances frameIndex, shows that frame and schedules the next
 * one after frameDelay, or waits loopDelay after each full pass. When the pass count reaches
 * repeatCount, the animation stops and notifies the listener. stop removes pending runs but keeps
 * the indices, so a later start continues from the current frame.
 */
package um.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class FrameImageView extends AppCompatImageView {

    private int[] frames;
    private int frameIndex;
    /**
     * Milliseconds between frames; loopDelay is the extra wait after the last frame of a pass.
     */
    private long frameDelay = 70;
    private long loopDelay = 500;
    private int loopCount;
    /**
     * -1 means loop forever; otherwise the animation stops once loopCount reaches this value.
     */
    private int repeatCount = -1;
    private Drawable defaultDrawable;
    private OnAnimationEndListener animationListener;

    public interface OnAnimationEndListener {
        void onEnd();
    }

    public FrameImageView(Context context) {
        super(context);
    }

    public FrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationListener(OnAnimationEndListener animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * Makes the end-of-pass pause as long as one frame by copying frameDelay, which is 70 ms.
     */
    public void setRepeatNormalDelay() {
        loopDelay = frameDelay;
    }

    public void setAnimationFrames(int[] frames) {
        this.frames = frames;
    }

    public void setRepeatCount(int repeat) {
        repeatCount = repeat;
    }

    /**
     * Rewinds the counters and restores the drawable saved by the last start; it neither stops the
     * runnable nor clears its pausing flag.
     */
    public void reset() {
        loopCount = 0;
        frameIndex = 0;
        if(defaultDrawable != null){
            setImageDrawable(defaultDrawable);
        }
    }

    public void start() {
        stop();
        captureDrawable();
        post(frameRunnable);
    }

    public void stop() {
        removeCallbacks(frameRunnable);
    }

    private Runnable frameRunnable = new Runnable() {
        // Set on the tick that wraps past the last frame, so the next run waits loopDelay without
        // changing the image; the run after that clears it. It lives in the runnable, so reset and
        // stop leave it unchanged.
        protected boolean pausing;

        private void advanceFrame() {
            if (null == frames) return;
            int size = frames.length;
            // An empty frame array sets frameIndex to -1, which makes run stop without posting
            // again.
            if (size == 0) {
                frameIndex = -1;
            } else {
                if (!pausing) {
                    frameIndex += 1;
                    if (frameIndex >= size) {
                        pausing = true;
                        loopCount += 1;
                        frameIndex %= size;
                    }
                } else {
                    pausing = false;
                }
            }
        }

        // With three frames starting at index 0, ticks show frames 1 and 2. The next tick wraps to
        // 0, counts one pass and pauses for loopDelay, and the tick after that shows frame 0. With
        // repeatCount 1, the animation ends right after showing that frame 0.
        @Override
        public void run() {
            advanceFrame();

            if (pausing) {
                postDelayed(this, loopDelay);
            } else {
                // A null array or an index of -1 ends the loop here: nothing is posted again and
                // the listener is not called.
                if (frames != null && frameIndex != -1) {
                    setImageResource(frames[frameIndex]);

                    if (repeatCount != -1 && loopCount >= repeatCount) {
                        notifyEnd();
                    } else {
                        postDelayed(this, frameDelay);
                    }
                }
            }
        }
    };

    private void captureDrawable() {
        defaultDrawable = getDrawable();
    }

    private void notifyEnd(){
        if(animationListener != null){
            animationListener.onEnd();
        }
    }
}
