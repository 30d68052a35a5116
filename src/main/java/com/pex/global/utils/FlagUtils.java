/*
 * Chooses the lock dialog's window type: the accessibility overlay when accessibility is enabled,
 * otherwise the application overlay.
 */
package com.pex.global.utils;

import android.view.WindowManager;

public final class FlagUtils {

    /**
     * The window type of the lock dialog.
     */
    public static int getFlag(boolean accessibilityEnabled) {
        return accessibilityEnabled ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }
}
