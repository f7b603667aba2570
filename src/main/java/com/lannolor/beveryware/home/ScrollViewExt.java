/*
 * Extends ScrollView only to pass each onScrollChanged call, after the base handling, to an
 * optional ScrollViewListener set through setScrollViewListener.
 */
package com.lannolor.beveryware.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells a ScrollViewListener of every change of its scroll position.
 */
public class ScrollViewExt extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, the view scrolls like a plain ScrollView.
        if (scrollViewListener != null)
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
    }
}
