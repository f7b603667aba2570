/*
 * Drives a FoldingLayout that opens and closes over a list, animating its fold factor from
 * background tasks while resizing an inner layout and pushing a bottom layout down by the height
 * revealed so far. Callers configure sizes through the setters, then call showFoldAnimation or
 * hideFoldAnimation; each task computes the full height from the item count and steps the fold
 * factor and bottom margin about twenty times, 30 ms apart. While a fold runs, the folded child is
 * drawn through a grey layer paint, and isShowing records whether show or hide ran last.
 */
package com.lannolor.beveryware.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lannolor.beveryware.BEveryWareApp;
import com.lannolor.beveryware.R;
import com.lannolor.beveryware.listeners.FoldAnimationListener;
import com.lannolor.beveryware.listeners.OnFoldListener;
import com.lannolor.services.BackgroundService;

public class FoldLayoutController {

	/**
	 * Only gates the grey paint at fold start; the reset at fold end runs regardless.
	 */
	private boolean mIsSepiaOn = true;
	private FoldingLayout foldingLayout;
	private ViewGroup innerLayout;
	private ViewGroup bottomLayout;
	/**
	 * When set, the folding layout gets height -1, which equals MATCH_PARENT, instead of the
	 * computed height.
	 */
	private boolean isFullFoldLayoutHeight = false;
	private int bottomLayoutMarginTop = 0;
	private int topLayoutHeight = 0;
	/**
	 * -1 means unset, so the height is computed from the item count instead.
	 */
	private int innerLayoutHeight = -1;
	private int listItemHeight;
	private Paint mDefaultPaint;
	private Paint mSepiaPaint;
	private Context context;
	private boolean isShowing;

	public FoldLayoutController(Context context, FoldingLayout foldingLayout,
			ViewGroup innerLayout, ViewGroup bottomLayout) {
		this.context = context;
		this.foldingLayout = foldingLayout;
		this.innerLayout = innerLayout;
		this.bottomLayout = bottomLayout;
		// mOnFoldListener is a field initializer, which runs before this constructor body, so the
		// listener passed here already exists.
		this.foldingLayout.setFoldListener(mOnFoldListener);
		// Default row height from resources; setListItemHeight overrides it.
		listItemHeight = (int) context.getResources().getDimension(
				R.dimen.fold_list_item_size);
		defaultColorSetup();
	}

	public void setFullFoldingLayoutHeight() {
		this.isFullFoldLayoutHeight = true;
	}

	public void setBottomLayoutMarginTop(int bottomLayoutMarginTop) {
		this.bottomLayoutMarginTop = bottomLayoutMarginTop;
	}

	public void setListItemHeight(int listItemHeight) {
		this.listItemHeight = listItemHeight;
	}

	public void setTopLayoutHeight(int topLayoutHeight) {
		this.topLayoutHeight = topLayoutHeight;
	}

	public void setNumberOfFolds(int numberOfFolds) {
		foldingLayout.setNumberOfFolds(numberOfFolds);
	}

	public void setInnerLayoutHeight(int innerLayoutHeight) {
		this.innerLayoutHeight = innerLayoutHeight;
	}

	public boolean isFoldLayoutShowing() {
		return isShowing;
	}

	private void defaultColorSetup() {
		mDefaultPaint = new Paint();
		mSepiaPaint = new Paint();
		// desaturated paint used on the folding layer
		ColorMatrix m1 = new ColorMatrix();
		ColorMatrix m2 = new ColorMatrix();
		m1.setSaturation(0);
		m2.setScale(1.0f, 1.0f, 1.0f, 1.0f);
		// Scale 1 on every channel is the identity, so the concatenation leaves the
		// zero-saturation matrix as it was and the filter renders in greys.
		m1.setConcat(m2, m1);
		mSepiaPaint.setColorFilter(new ColorMatrixColorFilter(m1));

	}

	private OnFoldListener mOnFoldListener = new OnFoldListener() {
		@Override
		public void onStartFold() {
			// Only the first child gets the layer paint; an empty layout is left alone.
			if (mIsSepiaOn && foldingLayout.getChildCount() > 0) {
				// Set the Sepia paint:
				setSepiaLayer(foldingLayout.getChildAt(0), true);
			}
		}

		@Override
		public void onEndFold() {
			if (foldingLayout.getChildCount() > 0) {
				// Set the default paint:
				setSepiaLayer(foldingLayout.getChildAt(0), false);
			}
		}
	};

