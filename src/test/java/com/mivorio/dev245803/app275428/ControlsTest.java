/*
 * Robolectric tests of three UI helpers: ImageViewTouch's double-tap zoom steps and spring-back,
 * SlidingPanel's duration attribute, and AppSorter's usage-weighted ordering.
 */
package com.mivorio.dev245803.app275428;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /** Runs the view's animations until they end. */
    private static void settle() throws InterruptedException {
        // Twelve rounds of idling with 60 ms real sleeps give the animations about 720 ms of
        // wall-clock time, and the last idle runs whatever they posted.
        for (int i = 0; i < 12; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(60);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent event(int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, at (100, 100), the centre of the 200×200 layout,
        // with no meta state.
        return MotionEvent.obtain(now, now, action, 100, 100, 0);
    }

    @Test
    public void imageViewTouchStepsByDoubleTapAndSpringsBackOnRelease() throws Exception {
        ImageViewTouch view = new ImageViewTouch(RuntimeEnvironment.getApplication(), null);
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 200, 200);
        // Each double tap moves to the next scale, and after 4 the next tap returns to 1.
        float[] steps = { 2f, 3f, 4f, 1f };
        for (float step : steps) {
            view.gestureListener.onDoubleTap(event(MotionEvent.ACTION_DOWN));
            settle();
            assertEquals(step, view.getScale(), 0.01f);
        }
        view.zoomTo(6f, 100, 100);
        // Released at 6, above the largest step, the view springs back to 4.
        view.onTouchEvent(event(MotionEvent.ACTION_UP));
        settle();
        assertEquals(4f, view.getScale(), 0.01f);
        view.zoomTo(0.5f, 100, 100);
        // Released at 0.5, the view springs back up to 1.
        view.onTouchEvent(event(MotionEvent.ACTION_UP));
        settle();
        assertEquals(1f, view.getScale(), 0.01f);
        // A fling whose down event went elsewhere pans nothing.
        assertEquals(false, view.gestureListener.onFling(null, event(MotionEvent.ACTION_UP), 900f, 0f));
    }

    @Test
    public void slidingPanelReadsItsDuration() throws Exception {
        // The duration attribute is given as "750" in the attribute set.
        SlidingPanel panel = new SlidingPanel(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.duration, "750").build());
        // duration is private, so it is read through reflection.
        java.lang.reflect.Field duration = SlidingPanel.class.getDeclaredField("duration");
        duration.setAccessible(true);
        assertEquals(750, duration.getInt(panel));
    }

    private static AppEntry app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // Only packageName is set; it is what the test pairs with the package of each UsageEntry's
        // ComponentName.
        return new AppEntry(info);
    }

    @Test
    public void playlistSorterOrdersAppsByWeightedUsage() {
        List<AppEntry> apps = new ArrayList<AppEntry>(Arrays.asList(app("c"), app("b"), app("a")));
        // The usage list is b once, then a twice, and every entry weighs 1.
        List<UsageEntry> usage = Arrays.asList(new UsageEntry(new ComponentName("b", "B"), 1f),
                new UsageEntry(new ComponentName("a", "A"), 1f), new UsageEntry(new ComponentName("a", "A"), 1f));
        new AppSorter(null).onAppsLoaded(apps, usage);
        assertEquals("a", apps.get(0).info.activityInfo.packageName);
        // The asserted weights fit each entry decaying by 0.95 for every later entry: a gets 1 +
        // 0.95 = 1.95, and b gets 0.95 × 0.95 = 0.9025.
        assertEquals(1.95f, apps.get(0).weight, 0.001f);
        assertEquals(0.9025f, apps.get(1).weight, 0.001f);
        // c has no usage and sorts last.
        assertEquals("c", apps.get(2).info.activityInfo.packageName);
    }
}
