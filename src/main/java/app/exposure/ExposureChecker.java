/*
 * Decides when a view counts as shown. run is posted on the given handler and re-posts itself
 * every tenth of BASE_INTERVAL, checking that at least half of the view's measured height is on
 * screen in a visible, attached window. The first visible poll records startTime, and any
 * invisible poll clears it, so visibility must last without a break for minShowTime. After that
 * the listener fires and shown stops all further polling, so the report happens only once.
 */
package app.exposure;

import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import sdk.ad.internal.core.impl.utils.TimeUtils;

public class ExposureChecker implements Runnable {

    public View view;

    public Handler handler;

    /**
     * Half of BASE_INTERVAL. Polls run every tenth of it, so at least about five consecutive
     * visible polls are needed.
     */
    public final int minShowTime = (TimeUtils.BASE_INTERVAL / 2);

    public long startTime = 0;

    public OnAdShowListener listener;

    public boolean shown = false;

    public interface OnAdShowListener {
        void onAdShow();
    }

    public ExposureChecker(Handler handler, View view, OnAdShowListener onAdShowListener) {
        this.handler = handler;
        this.listener = onAdShowListener;
        this.view = view;
    }

    public final void notifyAdShow() {
        this.listener.onAdShow();
    }

    /**
     * Older API levels lack isAttachedToWindow, so a non-null window token stands in for
     * attachment.
     */
    public final boolean isAttached(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return view.isAttachedToWindow();
        }
        return view.getWindowToken() != null;
    }

    /**
     * Whether the view is attached, its window is visible and at least the given
     * fraction of its measured height is on screen.
     */
    public final boolean isVisible(View view, double fraction) {
        if (view == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (view.getWindowVisibility() != View.VISIBLE || !view.isAttachedToWindow()) {
                return false;
            }
        } else if (view.getWindowVisibility() != View.VISIBLE || !isAttached(view)) {
            return false;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        int measuredHeight = view.getMeasuredHeight();
        int measuredWidth = view.getMeasuredWidth();
        // Only the visible height is tested. With fraction 0.5 and a measured height of 400, a
        // visible rect 200 px tall passes and one 199 px tall fails; views with zero measured size
        // never pass.
        return measuredHeight > 0 && measuredWidth > 0 && rect.bottom - rect.top >= measuredHeight * fraction;
    }

    /**
     * Polls until half of the view has stayed visible for minShowTime, then reports the ad as shown once.
     */
    @Override
    public void run() {
        if (!this.shown) {
            // A null view ends polling without a report, since nothing is re-posted on this
            // branch.
            if (this.view == null) {
                this.startTime = 0;
            } else if (isVisible(this.view, 0.5d)) {
                if (this.startTime == 0) {
                    this.startTime = System.currentTimeMillis();
                }
                if (TimeUtils.hasElapsed(this.startTime, this.minShowTime)) {
                    // Drops any still-pending post of this runnable before marking the view shown.
                    this.handler.removeCallbacks(this);
                    this.shown = true;
                    notifyAdShow();
                    return;
                }
                this.handler.postDelayed(this, TimeUtils.BASE_INTERVAL / 10);
            } else {
                this.handler.postDelayed(this, TimeUtils.BASE_INTERVAL / 10);
                this.startTime = 0;
                this.shown = false;
            }
        }
    }
}
