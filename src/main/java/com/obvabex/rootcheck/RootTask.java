/*
 * Gets root access for the app and reports through a callback whether a root service is running. A
 * service that is already running is reported at once. If a root cache entry exists and the tag is
 * not "setting", false is reported without another attempt. Otherwise the service is started on a
 * TaskExecutor thread; on success, the app uses root to grant itself the usage-stats app-op. The
 * callback can run on the calling thread or on that background thread.
 */
package com.obvabex.rootcheck;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.ultron.rv3.core.RootCache;
import com.ultron.rv3.core.RootManager;
import com.ultron.rv3.service.RootService;

import org.interlaken.common.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasked to Request root.
 */
public final class RootTask {
    /**
     * Only gates log output.
     */
    private static           boolean DEBUG   = false;
    private                  Context context = null;

    /**
     * Receives the final root state: true only when the root service reports it is running.
     */
    public interface RootCallback {
        void onRootResult(boolean rooted);
    }

    public RootTask(Context context) {
        this.context = context;
    }

    /**
     * Applies root access and reports the result through the callback.
     * 
     * @see RootCallback#onRootResult(boolean)
     */
    public final void requestRoot(final RootCallback callback, String tag) {

        final RootService rootService = RootManager.getService(this.context);
        if (DEBUG) {
            Log.v("ApplyRootTask", "apply root task = " + rootService);
        }
        if (rootService != null && RootManager.isSupported()) {
            boolean result = false;
            try {
                // An exception from isRunning is taken as "not running".
                result = rootService.isRunning();
            } catch (Exception e) {
            }
            // In this branch and the cached-entry branch the callback is called without a null
            // check, so callers must pass a non-null callback. Only the background path allows
            // null.
            if (result) {
                // already running, report directly.
                callback.onRootResult(result);
            } else if (RootCache.find(RootManager.appContext) != null && !result && !"setting".equals(tag)) {
                // skip this.
                callback.onRootResult(false);
            } else {
                // start the root service in the background.
                if (DEBUG) {
                    Log.v("ApplyRootTask", "submmit task");
                }
                // Starting the service can block, so it runs off the calling thread.
                TaskExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public final void run() {

                        if (DEBUG) {
                            Log.v("ApplyRootTask", "really start server");
                        }
                        boolean rooted = false;
                        try {
                            // After start with a 15 * 1000 argument, the state comes from
                            // isRunning rather than from start itself; any exception gives false.
                            rootService.start(15 * 1000);
                            rooted = rootService.isRunning();
                        } catch (Exception e) {
                            if (DEBUG) {
                                Log.e("ApplyRootTask", "", e);
                            }
                            rooted = false;
                        }
                        if (rooted) {
                            // Grant self as usage stats permission for root.
                            Context ctx = RootTask.this.context;
                            int uid = Process.myUid();
                            String pkg = RootTask.this.context.getPackageName();
                            // The usage-stats grant is only attempted on KITKAT_WATCH (API 20) and
                            // later.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                                RootService service = RootManager.getService(ctx);
                                // The service is fetched and checked for readiness again before
                                // running the command.
                                if (RootManager.isReady(ctx, service)) {
                                    List<String> args = new ArrayList<String>();
                                    // The setmode arguments are the app-op name, this app's uid,
                                    // its package and mode "0", which is MODE_ALLOWED in
                                    // AppOpsManager.
                                    args.add("android:get_usage_stats");
                                    args.add(String.valueOf(uid));
                                    args.add(pkg);
                                    args.add("0");
                                    RootManager.execute(service, "setmode", args);
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onRootResult(rooted);
                        }
                    }
                });
            }
        } else {
            // No service, or root not supported on this device.
            callback.onRootResult(false);
        }
    }

}
