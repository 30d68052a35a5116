/*
 * Checks whether AccessibilityMonitorService appears in the system's colon-separated list of
 * enabled accessibility services.
 */
package com.pex.tools.booster.helper;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.obvabex.accessibility.monitor.AccessibilityMonitorService;

public final class PermissionHelper {

    /**
     * True when this app's accessibility service is enabled.
     */
    public static boolean isGranted(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // An unset or empty setting means no service is enabled.
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName own = new ComponentName(context, AccessibilityMonitorService.class);
        // Each entry is parsed into a component before comparing, so the short form "pkg/.Cls" and
        // the full class name both match; an entry that can't be parsed gives null and never
        // matches.
        for (String name : enabled.split(":")) {
            if (own.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }
}
