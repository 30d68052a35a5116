/*
 * At process start, stores the application as a global context, makes an AppLockManager the lock
 * library's host, and starts the tracking task.
 */
package com.pex.tools.booster.app;

import android.app.Application;
import android.content.Context;

import com.doit.aar.applock.AppLockClient;
import com.obvabex.applock.AppLockManager;
import com.obvabex.applock.AppLockTrackTask;

public class BoosterApplication extends Application {
    public static Context appContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        AppLockClient.setHost(new AppLockManager(this));
        new AppLockTrackTask().start();
    }
}
