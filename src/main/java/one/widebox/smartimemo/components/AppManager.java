package one.widebox.smartimemo.components;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Stack of the app's open screens. Screens add themselves in onCreate; finished or destroyed ones
 * are dropped whenever the stack is used, so it only holds live screens.
 */
public class AppManager {
    /**
     * Every access holds this stack's lock. The newest screen is on top.
     */
    private static final Stack<Activity> activityStack = new Stack<>();
    private static final AppManager instance = new AppManager();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        synchronized (activityStack) {
            removeDead();
            activityStack.add(activity);
        }
    }

    /**
     * Finishes the top screen and removes it from the stack.
     */
    public void finishActivity() {
        // The screen is finished outside the lock, so the lock is held only while the stack
        // changes.
        Activity activity = null;
        synchronized (activityStack) {
            removeDead();
            if (!activityStack.isEmpty()) {
                activity = activityStack.pop();
            }
        }
        if (activity != null) {
            activity.finish();
        }
    }

    public void finishAllActivity() {
        List<Activity> activities;
        synchronized (activityStack) {
            activities = new ArrayList<>(activityStack);
            activityStack.clear();
        }
        // Newest first, so screens close in the reverse of the order they opened.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
    }

    /**
     * True when a live (not finishing, not destroyed) screen of this class is on the stack.
     */
    public boolean isActivityExist(Class<?> cls) {
        synchronized (activityStack) {
            removeDead();
            for (Activity activity : activityStack) {
                if (activity.getClass().equals(cls)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Finishes every screen above the newest instance of the class, or every screen when there is
     * none. It may be called from any thread; the screens are finished on the main thread.
     */
    public void backToMainActivity(Class<?> cls) {
        final List<Activity> above = new ArrayList<>();
        synchronized (activityStack) {
            removeDead();
            // Stops at the newest screen of cls and leaves it on the stack. With no such screen
            // the stack ends empty. The list is filled from the top down.
            while (!activityStack.isEmpty() && !activityStack.peek().getClass().equals(cls)) {
                above.add(activityStack.pop());
            }
        }
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                for (Activity activity : above) {
                    activity.finish();
                }
            }
        };
        // finish() runs on the main thread; from any other thread it is posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            finish.run();
        } else {
            new Handler(Looper.getMainLooper()).post(finish);
        }
    }

    /**
     * Closes the app by finishing every screen.
     */
    public void AppExit(Context context) {
        // context is not used.
        finishAllActivity();
    }

    /**
     * Walks from the top down, so removing index i does not shift the indexes still to visit.
     * Callers hold the lock.
     */
    private void removeDead() {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity.isFinishing() || activity.isDestroyed()) {
                activityStack.remove(i);
            }
        }
    }
}
