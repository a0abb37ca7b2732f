/*
 * Splash ads: what a host hears about the splash it shows.
 */
package com.miui.zeus.mimo.sdk;

public class SplashAd {

    public interface SplashAdListener {
        void onAdShow();

        void onAdClick();

        void onAdDismissed();

        void onAdLoadFailed(int errorCode, String errorMessage);

        void onAdRenderFailed();
    }
}
