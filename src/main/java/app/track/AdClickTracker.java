/*
 * Keeps each ad under its id before a page about it opens, so the opened page can find the ad
 * that led to it from the id extra.
 */
package app.track;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

public final class AdClickTracker {

    public static final Map<String, BaseAdInfo> ADS = new ConcurrentHashMap<>();

    private AdClickTracker() {
    }

    public static void putAdInfo(String id, BaseAdInfo adInfo) {
        ADS.put(id, adInfo);
    }
}
