/*
 * Holds the host application's Context, handed over once through init, and the shared main-thread
 * Handler. init also registers ActivityStack for activity lifecycle callbacks, so the library knows
 * the activity on top.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ads.sdk.internal.shared.impl.support.ActivityStack;

public final class AppContext {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static Context context;

    private AppContext() {
    }

    public static void init(Context hostContext) {
        context = hostContext.getApplicationContext();
        ((Application) context).registerActivityLifecycleCallbacks(ActivityStack.getInstance());
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }
}
