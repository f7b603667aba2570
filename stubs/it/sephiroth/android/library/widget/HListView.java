// Stand-in for the it.sephiroth HListView library (not served): a small horizontal list. It lays
// out left to right the adapter's views that fit, from the first visible position on; a drag
// scrolls it, a tap clicks the item under it, and it scrolls smoothly to a position.
package it.sephiroth.android.library.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private int firstPosition;
    /** The left edge of the first visible item, at or left of 0. */
    private int offset;
    private ValueAnimator scroller;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }
    };
    private final GestureDetector gestures;

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only drags and taps are handled here, so scrolling stops when the finger lifts; the
        // library's list also flings on a fast swipe.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollItems((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // A tap clicks any item here, even one the adapter reports as not enabled,
                        // which the library's list leaves unclicked.
                        return performItemClick(child, firstPosition + i, adapter.getItemId(firstPosition + i));
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // A null adapter throws here, unlike the library's list, which takes null to empty itself.
        adapter.registerDataSetObserver(observer);
        removeAllViews();
        setSelection(0);
    }

    public void setSelection(int position) {
        firstPosition = position;
        offset = 0;
        requestLayout();
    }

    public int getLastVisiblePosition() {
        return firstPosition + getChildCount() - 1;
    }

    /** Scrolls over duration ms until the item at position starts x pixels from the left; any thread may call it. */
    public void smoothScrollToPositionFromLeft(final int position, final int x, final int duration) {
        post(new Runnable() {
            @Override
            public void run() {
                int left = offset - Math.max(0, firstPosition - position) * itemWidth(0);
                for (int i = 0; firstPosition + i < position; i++) {
                    if (i == getChildCount()) {
                        left += (position - firstPosition - i) * itemWidth(i);
                        break;
                    }
                    left += itemWidth(i);
                }
                if (scroller != null) {
                    scroller.cancel();
                }
                scroller = ValueAnimator.ofInt(0, left - x).setDuration(duration);
                scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    int done;

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        scrollItems(value - done);
                        done = value;
                    }
                });
                scroller.start();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** The width of the visible item at index, or of the last one laid out for items not shown. */
    private int itemWidth(int index) {
        int count = getChildCount();
        return count == 0 ? 0 : getChildAt(Math.min(index, count - 1)).getWidth();
    }

    /** Moves the items dx pixels to the left (right for a negative dx). */
    private void scrollItems(int dx) {
        offset -= dx;
        for (int i = 0; i < getChildCount() - 1 && offset + itemWidth(i) <= 0; i++) {
            offset += itemWidth(i);
            firstPosition++;
        }
        while (offset > 0 && firstPosition > 0 && itemWidth(0) > 0) {
            offset -= itemWidth(0);
            firstPosition--;
        }
        if (offset > 0) {
            offset = 0;
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        List<View> scrap = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            scrap.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int height = b - t;
        int x = offset;
        firstPosition = Math.max(0, Math.min(firstPosition, adapter.getCount() - 1));
        for (int p = firstPosition; p < adapter.getCount() && x < r - l; p++) {
            // A view is reused here only when the adapter has a single view type, and the library
            // keeps scrap views per type so that every adapter gets reuse.
            View convert = scrap.isEmpty() || adapter.getViewTypeCount() > 1 ? null : scrap.remove(0);
            View child = adapter.getView(p, convert, this);
            LayoutParams params = child.getLayoutParams();
            addViewInLayout(child, -1, params == null ? generateDefaultLayoutParams() : params, true);
            int width = params != null && params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(width, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            if (child.getMeasuredWidth() <= 0) {
                break;
            }
            x += child.getMeasuredWidth();
        }
    }
}
