// Stand-in for the root library com.ultron.rv3, which can't be had here: the root service runs once
// started where root is supported.
package com.ultron.rv3.service;

import android.content.Context;

import com.ultron.rv3.core.RootCache;
import com.ultron.rv3.core.RootManager;

public final class RootService {
    public final Context     context;
    private volatile boolean running;

    public RootService(Context context) {
        this.context = context;
    }

    public boolean isRunning() {
        return running;
    }

    public void start(long timeoutMillis) {
        running = RootManager.isSupported();
        RootCache.save(context, running);
    }
}
