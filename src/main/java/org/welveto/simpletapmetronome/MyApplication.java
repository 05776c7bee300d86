/*
 * Creates one AppOpenManager when the process starts and keeps it in a field, so tests can reach
 * it and unregister it.
 */
package org.welveto.simpletapmetronome;

import android.app.Application;

/**
 * The application class that the manifest names. It starts the app-open ads.
 */
public class MyApplication extends Application {

    AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
    }
}
