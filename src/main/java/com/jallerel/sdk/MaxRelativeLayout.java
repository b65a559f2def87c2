/*
 * RelativeLayout that caps its measured height at maxHeight pixels by always passing an AT_MOST
 * spec in place of the parent's height spec.
 */
package com.jallerel.sdk;

import android.content.Context;
import android.widget.RelativeLayout;

public class MaxRelativeLayout extends RelativeLayout {

	public MaxRelativeLayout(Context context) {
		super(context);
	}

	/**
	 * Defaults to 0, which caps the height at zero.
	 */
	int maxHeight;
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
	}
}
