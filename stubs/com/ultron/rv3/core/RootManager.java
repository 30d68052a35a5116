// Stand-in for the root library com.ultron.rv3, which can't be had here (root is a device
// capability): root counts as supported where an su binary is on the PATH, and its commands are
// carried out with the app's own ActivityManager and AppOpsManager.
package com.ultron.rv3.core;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;

import com.ultron.rv3.service.RootService;

import java.io.File;
import java.util.List;

public final class RootManager {
    public static Context      appContext;
    private static RootService service;

    public static synchronized RootService getService(Context context) {
        appContext = context.getApplicationContext();
        if (service == null || service.context != appContext) {
            service = new RootService(appContext);
        }
        return service;
    }

    public static boolean isSupported() {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                if (new File(dir, "su").canExecute()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isReady(Context context, RootService service) {
        return service != null && service.isRunning();
    }

    public static int execute(RootService service, String command, List<String> args) {
        if (!isReady(appContext, service)) {
            return -1;
        }
        try {
            if ("stop".equals(command)) {
                ActivityManager am = (ActivityManager) service.context.getSystemService(Context.ACTIVITY_SERVICE);
                for (String pkg : args) {
                    am.killBackgroundProcesses(pkg);
                }
                return 0;
            }
            if ("setmode".equals(command)) {
                AppOpsManager appOps = (AppOpsManager) service.context.getSystemService(Context.APP_OPS_SERVICE);
                appOps.setMode(args.get(0), Integer.parseInt(args.get(1)), args.get(2), Integer.parseInt(args.get(3)));
                return 0;
            }
        } catch (RuntimeException e) {
            return -2;
        }
        return -1;
    }
}
