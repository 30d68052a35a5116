// Stand-in for the app lock library (com.doit.aar.applock), which can't be had here: a task that it
// runs every getInterval() milliseconds on the main looper.
package com.doit.aar.applock.track;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public abstract class TrackTask {
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected abstract int getInterval();

    protected abstract void onTrack(int processId);

    public final void start() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTrack(Process.myPid());
                handler.postDelayed(this, getInterval());
            }
        }, getInterval());
    }
}
