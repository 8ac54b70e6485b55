/*
 * Stores the application context in a static field at startup, so code without a context can reach
 * it through getAppContext; it is null until onCreate has run.
 */
package com.allelin.hiarengine.health.demo;

import android.app.Application;
import android.content.Context;

public class HealthArApplication extends Application {
    public static Context appContext;

    public static Context getAppContext() {
        return HealthArApplication.appContext;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
    }
}
