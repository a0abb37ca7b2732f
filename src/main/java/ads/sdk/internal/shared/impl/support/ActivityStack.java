/*
 * Follows the host's activities through their lifecycle callbacks and knows the one on top: the
 * last one created or resumed that is not yet destroyed. AppContext.init registers it.
 */
package ads.sdk.internal.shared.impl.support;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * One shared instance holds a weak reference to a single activity: each create or resume callback
 * replaces it, and a destroy clears it only when that activity is the one held. The other
 * lifecycle callbacks change nothing.
 */
public final class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private static final ActivityStack INSTANCE = new ActivityStack();

    /**
     * Weak, so holding an activity here never keeps it in memory after the system drops it.
     */
    private WeakReference<Activity> topActivity = new WeakReference<>(null);

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    /**
     * Null before any callback, after the held activity is destroyed, or once it is collected.
     */
    public Activity getTopActivity() {
        return topActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // With A resumed and then B resumed, destroying A keeps B. Destroying B gives null until A
        // resumes again.
        if (topActivity.get() == activity) {
            topActivity = new WeakReference<>(null);
        }
    }
}
