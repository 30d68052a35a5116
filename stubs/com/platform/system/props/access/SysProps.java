// Stand-in for com.platform.system.props.access, which can't be had here: reads Android system
// properties.
package com.platform.system.props.access;

import android.os.SystemProperties;

public final class SysProps {

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
