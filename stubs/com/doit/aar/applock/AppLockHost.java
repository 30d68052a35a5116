// Stand-in for the app lock library (com.doit.aar.applock), which can't be had here: the host interface.
package com.doit.aar.applock;

import android.content.Context;

public interface AppLockHost {

    interface OnConfirmListener {
        void onConfirm();
    }

    void start();

    boolean hasPermission();

    void openSettings();

    void whitelist(Object ctx);

    void whitelist(Object ctx, String pkgname);

    int getFlag(boolean accessibilityEnabled);

    void showLockDialog(Context context, String title, String text, String confirm, String cancel, OnConfirmListener listener);

    void showLockDialog(Context context, String title, String text, String confirm, String cancel, OnConfirmListener listener, int windowType);

    void dismissDialog();

    void reportClick();
}
