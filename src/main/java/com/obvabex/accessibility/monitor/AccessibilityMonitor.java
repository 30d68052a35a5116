package com.obvabex.accessibility.monitor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

/**
 * Stops packages through accessibility, one at a time: it opens a package's app-details screen,
 * and AccessibilityMonitorService clicks that screen's force-stop button, then the confirmation's OK.
 */
public final class AccessibilityMonitor {
    /** View ids and texts of the force-stop button and of the confirmation's OK. */
    private static final List<String> FORCE_STOP = Arrays.asList("com.android.settings:id/force_stop_button", "Force stop");
    private static final List<String> CONFIRM    = Arrays.asList("android:id/button1", "OK");

    private static final Queue<String> pending    = new ArrayDeque<String>();
    private static boolean             confirming = false;
    private final Context              context;

    public AccessibilityMonitor(Context context) {
        this.context = context;
    }

    public final void stopPackage(String pkg) {
        synchronized (pending) {
            pending.add(pkg);
            if (pending.size() == 1) {
                openDetails(context, pkg);
            }
        }
    }

    private static void openDetails(Context context, String pkg) {
        confirming = false;
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Called by the service with the active window's root: clicks the button that the current step
     * waits for, and after the OK opens the next package's screen.
     */
    static void onWindow(Context context, AccessibilityNodeInfo root) {
        synchronized (pending) {
            AccessibilityNodeInfo button = pending.isEmpty() ? null : find(root, confirming ? CONFIRM : FORCE_STOP);
            if (button == null) {
                return;
            }
            button.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            if (!confirming) {
                confirming = true;
                return;
            }
            pending.poll();
            if (!pending.isEmpty()) {
                openDetails(context, pending.peek());
            }
        }
    }

    private static AccessibilityNodeInfo find(AccessibilityNodeInfo node, List<String> names) {
        if (node == null) {
            return null;
        }
        if (names.contains(node.getViewIdResourceName()) || names.contains(String.valueOf(node.getText()))) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = find(node.getChild(i), names);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
