/*
 * The splash layouts: one for a portrait host activity and one for a landscape one.
 */
package com.miui.zeus.mimo.sdk.ad.splash;

import android.app.Activity;
import android.content.res.Configuration;

import app.util.ResourceUtils;

public enum SplashAdTemplateType {
    PORTRAIT("mimo_splash_portrait"),
    LANDSCAPE("mimo_splash_landscape");

    private final String layoutName;

    SplashAdTemplateType(String layoutName) {
        this.layoutName = layoutName;
    }

    /**
     * Portrait unless the activity is there and in landscape.
     */
    public static SplashAdTemplateType typeOf(Activity activity) {
        if (activity != null
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return LANDSCAPE;
        }
        return PORTRAIT;
    }

    public int getLayoutId() {
        return ResourceUtils.getLayoutId(layoutName);
    }
}
