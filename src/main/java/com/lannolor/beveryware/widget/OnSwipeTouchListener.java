/*
 * Feeds every touch to a GestureDetector and returns its verdict. onFling decides from the first
 * down and the last up event whether a sideways swipe happened. Subclasses override onSwipeLeft
 * and onSwipeRight, which do nothing here.
 */
package com.lannolor.beveryware.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that tells sideways swipes: a fling travelling more across than down, over
 * SWIPE_DISTANCE px and SWIPE_VELOCITY px/s, calls onSwipeLeft or onSwipeRight and takes the
 * touch. Other touches go on to the view, so a tap still clicks it.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	private static final int SWIPE_DISTANCE = 100;
	private static final int SWIPE_VELOCITY = 100;

	private final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// e1 can be null when the detector has no down event to pair with the fling, so
				// such a fling is ignored.
				if (e1 == null)
					return false;
				float dx = e2.getX() - e1.getX();
				// Example: dx 150, dy 60 and a velocity of 400 px/s is a right swipe, while dx 150
				// with dy 200 is left to the view.
				if (Math.abs(dx) < SWIPE_DISTANCE || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())
						|| Math.abs(velocityX) < SWIPE_VELOCITY)
					return false;
				if (dx > 0)
					onSwipeRight();
				else
					onSwipeLeft();
				return true;
			}
		});
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
