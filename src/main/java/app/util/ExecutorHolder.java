/*
 * The library's one background thread, for work such as decoding images off the main thread.
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorHolder {

    public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    private ExecutorHolder() {
    }
}
