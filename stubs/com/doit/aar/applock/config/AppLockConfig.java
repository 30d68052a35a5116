// Stand-in for the app lock library (com.doit.aar.applock), which can't be had here: its settings.
package com.doit.aar.applock.config;

public final class AppLockConfig {
    public static String hostPackageName;
}
