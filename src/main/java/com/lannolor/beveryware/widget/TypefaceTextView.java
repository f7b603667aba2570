/*
 * Each helper changes one piece of TextView state directly: the paint flags for strike-through,
 * the typeface from an asset, or the selected state and compound drawable for a menu item.
 */
package com.lannolor.beveryware.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * TextView that takes its font from a file in assets/fonts, can strike its text through, and
 * serves as a drawer menu item whose icon follows its pressed state.
 */
public class TypefaceTextView extends TextView {

	public TypefaceTextView(Context context) {
		super(context);
	}

	public TypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStrikeOverText(boolean strikeOver) {
		// Sets or clears only the strike-through bit, keeping other paint flags such as underline.
		setPaintFlags(strikeOver ? getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
				: getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	}

	/**
	 * Uses assets/fonts/fontFile; where that file is missing the current font stays.
	 */
	public void setDynamicFontStyle(String fontFile) {
		try {
			// Typeface.createFromAsset throws a RuntimeException when the asset cannot be read,
			// and the catch then leaves the current typeface in place.
			setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFile));
		} catch (RuntimeException e) {
			Log.w("TypefaceTextView", "no font " + fontFile);
		}
	}

	/**
	 * Marks the item pressed or not and shows the icon for that state, above the text for the
	 * items laid out with the icon on top, else before the text.
	 */
	public void setSelected(boolean iconOnTop, boolean selected, int drawable) {
		setSelected(selected);
		// Replaces all four compound drawables, so a drawable on any other side is removed, and a
		// drawable of 0 shows no icon.
		if (iconOnTop)
			setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
		else
			setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
	}
}
