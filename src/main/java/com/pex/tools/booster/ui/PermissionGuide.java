/*
 * Sends the user to the system's usage-access settings; the new-task flag lets this start from a
 * non-activity context such as the application.
 */
package com.pex.tools.booster.ui;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public final class PermissionGuide {

    /**
     * Opens the system's usage-access settings screen.
     */
    public static void show(Context context) {
        context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
