/*
 * Converts dp to pixels by system density, rounded: 20 dp at density 1.5 gives 30.
 */
package um.util;

import android.content.res.Resources;

public class DimenUtil {

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
