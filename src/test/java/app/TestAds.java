package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import app.track.AdClickTracker;
import app.util.AppContext;
import app.util.ExecutorHolder;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

/** Ads, host activities and looper steps shared by the tests. */
public final class TestAds {

    /** A 2x2 red PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==";

    private TestAds() {
    }

    /**
     * A running, visible activity whose content is a FrameLayout, with the library initialised.
     * Frames wait for idleFor, so running animations do not move the clock while the looper idles.
     */
    public static Activity activity() {
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity);
        activity.setContentView(new FrameLayout(activity));
        idle();
        // The window manager's part: Robolectric leaves the window hidden from the views in it.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle();
        return activity;
    }

    public static File image() throws Exception {
        File file = File.createTempFile("ad-image", ".png");
        Files.write(file.toPath(), Base64.getDecoder().decode(PNG));
        return file;
    }

    public static BaseAdInfo ad(String templateType) throws Exception {
        BaseAdInfo ad = new BaseAdInfo();
        ad.id = "ad-1";
        ad.upId = "up-1";
        ad.templateType = templateType;
        ad.imgLocalPath = image().getPath();
        ad.landingPageUrl = "https://example.com/landing";
        ad.summary = "Summary";
        ad.brand = "Brand";
        ad.buttonName = "Install";
        ad.bannerText = "Get it";
        ad.adMark = "Ad";
        ad.templateAppName = "Template app";
        ad.appName = "App";
        ad.appDeveloper = "Developer";
        ad.appVersion = "1.0";
        ad.appPrivacy = "https://example.com/privacy";
        ad.appPermission = "https://example.com/permission";
        return ad;
    }

    /** Runs what is posted now and the next few frames, which layout waits for. */
    /** Checks that the activity opened the ad's page at url in WebViewActivity, with the ad kept under its id. */
    public static Intent assertOpensPage(Activity activity, String url, BaseAdInfo ad) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ad-1", intent.getStringExtra("id"));
        assertEquals(url, intent.getStringExtra("load_url"));
        assertEquals("mimosdk_adfeedback", intent.getStringExtra("config"));
        assertSame(ad, AdClickTracker.ADS.get("ad-1"));
        return intent;
    }

    public static void idle() {
        idleFor(50);
    }

    /** Moves the clock in 10 ms steps, so tasks that post again run at their own times. */
    public static void idleFor(long millis) {
        for (long step = 0; step < millis; step += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, millis - step)));
        }
    }

    /** Lets the background executor finish its queue, then runs what it posted. */
    public static void finishBackground() throws Exception {
        ExecutorHolder.backgroundExecutor.submit(() -> { }).get();
        idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads post. */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
