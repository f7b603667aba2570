/*
 * Robolectric checks of three custom widgets. SectionedBaseAdapter must flatten its sections into
 * one list with a header row for each section. RefreshableListView must fire its refresh listener
 * only on a long enough pull and then return its top padding to 0. FoldingLayout's fold listener
 * must mark the start and end of each fold. The pull helper sends a down, two moves and an up
 * along one vertical line.
 */
package com.lannolor.beveryware.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannolor.beveryware.listeners.OnFoldListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void sectionedAdapterPutsEachSectionsHeaderBeforeItsItems() {
        // Section 1 is empty: it still gets a header row but no items.
        final int[] sizes = {2, 0, 3};
        SectionedBaseAdapter adapter = new SectionedBaseAdapter() {
            public Object getItem(int section, int position) { return section + ":" + position; }
            public long getItemId(int section, int position) { return 0; }
            public int getSectionCount() { return sizes.length; }
            public int getCountForSection(int section) { return sizes[section]; }
            public View getItemView(int section, int position, View convertView, ViewGroup parent) {
                return text(section + ":" + position);
            }
            public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
                return text("header " + section);
            }
        };
        String[] rows = {"header 0", "0:0", "0:1", "header 1", "header 2", "2:0", "2:1", "2:2"};
        // The count is 3 headers plus 2 + 0 + 3 items, which is 8.
        assertEquals(rows.length, adapter.getCount());
        for (int i = 0; i < rows.length; i++)
            assertEquals(rows[i], ((TextView) adapter.getView(i, null, null)).getText());
        // Positions 0 to 2 belong to section 0 and position 3 is section 1's header, so position 4
        // is section 2's header.
        assertEquals(2, adapter.getSectionForPosition(4));
        // Position 6 is the second row after section 2's header at 4, which is section 2, item 1.
        assertEquals("2:1", adapter.getItem(6));
    }

    @Test
    public void refreshableListRefreshesOnAFullPullAndComesBackToRest() {
        RefreshableListView list = new RefreshableListView(activity, null);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        activity.setContentView(list);
        // The list is measured and laid out by hand at 480x800 so that it has a size before any
        // touch event is sent.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        final int[] refreshes = {0};
        list.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            public void onRefresh(RefreshableListView listView) { refreshes[0]++; }
        });
        // A 20 px pull is too short to refresh, while a 400 px pull is long enough.
        pull(list, 20);
        assertEquals(0, refreshes[0]);
        pull(list, 400);
        assertEquals(1, refreshes[0]);
        assertEquals(0, list.getPaddingTop());
        // A second full pull refreshes again, showing that the list came back to rest after the
        // first refresh.
        pull(list, 400);
        assertEquals(2, refreshes[0]);
    }

    @Test
    public void foldingLayoutTellsWhenFoldingStartsAndEnds() {
        FoldingLayout layout = new FoldingLayout(activity, null);
        final StringBuilder events = new StringBuilder();
        layout.setFoldListener(new OnFoldListener() {
            public void onStartFold() { events.append("start "); }
            public void onEndFold() { events.append("end "); }
        });
        // The factors leave rest twice, at 0.25 and again at 0.95 after reaching 1, and the
        // listener must report exactly two start-end pairs, in that order.
        for (float factor : new float[] {0.25f, 0.5f, 1f, 0.95f, -0.05f})
            layout.setFoldFactor(factor);
        assertEquals("start end start end ", events.toString());
    }

    private TextView text(String s) {
        TextView view = new TextView(activity);
        view.setText(s);
        return view;
    }

    private static void pull(View list, float distance) {
        // All four events share downTime t and are 10 ms apart; y goes from 50 to 50 + distance in
        // two steps, so a 400 px pull goes 50, 250, 450.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 50 + distance / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 50 + distance, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 50 + distance, 0));
    }
}
