/*
 * Lets a screen react to back presses while the field holds the keyboard, where the IME would
 * otherwise see the key first. onKeyPreIme passes the key to the listener and then still runs the
 * default handling.
 */
package com.lannolor.beveryware.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

/**
 * AutoCompleteTextView that tells a listener of the back key before the IME handles it.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

	public interface KeyImeChange {
		public abstract void onKeyIme(int keyCode, KeyEvent event);
	}

	private KeyImeChange keyImeChangeListener;

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeyImeChangeListener(KeyImeChange listener) {
		keyImeChangeListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && keyImeChangeListener != null)
			keyImeChangeListener.onKeyIme(keyCode, event);
		// The listener cannot consume the key: it returns nothing, and the super result is
		// returned either way.
		return super.onKeyPreIme(keyCode, event);
	}
}
