/*
 * Robolectric tests that drive the bottom tab bar and the zoom button with real clicks and touch
 * events on a set-up Activity. The tab test checks that a click only reports a tab to the listener
 * and that the selection moves only through selectedItem. The button test checks that the release
 * listener fires when the finger lifts, not when it presses.
 */
package com.BelreVo.smartphone.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.BelreVo.smartphone.Constants.MAIN_CATEGORY_TYPE;
import com.BelreVo.smartphone.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItemBottomViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void tapOnAnotherTabAsksForItAndSelectionMovesOnlyThroughSelectedItem() {
        ItemBottomView bar = new ItemBottomView(activity, null);
        final List<MAIN_CATEGORY_TYPE> asked = new ArrayList<>();
        bar.setOnTabClickListener(asked::add);
        ItemTab view = (ItemTab) bar.findViewById(R.id.SmarkPhone_ViewTab);
        ItemTab setup = (ItemTab) bar.findViewById(R.id.SmarkPhone_setUpTab);

        // The view tab starts out selected, so clicking it reports nothing; clicking setup reports
        // SETUP but leaves the selection on view.
        view.performClick();
        setup.performClick();
        assertEquals(List.of(MAIN_CATEGORY_TYPE.SETUP), asked);
        assertTrue(view.isSelected());

        bar.selectedItem(MAIN_CATEGORY_TYPE.SETUP);
        assertTrue(setup.isSelected());
        assertFalse(view.isSelected());
        // Once setup is the selected tab, clicking it again adds nothing to asked.
        setup.performClick();
        assertEquals(1, asked.size());
    }

    @Test
    public void zoomButtonReportsTheLiftedFinger() {
        ItemButton button = new ItemButton(activity, null);
        final int[] released = {0};
        button.setReleaseListener(() -> released[0]++);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0, released[0]);
        // obtain takes down time, event time, action, x, y and meta state; the lift comes 800 ms
        // after the press.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(1, released[0]);
    }
}
