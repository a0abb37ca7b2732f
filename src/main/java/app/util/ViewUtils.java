/*
 * Inflates the library's layouts and looks up their views. A lookup or inflation given a
 * ClickAreaType tags the view with it under the mimo_click_area_type key, and getClickAreaType reads
 * the tag back when the view is tapped.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.click.ClickAreaType;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Returns the inflated layout's own root, added to the parent when there is one.
     */
    public static View inflate(Context context, int layoutId, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        if (parent != null) {
            parent.addView(view);
        }
        return view;
    }

    public static View inflate(Context context, int layoutId) {
        return inflate(context, layoutId, null);
    }

    public static View inflateClickable(Context context, int layoutId, ClickAreaType type) {
        View view = inflate(context, layoutId);
        view.setTag(ResourceUtils.getViewId("mimo_click_area_type"), type);
        return view;
    }

    public static View findView(View root, int id, ClickAreaType type) {
        View view = findView(root, id);
        if (view != null) {
            view.setTag(ResourceUtils.getViewId("mimo_click_area_type"), type);
        }
        return view;
    }

    public static View findView(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * Null for a view that no lookup tagged.
     */
    public static ClickAreaType getClickAreaType(View view) {
        Object tag = view.getTag(ResourceUtils.getViewId("mimo_click_area_type"));
        return tag instanceof ClickAreaType ? (ClickAreaType) tag : null;
    }

    /**
     * Centres the button's label on one bold line.
     */
    public static void decorateButton(TextView button) {
        button.setGravity(Gravity.CENTER);
        button.setSingleLine(true);
        button.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
