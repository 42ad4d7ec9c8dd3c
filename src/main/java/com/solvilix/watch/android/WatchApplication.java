/*
 * Application subclass whose onCreate only runs the base platform startup and adds no setup of its
 * own.
 */
package com.solvilix.watch.android;

import android.app.Application;

public class WatchApplication extends Application {

    @Override public void onCreate() {
        super.onCreate();
    }
}
