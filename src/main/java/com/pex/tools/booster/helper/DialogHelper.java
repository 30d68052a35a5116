/*
 * Shows or dismisses a dialog only when it is non-null and not already in that state, so repeat
 * calls do nothing.
 */
package com.pex.tools.booster.helper;

import android.app.Dialog;

public final class DialogHelper {

    public static void show(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
