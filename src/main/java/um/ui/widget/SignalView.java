/*
 * Signal-strength indicator that draws four vertical bars of rising height. The first level bars
 * are drawn in activeColor and the rest are transparent. The level and color are set only through
 * the constructors.
 */
package um.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.free.unblock.unlimited.catchvpn.R;

import um.util.DimenUtil;

public class SignalView extends View {

    private Paint paint;

    private int barCount;
    private int level;
    private Context context;
    /**
     * A color resource id, not a color value; onDraw resolves it through getResources().getColor.
     */
    private int activeColor = R.color.purple_71;

    public SignalView(Context context, int level) {
        this(context, null, level);
    }

    public SignalView(Context context, AttributeSet attrs, int level) {
        this(context, attrs, level, R.color.purple_71);
    }

    public SignalView(Context context, int level, int color) {
        this(context, null, level, color);
    }

    public SignalView(Context context, AttributeSet attrs, int level, int color) {
        super(context, attrs);

        this.context = context;
        this.level = level;
        activeColor = color;

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.purple_71));
        paint.setStyle(Paint.Style.FILL);
        // The stroke width sets the bar thickness, because each bar is drawn as a line.
        paint.setStrokeWidth(DimenUtil.dpToPx(3.0F));

        barCount = 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bar i is a vertical line at x = 3dp*i + 2dp*(i+1), running from y = 14dp*(3-i)/4 down to
        // 14dp. Bar 0 sits at x 2dp and starts at 10.5dp; bar 3 sits at x 17dp and starts at 0.
        // That gives a 5dp spacing and heights of 3.5, 7, 10.5 and 14dp.
        for (int i = 0; i < barCount; i++) {

            // With level 2, bars 0 and 1 are colored and bars 2 and 3 are invisible; level 0 or
            // less draws nothing visible, and level 4 or more fills every bar.
            if (i < level) {
                paint.setColor(context.getResources().getColor(activeColor));
            } else {
                paint.setColor(context.getResources().getColor(R.color.transparent));
            }
            canvas.drawLine(i * DimenUtil.dpToPx(3.0F) + (i + 1) * DimenUtil.dpToPx(2.0F),
                    (barCount - i - 1) * 1f * DimenUtil.dpToPx(14.0F) / barCount,
                    (i + 1) * DimenUtil.dpToPx(2.0F) + i * DimenUtil.dpToPx(3.0F),
                    DimenUtil.dpToPx(14.0F),
                    paint);
        }
    }
}
