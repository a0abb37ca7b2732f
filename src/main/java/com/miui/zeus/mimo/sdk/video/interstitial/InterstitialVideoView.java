/*
 * The interstitial's video view: an AdVideoView that can be left in its completed state, and the
 * events that the interstitial overlay reports to its host.
 */
package com.miui.zeus.mimo.sdk.video.interstitial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import sdk.ad.internal.core.impl.video.AdVideoView;

public class InterstitialVideoView extends AdVideoView {

    /**
     * Set once the video has been played through or skipped to its end.
     */
    public boolean completed;

    public InterstitialVideoView(Context context) {
        super(context);
    }

    public InterstitialVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void completePlayback() {
        completed = true;
    }

    public interface InterstitialVideoListener {
        void onAdDismissed();

        void onAdClick(View view);

        void onVideoEnd();

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();
    }
}
