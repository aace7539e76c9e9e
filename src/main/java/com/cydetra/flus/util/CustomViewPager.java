/*
 * Blocks the user's swipes on a ViewPager while a flag is off, leaving programmatic page changes
 * working.
 */
package com.cydetra.flus.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, so pages change only through setCurrentItem.
 */
public class CustomViewPager extends ViewPager {

	private boolean isPagingEnabled = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When disabled, the short-circuit keeps super from seeing the event, and returning false
		// refuses it.
		return isPagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false without calling super also keeps the pager from taking drags away from
		// its children.
		return isPagingEnabled && super.onInterceptTouchEvent(event);
	}

	public void setPagingEnabled(boolean enabled) {
		this.isPagingEnabled = enabled;
	}
}
