/*
 * Checks application start. It should store the global context, start the lock library's service,
 * set the host package name, and run the tracking task, which adds to the stats kept under the
 * current pid.
 */
package com.pex.tools.booster.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.doit.aar.applock.config.AppLockConfig;
import com.doit.aar.applock.service.AppLockService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BoosterApplicationTest {

    @Test
    public void startHandsTheHostToTheLibraryAndRunsTheTrackTask() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, BoosterApplication.appContext);
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(app.getPackageName(), AppLockConfig.hostPackageName);

        // Fixing the pid makes the stats key predictable, since the task records under the current
        // pid.
        ShadowProcess.setPid(4321);
        SharedPreferences stats = app.getSharedPreferences("stats", 0);
        // Nothing is recorded within the first 29 seconds, and by 60 seconds in total the pid's
        // count reaches 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(0, stats.getInt("4321", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(2, stats.getInt("4321", 0));
    }
}
