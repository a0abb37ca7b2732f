/*
 * The host app's part, run under Robolectric, the host here: it starts an activity, hands the app's
 * Context to the library, writes a small image, makes an ad of it, shows a splash and a bannerA
 * banner, runs the main looper for a few seconds and prints what the listeners heard and the views
 * show. Run it with: mvn -B test -Pexample
 */
package app.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ad.splash.ui.SplashAdUiController;
import app.banner.view.BannerAdView;
import app.click.TouchInfo;
import app.util.AppContext;
import app.util.ResourceUtils;

import com.miui.zeus.mimo.sdk.SplashAd;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws Exception {
        // Robolectric's frames wait for the looper's clock, so running animations do not move it.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout splashContainer = new FrameLayout(activity);
        BannerAdView banner = new BannerAdView(activity);
        layout.addView(banner);
        layout.addView(splashContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        activity.setContentView(layout);
        // The system's part, which Robolectric leaves out: the activity's window is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);

        File image = File.createTempFile("example-ad", ".png");
        Files.write(image.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg=="));
        BaseAdInfo ad = new BaseAdInfo();
        ad.id = "example-1";
        ad.templateType = "bannerA";
        ad.imgLocalPath = image.getPath();
        ad.summary = "A game for the whole family";
        ad.brand = "Example Games";
        ad.templateAppName = "Example Games";
        ad.buttonName = "Install";
        ad.adMark = "Ad";

        new SplashAdUiController().showAd(ad, splashContainer, new SplashAd.SplashAdListener() {
            public void onAdShow() { System.out.println("splash: onAdShow"); }
            public void onAdClick() { System.out.println("splash: onAdClick"); }
            public void onAdDismissed() { System.out.println("splash: onAdDismissed"); }
            public void onAdLoadFailed(int code, String message) { System.out.println("splash: onAdLoadFailed " + code); }
            public void onAdRenderFailed() { System.out.println("splash: onAdRenderFailed"); }
        });
        banner.setViewListener(new BannerAdView.ViewListener() {
            public void onFailed() { System.out.println("banner: onFailed"); }
            public void onItemClick(View view, TouchInfo touchInfo) { System.out.println("banner: onItemClick"); }
            public void onSuccess(BannerAdView view) { System.out.println("banner: onSuccess, summary \""
                    + view.summary.getText() + "\", ad mark \"" + view.adMark.getText() + "\""); }
            public void onClose() { System.out.println("banner: onClose"); }
        });
        banner.setAdInfo(ad);

        for (int tenth = 0; tenth <= 60; tenth++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (tenth % 10 == 0) {
                TextView skip = splashContainer.findViewById(ResourceUtils.getViewId("mimo_splash_skip_count_down"));
                TextView brand = splashContainer.findViewById(ResourceUtils.getViewId("mimo_splash_brand"));
                System.out.println("after " + tenth / 10 + " s: splash " + (skip == null ? "gone"
                        : "shows \"" + brand.getText() + "\", countdown \"" + skip.getText() + "\"")
                        + ", container " + (splashContainer.getVisibility() == View.VISIBLE ? "visible" : "hidden")
                        + ", banner " + (banner.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
            }
        }
    }
}
