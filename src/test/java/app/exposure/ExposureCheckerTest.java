/*
 * Tests ExposureChecker, a Runnable posted on a main-looper handler with a view and a callback
 * that counts reports in shows. A 200x400 view sits in a full-size frame, and poll moves real time
 * and looper time forward together. The tests check that the checker reports once after the view
 * stays on screen for half a second and then stops reposting. They also check that it keeps
 * polling while the view is too clipped, hidden or detached, restarts the half second after a
 * break, and stops with no report for a null view.
 */
package app.exposure;

import static app.TestAds.idle;
import static app.TestAds.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import app.TestAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExposureCheckerTest {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private FrameLayout frame;
    private View adView;
    private int shows;

    @Before
    public void setUp() {
        activity = TestAds.activity();
        frame = new FrameLayout(activity);
        adView = new View(activity);
        frame.addView(adView, new FrameLayout.LayoutParams(200, 400));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(frame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Runs layout so the view has its size and position before the first check.
        idle();
    }

    private ExposureChecker start(View view) {
        ExposureChecker checker = new ExposureChecker(handler, view, () -> shows++);
        handler.post(checker);
        return checker;
    }

    /** Real time passes too: the checker measures the half second with the wall clock. */
    private void poll(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            // Each round sleeps 100 ms of real time and then runs 100 ms of looper time, so the
            // reposted checker gets another turn.
            Thread.sleep(100);
            idleFor(100);
        }
    }

    /** Polls until the report and gives the real milliseconds that took. */
    private long msUntilShown() throws InterruptedException {
        long start = System.currentTimeMillis();
        // At most 30 rounds, about three seconds; the loop stops as soon as a report arrives.
        for (int i = 0; i < 30 && shows == 0; i++) {
            poll(1);
        }
        assertEquals(1, shows);
        return System.currentTimeMillis() - start;
    }

    @Test
    public void reportsOnceAfterHalfASecondOnScreen() throws Exception {
        ExposureChecker checker = start(adView);
        assertTrue(msUntilShown() >= 500);
        // Three more rounds add no second report, and the checker is no longer on the handler's
        // queue.
        poll(3);
        assertEquals(1, shows);
        assertFalse(handler.hasCallbacks(checker));
    }

    @Test
    public void hiddenDetachedOrHalfShownViewsKeepPollingWithoutReport() throws Exception {
        // A 199 px frame shows 199 of the view's 400 rows, just under half, so no report may
        // follow.
        frame.getLayoutParams().height = 199;
        frame.requestLayout();
        ExposureChecker checker = start(adView);
        poll(8);
        assertEquals(0, shows);

        // Hides the app window, so even the full-height (-1, MATCH_PARENT) frame below must not
        // count as visible.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(false);
        frame.getLayoutParams().height = -1;
        frame.requestLayout();
        poll(8);
        assertEquals(0, shows);

        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        frame.removeView(adView);
        poll(8);
        assertEquals(0, shows);
        // Still queued: the checker keeps polling while the view is not shown, rather than giving
        // up.
        assertTrue(handler.hasCallbacks(checker));
    }

    @Test
    public void aBreakRestartsTheHalfSecond() throws Exception {
        start(adView);
        // After about 300 ms on screen and a 100 ms break, a full 500 ms must still pass after
        // re-adding, so time before the break does not count.
        poll(3);
        frame.removeView(adView);
        poll(1);
        frame.addView(adView, new FrameLayout.LayoutParams(200, 400));
        assertTrue(msUntilShown() >= 500);
    }

    @Test
    public void nullViewEndsPollingWithoutReport() throws Exception {
        ExposureChecker checker = start(null);
        poll(2);
        assertEquals(0, shows);
        assertFalse(handler.hasCallbacks(checker));
    }
}
