/*
 * The app-info strip of an ad: app name, developer and version on one line, then a privacy and a
 * permission link that hand their URL to the OnItemClickListener.
 */
package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds its three TextViews in the constructor and adds them in order, so the row always reads
 * info, then privacy, then permission; setData and setTextColor then act on all three together.
 */
public class MimoTemplateFiveElementsView extends LinearLayout {

    public final TextView infoView;
    public final TextView privacyView;
    public final TextView permissionView;

    private String privacyUrl;
    private String permissionUrl;
    private OnItemClickListener listener;

    public MimoTemplateFiveElementsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        infoView = addText(context, null);
        privacyView = addText(context, "隐私");
        permissionView = addText(context, "权限");
        // The click handlers read listener and the URL fields at click time, so the URLs from the
        // latest setData and a listener set later still apply; with no listener a tap does
        // nothing.
        privacyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPrivacyClick(view, privacyUrl);
                }
            }
        });
        permissionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPermissionClick(view, permissionUrl);
                }
            }
        });
    }

    /**
     * Adds the view as the next child of this layout, with 16 px of right padding to space it from
     * the next text; a null text leaves the view empty until setData.
     */
    private TextView addText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(0, 0, 16, 0);
        addView(view);
        return view;
    }

    /**
     * Empty parts are left out of the info line. The links show only with showLinks, and every text
     * gets a dark shadow with hasShadowLayer.
     */
    public void setData(String appName, String developer, String version, String privacyUrl, String permissionUrl,
                        boolean showLinks, boolean hasShadowLayer) {
        this.privacyUrl = privacyUrl;
        this.permissionUrl = permissionUrl;
        // Joins the non-empty parts with " | ", writing the separator only before a part that
        // follows one already written: (null, "Developer", "1.0") gives "Developer | 1.0", and
        // three empty parts give an empty line.
        StringBuilder info = new StringBuilder();
        for (String part : new String[]{appName, developer, version}) {
            if (!TextUtils.isEmpty(part)) {
                info.append(info.length() > 0 ? " | " : "").append(part);
            }
        }
        infoView.setText(info);
        privacyView.setVisibility(showLinks ? VISIBLE : GONE);
        permissionView.setVisibility(showLinks ? VISIBLE : GONE);
        // A radius of 0 removes the shadow layer, so passing false also clears a shadow set by an
        // earlier call.
        for (TextView view : new TextView[]{infoView, privacyView, permissionView}) {
            view.setShadowLayer(hasShadowLayer ? 2 : 0, 1, 1, Color.BLACK);
        }
    }

    public void setTextColor(int color) {
        infoView.setTextColor(color);
        privacyView.setTextColor(color);
        permissionView.setTextColor(color);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onPrivacyClick(View view, String url);

        void onPermissionClick(View view, String url);
    }
}
