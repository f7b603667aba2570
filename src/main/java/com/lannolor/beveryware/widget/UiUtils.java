/*
 * Turns horizontal drags on a CustomViewFlipper into page flips and single taps into listener
 * calls. One GestureDetector reads the flipper's touch events, which reach it both through
 * setDispatchTouchEvent and an OnTouchListener. Its scroll handling moves at most one page per
 * gesture and reports the new child index through onSelected.
 */
package com.lannolor.beveryware.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class UiUtils {
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    public static void setSwipeListener(Context context, final CustomViewFlipper viewFlipper,
                                        final ViewFlipperSingleTapListener listener) {
        final GestureDetector gesture = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    // Reset on each down event and set by a flip, limiting each gesture to one
                    // page change.
                    private boolean flipped;

                    @Override
                    public boolean onDown(MotionEvent e) {
                        flipped = false;
                        // Returning true makes the touch listener consume the down event, so the
                        // view keeps delivering the rest of the gesture.
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                            float distanceX, float distanceY) {
                        if (flipped) {
                            return true;
                        }
                        // distanceX is the previous x minus the current x, so a rightward drag is
                        // negative; one scroll step must pass 20 pixels, e.g. 200 to 225 gives -25
                        // and shows the previous page.
                        if (e1.getX() < e2.getX()) {
                            if (-20 > distanceX) {
                                // No flip back from the first child or forward from the last;
                                // those steps return false.
                                if (viewFlipper.getDisplayedChild() != 0) {
                                    showPrevious();
                                    return true;
                                }
                            } else {
                                return false;
                            }
                        } else if (e1.getX() > e2.getX()) {
                            if (20 < distanceX) {
                                if (viewFlipper.getDisplayedChild() != viewFlipper.getChildCount() - 1) {
                                    showNext();
                                    return true;
                                }
                            } else {
                                return false;
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Fires only once the detector has ruled out a double tap.
                        listener.onViewFlipperSingleTap(viewFlipper);
                        return true;
                    }

                    private void showNext() {
                        flipped = true;
                        viewFlipper.showNext();
                        // Reports the index shown after the flip.
                        listener.onSelected(viewFlipper.getDisplayedChild());
                    }

                    private void showPrevious() {
                        flipped = true;
                        viewFlipper.showPrevious();
                        listener.onSelected(viewFlipper.getDisplayedChild());
                    }
                });
        viewFlipper.setDispatchTouchEvent(gesture);
        viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });
    }

    /**
     * Callbacks for a tap on the flipper and for the page index reached after each flip.
     */
    public interface ViewFlipperSingleTapListener {
        void onViewFlipperSingleTap(View view);

        void onSelected(int position);
    }

}
