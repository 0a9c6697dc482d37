/*
 * Tracks activity lifecycle events forwarded by ActivityTracker. activityNames holds the class
 * names of started, not yet stopped activities in start order, and activities holds every created,
 * not yet destroyed instance. Each dispatch method copies the listener list under its lock and
 * calls the matching ActivityListener method on the copy. Created activities are added after
 * listeners are told, and destroyed ones are removed after. getTopClassName and isEmpty read the
 * name list, while finishAll works on the instance list.
 */
package app.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class ActivityStack {

    private static ActivityStack instance;

    private ArrayList<String> activityNames;
    private List<Activity> activities;
    private String pausedClassName;
    private String resumedClassName;
    /**
     * Guarded by its own monitor in snapshotListeners.
     */
    private final ArrayList<ActivityListener> listeners;

    private ActivityStack() {
        this.activityNames = new ArrayList<>();
        this.activities = new ArrayList<>();
        this.pausedClassName = "";
        this.resumedClassName = "";
        this.listeners = new ArrayList<>();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }

        return instance;
    }

    public void setPausedClassName(String className) {
        this.pausedClassName = className;
    }

    public void setResumedClassName(String className) {
        this.resumedClassName = className;
    }

    /**
     * Returns an empty string when no activity is started.
     */
    public String getTopClassName() {
        return this.activityNames.size() > 0 ? this.activityNames.get(this.activityNames.size() - 1) : "";
    }

    /**
     * True once every started activity has stopped.
     */
    public boolean isEmpty() {
        return this.activityNames.size() == 0;
    }

    public void dispatchCreated(Activity activity, Bundle savedInstanceState) {
        Object[] observers = this.snapshotListeners();
        if (observers != null) {
            for (int i = 0; i < observers.length; i++) {
                ((ActivityListener) observers[i]).onActivityCreated(activity, savedInstanceState);
            }
        }

        activities.add(activity);
    }

    public void dispatchStarted(Activity activity) {
        String topClassName = this.getTopClassName();
        String className = activity.getComponentName().getClassName();
        // Skipping a name equal to the top keeps a restart of the top activity from adding it
        // twice; the same class lower down can still repeat, e.g. starting A, B, then A gives A,
        // B, A.
        if (!className.equals(topClassName)) {
            this.activityNames.add(className);
        }

        Object[] observers = this.snapshotListeners();
        if (observers != null) {
            for (int i = 0; i < observers.length; i++) {
                ((ActivityListener) observers[i]).onActivityStarted(activity);
            }
        }
    }

    public void dispatchResumed(Activity activity) {
        Object[] observers = this.snapshotListeners();
        if (observers != null) {
            for (int i = 0; i < observers.length; i++) {
                ((ActivityListener) observers[i]).onActivityResumed(activity);
            }
        }
    }

    public void dispatchPaused(Activity activity) {
        Object[] observers = this.snapshotListeners();
        if (observers != null) {
            for (int i = 0; i < observers.length; i++) {
                ((ActivityListener) observers[i]).onActivityPaused(activity);
            }
        }
    }

    public void dispatchStopped(Activity activity) {
        // Removes the first matching entry, e.g. stopping A in A, B, A leaves B, A; the break is
        // required because removing from the list mid-iteration and then continuing would throw
        // ConcurrentModificationException.
        for (String className : this.activityNames) {
            if (className.equals(activity.getComponentName().getClassName())) {
                this.activityNames.remove(className);
                break;
            }
        }

        Object[] observers = this.snapshotListeners();
        if (observers != null) {
            for (int i = 0; i < observers.length; i++) {
                ((ActivityListener) observers[i]).onActivityStopped(activity);
            }
        }
    }

    public void dispatchSaveInstanceState(Activity activity, Bundle outState) {
        Object[] observers = this.snapshotListeners();
        if (observers != null) {
            for (int i = 0; i < observers.length; i++) {
                ((ActivityListener) observers[i]).onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    public void dispatchDestroyed(Activity activity) {
        Object[] observers = this.snapshotListeners();
        if (observers != null) {
            for (int i = 0; i < observers.length; i++) {
                ((ActivityListener) observers[i]).onActivityDestroyed(activity);
            }
        }

        activities.remove(activity);
    }

    /**
     * Returns a copy so listeners run outside the lock, and null instead of an empty array when
     * there are none, which callers skip.
     */
    private Object[] snapshotListeners() {
        synchronized (this.listeners) {
            if (this.listeners.size() > 0) {
                return this.listeners.toArray();
            }

            return null;
        }
    }

    public void finishAll() {
        // The size is read once at the start; entries are removed only by dispatchDestroyed, not
        // here.
        for (int i = 0, size = activities.size(); i < size; i ++) {
            activities.get(i).finish();
        }
    }

    public interface ActivityListener {

        void onActivityStarted(Activity activity);

        void onActivityCreated(Activity activity, Bundle savedInstanceState);

        void onActivityResumed(Activity activity);

        void onActivitySaveInstanceState(Activity activity, Bundle outState);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

}
