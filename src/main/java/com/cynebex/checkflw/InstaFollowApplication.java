/*
 * Stores the application context when the process starts, so code that has no context can reach
 * one statically; getAppContext returns null until onCreate has run.
 */
package com.cynebex.checkflw;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for classes that have no context of their own.
 */
public class InstaFollowApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
