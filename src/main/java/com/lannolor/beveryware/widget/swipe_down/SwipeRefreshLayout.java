/*
 * Subclasses the support library's swipe refresh layout, adding nothing except the
 * context-and-attributes constructor that layout inflation calls.
 */
package com.lannolor.beveryware.widget.swipe_down;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's swipe-down refresh layout under the name the screens use.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
