/*
 * Shows a content view as a floating bar added directly to the host activity's WindowManager,
 * offset up from the bottom, and removes it again, optionally after a delay. show and dismiss both
 * resolve the activity from the content view and log an error when it is missing or destroyed. The
 * showing flag keeps repeated calls from adding or removing the view twice. The WindowManager is
 * fetched lazily and cached.
 */
package app.exposure;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.util.ActivityUtils;
import app.util.AppContext;
import app.util.Logger;
import app.util.display.DensityUtils;

public class ToastBar {

    public View contentView;

    public WindowManager windowManager;

    /**
     * Built once at construction. show then overwrites its size and y offset before each add.
     */
    public final WindowManager.LayoutParams layoutParams = createLayoutParams();

    /**
     * 30 dp converted with the application context, applied as the y offset from the bottom.
     */
    public int bottomOffset = DensityUtils.dipToPx(AppContext.getContext(), 30.0f);

    /**
     * Milliseconds after show before an automatic dismiss. Zero or negative keeps the bar until
     * dismiss is called.
     */
    public long duration;

    public boolean showing;

    /**
     * Cached after the first lookup, so later calls reuse the first activity's manager even when
     * given another activity.
     */
    public final WindowManager getWindowManager(Activity activity) {
        if (this.windowManager == null) {
            this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }
        return this.windowManager;
    }

    public static ToastBar create(View contentView, long duration) {
        ToastBar toastBar = new ToastBar();
        toastBar.contentView = contentView;
        toastBar.duration = duration;
        return toastBar;
    }

    /**
     * Each failure branch stores a message that is logged at the end. A removal exception is
     * logged and leaves showing true, so a later dismiss tries again.
     */
    public void dismiss() {
        String str;
        if (this.contentView == null) {
            str = "The Parameter of mContentView cannot be Null";
        } else {
            Activity activity = ActivityUtils.getActivity(this.contentView);
            if (activity == null || ActivityUtils.isDestroyed(activity)) {
                str = "Activity has destroyed";
            } else {
                WindowManager manager = getWindowManager(activity);
                if (manager != null) {
                    if (this.showing) {
                        try {
                            manager.removeView(this.contentView);
                            this.showing = false;
                        } catch (Exception e) {
                            Logger.error("ToastBar", "Dismiss toastBar failed", e);
                        }
                    }
                    return;
                }
                str = "Create windowManager failed";
            }
        }
        Logger.error("ToastBar", str);
    }

    /**
     * Non-focusable, translucent overlay anchored at the bottom centre.
     */
    public WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return layoutParams;
    }

    public void show() {
        String str;
        if (this.contentView == null) {
            str = "The Parameter of mContentView cannot be Null";
        } else {
            Activity activity = ActivityUtils.getActivity(this.contentView);
            if (activity == null || ActivityUtils.isDestroyed(activity)) {
                str = "Activity has destroyed";
            } else {
                WindowManager manager = getWindowManager(activity);
                if (manager != null) {
                    if (!this.showing) {
                        try {
                            // When the content view has layout params, their width and height
                            // replace the defaults from createLayoutParams.
                            ViewGroup.LayoutParams viewLayoutParams = this.contentView.getLayoutParams();
                            if (viewLayoutParams != null) {
                                this.layoutParams.width = viewLayoutParams.width;
                                this.layoutParams.height = viewLayoutParams.height;
                            }
                            this.layoutParams.y = this.bottomOffset;
                            manager.addView(this.contentView, this.layoutParams);
                            this.showing = true;
                        } catch (Exception e) {
                            Logger.error("ToastBar", "Show toastBar failed", e);
                        }
                    }
                    // A positive duration schedules a dismiss on the main looper on every show
                    // call that reaches this point. If the bar is already gone by then, dismiss
                    // does nothing.
                    if (this.duration > 0) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastBar.this.dismiss();
                            }
                        }, this.duration);
                    }
                    return;
                }
                str = "Create windowManager failed";
            }
        }
        Logger.error("ToastBar", str);
    }
}
