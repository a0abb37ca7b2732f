/*
 * Rules about the kind of an ad.
 */
package sdk.ad.internal.core.impl.utils;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

public final class AdUtils {

    private AdUtils() {
    }

    /**
     * An ad without a local video shows only its image.
     */
    public static boolean isImageAd(BaseAdInfo adInfo) {
        return adInfo != null && TextUtils.isEmpty(adInfo.getVideoLocalPath());
    }
}
