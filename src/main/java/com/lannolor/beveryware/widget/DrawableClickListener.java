/*
 * Callback reporting which side's compound drawable was clicked.
 */
package com.lannolor.beveryware.widget;

public interface DrawableClickListener {

	public static enum DrawablePosition {
		TOP, BOTTOM, LEFT, RIGHT
	};

	public void onClick(DrawablePosition target);
}
