/*
 * Logs an ad's events: the placement, the ad's id, the category and action, the time taken since
 * the given start and a message.
 */
package ads.sdk.internal.shared.impl.util.stats;

import app.util.Logger;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

public final class AdEventLogger {

    private static final String TAG = "AdEventLogger";

    private AdEventLogger() {
    }

    public static void logEvent(String upId, BaseAdInfo adInfo, String category, String action, long startTime,
                                String message) {
        Logger.info(TAG, "upId=" + upId + ", id=" + adInfo.getId() + ", " + category + "/" + action + ", took "
                + (System.currentTimeMillis() - startTime) + " ms, " + message);
    }
}
