/*
 * Controls the countdown and volume overlay on an AdVideoView for a reward ad. bindView inflates
 * the controller layout once and registers as the video view's player listener. After that,
 * progress callbacks keep progress and duration current and rewrite the countdown with a seconds
 * suffix, plus a skip suffix when allowed. Skip logic reads the ad info from the video view
 * itself, while hasPlayedEnough combines the end flag with a fixed 30-second mark. The caller
 * decides what a countdown tap does through setCountDownListener.
 */
package app.reward;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ResourceUtils;
import app.util.ViewUtils;
import sdk.ad.internal.core.impl.video.AdVideoView;

import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

public class RewardAdView implements View.OnClickListener, AdVideoView.AdPlayerListener {

    public Context context;

    public View rootView;

    public TextView countDownView;

    public ImageView volumeButton;

    public AdVideoView videoView;

    public long progress;

    public long duration;

    /**
     * Set by onVideoEnd and cleared by onVideoStart, so a restart withdraws the end condition
     * until playback ends again or reaches 30000 ms.
     */
    public boolean videoEnded;

    public RewardAdView(Context context, AdVideoView adVideoView) {
        this.context = context;
        this.videoView = adVideoView;
    }

    /**
     * False when there is no video view or ad info. Otherwise the ad info decides from current
     * progress and duration with the constants 30, 30 and false.
     */
    public boolean isSkipEnabled() {
        if (this.videoView == null) {
            return false;
        }
        BaseAdInfo adInfo = this.videoView.getAdInfo();
        if (adInfo != null) {
            return adInfo.isShowSkipButton(this.progress, this.duration, 30, 30, false);
        }
        return false;
    }

    /**
     * True once playback ended or at least 30000 ms were reported; progress 29999 alone is not
     * enough.
     */
    public boolean hasPlayedEnough() {
        return this.videoEnded || this.progress >= 30000;
    }

    public void bindView(ViewGroup viewGroup) {
        if (this.rootView == null) {
            this.rootView = ViewUtils.inflate(this.context, ResourceUtils.getLayoutId("mimo_reward_view_media_controller"), viewGroup);
            this.countDownView = (TextView) ViewUtils.findView(this.rootView, ResourceUtils.getViewId("mimo_reward_tv_count_down"), ClickAreaType.TYPE_COUNTDOWN);
            this.volumeButton = (ImageView) ViewUtils.findView(this.rootView, ResourceUtils.getViewId("mimo_reward_iv_volume_button"));
            this.volumeButton.setOnClickListener(this);
            this.videoView.setOnVideoAdListener(this);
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

    @Override
    public void onVideoFinished() {
    }

    /**
     * Shared handler that acts only on the volume button id, toggling from the video view's
     * current muted state.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtils.getViewId("mimo_reward_iv_volume_button")) {
            setMute(!this.videoView.muted);
        }
    }

    @Override
    public void onVideoEnd() {
        this.videoEnded = true;
    }

    @Override
    public void onVideoStopped() {
    }

    @Override
    public void onVideoMute(boolean mute) {
        setMute(mute);
    }

    @Override
    public void onVideoPause() {
    }

    /**
     * Unlike the interstitial view, this updates for every ad and appends "s". For example,
     * duration 30000 and progress 12300 leave 17700 ms, shown as 18s.
     */
    @Override
    public void onVideoProgress(int progressTime, int duration) {
        this.progress = progressTime;
        this.duration = duration;
        // Remaining time in whole seconds
        String countDownText = Math.round(Math.max(duration - progressTime, 0) / 1000.0d) + "s";
        if (isSkipEnabled()) {
            countDownText = countDownText + " | 跳过";
        }
        this.countDownView.setText(countDownText);
    }

    @Override
    public void onVideoResume() {
    }

    @Override
    public void onVideoStart() {
        this.videoEnded = false;
    }

    /**
     * countDownView is null before bindView, and in that case the listener is dropped without
     * notice.
     */
    public void setCountDownListener(View.OnClickListener onClickListener) {
        if (this.countDownView != null) {
            this.countDownView.setOnClickListener(onClickListener);
        }
    }

    public void setMute(boolean mute) {
        this.videoView.setMute(mute);
        this.volumeButton.setSelected(!mute);
    }
}
