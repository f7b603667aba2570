/*
 * Gives subclass activities a touch listener that treats a rightward drag of more than 20 pixels
 * on a chosen view as a back press.
 */
package com.lannolor.beveryware.widget;

import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class SwipeListenerActivity extends ActionBarActivity {
    private float x1, x2;

    public void assignSwipeListener(View rootView) {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipeListener(v, event);
            }
        });
    }

    private boolean swipeListener(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                // Claims the down event only for views that are neither clickable nor
                // long-clickable, so such views still deliver the rest of the gesture here.
                return !v.isClickable() && !v.isLongClickable();
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                // With a down at x 100, an up at 125 goes back and 115 does not; a leftward move
                // over 20 pixels is consumed with no action.
                if (x1 < x2 - 20) {
                    Toast.makeText(this, "Swiping", Toast.LENGTH_LONG).show();
                    onBackPressed();
                    return true;
                } else if (x1 > x2 + 20) {
                    return true;
                }
                break;

        }
        return false;
    }
}
