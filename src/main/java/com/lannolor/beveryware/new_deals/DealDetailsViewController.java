/*
 * Base fragment that owns the deal-details widgets and gives a subclass setters and listener
 * hooks. initView must run on the inflated layout before any setter, because it finds every
 * widget. It then wires each section row so that a click and a left swipe both call the same
 * abstract handler, while right swipes do nothing. Pull-to-refresh only spins for five seconds and
 * reloads nothing. The setters turn deal values into display text, and the deal image is stretched
 * to the screen width and 30 percent of the screen height.
 */
package com.lannolor.beveryware.new_deals;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.beveryware.widget.OnSwipeTouchListener;
import com.lannolor.beveryware.widget.TypefaceTextView;
import com.lannolor.beveryware.widget.swipe_down.SwipeRefreshLayout;
import com.lannolor.services.pojo.DailyDeals;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.DecimalFormat;

public abstract class DealDetailsViewController extends ChildFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	private TextView dealTitleTxt, dealSubjectTxt, dealAddressTxt;

	private TextView callBtn, redeemBtn;

	private TextView dealDetailsCheckInsMessageTxt;

	private ImageView dealImage;

	private RelativeLayout dealHighlightsLayout, termsAndConditionsLayout,
			directionsLayout, friendsLayout, reviewsLayout, websiteLayout;
	private TextView directionTxt, friendsGoHereCountTxt;

	private SwipeRefreshLayout swipeLayout;

	private RatingBar reviewRatingBar;

	private LinearLayout showPricingView;

	private TypefaceTextView originalPrice;

	private TextView discount, youPay;

	/**
	 * Screen size in pixels, filled by getWindowManager; both stay 0 until a non-null context has
	 * been measured.
	 */
	private int width, height;

	protected void initView(View view) {
		swipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.pull_down_refresh);

		dealImage = (ImageView) view.findViewById(R.id.deal_details_image);
		dealTitleTxt = (TextView) view
				.findViewById(R.id.new_deal_details_business_name_txt);

		showPricingView = (LinearLayout) view
				.findViewById(R.id.new_deal_details_show_pricing_view);
		originalPrice = (TypefaceTextView) view
				.findViewById(R.id.new_deal_details_price_txt);
		discount = (TextView) view.findViewById(R.id.new_deal_details_discount_txt);
		youPay = (TextView) view.findViewById(R.id.new_deal_details_you_pay_txt);

		dealSubjectTxt = (TextView) view.findViewById(R.id.deal_details_subject_txt);
		dealAddressTxt = (TextView) view.findViewById(R.id.deal_details_address_txt);

		redeemBtn = (TextView) view.findViewById(R.id.deal_details_redeem_btn);
		dealDetailsCheckInsMessageTxt = (TextView) view
				.findViewById(R.id.deal_details_check_ins_msg_txt);
		callBtn = (TextView) view.findViewById(R.id.deal_details_call_btn);

		reviewRatingBar = (RatingBar) view.findViewById(R.id.deal_details_rating_bar);

		dealHighlightsLayout = (RelativeLayout) view
				.findViewById(R.id.deal_details_deal_highlights_layout);
		termsAndConditionsLayout = (RelativeLayout) view
				.findViewById(R.id.deal_details_terms_conditions_layout);
		directionTxt = (TextView) view.findViewById(R.id.deal_details_directions_txt);
		friendsGoHereCountTxt = (TextView) view
				.findViewById(R.id.deal_details_friends_go_here_count_txt);
		reviewsLayout = (RelativeLayout) view
				.findViewById(R.id.deal_details_reviews_layout);
		directionsLayout = (RelativeLayout) view
				.findViewById(R.id.deal_details_directions_layout);
		friendsLayout = (RelativeLayout) view
				.findViewById(R.id.deal_details_friends_layout);
		websiteLayout = (RelativeLayout) view
				.findViewById(R.id.deal_details_website_layout);

		setLayoutClickListeners();
		setLayoutSwipeListeners();

		swipeLayout.setOnRefreshListener(this);

		swipeLayout.setColorScheme(android.R.color.transparent,
				android.R.color.transparent, android.R.color.transparent,
				android.R.color.transparent);
	}

	@Override
	public void onRefresh() {
		// Nothing is reloaded: the indicator is simply cleared five seconds after the pull. The
		// no-argument Handler uses the looper of the thread that calls onRefresh.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				swipeLayout.setRefreshing(false);
			}
		}, 5000);

	}

	protected void setDealImage(final String dealImageUrl) {
		// A null or empty URL leaves the image and its size untouched. Spaces become %20 before
		// loading, so "a b.jpg" is loaded as "a%20b.jpg".
		if (dealImageUrl != null && !dealImageUrl.isEmpty()) {
			Log.d("deal image url- ", "" + dealImageUrl);
			UrlImageViewHelper.setUrlDrawable(dealImage,
					dealImageUrl.replaceAll(" ", "%20"));

			// Re-measures the screen first. On a 1080x1920 screen the image becomes 1080 by 576
			// pixels, because height*30/100 uses integer arithmetic.
			getWindowManager(getActivity());

			dealImage.setLayoutParams(new RelativeLayout.LayoutParams(width,
					height * 30 / 100));
			dealImage.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	private void getWindowManager(Context context) {
		// Get the screen dimensions
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// With a null context, width and height keep their previous values.
		if (context != null) {
			WindowManager mWinMgr = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			mWinMgr.getDefaultDisplay().getMetrics(displaymetrics);
			height = displaymetrics.heightPixels;
			width = displaymetrics.widthPixels;

		}
	}

	protected void setDealTitle(String title) {
		dealTitleTxt.setText(title);
	}

	protected void setDealAddress(String dealAddress) {
		dealAddressTxt.setText(dealAddress);
	}

	protected void setRedeemDeal(boolean isConsumerRedeemable) {
		// The colour only signals whether the deal can be redeemed; the button stays clickable
		// either way, and the click handler decides what happens.
		if (isConsumerRedeemable) {
			redeemBtn.setBackgroundColor(getResources().getColor(
					R.color.yellow));
		} else {
			redeemBtn.setBackgroundColor(getResources().getColor(
					R.color.deal_redeem_gray_color));
		}
	}

	protected void setReviewRatingBar(float reviewRatingBarValue) {
		reviewRatingBar.setRating(reviewRatingBarValue);
	}

	protected void setDealSubjectTxt(String dealSubject) {
		dealSubjectTxt.setText(dealSubject);
	}

	protected void setDirectionTxt(String distance) {
		directionTxt.setText("Directions " + "(" + distance + " mi)");
	}

	protected void setFriendsGoHereTxt(String friendsCount) {
		// Appends instead of replacing, so the label keeps its current text and each call adds
		// another suffix.
		friendsGoHereCountTxt.append(friendsCount);
	}

	protected void showCheckInsMessage(DailyDeals dailyDeals) {
		// With 2 of 5 check-ins the message reads "2/5 Check-Ins". When the deal hides check-ins
		// the view is GONE and takes no space.
		if (dailyDeals.isShowCheckIns()) {
			dealDetailsCheckInsMessageTxt.setVisibility(View.VISIBLE);
			dealDetailsCheckInsMessageTxt.setText(dailyDeals
					.getCurrentCheckInCount()
					+ "/"
					+ dailyDeals.getTotalCheckInCount() + " Check-Ins");
		} else {
			dealDetailsCheckInsMessageTxt.setVisibility(View.GONE);
		}
	}

	private void setLayoutClickListeners() {
		// Each row's tap goes to its matching abstract handler, so the subclass decides what
		// opens.
		reviewsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reviewsLayoutClicked();
			}
		});

		dealHighlightsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dealHighlightsClicked();
			}
		});

		termsAndConditionsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				termsAndConditionsClicked();
			}
		});

		directionsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				directionsLayoutClicked();
			}
		});

		friendsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				friendsLayoutClicked();
			}
		});

		websiteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				websiteClicked();
			}
		});

	}

	private void setLayoutSwipeListeners() {

		// A left swipe on a row calls the same handler as a tap on it; right swipes do nothing.
		reviewsLayout.setOnTouchListener(new OnSwipeTouchListener(
				getActivity()) {
			public void onSwipeRight() {
			}

			public void onSwipeLeft() {
				reviewsLayoutClicked();
			}

		});

		dealHighlightsLayout.setOnTouchListener(new OnSwipeTouchListener(
				getActivity()) {
			public void onSwipeRight() {
			}

			public void onSwipeLeft() {
				dealHighlightsClicked();
			}

		});

		termsAndConditionsLayout.setOnTouchListener(new OnSwipeTouchListener(
				getActivity()) {
			public void onSwipeRight() {
			}

			public void onSwipeLeft() {
				termsAndConditionsClicked();
			}

		});

		directionsLayout.setOnTouchListener(new OnSwipeTouchListener(
				getActivity()) {
			public void onSwipeRight() {
			}

			public void onSwipeLeft() {
				directionsLayoutClicked();
			}

		});

		friendsLayout.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
			public void onSwipeRight() {
			}

			public void onSwipeLeft() {
				friendsLayoutClicked();
			}

		});

		websiteLayout.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
			public void onSwipeRight() {
			}

			public void onSwipeLeft() {
				websiteClicked();
			}

		});

	}

	/**
	 * Hooks the subclass implements; each is reached from both the click listener and the
	 * left-swipe listener of one row.
	 */
	protected abstract void reviewsLayoutClicked();

	protected abstract void dealHighlightsClicked();

	protected abstract void termsAndConditionsClicked();

	protected abstract void directionsLayoutClicked();

	protected abstract void friendsLayoutClicked();

	protected abstract void websiteClicked();

	protected void setCallBtnClickListener(View.OnClickListener onClickListener) {
		callBtn.setOnClickListener(onClickListener);
	}

	protected void setRedeemBtnClickListener(View.OnClickListener onClickListener) {
		redeemBtn.setOnClickListener(onClickListener);
	}

	protected void showPaymentView(DailyDeals dailyDeals) {
		// Prices arrive as strings and are shown as whole numbers. An original price "49.99",
		// savings "20.5" and sale price "39.99" show as $50 struck through, 20% and $40.
		if (dailyDeals.isShowPaymentView()) {
			showPricingView.setVisibility(View.VISIBLE);

			originalPrice.setText("$"
					+ getWholeNumber(dailyDeals.getOriginalPrice()));
			originalPrice.setStrikeOverText(true);

			discount.setText(getWholeNumber(dailyDeals.getSavingsPercentage())
					+ "%");

			youPay.setText("$" + getWholeNumber(dailyDeals.getSalePrice()));
		} else {
			showPricingView.setVisibility(View.GONE);
		}

	}

	private String getWholeNumber(String numberInString) {
		// The "#" pattern drops all fraction digits using DecimalFormat's default half-even
		// rounding, so "2.5" gives "2" and "3.5" gives "4". A non-numeric string makes
		// Double.parseDouble throw NumberFormatException.
		DecimalFormat decimalFormat = new DecimalFormat("#");

		// format the number without decimal places
		return decimalFormat.format(Double.parseDouble(numberInString));
	}
}
