/*
 * Robolectric tests for TemplateBannerAdView, whose bind(activity, ad) picks a layout from
 * BannerAdTemplateType and from the ad's useAppElements flag. setUp clears the callback log and
 * attaches a new banner, and bind sets the flag, binds and runs the background work. The tests
 * then check the chosen views, the flipper and click-mask effects, the app-info row, the click
 * reports and the failure on a missing image.
 */
package app.banner.view;

import static app.TestAds.finishBackground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import app.TestAds;
import app.click.TouchInfo;
import app.util.RoundCornerOutline;

import com.miui.zeus.mimo.sdk.ad.banner.BannerAdTemplateType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateBannerAdViewTest {

    private final List<String> heard = new ArrayList<>();
    private final List<View> clicked = new ArrayList<>();
    private Activity activity;
    private TemplateBannerAdView banner;

    @Before
    public void setUp() {
        // Cleared here because everyTypeAndVariantPicksItsLayout calls setUp once per pass and
        // expects a single "success" each time; clicked is not cleared.
        heard.clear();
        activity = TestAds.activity();
        banner = new TemplateBannerAdView(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(banner);
        banner.setViewListener(new TemplateBannerAdView.ViewListener() {
            public void onFailed() { heard.add("failed"); }
            public void onItemClick(View view, TouchInfo touchInfo) { clicked.add(view); }
            public void onSuccess(TemplateBannerAdView view) { heard.add(view == banner ? "success" : "other"); }
            public void onClose() { heard.add("close"); }
        });
    }

    private BaseAdInfo bind(String templateType, boolean useAppElements) throws Exception {
        BaseAdInfo ad = TestAds.ad(templateType);
        ad.useAppElements = useAppElements;
        banner.bind(activity, ad);
        finishBackground();
        return ad;
    }

    @Test
    public void bindsTemplate2WithFlipperEffectAndAppInfo() throws Exception {
        // useAppElements true adds the elements view, whose info line joins the app's name,
        // developer and version with " | ".
        BaseAdInfo ad = bind("templateBanner2", true);
        assertSame(BannerAdTemplateType.TEMPLATE_2, banner.templateType);
        assertEquals("Get it", banner.downloadView.getText().toString());
        assertEquals("Ad", banner.adMark.getText().toString());
        assertEquals("Summary", banner.summary.getText().toString());
        assertEquals("App | Developer | 1.0", banner.elementsView.infoView.getText().toString());
        assertEquals(2, banner.flipper.getChildCount());
        // TEMPLATE_2 rounds the flipper's corners with a RoundCornerOutline and clips its children
        // to it.
        assertTrue(banner.flipper.getOutlineProvider() instanceof RoundCornerOutline);
        assertTrue(banner.flipper.getClipToOutline());
        assertTrue(banner.flipper.isFlipping());
        // The click mask animation is already running once binding succeeds.
        assertTrue(banner.clickMask.isRunning());
        TestAds.idleFor(3000);
        assertEquals(1, banner.flipper.getDisplayedChild());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(List.of("success"), heard);

        banner.elementsView.privacyView.performClick();
        // Clicking the privacy entry must open the ad's privacy page.
        TestAds.assertOpensPage(activity, "https://example.com/privacy", ad);

        banner.destroy();
        assertFalse(banner.flipper.isFlipping());
        // destroy stops flipping and drops the click mask reference.
        assertNull(banner.clickMask);
    }

    @Test
    public void everyTypeAndVariantPicksItsLayout() throws Exception {
        // Covers every template type with and without app elements. Ordinal 0 gives the ad name
        // "templateBanner1", which must map back to TEMPLATE_1.
        for (BannerAdTemplateType type : BannerAdTemplateType.values()) {
            for (boolean useAppElements : new boolean[]{false, true}) {
                setUp();
                bind("templateBanner" + (type.ordinal() + 1), useAppElements);
                assertSame(type, banner.templateType);
                assertEquals(useAppElements, banner.elementsView != null);
                // Only TEMPLATE_2 builds a flipper; every other type builds a single image view
                // instead.
                assertEquals(type == BannerAdTemplateType.TEMPLATE_2, banner.flipper != null);
                assertEquals(type != BannerAdTemplateType.TEMPLATE_2, banner.image != null);
                if (useAppElements) {
                    // The info text colour and shadow come from the template type.
                    assertEquals(type.getFiveElementsTextColor(), banner.elementsView.infoView.getCurrentTextColor());
                    assertEquals(type.isFiveElementsHasShadowLayer(), banner.elementsView.infoView.getShadowRadius() > 0);
                }
                assertEquals(List.of("success"), heard);
            }
        }
        // An unrecognised template name falls back to TEMPLATE_1.
        assertSame(BannerAdTemplateType.TEMPLATE_1, BannerAdTemplateType.typeOf(TestAds.ad("unknown")));
    }

    @Test
    public void singleImageLoadsAndPartsReportClicks() throws Exception {
        bind("templateBanner1", false);
        // Waits until the image drawable has been set before checking it.
        TestAds.waitFor(() -> banner.image.getDrawable() != null);
        assertNotNull(banner.image.getDrawable());
        for (View part : new View[]{banner.image, banner.summary, banner.downloadView, banner.bannerRoot,
                banner.adMark, banner.nextView}) {
            part.performClick();
        }
        // Each part reports its own view, in the same order as the clicks.
        assertEquals(List.of(banner.image, banner.summary, banner.downloadView, banner.bannerRoot, banner.adMark,
                banner.nextView), clicked);
        banner.closeView.performClick();
        assertEquals(List.of("success", "close"), heard);
    }

    @Test
    public void emptyLinkOpensNothingAndMissingImageFails() throws Exception {
        // No finishBackground call here, so the "failed" below must be reported during bind
        // itself.
        BaseAdInfo ad = TestAds.ad("templateBanner3");
        ad.useAppElements = true;
        ad.appPermission = "";
        ad.imgLocalPath = "";
        banner.bind(activity, ad);
        // With an empty permission link, clicking the permission entry starts no activity.
        banner.elementsView.permissionView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of("failed"), heard);
    }
}
