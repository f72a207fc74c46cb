package com.nhn.pwe.android.common.system;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app-state library: tells its listeners when the app comes to the foreground (its first activity
 * starts) and goes to the background (its last started activity stops), from the activity lifecycle.
 */
public class AppActiveStateMonitor {

    public interface AppActiveStateListener {
        /**
         * @param isMyTask        the activity is in the task that went to the background last (always, unless init
         *                        asked to check the task)
         * @param isTaskLaunching the app had no live activity before this one: the task is being launched
         */
        void onActivated(Activity activity, boolean isMyTask, boolean isTaskLaunching);

        void onDeactivated(Activity activity);
    }

    private static final AppActiveStateMonitor instance = new AppActiveStateMonitor();

    private final List<AppActiveStateListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private boolean checkTask;
    private int liveActivities;
    private int startedActivities;
    private boolean launching;
    private int lastTaskId = -1;

    public static AppActiveStateMonitor getInstance() {
        return instance;
    }

    /** Starts watching the application's activities, from a clean state (a new application drops the old one). */
    public synchronized void init(Application app, boolean checkTask) {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
        }
        listeners.clear();
        liveActivities = 0;
        startedActivities = 0;
        lastTaskId = -1;
        application = app;
        this.checkTask = checkTask;
        app.registerActivityLifecycleCallbacks(callbacks);
    }

    public void addListener(AppActiveStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AppActiveStateListener listener) {
        listeners.remove(listener);
    }

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (liveActivities++ == 0) {
                launching = true;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (startedActivities++ == 0) {
                boolean isMyTask = !checkTask || lastTaskId == -1 || lastTaskId == activity.getTaskId();
                for (AppActiveStateListener listener : listeners) {
                    listener.onActivated(activity, isMyTask, launching);
                }
            }
            launching = false;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--startedActivities == 0) {
                lastTaskId = activity.getTaskId();
                for (AppActiveStateListener listener : listeners) {
                    listener.onDeactivated(activity);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            liveActivities--;
        }
    };
}
