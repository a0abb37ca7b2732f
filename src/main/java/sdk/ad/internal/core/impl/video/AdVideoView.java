/*
 * Plays an ad's local video with a MediaPlayer on its surface and reports the playback to an
 * AdPlayerListener: start with its sound state, progress every tenth of a second while playing,
 * pause, resume, the natural end, a stop, a file that cannot be played, and an ad with no video.
 */
package sdk.ad.internal.core.impl.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import sdk.ad.internal.core.impl.utils.AdUtils;

import app.util.AppContext;
import app.util.Logger;

/**
 * Holds at most one MediaPlayer at a time: play, finishUnplayable and stopPlayback all go through
 * release, which drops the progress task before freeing the player.
 */
public class AdVideoView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "AdVideoView";
    private static final int PROGRESS_INTERVAL = 100;

    /**
     * Kept even when no player exists, so a mute chosen before play is applied by play right after
     * prepare.
     */
    public boolean muted;

    private MediaPlayer player;
    /**
     * The holder while its surface exists, else null.
     */
    private SurfaceHolder surface;
    private BaseAdInfo adInfo;
    private AdPlayerListener listener;

    /**
     * Reposts itself every PROGRESS_INTERVAL ms on the main handler only while the player is
     * playing; once it is paused, ended or released, the next run ends the chain, and resume
     * starts it again.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                if (listener != null) {
                    listener.onVideoProgress(player.getCurrentPosition(), player.getDuration());
                }
                AppContext.getMainHandler().postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public AdVideoView(Context context) {
        this(context, null);
    }

    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Plays the ad's local video from its start; a file that cannot be played is logged and
     * finishes the video, and an ad without a video only hides the volume button.
     */
    public void play(BaseAdInfo adInfo) {
        this.adInfo = adInfo;
        // Frees any earlier player before the new video starts, so replaying on the same view does
        // not leave two players or two progress chains.
        release();
        // A null ad is not an image ad here: it reaches the try block, where reading its path
        // throws and the catch ends it through finishUnplayable.
        if (AdUtils.isImageAd(adInfo)) {
            if (listener != null) {
                listener.hideVolumeButton();
            }
            return;
        }
        player = new MediaPlayer();
        try {
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener; the listener hears onVideoFinished, not onVideoEnd.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    finishUnplayable();
                    return true;
                }
            });
            player.setDataSource(adInfo.getVideoLocalPath());
            // The surface may still be null here; surfaceCreated attaches the display once it
            // exists.
            player.setDisplay(surface);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    AppContext.getMainHandler().removeCallbacks(progressTask);
                    if (listener != null) {
                        listener.onVideoEnd();
                    }
                }
            });
            // prepare blocks until the file is ready; a missing or unreadable file throws here and
            // is caught below.
            player.prepare();
            setMute(muted);
            player.start();
            if (listener != null) {
                listener.onVideoMute(muted);
                listener.onVideoStart();
            }
            AppContext.getMainHandler().post(progressTask);
        } catch (Exception e) {
            Logger.error(TAG, "play failed", e);
            finishUnplayable();
        }
    }

    /**
     * Releases first, so the listener is told the video finished only once no player is left.
     */
    private void finishUnplayable() {
        release();
        if (listener != null) {
            listener.onVideoFinished();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            if (listener != null) {
                listener.onVideoPause();
            }
        }
    }

    public void resume() {
        // Posts the progress task again, because its chain ended at the first run after the pause.
        if (player != null && !player.isPlaying()) {
            player.start();
            if (listener != null) {
                listener.onVideoResume();
            }
            AppContext.getMainHandler().post(progressTask);
        }
    }

    public void stopPlayback() {
        // Does nothing and reports nothing when no video is loaded; otherwise the listener hears
        // onVideoStopped after the player is freed.
        if (player != null) {
            player.stop();
            release();
            if (listener != null) {
                listener.onVideoStopped();
            }
        }
    }

    private void release() {
        AppContext.getMainHandler().removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void setMute(boolean mute) {
        muted = mute;
        if (player != null) {
            // Both channels get the same gain: 0 silences, 1 is full volume.
            float volume = mute ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    public BaseAdInfo getAdInfo() {
        return adInfo;
    }

    public void setOnVideoAdListener(AdPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Remembered so a later play can draw into it, and handed to a player that was started
        // before the surface existed.
        surface = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching the display keeps the player off a surface that no longer exists.
        surface = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }

    public interface AdPlayerListener {
        void hideVolumeButton();

        void onAdClosed();

        void onVideoEnd();

        void onVideoMute(boolean mute);

        void onVideoProgress(int progressTime, int duration);

        void onVideoStopped();

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoFinished();
    }
}
