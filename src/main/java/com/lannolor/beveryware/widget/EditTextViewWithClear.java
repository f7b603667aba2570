/*
 * Keeps the right compound drawable in step with focus and text. showClear runs on every text and
 * focus change and either swaps in the cross or puts back the drawable captured at init.
 * onTouchEvent turns any touch on the right drawable's strip into a tap on it, and onClick clears
 * the text only when the drawable shown is the cross.
 */
package com.lannolor.beveryware.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear control: while it has focus and holds text a cross shows at its right
 * end, in place of any right drawable the layout gives, and a tap on the cross empties the field.
 * Taps on the compound drawables come to onClick.
 */
public class EditTextViewWithClear extends EditText implements DrawableClickListener {

	private Drawable clearDrawable;
	private Drawable rightDrawable;

	public EditTextViewWithClear(Context context) {
		super(context);
		init();
	}

	public EditTextViewWithClear(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextViewWithClear(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Captured once, so a right drawable set later through setCompoundDrawables is replaced by
		// the next showClear.
		rightDrawable = getCompoundDrawables()[2];
		clearDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
		// Bounds have to be set by hand because setCompoundDrawables, unlike its
		// WithIntrinsicBounds form, uses the drawable's bounds exactly as they are.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		showClear();
	}

	private void showClear() {
		// called from the super constructor too, before init
		if (clearDrawable == null)
			return;
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1],
				isFocused() && length() > 0 ? clearDrawable : rightDrawable, drawables[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		showClear();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		showClear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		// The hit area is a vertical strip as wide as the drawable, at the right edge inside the
		// padding, covering the full height. Example: width 400, right padding 16 and a drawable
		// 48 wide give x from 336 upward.
		if (right != null && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
			if (event.getAction() == MotionEvent.ACTION_UP)
				onClick(DrawablePosition.RIGHT);
			// Every event in the strip is consumed so the field never handles it, and only
			// ACTION_UP counts as a tap.
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(DrawablePosition target) {
		if (target == DrawablePosition.RIGHT && getCompoundDrawables()[2] == clearDrawable)
			setText("");
	}
}
