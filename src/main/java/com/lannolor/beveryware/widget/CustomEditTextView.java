/*
 * A clear-button text field that intercepts keys before the input method sees them, reporting the
 * back key to an optional listener and sending every other key through normal dispatch.
 */
package com.lannolor.beveryware.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class CustomEditTextView extends EditTextViewWithClear {

	// To listen IME onKeyPreIme response
	public interface KeyImeChange {
		public abstract void onKeyIme(int keyCode, KeyEvent event);
	}

	private KeyImeChange keyImeChangeListener;

	public CustomEditTextView(Context context) {
		super(context);
	}

	public CustomEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setKeyImeChangeListener(KeyImeChange listener) {
		keyImeChangeListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Stays false for the back key, so it is not consumed and still reaches the input method;
		// other keys return what dispatchKeyEvent returns.
		boolean isCrossLine = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyImeChangeListener != null)
				keyImeChangeListener.onKeyIme(keyCode, event);
		} else {
			isCrossLine = super.dispatchKeyEvent(event);
		}
		return isCrossLine;
	}

}
