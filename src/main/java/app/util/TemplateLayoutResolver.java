/*
 * Maps an ad's template type to the layout that shows it. bannerA and bannerE share one layout;
 * bannerB has the single-image bata layout, bannerC and bannerD their own. An unknown type falls
 * back to the bannerA layout, and an interstitial type other than interstitialB to its first one.
 */
package app.util;

public final class TemplateLayoutResolver {

    private TemplateLayoutResolver() {
    }

    public static int getLayoutId(String templateType) {
        if ("bannerB".equals(templateType)) {
            return ResourceUtils.getLayoutId("mimo_banner_view_layout_bata");
        }
        if ("bannerC".equals(templateType)) {
            return ResourceUtils.getLayoutId("mimo_banner_c");
        }
        if ("bannerD".equals(templateType)) {
            return ResourceUtils.getLayoutId("mimo_banner_d");
        }
        return ResourceUtils.getLayoutId("mimo_banner_view_layout");
    }

    public static int getInterstitialLayoutId(String templateType) {
        if ("interstitialB".equals(templateType)) {
            return ResourceUtils.getLayoutId("mimo_interstitial_b");
        }
        return ResourceUtils.getLayoutId("mimo_interstitial_a");
    }
}
