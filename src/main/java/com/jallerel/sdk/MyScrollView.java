/*
 * ScrollView whose height is capped by maxHeight, read from the MaxHeight XML attribute with a
 * default of 100. onMeasure replaces the parent's height spec with AT_MOST of that value converted
 * from dp to pixels.
 */
package com.jallerel.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ScrollView;

import com.jallerel.common.R;

public class MyScrollView extends ScrollView {

    public int maxHeight = 100;


    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyScrollView);

        // getLayoutDimension keeps the current 100 when the attribute is absent.
        maxHeight = typedArray.getLayoutDimension(R.styleable.MyScrollView_MaxHeight, maxHeight);

        typedArray.recycle();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dpToPx(getResources(), maxHeight), MeasureSpec.AT_MOST));
    }

    private  int dpToPx(Resources resources, int dp) {
        // applyDimension scales by the display density, e.g. 100 at density 3 gives 300.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
