/*
 * Thin wrapper over android.util.Log used by every view of the library.
 */
package app.util;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    /**
     * Joins the parts without separators, so callers pass their own.
     */
    public static void debug(String tag, Object... parts) {
        StringBuilder message = new StringBuilder();
        for (Object part : parts) {
            message.append(part);
        }
        Log.d(tag, message.toString());
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
