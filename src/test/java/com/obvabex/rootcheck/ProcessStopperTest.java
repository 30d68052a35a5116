/*
 * Robolectric tests for ProcessStopper's two paths. In the accessibility path, each package's
 * details screen opens in turn and fake windows advance it. The root path only succeeds with a
 * running root service. The helpers build a one-button window, feed it to the service and report
 * whether the button got a click.
 */
package com.obvabex.rootcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.obvabex.accessibility.monitor.AccessibilityMonitorService;
import com.ultron.rv3.core.RootManager;
import com.ultron.rv3.service.RootService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessStopperTest {
    private final Application    app     = RuntimeEnvironment.getApplication();
    private final ProcessStopper stopper = new ProcessStopper(app);

    @Test
    public void accessibilityStopsEachPackageInTurn() {
        AccessibilityMonitorService service = Robolectric.setupService(AccessibilityMonitorService.class);
        // An empty list and an empty name are refused; valid requests are queued and return true.
        assertFalse(stopper.stopProcesses(Collections.<String>emptyList()));
        assertFalse(stopper.stopProcess(""));
        assertTrue(stopper.stopProcesses(Collections.singletonList("com.example.one")));
        assertTrue(stopper.stopProcess("com.example.two"));

        // Only the first queued package's screen opens right away, and the second waits its turn.
        assertDetailsOpened("com.example.one");
        assertNull(shadowOf(app).getNextStartedActivity());
        // An OK shown before force stop is ignored, because the flow waits for the force-stop
        // button first.
        assertFalse(clicked(show(service, "android:id/button1", null)));
        assertTrue(clicked(show(service, "com.android.settings:id/force_stop_button", null)));
        // Clicking force stop opens no screen; the flow now waits for the confirmation.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The OK matches by text, finishes the first package and opens the second package's
        // screen.
        assertTrue(clicked(show(service, null, "OK")));

        assertDetailsOpened("com.example.two");
        // This time force stop matches by text and OK by view id, so both ways of matching are
        // exercised.
        assertTrue(clicked(show(service, null, "Force stop")));
        assertTrue(clicked(show(service, "android:id/button1", null)));
        // After the last OK the queue is empty, so no further screen opens.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rootStopNeedsARunningService() {
        List<String> pkgs = Arrays.asList("com.example.one", "com.example.two");
        // Empty input gives 0 or false without needing root, while a non-empty list gives -1 or
        // false as long as no root service runs.
        assertEquals(0, stopper.killProcesses(Collections.<String>emptyList(), null));
        assertFalse(stopper.stopProcessesWith(Collections.<String>emptyList(), null));
        assertEquals(-1, stopper.killProcesses(pkgs, null));
        assertFalse(stopper.stopProcessesWith(pkgs, null));

        // Once the shared root service runs, each package is passed to killBackgroundProcesses,
        // and the shadow keeps only the last one.
        RootManager.getService(app).start(1000);
        ActivityManager am = app.getSystemService(ActivityManager.class);
        assertEquals(0, stopper.killProcesses(pkgs, null));
        assertEquals("com.example.two", shadowOf(am).getBackgroundPackage());
        assertTrue(stopper.stopProcessesWith(Collections.singletonList("com.example.three"), null));
        assertEquals("com.example.three", shadowOf(am).getBackgroundPackage());
        // A separate RootService that was never started makes the kill fail with -1, even though
        // the shared one runs.
        assertEquals(-1, stopper.killProcesses(pkgs, new RootService(app)));
    }

    private void assertDetailsOpened(String pkg) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + pkg, intent.getDataString());
    }

    /** Shows the service a window whose one button has the given view id and text. */
    private static AccessibilityNodeInfo show(AccessibilityMonitorService service, String id, String text) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setViewIdResourceName(id);
        button.setText(text);
        shadowOf(root).addChild(button);
        shadowOf(service).setRootInActiveWindow(root);
        // The service reads the active window's root on any event, so the event type does not
        // matter here.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        return button;
    }

    private static boolean clicked(AccessibilityNodeInfo node) {
        // Robolectric's shadow records performed actions, which is how a click is detected.
        return shadowOf(node).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK);
    }
}
