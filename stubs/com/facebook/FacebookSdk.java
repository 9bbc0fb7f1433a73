/*
 * Stand-in for the Facebook SDK (sign-in and analytics, not rebuilt here): it only keeps the application
 * context that the app reads back through getApplicationContext().
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
