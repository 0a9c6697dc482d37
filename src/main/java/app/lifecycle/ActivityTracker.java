/*
 * Forwards each Android activity lifecycle callback to the ActivityStack singleton, one method per
 * callback.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.uniteman.common.SdkBootstrap;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Runs the SDK bootstrap initializer on every activity creation, before the stack records
        // the activity.
        SdkBootstrap.initAppsFlyer();
        ActivityStack.getInstance().dispatchCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityStack.getInstance().dispatchStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The resumed name is stored before dispatch, so listeners already see it in
        // onActivityResumed.
        ActivityStack.getInstance().setResumedClassName(activity.getComponentName().getClassName());
        ActivityStack.getInstance().dispatchResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The paused name is stored after dispatch, so listeners in onActivityPaused still see the
        // previous one.
        ActivityStack.getInstance().dispatchPaused(activity);
        ActivityStack.getInstance().setPausedClassName(activity.getComponentName().getClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Stopping removes the class name from the stack's started list, which is the list isEmpty
        // reads.
        ActivityStack.getInstance().dispatchStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        ActivityStack.getInstance().dispatchSaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStack.getInstance().dispatchDestroyed(activity);
    }
}
