package com.rm.teleprompter;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context, which SettingsCfg opens its preferences with.
 */
public class App extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, so getContext returns null until the Application has been created.
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
