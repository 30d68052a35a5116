// Stand-in for com.titan.binder.mgr, which can't be had here: binders published by key in this process.
package com.titan.binder.mgr;

import android.content.Context;
import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BinderManager {
    private static final Map<String, IBinder> binders = new ConcurrentHashMap<>();

    public static void publish(String key, IBinder binder) {
        binders.put(key, binder);
    }

    public static IBinder getBinder(Context context, String key) {
        return binders.get(key);
    }
}
