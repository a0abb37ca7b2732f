/*
 * Runs a task on the main thread after a delay and then once every period, until cancel.
 */
package ads.sdk.internal.shared.impl.support;

import app.util.AppContext;

public class CountDownHelper {

    private Runnable tick;

    /**
     * Replaces any task scheduled before.
     */
    public void schedule(long delayMs, final long periodMs, final Runnable task) {
        cancel();
        tick = new Runnable() {
            @Override
            public void run() {
                task.run();
                AppContext.getMainHandler().postDelayed(this, periodMs);
            }
        };
        AppContext.getMainHandler().postDelayed(tick, delayMs);
    }

    public void cancel() {
        if (tick != null) {
            AppContext.getMainHandler().removeCallbacks(tick);
            tick = null;
        }
    }
}
