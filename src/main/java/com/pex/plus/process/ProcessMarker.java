package com.pex.plus.process;

import java.util.HashMap;
import java.util.Map;

/**
 * Whitelist marks: each key with its package, null where none was given.
 */
public final class ProcessMarker {
    public static final Map<Integer, String> marks = new HashMap<>();

    public static synchronized void mark(Integer key) {
        marks.put(key, null);
    }

    public static synchronized void markWithPackage(Integer key, String pkg) {
        marks.put(key, pkg);
    }
}
