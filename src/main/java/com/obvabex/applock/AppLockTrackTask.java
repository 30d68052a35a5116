/*
 * Supplies the app-lock tracking task with a 30-second interval and forwards each tracked id to
 * the stats recorder as one count, using the application context read when the task is built.
 */
package com.obvabex.applock;

import android.content.Context;

import com.doit.aar.applock.track.TrackTask;
import com.pex.launcher.stats.StatsRecorder;
import com.pex.tools.booster.app.BoosterApplication;

public class AppLockTrackTask extends TrackTask {

    private Context     context = null;

    public AppLockTrackTask() {

        context = BoosterApplication.appContext;
    }

    @Override
    protected final int getInterval() {

        return 30 * 1000;
    }

    @Override
    protected final void onTrack(int processId) {

        // The id passed in is used directly as the stats key, with a count of 1.
        StatsRecorder.record(this.context, processId, 1);
    }
}
