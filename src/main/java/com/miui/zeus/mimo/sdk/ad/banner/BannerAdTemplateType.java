/*
 * The template banners, picked by the ad's template type: each has a layout with and one without the
 * app-info strip, and the text colour and shadow of that strip. TEMPLATE_2 lays its text over the
 * picture, so its strip is white with a shadow.
 */
package com.miui.zeus.mimo.sdk.ad.banner;

import android.graphics.Color;

import app.util.ResourceUtils;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

public enum BannerAdTemplateType {
    TEMPLATE_1("templateBanner1", Color.DKGRAY, false),
    TEMPLATE_2("templateBanner2", Color.WHITE, true),
    TEMPLATE_3("templateBanner3", Color.GRAY, false);

    private final String name;
    private final int fiveElementsTextColor;
    private final boolean fiveElementsHasShadowLayer;

    BannerAdTemplateType(String name, int fiveElementsTextColor, boolean fiveElementsHasShadowLayer) {
        this.name = name;
        this.fiveElementsTextColor = fiveElementsTextColor;
        this.fiveElementsHasShadowLayer = fiveElementsHasShadowLayer;
    }

    /**
     * TEMPLATE_1 for an unknown type.
     */
    public static BannerAdTemplateType typeOf(BaseAdInfo adInfo) {
        for (BannerAdTemplateType type : values()) {
            if (type.name.equals(adInfo.getTemplateType())) {
                return type;
            }
        }
        return TEMPLATE_1;
    }

    /**
     * Layouts are named after the type, e.g. mimo_template_banner_2, with "_app" for the app-info
     * variant.
     */
    public int getLayoutId(boolean useAppElements) {
        return ResourceUtils.getLayoutId("mimo_template_banner_" + (ordinal() + 1) + (useAppElements ? "_app" : ""));
    }

    public int getFiveElementsTextColor() {
        return fiveElementsTextColor;
    }

    public boolean isFiveElementsHasShadowLayer() {
        return fiveElementsHasShadowLayer;
    }
}
