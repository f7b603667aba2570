/*
 * Runs a swipeable tutorial in a view flipper holding an intro view, five configured
 * TutorialCustomLayout pages and an end view, at child indices 0 to 6. One GestureDetector handles
 * the flipper's touches. A left fling or a tap moves forward and a right fling moves back. Going
 * past the last child finishes the activity, and first starts SignInActivity when the "canAuto"
 * extra was true. onCreate must set the content view before init runs, because init looks up the
 * flipper by id.
 */
package com.lannolor.beveryware.tutorials;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.login.SignInActivity;
import com.lannolor.beveryware.widget.CustomViewFlipper;
import com.lannolor.services.utils.Utils;

public class TutorialsActivity extends FragmentActivity {

	/**
	 * Minimum horizontal travel, in pixels, between the down and up events of a fling.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	/**
	 * Minimum horizontal fling speed, in pixels per second, as GestureDetector reports velocity.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private CustomViewFlipper tutorialViewFlipper;
	private int height,width,reduceHeight;
	/**
	 * Stays false when the activity is started with no extras.
	 */
	private boolean canNavigate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorials);

		init();
	}

	private void init() {

		// getBoolean returns false when the key is absent, so only an explicit true enables the
		// sign-in hand-off.
		if(getIntent().getExtras()!=null)
			canNavigate=getIntent().getExtras().getBoolean("canAuto");

		// This is 65% of the screen height, the same height TutorialCustomLayout gives its phone
		// image, so the arrow offsets below are fractions of the phone's height. For a 1920 screen
		// it is 1248.
		height = Utils.getDeviceHeight(TutorialsActivity.this) * 65 / 100;
		reduceHeight = (height * 35 / 100);
		width = Utils.getDeviceWidth(TutorialsActivity.this);

		tutorialViewFlipper=(CustomViewFlipper)findViewById(R.id.tutorial_viewflipper);

		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TutorialCustomLayout tutorialCustomLayout1=new TutorialCustomLayout(this);
		tutorialCustomLayout1.setLeftArrowVisible(true);
		tutorialCustomLayout1.setRightArrowVisible(false);
		tutorialCustomLayout1.setPhoneDrawable(R.drawable.tutorial_build_your_universe_phone);
		// With width 1080 and height 1248, this gives a left padding of 108 and a top padding of
		// 399 (1248*32/100 = 399.36, truncated).
		tutorialCustomLayout1.setLeftArrowPaddingTop(width*10/100, height*32/100);
		tutorialCustomLayout1.setTitle("Build Your Universe");
		tutorialCustomLayout1.setMessage(getResources().getString(R.string.tutorial_build_your_universe_header));

		TutorialCustomLayout tutorialCustomLayout2=new TutorialCustomLayout(this);
		tutorialCustomLayout2.setLeftArrowVisible(false);
		tutorialCustomLayout2.setRightArrowVisible(true);
		tutorialCustomLayout2.setPhoneDrawable(R.drawable.tutorial_create_category_phone);
		tutorialCustomLayout2.setRightArrowPaddingRightTop(width*10/100, height*30/100);
		tutorialCustomLayout2.setTitle("Create A Category");
		tutorialCustomLayout2.setMessage(getResources().getString(R.string.tutorial_create_a_category_header));

		TutorialCustomLayout tutorialCustomLayout3=new TutorialCustomLayout(this);
		tutorialCustomLayout3.setLeftArrowVisible(true);
		tutorialCustomLayout3.setRightArrowVisible(false);
		tutorialCustomLayout3.setPhoneDrawable(R.drawable.tutorial_manage_category_phone);
		tutorialCustomLayout3.setLeftArrowPaddingTop(width*10/100, height*38/100);
		tutorialCustomLayout3.setTitle("Manage A Category");
		tutorialCustomLayout3.setMessage(getResources().getString(R.string.tutorial_manage_category));

		TutorialCustomLayout tutorialCustomLayout4=new TutorialCustomLayout(this);
		tutorialCustomLayout4.setLeftArrowVisible(false);
		tutorialCustomLayout4.setRightArrowVisible(true);
		tutorialCustomLayout4.setPhoneDrawable(R.drawable.tutorial_manage_business_phone);
		tutorialCustomLayout4.setRightArrowPaddingRightTop(width*10/100, height*36/100);
		tutorialCustomLayout4.setTitle("Manage A Business");
		tutorialCustomLayout4.setMessage(getResources().getString(R.string.tutorial_manage_business));

		TutorialCustomLayout tutorialCustomLayout5=new TutorialCustomLayout(this);
		tutorialCustomLayout5.setLeftArrowVisible(false);
		tutorialCustomLayout5.setRightArrowVisible(true);
		tutorialCustomLayout5.setPhoneDrawable(R.drawable.tutorial_explore_deal_phone);
		// With the same sizes, this gives a right padding of 280 and a top padding of 1023.
		tutorialCustomLayout5.setRightArrowPaddingRightTop(width*26/100, height*82/100);
		tutorialCustomLayout5.setTitle("Explore Your Deals");
		tutorialCustomLayout5.setMessage(getResources().getString(R.string.tutorial_explore_your_deals));

		View view1=inflater.inflate(R.layout.tutorial_first_intro, null);
		View view2=inflater.inflate(R.layout.tutorial_end_screen,null);

		// The order of these adds sets the child indices. The tap handler's check against index 6
		// relies on the end view being the seventh child.
		tutorialViewFlipper.addView(view1);
		tutorialViewFlipper.addView(tutorialCustomLayout1);
		tutorialViewFlipper.addView(tutorialCustomLayout2);
		tutorialViewFlipper.addView(tutorialCustomLayout3);
		tutorialViewFlipper.addView(tutorialCustomLayout4);
		tutorialViewFlipper.addView(tutorialCustomLayout5);
		tutorialViewFlipper.addView(view2);

		setSwipeListener(this,tutorialViewFlipper);
	}

	public void setSwipeListener(final Context context,
			final CustomViewFlipper viewFlipper) {
		final GestureDetector gesture = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {

			// Returning true from onDown keeps the gesture's following events coming, so a fling
			// or a tap can still be recognised.
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {

				// A leftward fling must pass both limits. For example, moving from x=600 to x=300
				// at 500 px/s gives 300 > 120 and 500 > 200, so the flipper advances.
				if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					// Only the last child leaves the tutorial. That path does not return, so it
					// falls through to return false.
					if(viewFlipper.getDisplayedChild()!=viewFlipper.getChildCount()-1){
						showNext();

						return true;
					}else{
						if(canNavigate){
							startActivity(new Intent(TutorialsActivity.this,SignInActivity.class));
							finish();
						}
						else
							finish();
					}

				} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE

						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					// A rightward fling on the first child does nothing and reports the event as
					// unhandled.
					if(viewFlipper.getDisplayedChild()==0)
						return false;
					else{
						showPrevious();
						return true;
					}
				}
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {

				// Index 6 is hard-coded, unlike the fling path, which uses getChildCount()-1.
				// Adding or removing a page means changing this number.
				if(viewFlipper.getDisplayedChild()==6){
					if(canNavigate){
						startActivity(new Intent(TutorialsActivity.this,SignInActivity.class));
						finish();
					}
					else
						finish();
					return false;
				}else{
					showNext();
					return true;
				}
			}

			// The animations are set on every flip because showPrevious replaces them with the
			// opposite pair.
			private void showNext() {

				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
						context, R.anim.in_from_right));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						context, R.anim.out_to_left));
				viewFlipper.showNext();

			}

			private void showPrevious() {

				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
						context, R.anim.in_from_left));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						context, R.anim.out_to_right));
				viewFlipper.showPrevious();

			}
		});

		viewFlipper.setDispatchTouchEvent(gesture);
		// Each touch event goes to the detector, and the detector's result decides whether the
		// flipper consumes the event.
		viewFlipper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gesture.onTouchEvent(event);
			}
		});
	}


}
