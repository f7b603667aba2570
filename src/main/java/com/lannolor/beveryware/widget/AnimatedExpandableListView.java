/*
 * Animates group expand and collapse by scaling rows vertically. Expanding marks the group in the
 * adapter as growing for DURATION ms, and during that time getChildView starts a grow animation on
 * every row it builds for that group. Collapsing starts a shrink on the group's rows now on
 * screen, and collapses the group only after DURATION ms, when the shrink has finished.
 */
package com.lannolor.beveryware.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose groups can open with their rows growing from nothing and close with
 * them shrinking away. Its adapter is an AnimatedExpandableListAdapter.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	private static final int DURATION = 300;

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Rows of the group made within DURATION from now grow in.
	 */
	public boolean expandGroupWithAnimation(int groupPosition) {
		// The cast needs the list's adapter to be an AnimatedExpandableListAdapter.
		final AnimatedExpandableListAdapter adapter = (AnimatedExpandableListAdapter) getExpandableListAdapter();
		// Set before expandGroup, so the rows that expandGroup causes to be built already see
		// growingGroup matching.
		adapter.growingGroup = groupPosition;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Clearing it means later rebuilds of the group's rows, for example on scroll,
				// show them at full size without growing again.
				adapter.growingGroup = -1;
			}
		}, DURATION);
		return expandGroup(groupPosition);
	}

	/**
	 * The group's rows on screen shrink away, then the group closes.
	 */
	public boolean collapseGroupWithAnimation(final int groupPosition) {
		boolean shown = false;
		for (int i = 0; i < getChildCount(); i++) {
			// getChildCount counts only the rows on screen, so adding i to the first visible
			// position maps child i to its packed group and child position.
			long packed = getExpandableListPosition(getFirstVisiblePosition() + i);
			if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
					&& getPackedPositionGroup(packed) == groupPosition) {
				getChildAt(i).startAnimation(scale(1f, 0f));
				shown = true;
			}
		}
		// When none of the group's rows are on screen, for example when the group is scrolled off,
		// there is nothing to wait for, so the group collapses at once.
		if (!shown)
			return collapseGroup(groupPosition);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				collapseGroup(groupPosition);
			}
		}, DURATION);
		return true;
	}

	private static Animation scale(float from, float to) {
		// Scales only the height, and from the top edge because no pivot is given. Fill-after
		// keeps a shrunk row at zero height until collapseGroup removes it.
		Animation animation = new ScaleAnimation(1f, 1f, from, to);
		animation.setDuration(DURATION);
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * Gives the child rows through getRealChildView and getRealChildrenCount.
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		/**
		 * -1 means no group is growing, since group positions are never negative.
		 */
		private int growingGroup = -1;

		public abstract View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			// a recycled row may still hold a shrink
			if (groupPosition == growingGroup)
				view.startAnimation(scale(0f, 1f));
			else
				view.clearAnimation();
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}
