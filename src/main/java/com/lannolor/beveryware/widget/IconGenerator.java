/*
 * Renders a map pin, inflated once from a layout, into a bitmap with a text label, switching the
 * pin background and text color for the clicked state. The view is measured at its natural size,
 * laid out off screen, and drawn onto a transparent canvas turned by the stored quarter-turn
 * count, so the bitmap's width and height swap for odd rotations.
 */
package com.lannolor.beveryware.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;

public class IconGenerator {

	private ViewGroup mContainer;

	private LinearLayout map_pin_layout;

	private TextView mTextView;

	private View mContentView;

	/**
	 * The number of quarter turns to rotate the content of the icon. Must be
	 * 0, 1, 2 or 3.
	 */
	private int mRotation;

	/** The context, used to inflate the layout. */
	private final Context mContext;

	/**
	 * Builds an IconGenerator. The context is used to inflate the layout.
	 * 
	 * @param context
	 *            the context
	 */

	public IconGenerator(Context context) {
		mContext = context;
	}

	/**
	 * The label stays in the cached view, so later calls to makeIcon(boolean) reuse it.
	 */
	public Bitmap makeIcon(boolean isClicked, String text) {
		ensureViewsSetUp();
		if (mTextView != null) {
			mTextView.setText(text);
		}
		return makeIcon(isClicked);
	}

	public Bitmap makeIcon(boolean isClicked) {

		Bitmap bitmap = null;
		// With no context nothing is inflated and null is returned.
		if (mContext != null) {
			ViewGroup container = getContainer();
			map_pin_layout
					.setBackgroundResource(isClicked ? R.drawable.map_marker_black
							: R.drawable.map_pin);
			mTextView.setTextColor(isClicked ? Color.WHITE : Color.BLACK);
			// UNSPECIFIED with size 0 lets the pin take whatever size its content needs.
			int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			container.measure(measureSpec, measureSpec);

			int measuredWidth = container.getMeasuredWidth();
			int measuredHeight = container.getMeasuredHeight();

			container.layout(0, 0, measuredWidth, measuredHeight);

			// quarter and three-quarter turns swap the bitmap dimensions
			if (mRotation == 1 || mRotation == 3) {
				measuredHeight = container.getMeasuredWidth();
				measuredWidth = container.getMeasuredHeight();
			}
			Bitmap icon = Bitmap.createBitmap(measuredWidth, measuredHeight,
					Bitmap.Config.ARGB_8888);
			icon.eraseColor(Color.TRANSPARENT);
			Canvas canvas = new Canvas(icon);
			if (mRotation == 0) {
			} else if (mRotation == 1) {
				// Example: a 40 by 60 view at rotation 1 gives a 60 by 40 bitmap; turning 90
				// degrees sends content to negative x, and the translate by 60 brings it back into
				// range.
				canvas.translate(measuredWidth, 0);
				canvas.rotate(90);
			} else if (mRotation == 2) {
				canvas.rotate(180, measuredWidth / 2, measuredHeight / 2);
			} else {
				// Any value other than 0, 1 or 2 lands here and is drawn as three quarter turns.
				canvas.translate(0, measuredHeight);
				canvas.rotate(270);
			}
			container.draw(canvas);
			bitmap = icon;
		}
		return bitmap;
	}

	private ViewGroup getContainer() {
		ensureViewsSetUp();
		return mContainer;
	}

	private void ensureViewsSetUp() {
		// Inflation runs once; later calls reuse the same views, so every icon is drawn from one
		// shared view.
		if (mContainer == null && mContext != null) {

			// Inflated without a parent, since the view is only drawn into bitmaps and never
			// attached.
			mContainer = (ViewGroup) LayoutInflater.from(mContext).inflate(
					R.layout.custom_map_pin, null);

			map_pin_layout = (LinearLayout) mContainer
					.findViewById(R.id.map_pin_layout);

			mContentView = mTextView = (TextView) mContainer
					.findViewById(R.id.marker_point_text);
		}
	}
}
