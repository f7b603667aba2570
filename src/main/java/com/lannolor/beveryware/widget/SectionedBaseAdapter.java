/*
 * Every section takes getCountForSection + 1 list positions, with its header first.
 * getSectionForPosition walks the sections, subtracting each section's size from the position
 * until the position falls inside one. getPositionInSection repeats that walk and shifts by one so
 * the header comes out as -1. The other BaseAdapter methods are built on these two, so each call
 * costs a walk over the sections.
 */
package com.lannolor.beveryware.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter over sections: in the list each section is its header row followed by its items.
 * Subclasses give the sections and their views; list positions are mapped onto a section and a
 * position within it.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int HEADER = 0, ITEM = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	/**
	 * The section whose header or item sits at the list position.
	 */
	public int getSectionForPosition(int position) {
		int section = 0;
		// The test is position > count, not >=, because offsets within a section run from 0 for
		// the header to count for the last item. Example: with counts 2 and 3, position 2 is
		// section 0's last item and position 3 is section 1's header. Positions past the end land
		// in the last section.
		while (section < getSectionCount() - 1 && position > getCountForSection(section)) {
			position -= getCountForSection(section) + 1;
			section++;
		}
		return section;
	}

	/**
	 * The position within its section, -1 for the section's header.
	 */
	private int getPositionInSection(int position) {
		int section = getSectionForPosition(position);
		for (int i = 0; i < section; i++)
			position -= getCountForSection(i) + 1;
		// Example: with counts 2 and 3, position 4 is in section 1, 4 - 3 gives 1, and minus 1
		// gives item 0.
		return position - 1;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < getSectionCount(); section++)
			count += getCountForSection(section) + 1;
		return count;
	}

	@Override
	public Object getItem(int position) {
		int inSection = getPositionInSection(position);
		return inSection < 0 ? null : getItem(getSectionForPosition(position), inSection);
	}

	@Override
	public long getItemId(int position) {
		int inSection = getPositionInSection(position);
		// Headers report id 0.
		return inSection < 0 ? 0 : getItemId(getSectionForPosition(position), inSection);
	}

	@Override
	public int getViewTypeCount() {
		// Headers and items get separate view types, so a recycled convertView is always of the
		// matching kind.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getPositionInSection(position) < 0 ? HEADER : ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		int inSection = getPositionInSection(position);
		return inSection < 0 ? getSectionHeaderView(section, convertView, parent)
				: getItemView(section, inSection, convertView, parent);
	}
}
