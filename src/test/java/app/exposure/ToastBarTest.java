/*
 * Tests ToastBar, which adds a content view to the activity's window manager at the bottom centre.
 * A duration of 0 keeps the bar until dismiss, and a positive duration removes it on its own. A
 * null content view or a destroyed activity adds nothing and logs a message under the "ToastBar"
 * tag. The window manager's views are counted through the Robolectric shadow.
 */
package app.exposure;

import static app.TestAds.idleFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.TestAds;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ToastBarTest {

    private Activity activity;
    private TextView content;

    @Before
    public void setUp() {
        activity = TestAds.activity();
        content = new TextView(activity);
        content.setText("Saved");
    }

    /** How often the content view is in the activity's window manager, beside the activity's own window. */
    private static int added(Activity activity, View view) {
        // frequency counts duplicates, so a view added twice gives 2.
        return Collections.frequency(((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE)))
                .getViews(), view);
    }

    @Test
    public void showsAtTheBottomCentreAndDismisses() {
        content.setLayoutParams(new ViewGroup.LayoutParams(300, 80));
        ToastBar bar = ToastBar.create(content, 0);
        bar.show();
        // A second show while the bar is already shown must not add the view again.
        bar.show();
        assertEquals(1, added(activity, content));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) content.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        // The bottom offset is 30 dp rounded to pixels: density 1.0 gives 30 px and density 2.0
        // gives 60 px.
        assertEquals((int) (30 * activity.getResources().getDisplayMetrics().density + 0.5f), params.y);
        // The size set on the content view's own layout params, 300x80, carries over to the window
        // params.
        assertEquals(300, params.width);
        assertEquals(80, params.height);
        // With duration 0 the bar is still there after 5000 ms.
        idleFor(5000);
        assertEquals(1, added(activity, content));
        bar.dismiss();
        assertEquals(0, added(activity, content));
    }

    @Test
    public void positiveDurationDismissesByItself() {
        ToastBar.create(content, 2000).show();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) content.getLayoutParams();
        // Content with no layout params of its own gets WRAP_CONTENT width.
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, params.width);
        idleFor(1900);
        assertEquals(1, added(activity, content));
        // Removed between 1900 and 2100 ms, around the 2000 ms duration.
        idleFor(200);
        assertEquals(0, added(activity, content));
    }

    @Test
    public void nullContentOrDestroyedActivityAddsNothing() {
        // Clears earlier logs so the two entries checked below come from this test, in order.
        ShadowLog.clear();
        ToastBar.create(null, 0).show();
        // The activity is set up and then destroyed before its view is shown.
        Activity gone = Robolectric.buildActivity(Activity.class).setup().destroy().get();
        TextView goneContent = new TextView(gone);
        ToastBar.create(goneContent, 0).show();
        assertEquals(0, added(gone, goneContent));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ToastBar");
        assertEquals("The Parameter of mContentView cannot be Null", logs.get(0).msg);
        assertEquals("Activity has destroyed", logs.get(1).msg);
    }
}
