/*
 * Stops apps in one of two ways. Accessibility requests go through a monitor, one package at a
 * time. Alternatively, a "stop" command runs through a root service, which is fetched from the
 * context when the caller passes none and used only once it reports ready.
 */
package com.obvabex.rootcheck;

import android.content.Context;
import android.text.TextUtils;

import com.obvabex.accessibility.monitor.AccessibilityMonitor;
import com.ultron.rv3.core.RootManager;
import com.ultron.rv3.service.RootService;

import java.util.ArrayList;
import java.util.List;

public final class ProcessStopper {
    private AccessibilityMonitor monitor = null;
    public        Context        context = null;

    public ProcessStopper(Context context){
        this.monitor = new AccessibilityMonitor(context);
        this.context = context;
    }

    /**
     * 使用accessibility方式逐个结束应用
     */
    public final boolean stopProcesses(List<String> pkgs) {

        // False only for an empty list; true means a stop request was issued for each package, not
        // that any package stopped.
        boolean r = true;
        if (!pkgs.isEmpty()) {
            for (String p : pkgs) {
                monitor.stopPackage(p);
            }
        } else {
            r = false;
        }
        return r;
    }

    public final boolean stopProcess(String pkg) {

        boolean r = true;
        // A null or empty package name gives false without calling the monitor.
        if (!TextUtils.isEmpty(pkg)) {
            monitor.stopPackage(pkg);
        } else {
            r = false;
        }
        return r;
    }

    /**
     * 系统的方式（root杀进程）
     */
    public final boolean stopProcessesWith(List<String> pkgs, RootService service) {

        boolean result = false;

        if (!pkgs.isEmpty()) {
            if (service == null) {
                service = RootManager.getService(this.context);
            }
            if (RootManager.isReady(this.context, service)) {
                List<String> names = new ArrayList<String>();
                for (String p : pkgs) {
                    names.add(p);
                }
                // killProcesses gives -1 when the service is not ready and otherwise the command's
                // own result, so any result of 0 or more counts as success.
                result = killProcesses(names, service) >= 0;
            }
        }
        return result;
    }

    public final int killProcesses(List<String> pkgs, RootService service) {
        int result = 0;

        // An empty list returns 0 without fetching a service.
        if (pkgs.isEmpty()) {
            result = 0;
        } else {
            if (service == null) {
                service = RootManager.getService(this.context);
            }
            if (RootManager.isReady(context, service)) {
                // Sends a single "stop" command that carries the whole package list and passes its
                // return value through.
                result = RootManager.execute(service, "stop", pkgs);
            } else {
                result = -1;
            }
        }
        return result;
    }
}
