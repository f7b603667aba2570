/*
 * Adds no behaviour to ImageView; it only gives the layouts a class of their own for these
 * pictures.
 */
package com.lannolor.beveryware.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView the layouts name for profile and business pictures.
 */
public class SvgImageView extends ImageView {

	public SvgImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
