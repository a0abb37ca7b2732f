/*
 * A Runnable whose work may throw: an exception from execute is logged under the given tag and
 * message instead of reaching the thread that runs it.
 */
package ads.sdk.internal.shared.impl.util.task;

import app.util.Logger;

public abstract class GuardedTask implements Runnable {

    private final String tag;
    private final String message;

    public GuardedTask(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }

    public abstract void execute() throws Exception;

    @Override
    public final void run() {
        try {
            execute();
        } catch (Exception e) {
            Logger.error(tag, message, e);
        }
    }
}
