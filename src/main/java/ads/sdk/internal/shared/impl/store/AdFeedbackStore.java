/*
 * Records what happened to each ad in the SharedPreferences file of the given name: how often each
 * AdEvent was tracked for an ad id ("<id>_<EVENT>") and, for events that carry one, the last gesture
 * as "downX,downY,upX,upY,width,height,viewX,viewY" ("<id>_<EVENT>_touch").
 */
package ads.sdk.internal.shared.impl.store;

import android.content.Context;
import android.content.SharedPreferences;

import app.click.TouchInfo;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;

public class AdFeedbackStore<T extends BaseAdInfo> {

    private final SharedPreferences preferences;

    public AdFeedbackStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void trackEvent(AdEvent event, T adInfo) {
        trackEvent(event, adInfo, null);
    }

    public void trackEvent(AdEvent event, T adInfo, TouchInfo touchInfo) {
        String key = adInfo.getId() + "_" + event.name();
        SharedPreferences.Editor editor = preferences.edit().putInt(key, preferences.getInt(key, 0) + 1);
        if (touchInfo != null) {
            editor.putString(key + "_touch", touchInfo.downX + "," + touchInfo.downY + "," + touchInfo.upX + ","
                    + touchInfo.upY + "," + touchInfo.width + "," + touchInfo.height + "," + touchInfo.viewX + ","
                    + touchInfo.viewY);
        }
        editor.apply();
    }
}
