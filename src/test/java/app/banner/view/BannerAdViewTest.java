/*
 * Robolectric tests for BannerAdView, which binds an ad to one of several layout templates and
 * reports results through its ViewListener. Each test builds a fresh banner inside the test
 * activity's content frame and records listener calls into two lists. It binds an ad through show,
 * which also runs pending background work, and then checks the inflated fields, the timed effects,
 * the gesture data and the callbacks. setUp can be called again inside a test to swap in a new
 * banner, but it does not clear either list.
 */
package app.banner.view;

import static app.TestAds.finishBackground;
import static app.TestAds.idle;
import static app.TestAds.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.TestAds;
import app.click.TouchInfo;
import app.util.ResourceUtils;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {

    /**
     * Holds onSuccess, onFailed and onClose in call order; onSuccess adds "other" when a different
     * view is passed, so comparing with List.of("success") also checks which view was reported.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Each entry is {clicked view, TouchInfo}; tap takes entries from the end, while the part
     * loops take them from the front in click order.
     */
    private final List<Object[]> clicks = new ArrayList<>();
    private Activity activity;
    private BannerAdView banner;

    @Before
    public void setUp() {
        activity = TestAds.activity();
        banner = new BannerAdView(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(banner);
        banner.setViewListener(new BannerAdView.ViewListener() {
            public void onFailed() { heard.add("failed"); }
            public void onItemClick(View view, TouchInfo touchInfo) { clicks.add(new Object[]{view, touchInfo}); }
            public void onSuccess(BannerAdView view) { heard.add(view == banner ? "success" : "other"); }
            public void onClose() { heard.add("close"); }
        });
    }

    /**
     * Binds a test ad of the given template and runs the background work, so loaded images and
     * callbacks are in place before any assertion.
     */
    private BaseAdInfo show(String templateType) throws Exception {
        BaseAdInfo ad = TestAds.ad(templateType);
        banner.setAdInfo(ad);
        finishBackground();
        return ad;
    }

    /**
     * A missing drawable, or one of another kind, gives false, so this passes only once a real
     * bitmap has been loaded.
     */
    private static boolean hasBitmap(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    @Test
    public void showsBannerAWithFlippingImageAndTexts() throws Exception {
        show("bannerA");
        assertEquals(ResourceUtils.getLayoutId("mimo_banner_view_layout"), banner.templateId);
        assertSame(banner, banner.layout.getParent());
        // bannerA loads two images into the flipper; after 3000 ms of looper time it has moved on
        // from the first to the second.
        assertEquals(2, banner.flipper.getChildCount());
        assertTrue(hasBitmap((ImageView) banner.flipper.getChildAt(0)));
        idleFor(3000);
        assertEquals(1, banner.flipper.getDisplayedChild());
        assertEquals("Ad", banner.adMark.getText().toString());
        assertEquals("Summary", banner.summary.getText().toString());
        // With the default day resources the summary uses mimo_adBlack; the night test below
        // expects the dark-mode colour.
        assertEquals(activity.getColor(ResourceUtils.getColorId("mimo_adBlack")), banner.summary.getCurrentTextColor());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(List.of("success"), heard);
    }

    @Test
    @Config(qualifiers = "night")
    public void darkModeUsesTheDarkSummaryColour() throws Exception {
        show("bannerA");
        assertEquals(activity.getColor(ResourceUtils.getColorId("mimo_adBlack_dark_mode")),
                banner.summary.getCurrentTextColor());
    }

    /**
     * setUp runs between templates to get a new banner, but the lists keep earlier entries, so
     * clicks.get(0) is the bannerC click.
     */
    @Test
    public void eachTemplateTakesItsOwnBranch() throws Exception {
        show("bannerB");
        assertEquals(ResourceUtils.getLayoutId("mimo_banner_view_layout_bata"), banner.templateId);
        // bannerB shows one image view instead of a flipper.
        assertNull(banner.flipper);
        assertTrue(hasBitmap(banner.image));
        assertEquals("Ad", banner.adMark.getText().toString());

        setUp();
        show("bannerC");
        assertEquals(ResourceUtils.getLayoutId("mimo_banner_c"), banner.templateId);
        assertEquals("Get it", banner.downloadView.getText().toString());
        banner.downloadView.performClick();
        assertSame(banner.downloadView, clicks.get(0)[0]);

        setUp();
        show("bannerD");
        assertEquals(ResourceUtils.getLayoutId("mimo_banner_d"), banner.templateId);
        assertEquals("Get it", banner.downloadView.getText().toString());
        // bannerD's download label starts in a colour other than white and, within 1000 ms, turns
        // white over the solid background drawable.
        assertFalse(banner.downloadView.getCurrentTextColor() == Color.WHITE);
        idleFor(1000);
        assertEquals(Color.WHITE, banner.downloadView.getCurrentTextColor());
        assertEquals(ResourceUtils.getDrawableId("mimo_banner_download_solid_bg"),
                shadowOf(banner.downloadView.getBackground()).getCreatedFromResId());

        setUp();
        show("bannerE");
        assertEquals(View.GONE, banner.borderView.getVisibility());
        assertNotNull(banner.downloadView.getAnimation());
        // destroy must stop the flipper and clear the download view's animation.
        banner.destroy();
        assertFalse(banner.flipper.isFlipping());
        assertNull(banner.downloadView.getAnimation());
    }

    /**
     * Taps 2 px inside the target's top-left corner, in banner coordinates, and lifts the finger
     * moveBy px to the right 10 ms later. For example, banner at screen (0,100) and target at
     * (50,120) give x=52 and y=22, and moveBy 40 gives upX=92. The method then checks that the
     * click reported the target with these coordinates and the banner's size.
     */
    private TouchInfo tap(View target, float moveBy) {
        int[] bannerAt = new int[2];
        int[] targetAt = new int[2];
        banner.getLocationOnScreen(bannerAt);
        target.getLocationOnScreen(targetAt);
        float x = targetAt[0] - bannerAt[0] + 2;
        float y = targetAt[1] - bannerAt[1] + 2;
        long now = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x + moveBy, y, 0));
        // Lets the main looper deliver the click, so the listener has added its entry before it is
        // removed.
        idle();
        Object[] click = clicks.remove(clicks.size() - 1);
        assertSame(target, click[0]);
        TouchInfo info = (TouchInfo) click[1];
        assertEquals((int) x, info.downX);
        assertEquals((int) (x + moveBy), info.upX);
        assertEquals(banner.getWidth(), info.width);
        assertEquals(banner.getHeight(), info.height);
        return info;
    }

    @Test
    public void clicksCarryTheRecordedGestureAndCloseCloses() throws Exception {
        show("bannerA");
        idle();
        int[] bannerAt = new int[2];
        banner.getLocationOnScreen(bannerAt);
        // A 1 px move reports viewY as the banner's screen y; the 40 px drag below reports 0, so
        // the two gestures are treated differently.
        TouchInfo tapped = tap(banner.summary, 1);
        assertEquals(bannerAt[1], tapped.viewY);
        assertTrue(tapped.viewY > 0);
        TouchInfo dragged = tap(banner.summary, 40);
        assertEquals(0, dragged.viewY);

        // Each of these parts reports itself through onItemClick, in the order clicked.
        for (View part : new View[]{banner.flipper.getChildAt(0), banner.bannerRoot, banner.adMark, banner.nextView}) {
            part.performClick();
            assertSame(part, clicks.remove(0)[0]);
        }
        banner.closeView.performClick();
        assertEquals(List.of("success", "close"), heard);
    }

    /**
     * A null image path must end in onFailed alone, with no onSuccess.
     */
    @Test
    public void adWithoutImageFails() throws Exception {
        BaseAdInfo ad = TestAds.ad("bannerA");
        ad.imgLocalPath = null;
        banner.setAdInfo(ad);
        finishBackground();
        assertEquals(List.of("failed"), heard);
    }
}
