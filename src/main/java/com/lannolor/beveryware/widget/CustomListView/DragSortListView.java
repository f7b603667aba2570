/*
 * Splits a drag between two touch callbacks. onInterceptTouchEvent claims the gesture on
 * ACTION_DOWN over a handle and records the row, its position in from, and the finger's offset
 * within the row. onTouchEvent then moves that same row view with translationY, and on release
 * works out the target and resets the row. from also serves as the drag flag: INVALID_POSITION
 * means no drag, and every other touch falls through to normal ListView handling.
 */
package com.lannolor.beveryware.widget.CustomListView;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lannolor.beveryware.R;

/**
 * ListView whose rows are reordered by dragging: a touch that starts on a row's shown drag handle
 * (the view R.id.drag_row_btn) lifts the row, which follows the finger; on release the
 * DropListener hears the row's position and the position of the row it was dropped on, and
 * reorders the data.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener dropListener;
	private View dragView;
	private int from = INVALID_POSITION;
	private float touchOffset;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// No drag starts while no DropListener is set, because the drop would have nowhere to go.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && dropListener != null) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			View handle = row == null ? null : row.findViewById(R.id.drag_row_btn);
			if (handle != null && handle.isShown()) {
				// The handle's bounds are converted into list coordinates so they can be compared
				// with the touch point.
				Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
				offsetDescendantRectToMyCoords(handle, rect);
				if (rect.contains((int) ev.getX(), (int) ev.getY())) {
					from = position;
					dragView = row;
					// The touch's distance below the row's top, kept so the row does not jump to
					// put its top under the finger.
					touchOffset = ev.getY() - row.getTop();
					ViewCompat.setTranslationZ(dragView, 8);
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (from == INVALID_POSITION)
			return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Translation is relative to the row's laid-out top, so the row's drawn top ends up at
			// finger y minus touchOffset.
			dragView.setTranslationY(ev.getY() - touchOffset - dragView.getTop());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// the row under the finger, or the first or last shown row beyond them
			int to = getLastVisiblePosition();
			for (int i = 0; i < getChildCount(); i++) {
				if (ev.getY() < getChildAt(i).getBottom()) {
					to = getFirstVisiblePosition() + i;
					break;
				}
			}
			dragView.setTranslationY(0);
			ViewCompat.setTranslationZ(dragView, 0);
			int dragged = from;
			// Cleared before the listener runs, so the listener sees no drag in progress.
			from = INVALID_POSITION;
			// A cancel only puts the row back, and dropping the row on its own place calls
			// nothing.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && to != dragged)
				dropListener.drop(dragged, to);
			break;
		}
		return true;
	}
}
