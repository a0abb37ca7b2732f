/*
 * Robolectric tests of the interstitial and reward overlays bound over one InterstitialVideoView
 * playing a fake video through ShadowMediaPlayer. Playback time advances only through idleFor, so
 * each elapsed total fixes what the countdown should read; heard collects the
 * InterstitialVideoListener calls in order.
 */
package app;

import static app.TestAds.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import app.interstitial.InterstitialAdView;
import app.reward.RewardAdView;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.video.interstitial.InterstitialVideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoOverlayTest {

    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private FrameLayout container;
    private BaseAdInfo ad;
    private InterstitialVideoView video;
    private InterstitialAdView overlay;

    @Before
    public void setUp() throws Exception {
        activity = TestAds.activity();
        container = activity.findViewById(android.R.id.content);
        ad = TestAds.ad("interstitialB");
        ad.iconLocalPath = ad.imgLocalPath;
        ad.videoLocalPath = "/sdcard/ad.mp4";
        // MediaInfo(10000, 0) gives the fake file a 10 000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad.videoLocalPath), new ShadowMediaPlayer.MediaInfo(10000, 0));
        video = new InterstitialVideoView(activity);
        container.addView(video);
        overlay = new InterstitialAdView(activity, video, ad);
        overlay.bindView(container);
        overlay.bindInfo(ad);
        overlay.setVideoListener(new InterstitialVideoView.InterstitialVideoListener() {
            public void onAdDismissed() { heard.add("dismissed"); }
            // A click reported with no view is an automatic one, recorded as autoClick.
            public void onAdClick(View view) { heard.add(view == null ? "autoClick" : "click"); }
            public void onVideoEnd() { heard.add("end"); }
            public void onVideoStart() { heard.add("start"); }
            public void onVideoPause() { heard.add("pause"); }
            public void onVideoResume() { heard.add("resume"); }
        });
    }

    private int skips() {
        return activity.getSharedPreferences("mimosdk_adfeedback", Context.MODE_PRIVATE).getInt("ad-1_SKIP", 0);
    }

    @Test
    public void interstitialCountsDownAndSkipFinishesTheVideo() {
        // Binding twice to the same container must add no second set of views.
        int children = container.getChildCount();
        overlay.bindView(container);
        assertEquals(children, container.getChildCount());
        assertEquals("Brand", overlay.titleView.getText().toString());
        assertEquals("Summary", overlay.summaryView.getText().toString());
        assertEquals("Install", overlay.downloadButton.getText().toString());
        assertEquals("Ad", overlay.adMarkView.getText().toString());
        assertNotNull(overlay.iconView.getDrawable());

        video.play(ad);
        idleFor(1000);
        // One second into ten, 9 seconds are left; a tap before skipping is allowed is expected to
        // count as an ad click.
        assertEquals("9", overlay.countDownView.getText().toString());
        overlay.countDownView.performClick();
        video.pause();
        video.resume();
        // Pause and resume take no looper time, so 1000 + 4100 = 5100 ms are played: 4.9 s left
        // reads as 5, with the skip label.
        idleFor(4100);
        assertEquals("5 | 跳过", overlay.countDownView.getText().toString());
        overlay.countDownView.performClick();
        assertEquals(List.of("start", "click", "pause", "resume", "end"), heard);
        assertEquals(1, skips());
        assertTrue(video.completed);
    }

    @Test
    public void skipModeZeroAndTheNaturalEndDismiss() {
        // With skipMode 0 and a 2 s skip, a tap at 2.1 s dismisses and hides the video; the
        // replay's natural end at 10 s also dismisses, without marking it completed.
        ad.skipMode = 0;
        ad.skipSeconds = 2;
        video.play(ad);
        idleFor(2100);
        overlay.countDownView.performClick();
        assertEquals(View.GONE, video.getVisibility());
        video.setVisibility(View.VISIBLE);
        video.play(ad);
        idleFor(10100);
        assertEquals(List.of("start", "dismissed", "start", "dismissed"), heard);
        assertFalse(video.completed);
    }

    @Test
    public void closeVolumeAutoClickAndImageAds() {
        video.play(ad);
        // Selected means sound on: the tap mutes the video and clears the selection.
        assertTrue(overlay.volumeButton.isSelected());
        overlay.volumeButton.performClick();
        assertTrue(video.muted);
        assertFalse(overlay.volumeButton.isSelected());
        overlay.closeButton.performClick();
        assertEquals(View.GONE, video.getVisibility());
        ad.rewardAutoSkip = true;
        ad.videoLocalPath = "/sdcard/broken.mp4";
        ShadowMediaPlayer.addException(DataSource.toDataSource(ad.videoLocalPath), new IOException());
        // The registered IOException makes play fail, so it ends through finishUnplayable; with
        // rewardAutoSkip the overlay reports end and then an automatic click, before the real
        // download tap.
        video.play(ad);
        overlay.downloadButton.performClick();
        assertEquals(List.of("start", "dismissed", "end", "autoClick", "click"), heard);

        // An empty path makes an image ad: the volume button hides and progress leaves the
        // countdown blank.
        ad.videoLocalPath = "";
        video.play(ad);
        assertEquals(View.GONE, overlay.volumeButton.getVisibility());
        overlay.onVideoProgress(9000, 10000);
        assertEquals("", overlay.countDownView.getText().toString());
    }

    @Test
    public void rewardCountsDownToItsSkipAndPlaysEnough() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad.videoLocalPath), new ShadowMediaPlayer.MediaInfo(40000, 0));
        RewardAdView reward = new RewardAdView(activity, video);
        reward.bindView(container);
        int children = container.getChildCount();
        reward.bindView(container);
        assertEquals(children, container.getChildCount());
        reward.setCountDownListener(v -> heard.add("tap"));
        video.play(ad);
        // 12.3 s into 40 s leaves 27.7 s, shown as 28s; the tap reaches only the countdown
        // listener.
        idleFor(12300);
        assertEquals("28s", reward.countDownView.getText().toString());
        reward.countDownView.performClick();
        reward.volumeButton.performClick();
        assertTrue(video.muted);
        assertFalse(reward.hasPlayedEnough());
        // At 30.3 s, 9.7 s remain, shown as 10s with the skip label, and enough has been played.
        idleFor(18000);
        assertEquals("10s | 跳过", reward.countDownView.getText().toString());
        assertTrue(reward.hasPlayedEnough());
        idleFor(10000);
        assertTrue(reward.videoEnded);
        // After the end at 40 s, a fresh play resets hasPlayedEnough.
        video.play(ad);
        idleFor(100);
        assertFalse(reward.hasPlayedEnough());
        assertEquals(List.of("tap"), heard);
    }

    @Test
    public void skipRulesReadTheAdsOwnSettings() {
        // 4999 of 10000 ms hides the skip button and 5000 shows it, with 5 passed.
        assertFalse(ad.isShowSkipButton(4999, 10000, 5, false));
        assertTrue(ad.isShowSkipButton(5000, 10000, 5, false));
        assertTrue(ad.isShowSkipButton(0, 3000, 5, true));
        // Once the ad's own skipSeconds is 60, the four-argument check at 30 s of 90 s expects no
        // skip; the five-argument calls expect skip there but not at 20 s of 25 s.
        ad.skipSeconds = 60;
        assertFalse(ad.isShowSkipButton(30000, 90000, 5, false));
        assertTrue(ad.isShowSkipButton(30000, 90000, 30, 30, false));
        assertFalse(ad.isShowSkipButton(20000, 25000, 30, 30, false));
        // getSkipMode is expected to return the passed 5 until the ad sets its own skipMode of 0.
        assertEquals(5, BaseAdInfo.getSkipMode(ad, 5));
        ad.skipMode = 0;
        assertEquals(0, BaseAdInfo.getSkipMode(ad, 5));
    }
}
