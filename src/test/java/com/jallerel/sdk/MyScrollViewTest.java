/*
 * Checks that MyScrollView caps its measured height at the MaxHeight attribute, that each instance
 * keeps its own cap, and that a view without the attribute falls back to a default. A 5000-tall
 * child under a 4000 at-most spec is measured, so the cap alone decides the height.
 */
package com.jallerel.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.jallerel.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyScrollViewTest {

    int measuredHeight(Activity activity, MyScrollView view) {
        View content = new View(activity);
        // Content far taller than either cap, so the measured height shows the cap.
        content.setMinimumHeight(5000);
        view.addView(content);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        return view.getMeasuredHeight();
    }

    @Test
    public void eachViewKeepsItsOwnMaxHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyScrollView tall = new MyScrollView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.MaxHeight, "300dp").build());
        MyScrollView plain = new MyScrollView(activity, Robolectric.buildAttributeSet().build());
        // 300dp measures as 300 px here, so the sandbox density is 1.
        assertEquals(300, measuredHeight(activity, tall));
        // The plain view is built after the tall one, so a cap shared between instances would show
        // up as 300 here.
        assertEquals(100, measuredHeight(activity, plain)); // the default, not the other view's height
    }
}
