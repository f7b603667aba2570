/*
 * Callback for ScrollViewExt scroll changes, with new and previous offsets.
 */
package com.lannolor.beveryware.home;

public interface ScrollViewListener {

    void onScrollChanged(ScrollViewExt scrollView,
            int x, int y, int oldx, int oldy);

}
