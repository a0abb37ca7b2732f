/*
 * Decides whether a tap on an ad part counts, from the click areas that the ad accepts, and opens
 * the ad's landing page for a tap that does. After destroy no tap counts.
 */
package ads.sdk.internal.shared.impl.feedback;

import android.content.Context;
import android.content.Intent;

import ads.sdk.internal.shared.impl.store.AdFeedbackStore;

import com.miui.zeus.mimo.sdk.click.ClickAreaType;
import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.view.WebViewActivity;

public class AdFeedbackReporter<T extends BaseAdInfo> {

    private Context context;

    /**
     * The store is where the caller tracks the ad's events; the reporter itself records nothing.
     */
    public AdFeedbackReporter(Context context, AdFeedbackStore<T> store) {
        this.context = context;
    }

    public boolean canHandleClick(T adInfo, ClickAreaType areaType) {
        return context != null && adInfo.isClickAreaEnabled(areaType);
    }

    public void handleClick(T adInfo, ClickAreaType areaType) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", adInfo.getId());
        intent.putExtra("load_url", adInfo.getLandingPageUrl());
        context.startActivity(intent);
    }

    public void destroy() {
        context = null;
    }
}
