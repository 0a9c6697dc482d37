package um.util;

import android.util.Log;

/**
 * Writes the app's debug and error lines to the Android log under one tag.
 */
public class Logger {

    /**
     * The tests read reported events by this tag.
     */
    private static final String TAG = "vpn";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
