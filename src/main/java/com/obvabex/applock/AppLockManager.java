/*
 * Acts as the host side of an app-lock library. start() runs once per instance: it registers a
 * binder provider so the lock client can find its remote interface through BinderManager, records
 * the host package name in the library config and starts the lock service. A permission check
 * passes if either of two checks passes, and whitelisting marks processes by the hash of the
 * caller's class. Lock dialogs are built by a private helper and kept in one shared field, so each
 * show first dismisses the previous dialog and dismissDialog clears it.
 */
package com.obvabex.applock;

import android.accessibilityservice.AccessibilityService;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;

import com.doit.aar.applock.AppLockClient;
import com.doit.aar.applock.AppLockHost;
import com.doit.aar.applock.IAppLock;
import com.doit.aar.applock.config.AppLockConfig;
import com.doit.aar.applock.service.AppLockService;
import com.doit.aar.applock.utils.PermissionUtils;
import com.pex.global.utils.FlagUtils;
import com.pex.launcher.stats.StatsRecorder;
import com.pex.plus.process.ProcessMarker;
import com.pex.tools.booster.helper.DialogHelper;
import com.pex.tools.booster.helper.PermissionHelper;
import com.pex.tools.booster.ui.PermissionGuide;
import com.pex.tools.booster.widget.dialog.CommonDialog;
import com.titan.binder.mgr.BinderManager;

import java.util.ArrayList;
import java.util.List;

public final class AppLockManager implements AppLockHost {

    private Context                 context                 = null;
    private static String[]          whitelistPackages     = new String[]{"com.android.settings", "com.android.packageinstaller",
            "com.zui.appsmanager", "com.google.android.packageinstaller"};
    AppLockBinderProvider binderProvider = null;
    private List<String>  allowedPackages = new ArrayList<>();
    /**
     * Guards start(), so a second call neither replaces the registered provider nor starts the
     * service again.
     */
    boolean            started       = false;
    private AccessibilityService accessibilityService = null;
    /**
     * The one lock dialog this host knows about: each showLockDialog replaces it and dismissDialog
     * sets it back to null.
     */
    private Dialog               dialog               = null;

    public AppLockManager(Context context) {
        this.context = context;
    }

    @Override
    public final void start() {
        if (!this.started) {
            this.started = true;

            binderProvider = new AppLockBinderProvider(context);
            // Sets the provider in the client, so that later lookups of the lock interface go
            // through BinderManager under the "key_applock" key.
            AppLockClient.setBinderProvider(binderProvider);
            AppLockConfig.hostPackageName = context.getPackageName();

            context.startService(new Intent(context, AppLockService.class));
        }
    }

    /**
     * Looks up the binder again on every call rather than binding once. If no binder is found, or
     * converting it throws, it returns the interface from the last successful lookup, which is
     * null until one succeeds.
     */
    private static final class AppLockBinderProvider implements AppLockClient.BinderProvider {

        private Context        context  = null;
        private IAppLock appLock = null;

        AppLockBinderProvider(Context context) {

            this.context = context;
        }

        @Override
        public final IAppLock getAppLock() {

            IBinder binder = BinderManager.getBinder(context, "key_applock");
            if (binder != null) {
                try {
                    // Overwritten only on success, so a later failed lookup still returns the
                    // previous interface.
                    this.appLock = IAppLock.Stub.asInterface(binder);
                } catch (Exception e){}
            }
            return this.appLock;
        }
    }

    @Override
    public final boolean hasPermission() {

        // Access counts as granted if either the library's own check or the app's helper reports
        // it.
        return PermissionUtils.isPermissionGranted(this.context) || PermissionHelper.isGranted(context);
    }

    @Override
    public final void openSettings() {

        PermissionGuide.show(this.context);
    }

    @Override
    public final void whitelist(Object ctx) {

        // The mark uses the hash of the caller's runtime class, not of the instance, so all
        // objects of one class share a mark.
        ProcessMarker.mark(ctx.getClass().hashCode());
    }

    @Override
    public final void whitelist(Object ctx, String pkgname) {

        ProcessMarker.markWithPackage(ctx.getClass().hashCode(), pkgname);
    }

    @Override
    public final int getFlag(boolean accessibilityEnabled) {

        return FlagUtils.getFlag(accessibilityEnabled);
    }

    @Override
    public final void showLockDialog(Context context, final String title, final String text, final String confirm, final String cancel, final AppLockHost.OnConfirmListener listener) {

        // The old dialog has to be dismissed before showDialog overwrites the field, or the
        // reference to a showing dialog would be lost.
        DialogHelper.dismiss(this.dialog);
        showDialog(context, title, text, confirm, cancel, listener);
        DialogHelper.show(this.dialog);
    }

    /**
     * Builds the dialog and stores it in the field without showing it; both showLockDialog
     * variants show it afterwards.
     */
    private void showDialog(Context context, final String title, final String text, final String confirm, final String cancel, final AppLockHost.OnConfirmListener listener) {

        CommonDialog.Builder builder = new CommonDialog.Builder(context) {
            @Override
            public final void configure() {

                setTitle(title);
                setMessage(text);
                setPositiveText(confirm);
                setNegativeText(cancel);
            }

            @Override
            public final void onPositiveClick(CommonDialog dialog) {

                // The dialog closes before the listener runs, and a null listener makes confirm
                // behave like cancel.
                DialogHelper.dismiss(dialog);
                if (listener != null) {
                    listener.onConfirm();
                }
            }

            @Override
            public final void onNegativeClick(CommonDialog dialog) {

                DialogHelper.dismiss(dialog);
            }

            @Override
            public final void onOpen(CommonDialog dialog) {

            }

            @Override
            public final void onClose(CommonDialog dialog) {

            }
        };
        this.dialog = builder.build();
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {

            }
        });
    }

    @Override
    public final void showLockDialog(Context context, final String title, final String text, final String confirm, final String cancel, final AppLockHost.OnConfirmListener listener, final int windowType) {

        DialogHelper.dismiss(this.dialog);
        showDialog(context, title, text, confirm, cancel, listener);
        // The window type is set after building and before showing, because the type is applied
        // when the window is added.
        this.dialog.getWindow().setType(windowType);
        DialogHelper.show(this.dialog);
    }

    @Override
    public final void dismissDialog() {

        DialogHelper.dismiss(this.dialog);
        // Clearing the field means a later showLockDialog has nothing of this dialog left to
        // dismiss.
        this.dialog = null;
    }

    @Override
    public final void reportClick() {

        // Records one click count under a fixed stats id.
        StatsRecorder.record(context, 10137, 1);
    }
}
