/*
 * Runs a task on the main thread after a delay and then once every period, until cancel.
 */
package ads.sdk.internal.shared.impl.support;

import android.os.Handler;
import android.os.Looper;

public class CountDownHelper {

    private final Handler handler = new Handler(Looper.getMainLooper());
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
                handler.postDelayed(this, periodMs);
            }
        };
        handler.postDelayed(tick, delayMs);
    }

    public void cancel() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }
}
