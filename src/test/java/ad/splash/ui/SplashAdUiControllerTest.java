/*
 * Robolectric tests of SplashAdUiController showing a splash ad in a FrameLayout inside a live
 * activity. Each test calls showAd, steps the main looper with the TestAds helpers, then checks
 * the template views found by resource name, the SplashAdListener calls collected in order in
 * heard, and the per-event counts kept in the mimosdk_adfeedback preferences.
 */
package ad.splash.ui;

import static app.TestAds.idle;
import static app.TestAds.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.TestAds;
import app.util.ResourceUtils;

import com.miui.zeus.mimo.sdk.SplashAd;
import com.miui.zeus.mimo.sdk.ad.splash.view.SplashSkipCountDownView;
import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateFiveElementsView;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashAdUiControllerTest {

    private final List<String> heard = new ArrayList<>();
    /**
     * Each callback appends one word, failures with their error code, so a test compares the whole
     * call order with one list.
     */
    private final SplashAd.SplashAdListener listener = new SplashAd.SplashAdListener() {
        public void onAdShow() { heard.add("show"); }
        public void onAdClick() { heard.add("click"); }
        public void onAdDismissed() { heard.add("dismissed"); }
        public void onAdLoadFailed(int code, String message) { heard.add("failed " + code); }
        public void onAdRenderFailed() { heard.add("renderFailed"); }
    };
    private Activity activity;
    private FrameLayout container;
    private BaseAdInfo ad;
    private SplashAdUiController controller;

    @Before
    public void setUp() throws Exception {
        activity = TestAds.activity();
        container = new FrameLayout(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(container);
        ad = TestAds.ad(null);
        ad.useAppElements = true;
        controller = new SplashAdUiController();
    }

    /**
     * Finds a view by resource name inside the container only, cast to whatever type the caller
     * assigns it to.
     */
    private <T extends View> T view(String name) {
        return container.findViewById(ResourceUtils.getViewId(name));
    }

    /**
     * Reads the count stored under the ad id, an underscore and the event name, such as ad-1_VIEW;
     * 0 means never tracked. The preferences outlive heard.clear(), so counts keep adding up
     * within a test.
     */
    private int tracked(String event) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mimosdk_adfeedback", Context.MODE_PRIVATE)
                .getInt("ad-1_" + event, 0);
    }

    private void show() {
        controller.showAd(ad, container, listener);
        idle();
    }

    @Test
    public void showsTheAdAndCountsDown() throws Exception {
        show();
        assertTrue(container.getChildAt(0) instanceof EventRecordRelativeLayout);
        TextView dsp = view("mimo_splash_dsp");
        assertTrue(dsp.getText() instanceof Spanned);
        assertEquals("Ad", dsp.getText().toString());
        assertEquals("Template app", ((TextView) view("mimo_splash_brand")).getText().toString());
        assertEquals("Summary", ((TextView) view("mimo_splash_summary")).getText().toString());
        assertEquals("Install", ((TextView) view("mimo_splash_download_btn")).getText().toString());
        MimoTemplateFiveElementsView elements = view("mimo_splash_five_elements");
        assertEquals(View.VISIBLE, elements.getVisibility());
        assertEquals("Developer | 1.0", elements.infoView.getText().toString());
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, tracked("VIEW"));
        assertEquals(List.of("show"), heard);

        SplashSkipCountDownView skip = view("mimo_splash_skip_count_down");
        List<String> shown = new ArrayList<>();
        // Reads the first word of the skip text before each one-second step, at 0, 1, 2 and 3 s;
        // the expected 5, 5, 4, 3 has the first second still reading 5.
        for (int second = 0; second < 4; second++) {
            shown.add(skip.getText().toString().split(" ")[0]);
            idleFor(1000);
        }
        assertEquals(List.of("5", "5", "4", "3"), shown);
        ImageView background = view("mimo_splash_background");
        // The background drawable is set by work posted from another thread, so the test polls for
        // it, up to 200 rounds of 10 ms.
        TestAds.waitFor(() -> background.getDrawable() != null);
        assertNotNull(background.getDrawable());
        assertTrue(ShadowLog.getLogsForTag("AdEventLogger").get(0).msg.contains("LOAD/load_success"));
    }

    @Test
    public void countdownEndsAtZeroWhileTheAdStays() {
        show();
        // With the timeout guard cancelled, 8 s of idling cannot dismiss the ad, and the countdown
        // is expected to rest at 0.
        controller.cancelTimeout();
        idleFor(8000);
        assertEquals("0", ((TextView) view("mimo_splash_skip_count_down")).getText().toString().split(" ")[0]);
    }

    @Test
    public void appInfoStripHidesWithoutAppElements() {
        ad.useAppElements = false;
        show();
        assertEquals(View.GONE, ((View) view("mimo_splash_five_elements")).getVisibility());
    }

    @Test
    public void acceptedTapTracksTheGestureOpensTheAdAndDismisses() {
        show();
        EventRecordRelativeLayout root = (EventRecordRelativeLayout) container.getChildAt(0);
        View download = view("mimo_splash_download_btn");
        int[] rootAt = new int[2];
        int[] buttonAt = new int[2];
        root.getLocationOnScreen(rootAt);
        download.getLocationOnScreen(buttonAt);
        // Centre of the download button in the root's coordinates: the button's screen offset from
        // the root plus half its size; with the root at (0, 80) and a 200 by 60 button at (100,
        // 500), x = 200 and y = 450.
        float x = buttonAt[0] - rootAt[0] + download.getWidth() / 2f;
        float y = buttonAt[1] - rootAt[1] + download.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatched to the root so EventRecordRelativeLayout records the down, then the up 50 ms
        // later and 1 px to the right.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x + 1, y, 0));
        idle();

        assertEquals(List.of("show", "click", "dismissed"), heard);
        assertEquals(1, tracked("CLICK"));
        String touch = RuntimeEnvironment.getApplication()
                .getSharedPreferences("mimosdk_adfeedback", Context.MODE_PRIVATE).getString("ad-1_CLICK_touch", "");
        // The stored touch is downX, downY, upX, upY, width, height and the root's screen x and y,
        // with coordinates cut to ints: a down at 200.5 is stored as 200.
        assertEquals((int) x + "," + (int) y + "," + (int) (x + 1) + "," + (int) y + "," + root.getWidth() + ","
                + root.getHeight() + "," + rootAt[0] + "," + rootAt[1], touch);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://example.com/landing", opened.getStringExtra("load_url"));
        // The dismissal has already been heard; the container is checked after another 500 ms,
        // when it is expected empty and hidden.
        idleFor(500);
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void tapOnAnAreaTheAdRejectsDoesNothing() {
        // With only the button area accepted, a tap on the summary must leave no click, no CLICK
        // count and the ad on screen.
        ad.clickAreas = EnumSet.of(ClickAreaType.TYPE_BUTTON);
        show();
        ((View) view("mimo_splash_summary")).performClick();
        idle();
        assertEquals(List.of("show"), heard);
        assertEquals(0, tracked("CLICK"));
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    @Test
    public void skipTracksCloseAndGuardDismissesWithoutTracking() {
        show();
        ((View) view("mimo_splash_skip_count_down")).performClick();
        assertEquals(List.of("show", "dismissed"), heard);
        assertEquals(1, tracked("CLOSE"));

        heard.clear();
        show();
        // Left alone for 5 s, the second show is dismissed by the guard; CLOSE stays at 1, so that
        // dismissal is not tracked.
        idleFor(5000);
        assertEquals(List.of("show", "dismissed"), heard);
        assertEquals(1, tracked("CLOSE"));
    }

    @Test
    public void linksOpenTheWebPageWithTheAdKept() {
        show();
        MimoTemplateFiveElementsView elements = view("mimo_splash_five_elements");
        elements.permissionView.performClick();
        // Reuses the checked intent to start the page and confirm it loads the load_url extra.
        Intent intent = TestAds.assertOpensPage(activity, "https://example.com/permission", ad);

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) ((FrameLayout) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/permission", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void errorsReachTheListenerAndReleaseCancelsTheGuard() throws Exception {
        // Each failing showAd reports at once: an empty image path gives 3000, a null ad or a null
        // container 3001, and none adds a view.
        BaseAdInfo noImage = TestAds.ad(null);
        noImage.imgLocalPath = "";
        controller.showAd(noImage, container, listener);
        controller.showAd(null, container, listener);
        controller.showAd(ad, null, listener);
        assertEquals(List.of("failed 3000", "failed 3001", "failed 3001"), heard);
        idle();
        assertEquals(0, container.getChildCount());

        heard.clear();
        show();
        // A failed showAd while an ad is shown logs create_view_fail; release then cancels the
        // guard, so 6 s later nothing is dismissed.
        controller.showAd(noImage, container, listener);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AdEventLogger");
        assertTrue(logs.get(logs.size() - 1).msg.contains("id=ad-1, LOAD/create_view_fail, took "));
        controller.release();
        idleFor(6000);
        assertEquals(List.of("show", "failed 3000"), heard);
        assertEquals(0, container.getChildCount());
    }
}
