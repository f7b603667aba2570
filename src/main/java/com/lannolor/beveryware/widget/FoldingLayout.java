/*
 * Draws the child once per strip through a perspective mapping. dispatchDraw splits the height
 * into numberOfFolds strips. For each strip it maps the strip's rectangle onto a trapezoid stacked
 * under the previous one, clips to the strip and draws the child. setFoldFactor clamps the factor,
 * reports the start and end of folding to the listener, and requests a redraw. The factor alone
 * decides the picture.
 */
package com.lannolor.beveryware.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lannolor.beveryware.listeners.OnFoldListener;

/**
 * Layout that folds its child like a paper map along horizontal creases. A fold factor of 0 shows
 * the child flat and 1 folds it away to nothing; in between every strip is drawn squeezed to
 * (1 - factor) of its height and tilted, turns alternating away from and towards the viewer, the
 * odd strips shaded. The listener hears when folding starts (the factor leaves 0 or 1) and
 * when it ends (the factor reaches 0 or 1).
 */
public class FoldingLayout extends FrameLayout {

	/** Inset of a strip's far edge at a full fold, as a part of the width. */
	private static final float DEPTH = 0.1f;

	private OnFoldListener foldListener;
	private int numberOfFolds = 2;
	private float foldFactor;
	private final Matrix matrix = new Matrix();
	private final Paint shadePaint = new Paint();

	public FoldingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFoldListener(OnFoldListener foldListener) {
		this.foldListener = foldListener;
	}

	public void setNumberOfFolds(int numberOfFolds) {
		// At least one strip, so the height is never divided by zero.
		this.numberOfFolds = Math.max(1, numberOfFolds);
		invalidate();
	}

	/**
	 * Values outside 0 to 1 count as the nearest end.
	 */
	public void setFoldFactor(float foldFactor) {
		foldFactor = Math.max(0f, Math.min(1f, foldFactor));
		// Read before the new factor is stored, so the listener hears only a crossing into or out
		// of the open interval. Setting 0.3 and then 0.6 reports a single start.
		boolean wasFolding = isFolding();
		this.foldFactor = foldFactor;
		if (foldListener != null && wasFolding != isFolding()) {
			if (wasFolding)
				foldListener.onEndFold();
			else
				foldListener.onStartFold();
		}
		invalidate();
	}

	private boolean isFolding() {
		return foldFactor > 0f && foldFactor < 1f;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (foldFactor == 0f) {
			super.dispatchDraw(canvas);
			return;
		}
		if (foldFactor == 1f)
			return;
		float width = getWidth();
		float strip = getHeight() / (float) numberOfFolds;
		float folded = strip * (1f - foldFactor);
		float inset = width * DEPTH * foldFactor;
		// Shade alpha grows with the fold: a factor of 0.5 gives 80 out of 255.
		shadePaint.setColor(Color.argb((int) (160 * foldFactor), 0, 0, 0));
		for (int i = 0; i < numberOfFolds; i++) {
			// Example: height 400, two folds and factor 0.5 give strips 200 tall drawn 100 tall,
			// so strip 1 is drawn from y 100 to 200 in place of 200 to 400.
			float top = i * strip, y = i * folded;
			// even strips lean back at their lower edge, odd ones at their upper edge
			boolean odd = i % 2 == 1;
			float[] src = { 0, top, width, top, width, top + strip, 0, top + strip };
			float[] dst = { odd ? inset : 0, y, odd ? width - inset : width, y,
					odd ? width : width - inset, y + folded, odd ? 0 : inset, y + folded };
			// Maps the strip's four source corners onto the trapezoid corners, where the narrow
			// edge is pulled in by inset on each side.
			matrix.setPolyToPoly(src, 0, dst, 0, 4);
			canvas.save();
			canvas.concat(matrix);
			// The clip is in the child's coordinates because it follows the concat, so only this
			// strip of the child shows inside this trapezoid.
			canvas.clipRect(0, top, width, top + strip);
			super.dispatchDraw(canvas);
			if (odd)
				canvas.drawRect(0, top, width, top + strip, shadePaint);
			canvas.restore();
		}
	}
}
