/*
 * Drives the interstitial ad overlay that sits on top of an InterstitialVideoView. bindView
 * inflates a template layout chosen by the ad's template type, looks up its child views, wires
 * their click handlers and registers this object as the video view's player listener. Player
 * callbacks then flow back here: they update progress, duration and the countdown text, and choose
 * between finishing the video and dismissing the ad. Outward events go to the listener set through
 * setVideoListener, which may be null, so every forward is guarded. bindView must run before
 * bindInfo, setMute or progress callbacks, because those read view fields that only bindView
 * fills.
 */
package app.interstitial;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ads.sdk.internal.shared.impl.store.AdFeedbackStore;
import sdk.ad.internal.core.impl.utils.AdUtils;
import app.util.ResourceUtils;
import app.util.TemplateLayoutResolver;
import app.util.ViewUtils;
import app.util.bitmap.BitmapOptions;
import app.util.display.DensityUtils;
import sdk.ad.internal.core.impl.video.AdVideoView;

import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.utils.BitmapUtil;
import com.miui.zeus.mimo.sdk.utils.analytics.AdEvent;
import com.miui.zeus.mimo.sdk.video.interstitial.InterstitialVideoView;

public class InterstitialAdView implements AdVideoView.AdPlayerListener {

    public View rootView;

    public TextView countDownView;

    public ImageView volumeButton;

    public TextView titleView;

    public TextView summaryView;

    public TextView adMarkView;

    public TextView downloadButton;

    public ImageView iconView;

    public ImageView closeButton;

    public ViewGroup imageLayout;

    public AdFeedbackStore<BaseAdInfo> feedbackStore;

    public InterstitialVideoView videoView;

    public BaseAdInfo adInfo;

    public Context context;

    /**
     * Last reported playback position in milliseconds. onVideoProgress updates it, onVideoStart
     * resets it to 0, and isSkipEnabled compares it against 5000.
     */
    public long progress;

    /**
     * Total length in milliseconds as last reported by onVideoProgress, passed to the skip
     * decision together with progress.
     */
    public long duration;

    public InterstitialVideoView.InterstitialVideoListener listener;

    public InterstitialAdView(Context context, InterstitialVideoView interstitialVideoView, BaseAdInfo baseAdInfo) {
        this.context = context;
        this.videoView = interstitialVideoView;
        this.adInfo = baseAdInfo;
        // Store under a fixed key, used here only to report SKIP events from the countdown tap.
        this.feedbackStore = new AdFeedbackStore<>(context, "mimosdk_adfeedback");
    }

    /**
     * Image ads never offer skipping. For video ads the ad info decides, given current progress
     * and duration, the constant 5, and a flag that turns true once more than 5000 ms have played;
     * for example, progress 4000 passes false and progress 6000 passes true.
     */
    public final boolean isSkipEnabled() {
        if (AdUtils.isImageAd(this.adInfo)) {
            return false;
        }
        return this.adInfo != null && this.adInfo.isShowSkipButton(this.progress, this.duration, 5, this.progress > 5000);
    }

    /**
     * Any skip mode other than 0, or an image ad, is treated as a finished video. Otherwise
     * playback is stopped, the video view's visibility is set and the ad is dismissed. Both
     * onVideoEnd and an allowed countdown tap come through here.
     */
    public final void skipOrFinish() {
        if (BaseAdInfo.getSkipMode(this.adInfo, 5) != 0 || AdUtils.isImageAd(this.adInfo)) {
            finishVideo();
        } else {
            if (this.videoView != null) {
                this.videoView.stopPlayback();
                this.videoView.setVisibility(View.GONE);
            }
            if (this.listener != null) {
                this.listener.onAdDismissed();
            }
        }
    }

