package com.draderex.util;

import android.util.Log;

/**
 * REPLACEMENT for the security core's debug log: formats the message and logs it at info level.
 */
public class DebugLog {

    public static void logInfo(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }
}
