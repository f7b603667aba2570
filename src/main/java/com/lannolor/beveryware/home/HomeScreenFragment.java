/*
 * Shows a vertically auto-scrolling column of category cards, each of which can slide open a
 * search panel that leads to the business-near-you tab. onResume either requests the home-screen
 * settings, when the static data cache is empty, or rebuilds from that cache. A received list is
 * stored and inflated three times over by addImagesToView, and initLayout waits for layout before
 * computing the scroll limit and starting a 30 ms timer that moves the view down one pixel per
 * tick. onScrollChanged jumps the position whenever the top or bottom is reached, so the repeated
 * copies appear endless. lastItem/lastHome track the open panel, and singleTapTag is written by
 * each touch listener and then read by the card's shared gesture detector.
 */
package com.lannolor.beveryware.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lannolor.beveryware.EverywareMainContainerFragment.Tabs;
import com.lannolor.beveryware.R;
import com.lannolor.beveryware.business.BusinessListFragment.Arguments;
import com.lannolor.beveryware.business.BusinessListFragment.IntentFor;
import com.lannolor.beveryware.business.BusinessListFragment.SearchByArguments;
import com.lannolor.beveryware.contact.InviteOverlay;
import com.lannolor.beveryware.help.location.CurrentLocation;
import com.lannolor.beveryware.help.location.GPSTracker;
import com.lannolor.beveryware.help.location.LocationUtils;
import com.lannolor.beveryware.new_business_near_by.BusinessTabContainerFragment;
import com.lannolor.beveryware.rateExperience.RateYourExperience;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.googleService.GoogleBusiness.RankBy;
import com.lannolor.services.pojo.Home;
import com.lannolor.services.proximity_pojo.ProximityTransmitterAttributes;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.IntentServiceHelper.RequestTag;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HomeScreenFragment extends HorizontalMenuListFragment implements ScrollViewListener, InviteOverlay.BusinessShareStackEmptyListener {


	private LinearLayout verticalOuterLayout;
	private ScrollViewExt verticalScrollview;
	
	private HListView horizontalScrollView;

	/**
	 * The card whose search panel was opened last, and its Home; opening another card's panel
	 * closes this one first.
	 */
	private ViewHolder lastItem = null;
	private Home lastHome = null;

	/**
	 * Null means auto-scrolling is off; startAutoScrolling only builds a new timer while this is
	 * null.
	 */
	private Timer scrollTimer = null;
	private int scrollPos = 0;
	private TimerTask scrollerSchedule;
	/**
	 * Largest scroll offset before moveScrollView wraps back to 0, set by getScrollMaxAmount.
	 */
	private int verticalScrollMax;

	/**
	 * Latest response list, scanned by isThereAnySearchLayoutIsVisible to decide whether
	 * auto-scrolling may restart.
	 */
	private ArrayList<Home> homeArrayList;
	/**
	 * Name of the view last touched, written by each touch listener just before the event reaches
	 * the gesture detector and read in onSingleTapUp.
	 */
	private String singleTapTag;

	private final static String TAG = HomeScreenFragment.class.getSimpleName();
	/**
	 * Static, so the list outlives this fragment instance and later resumes can skip the request.
	 */
	private static ArrayList<Home> data = new ArrayList<Home>();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return LayoutInflater.from(getActivity()).inflate(R.layout.home_screen, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup runs only when continueNext() from the parent class returns true; onResume applies
		// the same check.
		if(continueNext()) {
			init(getView());
			CurrentLocation.getInstance(getActivity());
			showLocationServiceDialog();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(continueNext()) {
			// An empty cache means nothing was received yet, so a request is sent; otherwise the
			// views are rebuilt from the cache because onStop removed them all.
			if(data.size() == 0) {
				getHomeScreenSettings();
			} else {
				addImagesToView(data);
				initLayout();
			}
			RateYourExperience.getInstance().showRateExperienceDialog(getActivity(), this);
			getShareBusinessOverlay();
			new GPSTracker(getActivity());
		}
	}

	/**
	 * The business overlay is shown before the background work and the category overlay after it
	 * completes.
	 */
	private void checkShareResponse() {
		new BackgroundService() {
			@Override
			public void doBefore() {
				getShareBusinessOverlay();
			}

			@Override
			public void doAfter(Object object) {
				getShareUniverseOverlay();
			}
		}.execute();
	}

	/**
	 * InviteOverlay calls back here; only a true flag moves on to the category overlay, so the two
	 * overlays are offered one after the other.
	 */
	@Override
	public void isShareBusinessStackEmpty(boolean flag) {
		if(flag) {
			getShareUniverseOverlay();
		}
	}

	private void getShareBusinessOverlay() {
		// Passing this as listener is what lets isShareBusinessStackEmpty chain to the category
		// overlay; the category call registers no listener.
		InviteOverlay.getInstance().showSharingOverlay(getActivity(), InviteOverlay.InviteSourceArguments.ForBusiness, this);
	}

	private void getShareUniverseOverlay() {
		InviteOverlay.getInstance().showSharingOverlay(getActivity(), InviteOverlay.InviteSourceArguments.ForCategory);
	}

	@Override
	public void onDestroyView() {
		UrlImageViewHelper.cleanup(getActivity());
		super.onDestroyView();
	}

	public void getScrollMaxAmount(){
		// Measured height minus 768; for content 3000 pixels tall the limit is 2232. The measured
		// height is only valid after layout, so this is called from initLayout's layout listener.
		int actualWidth = (verticalOuterLayout.getMeasuredHeight() - 768);
		this.verticalScrollMax = actualWidth;
	}

	@Override
	public void onStop() {
		super.onStop();
		// The timer is stopped before the views are cleared, and the clearing keeps the next
		// onResume from adding duplicate cards.
		stopAutoScrolling();
		if(verticalOuterLayout != null) {
			verticalOuterLayout.removeAllViewsInLayout();
		}
	}

	public void addImagesToView(ArrayList<Home> data) {
		// Adds the whole list three times; with items A B C D the column holds twelve cards, A B C
		// D A B C D A B C D, giving identical content above and below the middle copy for the wrap
		// jumps.
		for(int i = 0; i < 3; i++) {
			for(Home home : data) {
				verticalOuterLayout.addView(getView(home));
			}
		}
	}

	/**
	 * Adds no views, only repositions. overallHeight is one copy's height: with 200-pixel cells
	 * and 4 items it is 800, so reaching the bottom jumps to 1600 - 400 = 1200 and reaching the
	 * top jumps to 800, the start of the second copy, where the same cards show.
	 */
	public void addImagesToView(ArrayList<Home> data, boolean isSwipeDown) {
		int cellSize = (int)getResources().getDimension(R.dimen.home_image_height);
		int overallHeight = (cellSize * data.size());
		if(isSwipeDown) {
			verticalScrollview.scrollTo(0, (overallHeight*2) - (cellSize * 2));
		} else {
			verticalScrollview.scrollTo(0, overallHeight);
		}
	}

	private void removeUnVisibleViews(boolean isFromUP) {
		if(isFromUP) {
			// Removes the first child when isFromUP is true, else the last one.
			verticalOuterLayout.removeViewAt(0);
		} else {
			verticalOuterLayout.removeViewAt(verticalOuterLayout.getChildCount()-1);
		}
	}

	public void startAutoScrolling(){
		// Only one timer may run; a second call while one exists does nothing.
		if (scrollTimer == null){
			scrollTimer = new Timer();
			final Runnable Timer_Tick = new Runnable() {
				public void run() {
					moveScrollView();
				}
			};
			if (scrollerSchedule != null) {
				scrollerSchedule.cancel();
				scrollerSchedule = null;
			}
			scrollerSchedule = new TimerTask() {
				@Override
				public void run() {
					// The timer runs on its own thread, so each tick is posted to the UI thread to
					// touch views, and is dropped once the fragment has no activity.
					if(getActivity() != null) {
						getActivity().runOnUiThread(Timer_Tick);
					}
				}
			};
			// 30 ms initial delay and period, about 33 pixels of scrolling per second.
			scrollTimer.schedule(scrollerSchedule, 30, 30);
		}
	}

	public void stopAutoScrolling(){
		if (scrollTimer != null){
			// A cancelled Timer cannot be scheduled again, so the field is cleared and the next
			// start builds a fresh one.
			scrollTimer.cancel();
			scrollTimer = null;
		}
	}

	public void moveScrollView(){
		// Moves one pixel per tick; at or past verticalScrollMax it resets to 0, and a limit of
		// zero or less resets on every tick.
		scrollPos = (int) (verticalScrollview.getScrollY()+ 1.0);
		if (scrollPos >= verticalScrollMax){
			scrollPos = 0;
		}
		verticalScrollview.scrollTo(0, scrollPos);
	}

	private void init(View view) {
		verticalScrollview = (ScrollViewExt) view.findViewById(R.id.vertical_scrollview_id);
		// Registers this fragment so onScrollChanged sees every position change.
		verticalScrollview.setScrollViewListener(this);
		verticalOuterLayout = (LinearLayout) view.findViewById(R.id.vertical_outer_layout_id);
		horizontalScrollView = (HListView) view.findViewById(R.id.horizontal_menu_layout);
		setHorizontalMenuAdapter(horizontalScrollView);
	}

	public View getView(final Home home) {

		// A new card is inflated for every call; nothing is recycled.
		View convertView = ((LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_list_item, null);
		final ViewHolder holder = initView(convertView);
		fillUpData(holder, home);
		return convertView;
	}

	private void fillUpData(final ViewHolder holder, final Home home) {
		addDelayInLoadingPhoto(holder, home);
		holder.categoryNameTxt.setText(home.getCategoryName());
		holder.searchTxtBox.setHint(home.getSearchText());
		holder.businessSearchLayout.setVisibility(View.GONE);
		holder.searchSliderImage.setVisibility(View.VISIBLE);
		
		// Visibility follows the Home's allowSearch flag, so a card rebuilt from cached data shows
		// its panel open if the flag is still set.
		if(home.isAllowSearch()){
			holder.businessSearchLayout.setVisibility(View.VISIBLE);
			holder.searchSliderImage.setVisibility(View.GONE);
		} else{
			holder.businessSearchLayout.setVisibility(View.GONE);
			holder.searchSliderImage.setVisibility(View.VISIBLE);
		}
		
		// Tapping the slider image opens this card's panel, closing the previously opened one
		// first.
		holder.searchSliderImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!holder.businessSearchLayout.isShown()){
					if(lastItem != null){
						lastHome.setAllowSearch(false);
						hideSearchLayout(lastItem);
					}

					home.setAllowSearch(true);
					showSearchLayout(holder);
					lastItem = holder;
					lastHome = home;
				}

			}
		});


		// One detector per card, fed by its five touch listeners; onDown returns true so it keeps
		// receiving the rest of each gesture, which fling and tap detection need.
		final GestureDetector gesture = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}


			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				boolean result = false;
				try {
					float diffY = e2.getY() - e1.getY();
					float diffX = e2.getX() - e1.getX();
					// Only mostly horizontal flings count: more than 60 pixels and 60 pixels per
					// second. dx = -100, dy = 20, vx = -500 gives onSwipeLeft, which opens the
					// panel; a positive dx closes it.
					if (Math.abs(diffX) > Math.abs(diffY))
						if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
							if (diffX > 0) {
								onSwipeRight();
							} else {
								onSwipeLeft();
							}
						}

				} catch (Exception exception) {
					exception.printStackTrace();
				}
				return result;
			}

			@Override
			public void onLongPress(MotionEvent e) {


			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) { 
				// Dispatches on the view last touched: nearby ranks results by distance and
				// recommended by prominence, and both close the panel before switching tabs. The
				// "mainLayout" tag matches no branch, so a tap on the panel background does
				// nothing.
				if(singleTapTag.equals("nearby")) {
					String searchText = holder.searchTxtBox.getText().toString();
					Bundle businessNearYouBundle = BusinessTabContainerFragment.createArgument(searchText, getCurrentLocation(), RankBy.distance, home.getGoogleCategoryName());
					hideLayout(holder, home);
					moveToTab(Tabs.BUSINESS_NEAR_YOU, businessNearYouBundle);
				} else if(singleTapTag.equals("recommended")) {
					String searchText = holder.searchTxtBox.getText().toString();
					Bundle recommendedBundle = BusinessTabContainerFragment.createArgument(searchText, getCurrentLocation(), RankBy.prominence, home.getGoogleCategoryName());
					hideLayout(holder, home);
					moveToTab(Tabs.BUSINESS_NEAR_YOU, recommendedBundle);
				} else if(singleTapTag.equals("search")) {
					holder.searchTxtBox.requestFocus();
				} else if(singleTapTag.equals("businessImageLayout")) {
					if(!holder.businessSearchLayout.isShown()) {
						if(lastItem != null){
							lastHome.setAllowSearch(false);
							hideSearchLayout(lastItem);
						}

						home.setAllowSearch(true);
						showSearchLayout(holder);
						lastItem = holder;
						lastHome = home;
					}
				}

				return false;
			}

			public void onSwipeRight() {
				if(holder.businessSearchLayout.isShown()) {
					hideLayout(holder, home);
				}
			}

			public void onSwipeLeft() {
				if(!holder.businessSearchLayout.isShown()) {
					if(lastItem != null) {
						lastHome.setAllowSearch(false);
						hideSearchLayout(lastItem);
					}

					home.setAllowSearch(true);
					showSearchLayout(holder);
					lastItem = holder;
					lastHome = home;
				}
			}
		});

		// Each listener stamps its tag before forwarding, since the shared detector cannot tell
		// which view produced the event.
		holder.businessSearchLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) { 
				singleTapTag = "mainLayout";
				return gesture.onTouchEvent(event);
			}
		});
		holder.searchTxtBox.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				singleTapTag = "search";
				return gesture.onTouchEvent(event);
			}
		});
		holder.nearbyBtn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				singleTapTag = "nearby";
				return gesture.onTouchEvent(event); 
			}
		});
		holder.recommendedBtn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				singleTapTag = "recommended";
				return gesture.onTouchEvent(event);
			}
		});
		holder.businessImageLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				singleTapTag = "businessImageLayout";
				return gesture.onTouchEvent(event);
			}
		});

		/*
		 * Proceed to show results on keyboard search click
		 */
		holder.searchTxtBox.setOnEditorActionListener(new OnEditorActionListener() { 
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {    
		            // Only the keyboard's search action starts a search. RankBy.valueOf works
		            // because RankBy has a constant named distance; a name with no match would
		            // throw IllegalArgumentException. Returning false leaves other actions to
		            // default handling.
		            if (actionId==EditorInfo.IME_ACTION_SEARCH) {
		                Bundle recommendedBundle = startBusinessListFragment(home.getGoogleCategoryName(), holder.searchTxtBox.getText().toString(), SearchByArguments.distance.toString());
		                hideLayout(holder, home);
						moveToTab(Tabs.BUSINESS_NEAR_YOU, recommendedBundle);
		            }
		            return false;
		        }
		    }); 
	}

	private void hideLayout(ViewHolder holder, Home home) {
		// The flag is cleared before hideSearchLayout checks isThereAnySearchLayoutIsVisible, so
		// this card does not keep auto-scrolling stopped.
		hideSoftKeyboard(holder);
		home.setAllowSearch(false);
		hideSearchLayout(holder);
	}
	
	/**
	 * The search tab's arguments: typed text is searched as a keyword in place of the category
	 * types. Commas in the types are turned into pipes, so "bar,cafe" becomes "bar|cafe".
	 */
	private Bundle startBusinessListFragment(String businessType, String searchText, String searchBy) {
		return BusinessTabContainerFragment.createArgument(searchText, getCurrentLocation(), RankBy.valueOf(searchBy), businessType.replace(",", "|"));
	}

	/**
	 * Each card gets its own thread that sleeps 1200 ms and then posts to a handler built on the
	 * calling thread, where the image is loaded from its URL. The fade-in runs only if the
	 * fragment is still visible and the image is on screen.
	 */
	private void addDelayInLoadingPhoto(final ViewHolder holder, final Home home) {
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(1200);
					handler.post(new Runnable() {

						@Override
						public void run() {
							UrlImageViewHelper.setUrlDrawable(holder.categoryImage, home.getImageName(), new UrlImageViewCallback() {
								@Override
								public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
									if(imageView != null) {
										if(isVisibleFragment()) {
											if(imageView.isShown()) {
												Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
												imageView.startAnimation(in);
											}
										}
									}
								}
							});
						}
					});
				} catch(Exception e) {
					e.printStackTrace();
				}				
			}
		}).start();
	}

	/**
	 * True when any Home in the latest response has allowSearch set; a null list gives false.
	 */
	private boolean isThereAnySearchLayoutIsVisible() {
		if(homeArrayList != null){
			for(Home home : homeArrayList){
				if(home.isAllowSearch()){
					return true; 
				}
			}
		}
		return false;
	}

	private ViewHolder initView(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.home_list_item_container = convertView.findViewById(R.id.home_list_item_container);
		holder.businessImageLayout = (RelativeLayout) convertView.findViewById(R.id.home_business_image_layout); 
		holder.businessSearchLayout = (LinearLayout) convertView.findViewById(R.id.home_search_layout);
		holder.categoryImage = (ImageView) convertView.findViewById(R.id.home_image_view);
		holder.categoryNameTxt = (TextView) convertView.findViewById(R.id.home_category_name);
		holder.searchSliderImage = (ImageView) convertView.findViewById(R.id.home_search_slider_image);
		holder.nearbyBtn = (TextView) convertView.findViewById(R.id.home_nearby_btn);
		holder.recommendedBtn = (TextView) convertView.findViewById(R.id.home_recommended_btn);
		holder.searchTxtBox = (EditText) convertView.findViewById(R.id.home_search_text_box);
		return holder;
	}

	private void showSearchLayout(ViewHolder holder){
		// Auto-scrolling stops first so the card being searched does not drift out of view.
		stopAutoScrolling();
		holder.businessSearchLayout.setVisibility(View.VISIBLE);
		holder.searchSliderImage.setVisibility(View.GONE);
		Animation inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_right);
		holder.businessSearchLayout.startAnimation(inAnimation);
	}

	private void hideSoftKeyboard(ViewHolder holder) {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is dismissed through the search box's window token.
		imm.hideSoftInputFromWindow(holder.searchTxtBox.getWindowToken(), 0);
	}

	/**
	 * The visibility swap waits for the slide-out animation to end, but the auto-scroll decision
	 * below runs at once; if no Home still has allowSearch set, lastItem is cleared and scrolling
	 * restarts.
	 */
	private void hideSearchLayout(final ViewHolder holder){
		Animation outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_right);
		outAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) { 
				hideSoftKeyboard(holder);
				holder.businessSearchLayout.setVisibility(View.GONE);
				holder.searchSliderImage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		holder.businessSearchLayout.startAnimation(outAnimation);

		if(isThereAnySearchLayoutIsVisible()){
			stopAutoScrolling();
		}else{
			lastItem = null;
			startAutoScrolling();
		}
	}

	/**
	 * View references for one card, captured by that card's listeners.
	 */
	private class ViewHolder {
		ImageView categoryImage;
		ImageView searchSliderImage;
		RelativeLayout businessImageLayout;
		LinearLayout businessSearchLayout;
		LinearLayout homeSearchBoxLayout;
		TextView categoryNameTxt;
		TextView nearbyBtn;
		TextView recommendedBtn;
		EditText searchTxtBox;
		View home_list_item_container;
	}

	@Override
	protected void onSuccessDataReceived(Method method, WebServiceResponse response) {
		switch (method) {
		case GetHomeScreenSettings:
			// The list is kept here for the open-panel check and passed on to
			// gotHomeScreenSettings for the static cache; other methods' responses reach the
			// default branch and are ignored.
			homeArrayList = (ArrayList<Home>) response.getListData();
			gotHomeScreenSettings((ArrayList<Home>) response.getListData());
			
			break;
		
		default:
			break;
		}
	}

	@Override
	protected void onFailureDataReceived(Method method, WebServiceResponse response) { 
		
		
	}

	/**
	 * Sends the beacon attributes as a request; its response lands in onSuccessDataReceived's
	 * default branch.
	 */
	private void getSalesSiteByBeacon(ProximityTransmitterAttributes proximityTransmitterAttributes) {
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(Method.GetSalesSiteByBeacon);
		serviceIntentData.addProperty(RequestTag.ProximityTransmitterAttributes, proximityTransmitterAttributes);
		startService(false, serviceIntentData);
	}

	private void getHomeScreenSettings() {
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(Method.GetHomeScreenSettings);
		startService(false, serviceIntentData);
	}

	/**
	 * Sends the place name and id as a request; its response also lands in the default branch.
	 */
	private void getSalesSiteIDByPlaceID(String placeName, String PlaceID) {
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(Method.GetSalesSiteIDByPlaceID);
		serviceIntentData.addProperty(RequestTag.PlaceName, placeName);
		serviceIntentData.addProperty(RequestTag.PlaceID, PlaceID);
		startService(false, serviceIntentData);
	}

	private void gotHomeScreenSettings(ArrayList<Home> data) {
		// A null list is ignored, leaving the cache empty so the next onResume requests again.
		if(data != null) {
			HomeScreenFragment.data = data;
			addImagesToView(data);
			initLayout();
		}
	}

	private void initLayout() { 
		ViewTreeObserver vto = verticalOuterLayout.getViewTreeObserver(); 
		// A one-shot listener: it removes itself on the first layout pass, then computes the limit
		// from the now valid height and starts scrolling.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 
		    @Override 
		    public void onGlobalLayout() { 
		        verticalOuterLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
		        getScrollMaxAmount();
				startAutoScrolling();
		    } 
		}); 
	}
	
	/**
	 * Returns a reversed copy, so [A, B, C] gives [C, B, A]; the input list is left unchanged.
	 */
	private ArrayList<Home> createHomeListItemForUpScrolling(ArrayList<Home> data) {
		ArrayList<Home> reversedTemporaryList = new ArrayList<Home>();
		for(int i = (data.size() - 1); i >= 0; i--) {
			reversedTemporaryList.add(data.get(i));
		}
		return reversedTemporaryList;
	}
	
	/**
	 * Distance threshold in pixels; the velocity threshold below is in pixels per second as
	 * GestureDetector reports it.
	 */
	private final static int SWIPE_THRESHOLD = 60;
	private final static int SWIPE_VELOCITY_THRESHOLD = 60;
	private float x1, x2;
	

	@Override
	public void onScrollChanged(ScrollViewExt scrollView, int l, int t, int oldl, int oldt) {
		// diff is 0 exactly when the last child's bottom meets the viewport's bottom edge. A
		// reported offset of 0, including moveScrollView's wrap, jumps to the second copy.
		View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);
	    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
		if (scrollView.getScrollY() == 0 && data != null){ // top-most content
			addImagesToView(data, false);
	    }else if (diff == 0 && data != null) { // bottom-most content
	    	addImagesToView(data, true);
	    }
	}
	
	private void showLocationServiceDialog() {
		// The settings prompt appears only when location services are switched off.
		if(!LocationUtils.isLocationServiceEnabled(getActivity())) {
			LocationUtils.showSettingsAlert(getActivity());
		}
	}
}
