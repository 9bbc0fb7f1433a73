/*
 * Initializes the Facebook SDK and then Realm when the process starts, before any activity is
 * created. It also records the most recently resumed activity in a static field through activity
 * lifecycle callbacks. CommonFeaturesController reads its context from the Facebook SDK, so the
 * SDK must be initialized here first. getCurrentActivity can return null before the first resume
 * and after the tracked activity is destroyed.
 */
package com.miralix.android.divvydrive.Application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import io.realm.Realm;

public class DivvyDriveApp extends Application {
    private static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);
        Realm.init(this);
        // Keeps the resumed activity, for work that must reach the screen from a background thread.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Only resume updates the field, and pause or stop never clears it, so the
                // activity returned may already be in the background.
                currentActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The identity check keeps a newer activity in place. For example, if activity A
                // is destroyed after activity B has resumed, the field still holds B.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }
}
