package com.cydetra.flus.previewhelper;

import android.content.Context;
import android.util.AttributeSet;

import com.cydetra.flus.util.CustomViewPager;

/**
 * The photo preview's pager; swiping can be turned off as in CustomViewPager.
 */
public class EnableDisableViewPager extends CustomViewPager {

	/**
	 * A view inflated from an XML layout needs this two-argument constructor.
	 */
	public EnableDisableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
