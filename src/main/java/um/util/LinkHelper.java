package um.util;

import android.content.Intent;
import android.net.Uri;

import um.app.AppContext;

/**
 * Opens links in another app, started from the application context.
 */
public class LinkHelper {

    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The application context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }

    public static void openStorePage(String packageName) {
        openUrl("market://details?id=" + packageName);
    }
}
