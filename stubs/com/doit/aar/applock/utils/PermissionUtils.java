// Stand-in for the app lock library (com.doit.aar.applock), which can't be had here: its usage-stats
// permission check.
package com.doit.aar.applock.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

public final class PermissionUtils {

    public static boolean isPermissionGranted(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }
}
