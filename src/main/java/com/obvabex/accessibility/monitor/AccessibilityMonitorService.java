package com.obvabex.accessibility.monitor;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * Watches the settings app and hands each window to AccessibilityMonitor.
 */
public class AccessibilityMonitorService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityMonitor.onWindow(this, getRootInActiveWindow());
    }

    @Override
    public void onInterrupt() {
    }
}
