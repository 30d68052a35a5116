// Stand-in for the app lock library (com.doit.aar.applock), which can't be had here: the service
// that publishes the library's binder.
package com.doit.aar.applock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.doit.aar.applock.IAppLock;
import com.titan.binder.mgr.BinderManager;

public class AppLockService extends Service {
    private final IAppLock.Stub binder = new IAppLock.Stub() {
    };

    @Override
    public void onCreate() {
        super.onCreate();
        BinderManager.publish("key_applock", binder);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
