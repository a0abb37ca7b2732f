/*
 * The base unit that the library's delays are measured in, and a wall-clock elapsed check.
 */
package sdk.ad.internal.core.impl.utils;

public final class TimeUtils {

    /**
     * One second, in milliseconds.
     */
    public static final int BASE_INTERVAL = 1000;

    private TimeUtils() {
    }

    public static boolean hasElapsed(long start, long duration) {
        return System.currentTimeMillis() - start >= duration;
    }
}
