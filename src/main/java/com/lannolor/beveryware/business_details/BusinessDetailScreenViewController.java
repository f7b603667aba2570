/*
 * Abstract base for a business detail screen. initView binds the layout's views and wires their
 * listeners, then subclasses fill the screen through the protected setters and react through the
 * abstract callbacks. Each detail row calls the same callback whether it is tapped or swiped left,
 * and each action bar item changes its icon and label colour while pressed. A ViewFlipper switches
 * between two action panels, and a child fragment can be put into an external-link container.
 * initView must run before any setter, because every view field stays null until it is bound.
 */
package com.lannolor.beveryware.business_details;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.business.AddToMyNetwork;
import com.lannolor.beveryware.widget.AnimationFactory;
import com.lannolor.beveryware.widget.AnimationFactory.FlipDirection;
import com.lannolor.beveryware.widget.OnSwipeTouchListener;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public abstract class BusinessDetailScreenViewController extends AddToMyNetwork {

	private ImageView businessImage;
	private TextView businessTitleTxt;
	private TextView businessAddressTxt;
	private TextView businessPhoneNumberTxt;
	private LinearLayout wholeAddressLayout;
	private TextView totalWorkingHourTxt;
	private TextView workingHourTxt;
	private TextView businessPriceTxt;
	private RatingBar reviewRatingBar;
	private TextView dealSubjectTxt;
	private TextView dealTotalCountTxt;
	private TextView directionTxt;
	private TextView friendsGoHereTxt;
	private RelativeLayout reviewsLayout;
	private RelativeLayout directionsLayout;
	private RelativeLayout friendsLayout;
	private RelativeLayout photosLayout;
	private RelativeLayout moreInformationLayout;
	private RelativeLayout websiteLayout;
	private LinearLayout dealsLayout;
	/**
	 * Tracks whether the full opening times are showing. It lives on the instance rather than in
	 * the listener, so it keeps its value when setTotalWorkingHourTxt installs a new listener.
	 */
	private boolean isWholeOpeningTimeExpanded = false;
	private TextView callOrBookBtn;
	/**
	 * Holds the action panels; enableAddBusinessLayout addresses its children by index 0 and 1.
	 */
	private ViewFlipper viewFlipper;
	
	private ImageView checkInImage;
	private TextView checkText;
	private TextView checkInCountTxt;
	private LinearLayout checkInInnerLayout;
	private ImageView shareImage;
	private TextView shareText;
	private LinearLayout shareInnerLayout;
	private ImageView reviewImage;
	private TextView reviewText;
	private LinearLayout reviewInnerLayout;
	private LinearLayout messageInnerLayout;
	private ImageView messageImage;
	private TextView messageText;
	private LinearLayout addBusinessInnerLayout;
	private ImageView addBusinessImage;
	private TextView addBusinessText;

	/**
	 * Looks up every view by id in the given root, then installs listeners; it is the single entry
	 * point that makes the rest of this class usable.
	 */
	protected void initView(View view) {
		businessImage = (ImageView) view.findViewById(R.id.new_business_details_screen_business_logo);
		
		businessTitleTxt = (TextView) view.findViewById(R.id.new_business_details_screen_appointment_heading);
		businessAddressTxt = (TextView) view.findViewById(R.id.new_business_details_screen_appointment_address_name);
		businessPhoneNumberTxt = (TextView) view.findViewById(R.id.new_business_details_screen_appointment_phone_txt);
		workingHourTxt = (TextView) view.findViewById(R.id.new_business_details_screen_appointment_today_hours_txt);
		totalWorkingHourTxt = (TextView) view.findViewById(R.id.new_business_details_screen_total_working_hours_txt);
		businessPriceTxt = (TextView) view.findViewById(R.id.business_details_price_sign);
		callOrBookBtn = (TextView) view.findViewById(R.id.business_details_book_appt_btn);
		
		reviewRatingBar = (RatingBar) view.findViewById(R.id.appoin_detail_rating_bar);
		dealSubjectTxt = (TextView) view.findViewById(R.id.business_details_deal_header_txt);
		dealTotalCountTxt = (TextView) view.findViewById(R.id.business_details_total_deals_count_txt);
		directionTxt = (TextView) view.findViewById(R.id.business_details_directions_txt);
		friendsGoHereTxt = (TextView) view.findViewById(R.id.business_details_friends_go_here_txt);
		
		wholeAddressLayout = (LinearLayout) view.findViewById(R.id.new_business_details_address_layout);
		viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
		checkInInnerLayout = (LinearLayout) view.findViewById(R.id.new_business_checkIn_layout);
		shareInnerLayout = (LinearLayout) view.findViewById(R.id.new_business_share_layout);
		reviewInnerLayout = (LinearLayout) view.findViewById(R.id.new_business_review_layout);
		addBusinessInnerLayout = (LinearLayout) view.findViewById(R.id.business_add_business_layout);
		messageInnerLayout = (LinearLayout) view.findViewById(R.id.business_message_layout);
		
		reviewsLayout = (RelativeLayout) view.findViewById(R.id.business_details_reviews_layout);
		dealsLayout = (LinearLayout) view.findViewById(R.id.business_details_deals_layout);
		directionsLayout = (RelativeLayout) view.findViewById(R.id.business_details_directions_layout);
		friendsLayout = (RelativeLayout) view.findViewById(R.id.business_details_friends_layout);
		moreInformationLayout = (RelativeLayout) view.findViewById(R.id.business_details_more_information_layout);
		photosLayout = (RelativeLayout) view.findViewById(R.id.business_details_photos_layout);
		websiteLayout = (RelativeLayout) view.findViewById(R.id.business_details_more_website_layout);
		
		// Row layouts get both a click listener and a touch listener. These are separate slots on
		// a View, so setting the swipe listener does not replace the click listener.
		setlayoutClickListeners();
		setlayoutSwipeListeners();
		setClickListeners();
		// Binds the icon and label fields that the press-highlight touch handlers use. Those
		// handlers read the fields only when an event arrives, and setCheckInCountTxt relies on
		// this call too.
		initItemView(view);
		onTouchListeners();
	}
	
	/**
	 * Runs the flip animation on the ViewFlipper. enableAddBusinessLayout, by contrast, jumps
	 * straight to a child with no animation.
	 */
	protected void showMessageLayout()
	{
		AnimationFactory.flipTransition(viewFlipper, FlipDirection.LEFT_RIGHT);
	}
	
	/**
	 * true shows child 1 and false shows child 0, so the flipper must hold at least two children.
	 */
	protected void enableAddBusinessLayout(boolean flag) {
		if (flag) {
			viewFlipper.setDisplayedChild(1);
		} else {
			viewFlipper.setDisplayedChild(0);
		}
	}

	/**
	 * Does nothing when the view is gone. Otherwise it clears the container before checking the
	 * activity, so the container is emptied even when the method returns early for a finishing
	 * activity.
	 */
	protected void addExternalLinkFragment(int salesSiteId) {
		if (this.getView() != null) {
			final RelativeLayout externalLinkLayout = (RelativeLayout) this
					.getView().findViewById(R.id.business_details_external_layout);
			externalLinkLayout.removeAllViews();
	
			if (this.getActivity() == null || this.getActivity().isFinishing()) {
				return;
			}
	
			// commitAllowingStateLoss lets the replace go through even after the host state has
			// been saved, where a plain commit would throw; the change may then be lost on
			// restore.
			getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.business_details_external_layout,
							ExternalBusinessDetailFragment
									.createFragment(salesSiteId))
					.commitAllowingStateLoss();
		}
	}

	/**
	 * A null or empty URL shows the bundled logo directly. Any other URL is loaded remotely, with
	 * the same logo as the placeholder.
	 */
	protected void setBusinessImage(String businessImgUrl) {
		if (businessImgUrl == null || businessImgUrl.isEmpty()) {
			businessImage.setImageResource(R.drawable.everyware_business_logo);
		} else {
			UrlImageViewHelper.setUrlDrawable(businessImage, businessImgUrl, R.drawable.everyware_business_logo);
		}
	}

	protected void setBusinessTitle(String title) {
		businessTitleTxt.setText(title);
	}

	protected void setBusinessAddress(String businessAddress) {
		businessAddressTxt.setText(businessAddress);
	}

	/**
	 * The listener captures this exact number, so each call replaces the earlier listener. An
	 * empty string is shown but the tap does nothing. The number must be non-null, because the
	 * handler calls isEmpty on it.
	 */
	protected void setBusinessPhoneNumberTxt(final String businessPhoneNumber) {
		businessPhoneNumberTxt.setText(businessPhoneNumber);
		businessPhoneNumberTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!businessPhoneNumber.isEmpty()) {
					makeCall(businessPhoneNumber);
				}
			}
		});
	}
	
	/**
	 * checkInCountTxt is bound in initItemView, not in the main lookup block, so this needs
	 * initView to have completed.
	 */
	protected void setCheckInCountTxt(String checkInCount)
	{
		checkInCountTxt.setText(checkInCount);
	}
	
	private void setClickListeners()
	{
		checkInInnerLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCheckInClicked();
			}
		});
		
		shareInnerLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onShareClicked();
			}
		});
		
		reviewInnerLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onReviewClicked();
			}
		});
				
		addBusinessInnerLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onAddBusinessClicked();
			}
		});
				
		messageInnerLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onMessageClicked();
			}
		});
	}

	/**
	 * Toggle: when collapsed with non-empty hours, a tap shows the full text; when expanded, a tap
	 * hides it whatever the text is. With empty hours and collapsed, the tap does nothing.
	 */
	private void setWholeAddressLayoutClickListener(final String totalWorkingTime) {
		wholeAddressLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!totalWorkingTime.isEmpty()
						&& !isWholeOpeningTimeExpanded) {
					totalWorkingHourTxt.setVisibility(View.VISIBLE);
					isWholeOpeningTimeExpanded = true;
				} else if (isWholeOpeningTimeExpanded) {
					totalWorkingHourTxt.setVisibility(View.GONE);
					isWholeOpeningTimeExpanded = false;
				}
			}
		});
	}

	protected void setWorkingHourTxt(String workingHour) {
		workingHourTxt.setText(workingHour);
	}

	/**
	 * Sets the text and then rebinds the address tap so the toggle sees the current hours string.
	 */
	protected void setTotalWorkingHourTxt(String totalWorkingTime) {
		totalWorkingHourTxt.setText(totalWorkingTime);
		setWholeAddressLayoutClickListener(totalWorkingTime);
	}

	protected void setBusinessPriceSignTxt(String businessAmount) {
		businessPriceTxt.setText(businessAmount);
	}

	/**
	 * Setting the label is the only place in this class that makes the button visible.
	 */
	protected void setCallOrBookBtn(String callOrBook) {
		callOrBookBtn.setVisibility(View.VISIBLE);
		callOrBookBtn.setText(callOrBook);
	}

	protected void setReviewRatingBar(float reviewRatingBarValue) {
		reviewRatingBar.setRating(reviewRatingBarValue);
	}

	protected void setDealSubjectTxt(String dealSubject) {
		dealSubjectTxt.setText(dealSubject);
	}

	/**
	 * A positive count shows the deals row with the count as text, so 3 shows "3". Zero or a
	 * negative count hides the whole row with GONE, and it takes no space.
	 */
	protected void setDealTotalCountTxt(int dealTotalCount) {
		if (dealTotalCount > 0) {
			dealsLayout.setVisibility(View.VISIBLE);
			dealTotalCountTxt.setText("" + dealTotalCount);
		} else {
			dealsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The caller formats the distance; for example "2.4" becomes "Directions (2.4 mi)".
	 */
	protected void setDirectionTxt(String distance) {
		directionTxt.setText("Directions (" + distance + " mi)");
	}

	/**
	 * For example, 5 becomes "Friends That Go Here (5)".
	 */
	protected void setFriendsGoHereTxt(int friendsCount) {
		friendsGoHereTxt.setText("Friends That Go Here (" + friendsCount
				+ ")");
	}

	/**
	 * These row callbacks are fired both by a tap and by a left swipe on the matching row, so an
	 * implementation must handle being reached either way.
	 */
	protected abstract void reviewsLayoutClicked();

	protected abstract void dealsLayoutClicked();

	protected abstract void directionsLayoutClicked();

	protected abstract void friendsLayoutClicked();

	protected abstract void moreInformationClicked();

	protected abstract void photosClicked();

	protected abstract void websiteClicked();

	/**
	 * Forwards each row tap to its abstract callback with no state checks. Visibility set by
	 * hideMoreInformationLayout or hideWebsiteLayout does not unregister these listeners.
	 */
	private void setlayoutClickListeners() {
		reviewsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reviewsLayoutClicked();
			}
		});

		dealsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dealsLayoutClicked();
			}
		});

		directionsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				directionsLayoutClicked();
			}
		});

		friendsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				friendsLayoutClicked();
			}
		});

		moreInformationLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				moreInformationClicked();
			}
		});
		photosLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photosClicked();
			}
		});
		websiteLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				websiteClicked();
			}
		});
	}
	
	/**
	 * Each row gets its own swipe listener, built with the current activity. A left swipe calls
	 * the same callback as a tap, and the right swipe override is left empty so it does nothing.
	 */
	private void setlayoutSwipeListeners() {
		
		reviewsLayout.setOnTouchListener(new OnSwipeTouchListener(getActivity())
		{
			public void onSwipeRight()
			{
				
			}
			public void onSwipeLeft()
			{
				reviewsLayoutClicked();
			}
		});
		
		dealsLayout.setOnTouchListener(new OnSwipeTouchListener(getActivity())
		{
			public void onSwipeRight()
			{
				
			}
			public void onSwipeLeft()
			{
				dealsLayoutClicked();
			}
		});
		
		directionsLayout.setOnTouchListener(new OnSwipeTouchListener(getActivity())
		{
			public void onSwipeRight()
			{
				
			}
			public void onSwipeLeft()
			{
				directionsLayoutClicked();
			}
		});
		
		friendsLayout.setOnTouchListener(new OnSwipeTouchListener(getActivity())
		{
			public void onSwipeRight()
			{
				
			}
			public void onSwipeLeft()
			{
				friendsLayoutClicked();
			}
		});
	
		moreInformationLayout.setOnTouchListener(new OnSwipeTouchListener(getActivity())
		{
			public void onSwipeRight()
			{
				
			}
			public void onSwipeLeft()
			{
				moreInformationClicked();
			}
		});
		
		photosLayout.setOnTouchListener(new OnSwipeTouchListener(getActivity())
		{
			public void onSwipeRight()
			{
				
			}
			public void onSwipeLeft()
			{
				photosClicked();
			}
		});
		
		websiteLayout.setOnTouchListener(new OnSwipeTouchListener(getActivity())
		{
			public void onSwipeRight()
			{
				
			}
			public void onSwipeLeft()
			{
				websiteClicked();
			}
		});
	}
	

	/**
	 * true removes the row from the layout with GONE; false shows it again.
	 */
	protected void hideMoreInformationLayout(boolean hide) {
		moreInformationLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	protected void hideWebsiteLayout(boolean hide) {
		websiteLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	/**
	 * Replaces any earlier listener on the button; this class sets none of its own.
	 */
	protected void setCallOrBookBtnClickListener(OnClickListener onClickListener) {
		callOrBookBtn.setOnClickListener(onClickListener);
	}
	
	/**
	 * Gives press feedback to the five action items: DOWN swaps in the active icon and yellow
	 * text, and UP or CANCEL restores the inactive icon and white text. CANCEL matters when a
	 * parent takes over the gesture, such as a scroll, which would otherwise leave the item
	 * highlighted. Other actions, such as MOVE, change nothing.
	 */
	private void onTouchListeners()
	{
		//Check in
		checkInInnerLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Logs the numeric action code of every event, including moves.
				Log.d("Touch event ", event.getAction()+"");
				
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					checkInImage.setImageResource(R.drawable.business_check_in_active_icon);
					checkText.setTextColor(getResources().getColor(R.color.yellow));
					
				}else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
				{
					checkInImage.setImageResource(R.drawable.business_check_in_inactive_icon);
					checkText.setTextColor(getResources().getColor(R.color.white));
				}
				
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs and the click listener from setClickListeners fires on release.
				return false;
			}
		});
		
		//Share
	    shareInnerLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("Touch event ", event.getAction()+"");
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					shareImage.setImageResource(R.drawable.share_business_active_icon);
					shareText.setTextColor(getResources().getColor(R.color.yellow));
				}else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
				{
					shareImage.setImageResource(R.drawable.share_business_inactive_icon);
					shareText.setTextColor(getResources().getColor(R.color.white));
				}
				return false;
			}
		});
	    
	    //Review
	    reviewInnerLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("Touch event ", event.getAction()+"");
				
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					reviewImage.setImageResource(R.drawable.business_review_active_icon);
					reviewText.setTextColor(getResources().getColor(R.color.yellow));
				}else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
				{
					reviewImage.setImageResource(R.drawable.business_review_inactive_icon);
					reviewText.setTextColor(getResources().getColor(R.color.white));
				}
				return false;
			}
		});
	    
	    //Add business
	    addBusinessInnerLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("Touch event ", event.getAction()+"");
				
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					addBusinessImage.setImageResource(R.drawable.favourite_business_active_icon);
					addBusinessText.setTextColor(getResources().getColor(R.color.yellow));
				}else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
				{
					addBusinessImage.setImageResource(R.drawable.favourite_business_inactive_icon);
					addBusinessText.setTextColor(getResources().getColor(R.color.white));
				}
				return false;
			}
		});
	    
	    //Message
	    messageInnerLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("Touch event ", event.getAction()+"");
				
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					messageImage.setImageResource(R.drawable.business_message_active_icon);
					messageText.setTextColor(getResources().getColor(R.color.yellow));
				}else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
				{
					messageImage.setImageResource(R.drawable.business_message_inactive_icon);
					messageText.setTextColor(getResources().getColor(R.color.white));
				}
				return false;
			}
		});
	}

	/**
	 * Binds the icon and label views of the action items and the check-in count from the same root
	 * passed to initView.
	 */
	private void initItemView(View view)
	{
		checkInImage = (ImageView) view.findViewById(R.id.checkInImageView);
		checkInCountTxt = (TextView) view.findViewById(R.id.new_business_detail_check_in_count_txt);
		shareImage = (ImageView) view.findViewById(R.id.shareImageView);
		reviewImage = (ImageView) view.findViewById(R.id.reviewImageView);
		messageImage = (ImageView) view.findViewById(R.id.messageImageView);
		addBusinessImage = (ImageView) view.findViewById(R.id.addBusinessImageView);
		checkText = (TextView) view.findViewById(R.id.checkInTextView);
		shareText = (TextView) view.findViewById(R.id.shareTextView);
		reviewText = (TextView) view.findViewById(R.id.reviewTextView);
		messageText = (TextView) view.findViewById(R.id.messageTextView);
		addBusinessText = (TextView) view.findViewById(R.id.addBusinessTextView);
	}
	
	/**
	 * Action bar callbacks, each fired from the click listener that setClickListeners installs on
	 * the matching item.
	 */
	protected abstract void onCheckInClicked();
	protected abstract void onShareClicked();
	protected abstract void onReviewClicked();
	protected abstract void onAddBusinessClicked();
	protected abstract void onMessageClicked();
}
