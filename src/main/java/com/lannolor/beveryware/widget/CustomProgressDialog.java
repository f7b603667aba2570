/*
 * Wraps a MyProgressBar in a bare dialog so that showDialog and dismiss also start and stop the
 * bar's animation together with the window.
 */
package com.lannolor.beveryware.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Untitled dialog on a clear window showing the three-dot MyProgressBar while a request runs.
 */
public class CustomProgressDialog extends Dialog {

	private MyProgressBar progressBar;

	public CustomProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressBar = new MyProgressBar(context);
		setContentView(progressBar);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void showDialog() {
		// A second showDialog while the dialog is showing is ignored, so the bar's animation is
		// not started twice.
		if (isShowing())
			return;
		progressBar.startAnimation();
		show();
	}

	/**
	 * Also stops the dots' worker thread; back (cancel) comes through here too.
	 */
	@Override
	public void dismiss() {
		// The bar is stopped before the window goes away.
		progressBar.dismiss();
		super.dismiss();
	}
}
