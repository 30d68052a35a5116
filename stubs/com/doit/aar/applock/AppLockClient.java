// Stand-in for the app lock library (com.doit.aar.applock), which can't be had here: keeps the host
// and the binder provider that the host hands it.
package com.doit.aar.applock;

public final class AppLockClient {

    public interface BinderProvider {
        IAppLock getAppLock();
    }

    private static AppLockHost    host;
    private static BinderProvider binderProvider;

    public static void setHost(AppLockHost appLockHost) {
        host = appLockHost;
        host.start();
    }

    public static void setBinderProvider(BinderProvider provider) {
        binderProvider = provider;
    }
}
