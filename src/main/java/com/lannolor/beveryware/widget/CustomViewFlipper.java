/*
 * A ViewFlipper that feeds every touch event to an optional GestureDetector before its normal
 * dispatch, so swipes can be detected while children still receive the touch.
 */
package com.lannolor.beveryware.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

public class CustomViewFlipper extends ViewFlipper {

	private GestureDetector gesture;

	private OnDispatchTouchEvent onDispatchTouchEventListener;

	public CustomViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewFlipper(Context context) {
		super(context);
	}

	public interface OnDispatchTouchEvent {
		public void dispatchTouchEvent(MotionEvent ev);
	}

	public void setDispatchTouchEvent(GestureDetector gesture) {
		this.gesture = gesture;
	}

	@Override
	public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
		if (gesture != null) {
			// The detector's result is ignored, so the normal dispatch below always runs and
			// decides the return value.
			gesture.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

}
