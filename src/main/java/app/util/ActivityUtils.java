/*
 * Finds the activity behind a view and tells whether it can still show anything.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * Unwraps the view's context until an activity turns up; null when there is none.
     */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isFinishing(Activity activity) {
        return activity.isFinishing();
    }

    public static boolean isDestroyed(Activity activity) {
        return activity.isDestroyed();
    }

    /**
     * A missing, finishing or destroyed activity can start nothing.
     */
    public static boolean isInvalid(Activity activity) {
        return activity == null || isFinishing(activity) || isDestroyed(activity);
    }
}
