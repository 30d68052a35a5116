/*
 * Robolectric tests for RootTask.requestRoot, which reports a root result through a callback. A
 * successful request starts the root service and leaves the app holding usage-stats access. A
 * cached negative result is returned without starting the service, unless the request is tagged
 * "setting".
 */
package com.obvabex.rootcheck;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.Process;

import com.obvabex.applock.AppLockManager;
import com.ultron.rv3.core.RootCache;
import com.ultron.rv3.core.RootManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class RootTaskTest {
    private final Application app  = RuntimeEnvironment.getApplication();
    private final RootTask    task = new RootTask(app);

    @Test
    public void requestRootStartsTheServiceAndGrantsUsageStats() throws InterruptedException {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        AppLockManager manager = new AppLockManager(app);
        assertFalse(manager.hasPermission());

        assertTrue(request("check"));
        assertTrue(manager.hasPermission());
        // A repeated request still reports success.
        assertTrue(request("check"));
    }

    @Test
    public void cachedResultSkipsTheStartUnlessFromSettings() throws InterruptedException {
        RootCache.save(app, false);
        assertFalse(request("check"));
        assertFalse(RootManager.getService(app).isRunning());
        // The "setting" tag bypasses the cached false, starts the service and reports success.
        assertTrue(request("setting"));
        assertTrue(RootManager.getService(app).isRunning());
    }

    private boolean request(String tag) throws InterruptedException {
        // The callback may arrive on another thread, so the helper waits up to 10 seconds on a
        // latch and reads the result through an atomic.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicBoolean rooted = new AtomicBoolean();
        task.requestRoot(new RootTask.RootCallback() {
            @Override
            public void onRootResult(boolean result) {
                rooted.set(result);
                done.countDown();
            }
        }, tag);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return rooted.get();
    }
}
