/*
 * Keeps running per-id totals in the private "stats" preferences, each stored under the id's
 * decimal string.
 */
package com.pex.launcher.stats;

import android.content.Context;
import android.content.SharedPreferences;

public final class StatsRecorder {

    /**
     * Adds count to the total kept for id.
     */
    public static synchronized void record(Context context, int id, int count) {
        SharedPreferences prefs = context.getSharedPreferences("stats", Context.MODE_PRIVATE);
        String key = String.valueOf(id);
        // A key not yet stored counts from 0. Reading and writing inside one synchronized method
        // keeps concurrent calls in this process from losing an increment.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + count).apply();
    }
}
