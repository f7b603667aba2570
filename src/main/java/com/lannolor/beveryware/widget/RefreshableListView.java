/*
 * Makes the pull gap by raising the list's top padding. The pull field holds the gap in pixels,
 * setPull adds it to the top padding captured at construction, and dispatchDraw writes a hint in
 * the gap. onTouchEvent starts a pull only while the list is at its top, measures it from downY,
 * and decides on release whether to call the listener. The listener runs after the gap has closed.
 */
package com.lannolor.beveryware.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView that refreshes on a pull: dragging down from the top of the list opens a gap above
 * the first row (half the finger's travel), and letting go once the gap is REFRESH_DP tall hands
 * the refresh to the listener. The caller's request shows its own progress, so the list goes back
 * to rest at once and can be pulled again.
 */
public class RefreshableListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh(RefreshableListView listView);
	}

	private static final int REFRESH_DP = 60;

	private OnRefreshListener onRefreshListener;
	/**
	 * Captured once, so top padding set after construction is replaced by the next setPull.
	 */
	private final int paddingTop;
	private final float refreshHeight;
	private final int touchSlop;
	/**
	 * -1 means no anchor. It is set on the first DOWN or MOVE seen while the list is at its top,
	 * and cleared on release.
	 */
	private float downY = -1;
	private int pull;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paddingTop = getPaddingTop();
		float density = getResources().getDisplayMetrics().density;
		refreshHeight = REFRESH_DP * density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		textPaint.setColor(Color.GRAY);
		textPaint.setTextSize(14 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	private boolean isAtTop() {
		// At top means the first row is shown and its top is not above the current padding. An
		// empty list also counts as at top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// the pull is measured from where the finger is when the list is first at its top, and
			// starts once the finger has moved down past the touch slop, so a tap stays a tap
			if (downY < 0 && isAtTop())
				downY = ev.getY();
			if (downY >= 0 && ev.getY() - downY > touchSlop) {
				// Half the travel: a 200 px drag past the anchor gives a 100 px gap. With density
				// 2 the threshold is 120 px, which needs 240 px of travel.
				int newPull = (int) (ev.getY() - downY) / 2;
				if (pull == 0 && newPull > 0) {
					// once the pull starts, the touched row must not take it as a click or long click
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				setPull(newPull);
				return true;
			}
			// When the finger is at or above the anchor, or within the slop, the gap closes and
			// the list scrolls normally.
			setPull(0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Read before setPull(0) resets pull. A cancel never refreshes.
			boolean refresh = pull >= refreshHeight && ev.getActionMasked() == MotionEvent.ACTION_UP;
			downY = -1;
			setPull(0);
			if (refresh && onRefreshListener != null)
				onRefreshListener.onRefresh(this);
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setPull(int pull) {
		if (this.pull != pull) {
			this.pull = pull;
			setPadding(getPaddingLeft(), paddingTop + pull, getPaddingRight(), getPaddingBottom());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pull > 0)
			canvas.drawText(pull >= refreshHeight ? "Release to refresh" : "Pull to refresh",
					getWidth() / 2f, paddingTop + pull / 2f, textPaint);
	}
}
