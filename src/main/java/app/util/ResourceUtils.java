/*
 * Looks resources up by name in the host application's package, so the library's code needs no R
 * class. A name that is not there gives 0.
 */
package app.util;

import android.content.Context;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    private static int getIdentifier(String name, String type) {
        Context context = AppContext.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getViewId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getColorId(String name) {
        return getIdentifier(name, "color");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getAnimId(String name) {
        return getIdentifier(name, "anim");
    }
}