    public final void setClickListener(View view, View.OnClickListener clickListener) {
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * Each call yields a new listener that forwards the tapped view to onAdClick. It reads the
     * listener field at click time, so a listener set after bindView still receives these clicks.
     */
    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InterstitialAdView.this.listener != null) {
                    InterstitialAdView.this.listener.onAdClick(view);
                }
            }
        };
    }

    /**
     * Notifies onVideoEnd first, then stops and completes playback. When rewardAutoSkip is true, a
     * click with a null view is also forwarded, so the listener has to accept a null view here.
     */
    public final void finishVideo() {
        if (this.listener != null) {
            this.listener.onVideoEnd();
        }
        stopVideo();
        if (this.adInfo.rewardAutoSkip() && this.listener != null) {
            this.listener.onAdClick(null);
        }
    }

    /**
     * Image ads have no playback, so only video ads get stopPlayback followed by completePlayback.
     */
    public final void stopVideo() {
        if (this.videoView != null && !AdUtils.isImageAd(this.adInfo)) {
            this.videoView.stopPlayback();
            this.videoView.completePlayback();
        }
    }

    public void bindView(ViewGroup viewGroup) {
        // The rootView check makes repeated calls no-ops, so inflation and listener wiring happen
        // only once per instance.
        if (this.rootView == null) {
            this.rootView = ViewUtils.inflate(this.context, TemplateLayoutResolver.getInterstitialLayoutId(this.adInfo.getTemplateType()), viewGroup);
            // Each lookup passes a click-area type describing the region. The volume and close
            // lookups pass none.
            this.imageLayout = (ViewGroup) ViewUtils.findView(this.rootView, ResourceUtils.getViewId("mimo_interstitial_ad_image_layout"), ClickAreaType.TYPE_OTHER);
            this.countDownView = (TextView) ViewUtils.findView(this.rootView, ResourceUtils.getViewId("mimo_interstitial_tv_count_down"), ClickAreaType.TYPE_COUNTDOWN);
            this.volumeButton = (ImageView) ViewUtils.findView(this.rootView, ResourceUtils.getViewId("mimo_interstitial_iv_volume_button"));
            this.titleView = (TextView) ViewUtils.findView(this.rootView, ResourceUtils.getViewId("mimo_interstitial_title"), ClickAreaType.TYPE_BRAND);
            this.summaryView = (TextView) ViewUtils.findView(this.rootView, ResourceUtils.getViewId("mimo_interstitial_summary"), ClickAreaType.TYPE_SUMMARY);
            this.adMarkView = (TextView) ViewUtils.findView(this.rootView, ResourceUtils.getViewId("mimo_interstitial_dsp"), ClickAreaType.TYPE_ADMARK);
            this.downloadButton = (TextView) ViewUtils.findView(this.rootView, ResourceUtils.getViewId("mimo_interstitial_download_btn"), ClickAreaType.TYPE_BUTTON);
            this.iconView = (ImageView) ViewUtils.findView(this.rootView, ResourceUtils.getViewId("mimo_interstitial_icon"), ClickAreaType.TYPE_ICON);
            this.closeButton = (ImageView) ViewUtils.findView(this.rootView, ResourceUtils.getViewId("mimo_interstitial_close_img"));
            // Toggles from the video view's current muted state, and setMute keeps the button's
            // selected state in sync.
            this.volumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InterstitialAdView.this.setMute(!InterstitialAdView.this.videoView.muted);
                }
            });
            // The countdown doubles as the skip control. When skipping is allowed, a tap skips or
            // finishes and records a SKIP event; otherwise the tap counts as an ad click.
            this.countDownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (InterstitialAdView.this.isSkipEnabled()) {
                        InterstitialAdView.this.skipOrFinish();
                        InterstitialAdView.this.feedbackStore.trackEvent(AdEvent.SKIP, InterstitialAdView.this.adInfo);
                    } else if (InterstitialAdView.this.listener != null) {
                        InterstitialAdView.this.listener.onAdClick(view);
                    }
                }
            });
            // Close stops and dismisses at any progress, unlike the countdown path, which waits
            // for isSkipEnabled.
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InterstitialAdView.this.videoView.stopPlayback();
                    InterstitialAdView.this.videoView.setVisibility(View.GONE);
                    if (InterstitialAdView.this.listener != null) {
                        InterstitialAdView.this.listener.onAdDismissed();
                    }
                }
            });
            // From here on, progress, mute, start, pause and end callbacks from the video view
            // arrive in this object.
            this.videoView.setOnVideoAdListener(this);
            setClickListener(this.imageLayout, createClickListener());
            setClickListener(this.titleView, createClickListener());
            setClickListener(this.summaryView, createClickListener());
            setClickListener(this.adMarkView, createClickListener());
            setClickListener(this.downloadButton, createClickListener());
            setClickListener(this.iconView, createClickListener());
        }
    }

    @Override
    public void hideVolumeButton() {
        if (this.volumeButton != null) {
            this.volumeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdClosed() {
    }

    /**
     * A natural end follows the same skip-mode rule as a skip tap.
     */
    @Override
    public void onVideoEnd() {
        skipOrFinish();
    }

    @Override
    public void onVideoMute(boolean mute) {
        setMute(mute);
    }

    @Override
    public void onVideoProgress(int progressTime, int duration) {
        if (!AdUtils.isImageAd(this.adInfo)) {
            // Progress and duration are stored before isSkipEnabled runs below, so the skip suffix
            // reflects this tick. Remaining milliseconds are clamped at 0 before rounding; for
            // example, duration 15000 and progress 9400 leave 5600 ms, shown as 6 with no unit
            // suffix.
            this.progress = progressTime;
            this.duration = duration;
            // Remaining time in whole seconds
            String countDownText = String.valueOf(Math.round(Math.max(duration - progressTime, 0) / 1000.0d));
            if (isSkipEnabled()) {
                countDownText = countDownText + " | 跳过";
            }
            this.countDownView.setText(countDownText);
        }
    }

    @Override
    public void onVideoStopped() {
    }

    /**
     * A selected volume button means sound is on, so its state is the inverse of mute.
     */
    public void setMute(boolean mute) {
        this.videoView.setMute(mute);
        this.volumeButton.setSelected(!mute);
    }

    /**
     * Texts come from the ad info passed in, which need not be the adInfo field. The icon is set
     * only when a local icon path exists; the decoded file gets rounded corners of 30 dp converted
     * to pixels on all sides.
     */
    public void bindInfo(BaseAdInfo baseAdInfo) {
        this.titleView.setText(baseAdInfo.getBrand());
        this.summaryView.setText(baseAdInfo.getSummary());
        this.downloadButton.setText(baseAdInfo.getButtonName());
        this.adMarkView.setText(baseAdInfo.getAdMark());
        ViewUtils.decorateButton(this.downloadButton);
        String iconLocalPath = baseAdInfo.getIconLocalPath();
        if (!TextUtils.isEmpty(iconLocalPath)) {
            this.iconView.setImageBitmap(BitmapUtil.toRoundCorner(BitmapFactory.decodeFile(iconLocalPath, BitmapOptions.create()), DensityUtils.dipToPx(this.context, 30), BitmapUtil.HalfType.ALL));
        }
    }

    /**
     * Resetting progress makes a replay measure the 5000 ms skip threshold from zero again.
     */
    @Override
    public void onVideoStart() {
        this.progress = 0;
        if (this.listener != null) {
            this.listener.onVideoStart();
        }
    }

    @Override
    public void onVideoPause() {
        if (this.listener != null) {
            this.listener.onVideoPause();
        }
    }

    @Override
    public void onVideoResume() {
        if (this.listener != null) {
            this.listener.onVideoResume();
        }
    }

    /**
     * Unlike onVideoEnd, this always goes to finishVideo, whatever the skip mode.
     */
    @Override
    public void onVideoFinished() {
        finishVideo();
    }

    /**
     * May be called before or after bindView, because the field is read when each event fires.
     * Passing null silences all forwards.
     */
    public void setVideoListener(InterstitialVideoView.InterstitialVideoListener interstitialVideoViewListener) {
        this.listener = interstitialVideoViewListener;
    }
}
