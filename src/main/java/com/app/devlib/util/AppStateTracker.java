/*
 * Turns activity lifecycle callbacks into foreground and background events by counting started
 * activities. The counter is private to the registered callback object. The listener fires only on
 * the 0→1 and 1→0 changes, so moving between activities fires nothing, since the next one starts
 * before the previous one stops. Each call to track registers a separate counter.
 */
package com.app.devlib.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 按已启动的页面计数：第一个启动时转入前台，最后一个停止时转入后台
 */
public class AppStateTracker {

    public interface AppStateChangeListener {
        void appTurnIntoForeground();

        void appTurnIntoBackGround();
    }

    public static void track(Application application, AppStateChangeListener listener) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int started = 0;

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment compares the old value: 0 means this is the first started
                // activity.
                if (started++ == 0) listener.appTurnIntoForeground();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement compares the new value: 0 means the last started activity has
                // stopped.
                if (--started == 0) listener.appTurnIntoBackGround();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
