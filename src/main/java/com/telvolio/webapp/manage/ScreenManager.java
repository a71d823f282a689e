package com.telvolio.webapp.manage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Stack of the open activities, so the app can close them all on exit.
 */
public class ScreenManager {

    /**
     * Created lazily by getScreenManager, so there is one instance per process.
     */
    private static ScreenManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private ScreenManager() {
    }

    /**
     * Synchronized so two threads calling this first cannot each create an instance.
     */
    public static synchronized ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Finishes the activity and removes it from the stack.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            // Skipped for an activity already being destroyed (BaseActivity.onDestroy), whose
            // token a recreated instance may already be using.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        // Loops over a copy so the stack can change during finish() without a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
        // Cleared after the loop because finish() does not remove entries itself.
        activityStack.clear();
    }
}
