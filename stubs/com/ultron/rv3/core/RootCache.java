// Stand-in for the root library com.ultron.rv3, which can't be had here: the result of the last root
// start, kept in SharedPreferences.
package com.ultron.rv3.core;

import android.content.Context;
import android.content.SharedPreferences;

public final class RootCache {
    private static final String KEY = "rooted";

    public static Boolean find(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs.contains(KEY) ? prefs.getBoolean(KEY, false) : null;
    }

    public static void save(Context context, boolean rooted) {
        prefs(context).edit().putBoolean(KEY, rooted).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("root_cache", Context.MODE_PRIVATE);
    }
}
