/*
 * Registers itself on the view's tree observer when constructed, and this class never removes it.
 * Each global layout works out the open state again, and only a change from the last recorded
 * state reaches the listeners, in the order they were added.
 */
package com.lannolor.beveryware.universe.category_list;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

/**
 * Tells listeners when the soft keyboard opens and closes, judged on each layout of the view's
 * window: the keyboard is open while the window's visible part ends more than a quarter of the
 * screen height above the screen's bottom, and that gap is the keyboard's height.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final ArrayList<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private final View view;
    /**
     * Starts false, so a keyboard that is already open at the first layout is reported as opened.
     */
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateHelper(View view) {
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        view.getWindowVisibleDisplayFrame(visible);
        int screenHeight = view.getResources().getDisplayMetrics().heightPixels;
        // Example: a 1920 px screen whose visible frame ends at 1100 gives 820, which is over 480,
        // so the keyboard is open with height 820. A frame ending at 1920 gives 0, which is
        // closed.
        int keyboardHeight = screenHeight - visible.bottom;
        boolean opened = keyboardHeight > screenHeight / 4;
        // Repeated layouts in the same state send nothing, and that includes the keyboard changing
        // height while it stays open.
        if (opened == isSoftKeyboardOpened)
            return;
        isSoftKeyboardOpened = opened;
        for (SoftKeyboardStateListener listener : listeners) {
            if (opened)
                listener.onSoftKeyboardOpened(keyboardHeight);
            else
                listener.onSoftKeyboardClosed();
        }
    }
}
