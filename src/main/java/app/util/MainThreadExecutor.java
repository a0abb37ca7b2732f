/*
 * Posts view work to the main thread. It always posts, even from the main thread, so the caller
 * goes on before the task runs.
 */
package app.util;

public final class MainThreadExecutor {

    private MainThreadExecutor() {
    }

    public static void runOnUiThread(Runnable runnable) {
        AppContext.getMainHandler().post(runnable);
    }
}