	/**
	 * setLayerPaint needs API 17, which this annotation declares.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void setSepiaLayer(View view, boolean isSepiaLayerOn) {
		// The grey layer paint is skipped entirely when IS_JELLY_BEAN is set.
		if (!BEveryWareApp.IS_JELLY_BEAN) {
			if (isSepiaLayerOn) {
				// A layer paint only applies to a view that has a layer, so a hardware layer is
				// set first; the off branch only swaps the paint back and keeps the layer type.
				view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				view.setLayerPaint(mSepiaPaint);
			} else {
				view.setLayerPaint(mDefaultPaint);
			}
		}
	}

	public void animateFoldLayout() {

		// Steps the fold factor through 0, 0.25, 0.5, 0.75 and 1 about 10 ms apart; the background
		// work only sleeps and publishes, and each value is applied in onProgressUpdate.
		new BackgroundService() {

			@Override
			public void doBefore() {
				super.doBefore();
			};

			@Override
			public Object doItBg(Object... objects) {
				try {
					Thread.sleep(10);
					publishProgress(0f);
					Thread.sleep(10);
					publishProgress(0.25f);
					Thread.sleep(10);
					publishProgress(0.5f);
					Thread.sleep(10);
					publishProgress(0.75f);
					Thread.sleep(10);
					publishProgress(1f);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				// Values are published as boxed floats, so this cast holds for every update.
				float foldFactor = (Float) values[0];
				foldingLayout.setFoldFactor(foldFactor);
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	private int getInnerLayoutHeight(int listItem) {
		// Example: with an item height of 60 and 5 items the height is 300; a value from
		// setInnerLayoutHeight is used whatever the count.
		return innerLayoutHeight == -1 ? (listItemHeight * listItem)
				: innerLayoutHeight;
	}

	public void showFoldAnimation(final int listItem,
			final FoldAnimationListener animationListener) {

		new AsyncTask<Void, Void, Void>() {

			float counter = 1;
			// These initializers run when the task is created, so the height uses the settings
			// current at call time.
			int full_layout_height = getInnerLayoutHeight(listItem);
			// Twenty steps of this size reveal the full height; integer division drops the
			// remainder, so 310 gives steps of 15 and the margin grows by 300.
			int particular_cell_size = full_layout_height / 20;
			int layoutHeight = 0;

			@Override
			protected void onPreExecute() {

				changeLayoutSize(innerLayout, full_layout_height);
				// The folding layout is offset by topLayoutHeight so it sits below the top area.
				changeLayoutSize(foldingLayout, isFullFoldLayoutHeight ? -1
						: full_layout_height, topLayoutHeight);
				foldingLayout.setVisibility(View.VISIBLE);
				foldingLayout.clearAnimation();
				isShowing = true;

				if (animationListener != null)
					animationListener.foldAnimationStarted();

			}

			@Override
			protected Void doInBackground(Void... voids) {

				// The counter falls from 1 toward 0 by 0.05, so opening takes about 20 steps of 30
				// ms, roughly 600 ms, with layoutHeight growing one cell per step.
				while (counter > 0) {
					try {
						counter = counter - 0.05f;
						layoutHeight += particular_cell_size;
						publishProgress();
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				return null;
			}

			@Override
			protected void onProgressUpdate(Void... voids) {
				// Pushes the bottom layout below the top area, its base margin and the height
				// revealed so far.
				changeBottomLayoutMargin(topLayoutHeight
						+ bottomLayoutMarginTop + layoutHeight);
				foldingLayout.setFoldFactor(counter);
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Sets the inner height again once the last step has been applied.
				changeLayoutSize(innerLayout, full_layout_height);

				foldingLayout.setVisibility(View.VISIBLE);

				if (animationListener != null)
					animationListener.foldAnimationEnd();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	private void changeBottomLayoutMargin(int marginTop) {
		if (bottomLayout != null) {
			// Replaces the params outright, so other rules or margins on the bottom layout are
			// dropped; its parent is taken to be a RelativeLayout.
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			relativeParams.setMargins(0, marginTop, 0, 0);
			bottomLayout.setLayoutParams(relativeParams);
		}
	}

	/**
	 * Both overloads build fresh full-width RelativeLayout params, replacing whatever params the
	 * view had.
	 */
	private void changeLayoutSize(ViewGroup viewGroup, int height) {
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		viewGroup.setLayoutParams(relativeParams);
	}

	private void changeLayoutSize(ViewGroup viewGroup, int height, int marginTop) {
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		relativeParams.setMargins(0, marginTop, 0, 0);
		viewGroup.setLayoutParams(relativeParams);
	}

	public void hideFoldAnimation(final int listItem,
			final FoldAnimationListener animationListener) {

		new AsyncTask<Void, Void, Void>() {

			float counter = 0;
			int full_layout_height = getInnerLayoutHeight(listItem);
			int particular_cell_size = full_layout_height / 20;
			// Starts fully open and shrinks by one cell per step, the reverse of
			// showFoldAnimation.
			int layoutHeight = full_layout_height;

			@Override
			protected void onPreExecute() {

				changeLayoutSize(innerLayout, full_layout_height);
				foldingLayout.setVisibility(View.VISIBLE);
				// isShowing turns false as soon as hiding starts, not when it ends.
				isShowing = false;
			}

			@Override
			protected Void doInBackground(Void... voids) {

				while (counter < 1) {
					try {
						counter = counter + 0.05f;
						layoutHeight -= particular_cell_size;
						publishProgress();
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				return null;
			}

			@Override
			protected void onProgressUpdate(Void... voids) {
				changeBottomLayoutMargin(bottomLayoutMarginTop + layoutHeight);
				foldingLayout.setFoldFactor(counter);
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Collapses both layouts to zero height and restores the base margin, so the
				// bottom layout returns to its resting place before the folding layout is removed
				// from layout.
				changeLayoutSize(innerLayout, 0);
				changeLayoutSize(foldingLayout, 0);
				changeBottomLayoutMargin(bottomLayoutMarginTop);

				foldingLayout.setVisibility(View.GONE);
				foldingLayout.clearAnimation();

				if (animationListener != null)
					animationListener.foldAnimationEnd();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}
}
