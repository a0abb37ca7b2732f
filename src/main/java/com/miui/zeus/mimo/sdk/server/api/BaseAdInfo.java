/*
 * One ad as the views show it: its texts, local files, app details and the settings that decide
 * where a tap counts and when a video may be skipped. The fields are filled by whoever loads the ad.
 */
package com.miui.zeus.mimo.sdk.server.api;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.Set;

import com.miui.zeus.mimo.sdk.click.ClickAreaType;

public class BaseAdInfo {

    public String id;
    public String upId;
    public String templateType;
    public String imgLocalPath;
    public String iconLocalPath;
    /**
     * Empty for an image ad.
     */
    public String videoLocalPath;
    public String landingPageUrl;
    public String summary;
    public String brand;
    public String buttonName;
    public String bannerText;
    public String adMark;
    public String templateAppName;
    public String appName;
    public String appDeveloper;
    public String appVersion;
    public String appPrivacy;
    public String appPermission;
    public boolean useAppElements;
    /**
     * Whether finishing the video also counts as a click on the ad.
     */
    public boolean rewardAutoSkip;
    /**
     * The ad parts where a tap opens the ad.
     */
    public Set<ClickAreaType> clickAreas = EnumSet.allOf(ClickAreaType.class);
    /**
     * Seconds of play before a skip is allowed; 0 leaves it to the caller's default.
     */
    public int skipSeconds;
    /**
     * 0 dismisses the ad on a skip, any other mode finishes the video; -1 leaves it to the caller.
     */
    public int skipMode = -1;

    private WeakReference<Activity> launchActivity = new WeakReference<>(null);

    public String getId() {
        return id;
    }

    public String getUpId() {
        return upId;
    }

    public String getTemplateType() {
        return templateType;
    }

    public String getImgLocalPath() {
        return imgLocalPath;
    }

    public String getIconLocalPath() {
        return iconLocalPath;
    }

    public String getVideoLocalPath() {
        return videoLocalPath;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getBrand() {
        return brand;
    }

    public String getButtonName() {
        return buttonName;
    }

    public String getBannerText() {
        return bannerText;
    }

    public String getAdMark() {
        return adMark;
    }

    /**
     * The ad mark in bold.
     */
    public CharSequence getAdMarkSpannable() {
        SpannableString spannable = new SpannableString(adMark == null ? "" : adMark);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public String getTemplateAppName() {
        return templateAppName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDeveloper() {
        return appDeveloper;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppPrivacy() {
        return appPrivacy;
    }

    public String getAppPermission() {
        return appPermission;
    }

    public boolean isUseAppElements() {
        return useAppElements;
    }

    public boolean rewardAutoSkip() {
        return rewardAutoSkip;
    }

    public boolean isClickAreaEnabled(ClickAreaType areaType) {
        return areaType != null && clickAreas.contains(areaType);
    }

    public void setLaunchActivity(Activity activity) {
        launchActivity = new WeakReference<>(activity);
    }

    /**
     * Whether a skip is allowed after progress ms of a video of duration ms: after the ad's own skip
     * time, or else defaultSkipSeconds, once that much has played. A video shorter than that time
     * leaves it to showWhenShort.
     */
    public boolean isShowSkipButton(long progress, long duration, int defaultSkipSeconds, boolean showWhenShort) {
        return isShowSkipButton(progress, duration, defaultSkipSeconds, Integer.MAX_VALUE, showWhenShort);
    }

    /**
     * As above, with the skip time capped at maxSkipSeconds.
     */
    public boolean isShowSkipButton(long progress, long duration, int defaultSkipSeconds, int maxSkipSeconds,
                                    boolean showWhenShort) {
        long skipMs = Math.min(skipSeconds > 0 ? skipSeconds : defaultSkipSeconds, maxSkipSeconds) * 1000L;
        if (duration < skipMs) {
            return showWhenShort;
        }
        return progress >= skipMs;
    }

    public static int getSkipMode(BaseAdInfo adInfo, int defaultMode) {
        return adInfo != null && adInfo.skipMode >= 0 ? adInfo.skipMode : defaultMode;
    }
}
