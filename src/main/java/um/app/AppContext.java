package um.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mmkv.MMKV;

import app.core.Analytics;
import app.core.KvStore;
import app.lifecycle.ActivityTracker;
import um.receiver.TimeTickReceiver;

/**
 * The application: keeps its context for the code that has none, opens the store, tracks the
 * screens and listens to the clock ticks for the daily report.
 */
public class AppContext extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is kept, not an activity, so it stays valid for the whole
        // process.
        context = getApplicationContext();
        // MMKV must be initialized before KvStore.init opens its store.
        MMKV.initialize(this);
        KvStore.getInstance().init();
        registerActivityLifecycleCallbacks(new ActivityTracker());
        // ACTION_TIME_TICK reaches only receivers registered at runtime, so this cannot move to
        // the manifest.
        registerReceiver(new TimeTickReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
        Analytics.getInstance().markAppStart();
    }
}
