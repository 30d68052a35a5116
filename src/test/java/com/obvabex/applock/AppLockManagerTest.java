/*
 * Robolectric tests for AppLockManager as the lock library's host. They cover starting its service
 * once and the permission check from usage stats or accessibility. They also cover whitelist
 * marks, the lock dialog's texts, buttons, window types and replacement, and click counting. Each
 * test works against the shared Robolectric application and inspects its started intents, secure
 * settings and preferences.
 */
package com.obvabex.applock;

import static android.view.WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import com.doit.aar.applock.AppLockClient;
import com.doit.aar.applock.service.AppLockService;
import com.obvabex.accessibility.monitor.AccessibilityMonitorService;
import com.pex.plus.process.ProcessMarker;
import com.pex.tools.booster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AppLockManagerTest {
    private final Application    app     = RuntimeEnvironment.getApplication();
    private final AppLockManager manager = new AppLockManager(app);

    @Test
    public void startOnceAndFindTheBinderThatTheServicePublishes() {
        // Clears services started earlier, such as by the application's own onCreate, so only this
        // test's starts are counted.
        shadowOf(app).clearStartedServices();
        manager.start();
        // A second start() must not start the service again, as the null next-service check
        // confirms.
        manager.start();
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        AppLockClient.BinderProvider provider = manager.binderProvider;
        // Before the service exists, the provider has no binder to hand out.
        assertNull(provider.getAppLock());
        // Creating the service publishes its binder, and the provider then returns the very object
        // that onBind gives.
        AppLockService service = Robolectric.setupService(AppLockService.class);
        assertSame(service.onBind(null), provider.getAppLock().asBinder());
    }

    @Test
    public void permissionFromUsageStatsOrAccessibility() {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // With usage stats denied, permission rests on our accessibility service alone, and a
        // different enabled service does not count.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.other/.Service");
        assertFalse(manager.hasPermission());
        String own = new ComponentName(app, AccessibilityMonitorService.class).flattenToShortString();
        // Our service in short form, after another entry and a colon separator, is enough to pass.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.other/.Service:" + own);
        assertTrue(manager.hasPermission());
        // Clearing accessibility and allowing usage stats shows that either source alone suffices.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, null);
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(manager.hasPermission());

        manager.openSettings();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, intent.getAction());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void whitelistMarksTheCallersClass() {
        // Marks are keyed by the caller's class hash, so the test computes the same key.
        Integer key = getClass().hashCode();
        manager.whitelist(this);
        assertTrue(ProcessMarker.marks.containsKey(key));
        // Marking the same key again replaces its null package with the given one.
        manager.whitelist(this, "com.example.app");
        assertEquals("com.example.app", ProcessMarker.marks.get(key));
    }

    @Test
    public void lockDialogConfirmsCancelsAndIsReplaced() {
        AtomicInteger confirmed = new AtomicInteger();
        manager.showLockDialog(app, "Locked", "Unlock it?", "Yes", "No", confirmed::incrementAndGet);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Locked", text(dialog, R.id.title));
        assertEquals("Unlock it?", text(dialog, R.id.message));
        assertEquals("Yes", text(dialog, R.id.positive));
        assertEquals("No", text(dialog, R.id.negative));
        // A positive click confirms once and closes the dialog.
        dialog.findViewById(R.id.positive).performClick();
        assertEquals(1, confirmed.get());
        assertFalse(dialog.isShowing());

        manager.showLockDialog(app, "Locked", "Unlock it?", "Yes", "No", confirmed::incrementAndGet);
        Dialog first = ShadowDialog.getLatestDialog();
        // Showing a second dialog closes the one still open, and a null listener has to be
        // tolerated when confirming.
        manager.showLockDialog(app, "Locked", "Unlock it?", "Yes", "No", null, manager.getFlag(false));
        dialog = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(dialog.isShowing());
        assertEquals(TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
        dialog.findViewById(R.id.positive).performClick();
        assertFalse(dialog.isShowing());

        // With accessibility on, the dialog takes the accessibility overlay type; the negative
        // button only closes it.
        manager.showLockDialog(app, "Locked", "Unlock it?", "Yes", "No", null, manager.getFlag(true));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(TYPE_ACCESSIBILITY_OVERLAY, dialog.getWindow().getAttributes().type);
        dialog.findViewById(R.id.negative).performClick();
        assertFalse(dialog.isShowing());

        manager.showLockDialog(app, "Locked", "Unlock it?", "Yes", "No", confirmed::incrementAndGet);
        dialog = ShadowDialog.getLatestDialog();
        // dismissDialog closes the current dialog without confirming, so the count stays at 1.
        manager.dismissDialog();
        assertFalse(dialog.isShowing());
        assertEquals(1, confirmed.get());
    }

    @Test
    public void reportClickCountsUnderItsId() {
        manager.reportClick();
        manager.reportClick();
        // Each reportClick adds 1 under the fixed key "10137", so two calls give 2.
        assertEquals(2, app.getSharedPreferences("stats", 0).getInt("10137", 0));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
