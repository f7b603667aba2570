/*
 * Builds a card flip for a ViewAnimator from two Flip animations. The outgoing view rotates from 0
 * to 90 degrees about its vertical centre line over DURATION ms. The incoming view waits DURATION
 * ms, then rotates from -90 to 0, so the two halves play one after the other.
 */
package com.lannolor.beveryware.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ViewAnimator;

/**
 * Animations the screens share.
 */
public class AnimationFactory {

	public enum FlipDirection {
		LEFT_RIGHT
	}

	private static final int DURATION = 300;

	/**
	 * Turns the animator to its next view like a card: the shown view turns edge-on about its
	 * vertical axis, left edge going back, then the next view turns in from edge-on.
	 */
	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction) {
		viewAnimator.setOutAnimation(new Flip(0, 90, 0));
		viewAnimator.setInAnimation(new Flip(-90, 0, DURATION));
		viewAnimator.showNext();
	}

	private static class Flip extends Animation {

		private final float fromDegrees, toDegrees;
		private final Camera camera = new Camera();
		private float centerX, centerY;

		Flip(float fromDegrees, float toDegrees, long startOffset) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			setDuration(DURATION);
			setStartOffset(startOffset);
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// The centre is worked out here because initialize receives the view's size before the
			// animation plays.
			centerX = width / 2f;
			centerY = height / 2f;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			Matrix matrix = t.getMatrix();
			// save and restore keep the camera unrotated between frames, so each frame applies the
			// absolute angle instead of adding to the last one.
			camera.save();
			camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime);
			camera.getMatrix(matrix);
			camera.restore();
			// The two translations move the rotation axis from the view's left edge to its centre:
			// points are shifted so the centre sits at the origin, rotated, then shifted back.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
