/*
 * Builds the home screen's horizontal menu of six entries that seems to loop without end, and
 * routes a tap on an entry to a tab switch or a new screen. setHorizontalMenuAdapter fills the
 * item list from parallel arrays, attaches an adapter that reports Integer.MAX_VALUE rows and maps
 * each row back with a modulo, and starts the list near the middle so it can scroll either way.
 * Taps reach onItemClicked, which reduces the position the same way and dispatches by index. Push
 * arguments come in through newArgumentReceived or openMessage and open the message list or a
 * business detail screen. setAutoScroll can start a background runnable that keeps advancing the
 * list and pauses while the list is touched.
 */
package com.lannolor.beveryware.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannolor.beveryware.BEverywareHomeActivity;
import com.lannolor.beveryware.EverywareMainContainerFragment;
import com.lannolor.beveryware.R;
import com.lannolor.beveryware.business_details.BusinessDetailsFullFragment;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.message.MessageList;
import com.lannolor.beveryware.new_business_near_by.BusinessTabContainerFragment;
import com.lannolor.beveryware.universe.MyUniverse;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Date;

public class HorizontalMenuListFragment extends ChildFragment implements HomePushNotification{
	/**
	 * Static, so the last tapped index is shared by all instances and survives the fragment being
	 * recreated while the process lives.
	 */
	private static int menuItemSelected = -1;
	private ArrayList<HorizontalMenuItem> menuItems = new ArrayList<HorizontalMenuItem>();
	/**
	 * Parallel to both icon arrays: createMenuList reads index i from all three, so they must list
	 * entries in the same order and the icon arrays must be at least this long. onItemClicked's
	 * branches rely on this order too.
	 */
	private String[] menuNames = {"Check In","My Universe","Search","Appointments","Messages","Deals"};
	
	private int[] inActiveIconID = {R.drawable.check_in_white,R.drawable.favorites_white,R.drawable.search_white,R.drawable.appointment_white,R.drawable.messages_white,
		R.drawable.daily_deals_white};
	private int[] activeIconID = {R.drawable.home_check_in_selector,R.drawable.home_favorite_selector,R.drawable.home_search_selector,R.drawable.home_appointment_selector,R.drawable.home_message_selector,
			R.drawable.home_daily_deal_selector};
	private static String NEED_TO_MOVE_MESSAGE = "NEED_TO_MOVE_MESSAGE";
	
	/**
	 * Arguments that make newArgumentReceived open the message list.
	 */
	public static Bundle createBundle() {
    	Bundle bundle = new Bundle();
    	bundle.putInt(HorizontalMenuListFragment.NEED_TO_MOVE_MESSAGE, 1);
    	return bundle;
    }
	
	@Override
	protected boolean isNeedActionMenu() {		
		return false;
	}

	@Override
	protected String setActionHeader() {		
		return null;
	}

	@Override
	protected String setActionHeaderColor() {
		return null;
	}

	@Override
	protected boolean isDefaultHeader() {	
		return true;
	}

	@Override
	protected boolean needToHideTabHost() {
		return true;
	}

	@Override
	protected void onSuccessDataReceived(IntentServiceHelper.Method reqMethod, WebServiceResponse data) {		
	}

	@Override
	protected void onFailureDataReceived(IntentServiceHelper.Method reqMethod, WebServiceResponse data) {		
	}

	@Override
	public boolean onBackPressed() {		
		return true;
	}

	/**
	 * Only a value of 1 under the move-message key opens messages; the key is then removed so a
	 * reused bundle does not reopen them. The sales-site key is only checked when the move-message
	 * key is absent. A push's bundle arrives while this screen is being set up, so the screen it
	 * opens replaces this one only once that is done.
	 */
	@Override
	public void newArgumentReceived(boolean isNeedToClear, final Bundle newBundle) {
		Log.d("Home push child fragment inside if", "3");
		if (newBundle != null) {
			// Posting defers the work to a later pass of the calling thread's looper, so this must
			// be called on a thread that has one, such as the main thread.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (newBundle.containsKey(NEED_TO_MOVE_MESSAGE)) {
						if (newBundle.getInt(HorizontalMenuListFragment.NEED_TO_MOVE_MESSAGE) == 1) {
							onMessageClick();
							newBundle.remove(NEED_TO_MOVE_MESSAGE);
						}
					} else if (newBundle.containsKey(MyUniverse.MyUniverseArgument.SalesSiteIdFromPushNotification.name())) {
						String salesSiteIdFromNotification = newBundle.getString(MyUniverse.MyUniverseArgument.SalesSiteIdFromPushNotification.name());
						startBusinessDetailsFullFragment(salesSiteIdFromNotification);
					}
				}
			});
		}
	}
	
	@Override
	public void collectNewMenuList(ArrayList<BEDialog.DialogID> menuList) {
		
	}

	@Override
	public void openMessage() {
		onMessageClick();
	}

	/**
	 * Only the ID is set on the BusinessDetails; if the main container is not available yet, the
	 * request is dropped without any screen being opened.
	 */
	private void startBusinessDetailsFullFragment(String salesSiteId) {
		BusinessDetails businessDetails = new BusinessDetails();
		businessDetails.setBusinessGoogleID(salesSiteId);
		if (BEverywareHomeActivity.getInstance().getEverywareMainContainerFragment() != null)
			BEverywareHomeActivity.getInstance().getEverywareMainContainerFragment().startFragment("Business Detail", BusinessDetailsFullFragment.createFragment(businessDetails));
	}
	
	public void onCheckInClick() {
		// Check In and Search both go to the same tab; only Check In passes the current location
		// as the tab's argument.
		moveToTab(EverywareMainContainerFragment.Tabs.BUSINESS_NEAR_YOU, BusinessTabContainerFragment.createArgument(getCurrentLocation()));
	}
	
	public void onAppointmentClick() {
		moveToTab(EverywareMainContainerFragment.Tabs.MAIN_APPOINTMENTS);
	}
	
	public void onFavoritesClick() {
		moveToTab(EverywareMainContainerFragment.Tabs.UNIVERSE,getEverywareBusinessListBundle());
	}
	
	public void onDealsClick() {
		moveToTab(EverywareMainContainerFragment.Tabs.DEALS);
	}
	
	public void onSearchClick() {
		moveToTab(EverywareMainContainerFragment.Tabs.BUSINESS_NEAR_YOU);
	}
	
	private void onMessageClick() {
		// Opens the message list with startFragment instead of switching tabs as the other entries
		// do.
		startFragment("Messaging", new MessageList());
	}
	
	/**
	 * createMenuList must run before the adapter is attached, because the adapter and
	 * onItemClicked both take the modulo of menuItems.size(), which is zero until the list is
	 * filled.
	 */
	public void setHorizontalMenuAdapter(HListView parent) {
		createMenuList();
		parent.setAdapter(new HorizontalListViewAdapter());
		setItemClickListener(parent);
		// Integer.MAX_VALUE / 2 is 1073741823; removing 1073741823 % 6 = 3 gives 1073741820, a
		// multiple of 6, so the first visible row is entry 0 ("Check In") with about a billion
		// rows on each side.
		int select_index = Integer.MAX_VALUE / 2;
        select_index -= select_index % menuItems.size();
        parent.setSelection(select_index);
	}

	private void createMenuList() {
		menuItems.clear();
		for (int i=0; i< menuNames.length; i++) {
			menuItems.add(new HorizontalMenuItem(menuNames[i], activeIconID[i], inActiveIconID[i]));
		}
	}
	
	private void onItemClicked(int position) {
		// Reduces the virtual row to a real entry, e.g. row 1073741824 % 6 = 4 opens Messages. An
		// index outside 0 to 5 matches no branch and does nothing.
		position %= menuItems.size();
		menuItemSelected = position;
    	if (position == 0) {
    		onCheckInClick();
		} else if (position == 1) {
			onFavoritesClick();
		} else if (position == 2) {
			onSearchClick();
		} else if (position == 3) {
			onAppointmentClick();
		} else if (position == 4) {
			onMessageClick();
		} else if (position == 5) {
			onDealsClick();
		}
	}
	
	private void setItemClickListener(HListView horizontalListView) {
		horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(position);
			}
		
		});
	}
	
	private class HorizontalListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reports a practically endless row count so the list seems to wrap; getItem and
			// onItemClicked fold each row back onto the six entries.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			position = position % menuItems.size();
			return menuItems.get(position);
		}

		@Override
		public long getItemId(int position) {			
			// Every row returns the same ID, so row identity comes only from the position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflating with a null parent drops the layout parameters of the XML root, which
				// is why setLayoutParams assigns them right after.
				convertView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.horizontal_menu_item, null);
				// Width is set only when a view is first inflated; recycled views keep the width
				// computed then.
				setLayoutParams(convertView);
				holder = initView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			fillUpData(position, holder,(HorizontalMenuItem)getItem(position));
			return convertView;
		}

		
		
		private void setLayoutParams(View convertView) {
			RelativeLayout relLayout = (RelativeLayout) convertView.findViewById(R.id.root_menu_layout);
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);			
			int divider_space = (int)getActivity().getResources().getDimension(R.dimen.horizontal_list_divider);			
			// Three cells share the screen width minus three divider gaps, e.g. 1080 px with a 12
			// px divider gives (1080 - 36) / 3 = 348 px per cell.
			int display_width = metrics.widthPixels - (divider_space*3);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( display_width/3, ViewGroup.LayoutParams.MATCH_PARENT);					
			relLayout.setLayoutParams(params);
		}
		
		private void fillUpData(int position, ViewHolder holder,
				HorizontalMenuItem menuItem) {
			holder.menuName.setText(menuItem.menuName);
			position = position % menuItems.size();
			// Only the active icon resource is shown; the menu item does not hold the inactive
			// one.
			holder.menuIcon.setImageResource(menuItem.menuActiveIcon);
		}
		
		private ViewHolder initView(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.menuIcon = (ImageView) convertView.findViewById(R.id.horizontal_menu_icon);
			holder.menuName = (TextView) convertView.findViewById(R.id.horizontal_menu_name);
			return holder;
		}
		private class ViewHolder {
			ImageView menuIcon;
			TextView menuName;
		}
	}
	
	private class HorizontalMenuItem {
		HorizontalMenuItem(String menuName, int menuActiveIcon, int menuInActiveIcon) {
			this.menuName = menuName;
			this.menuActiveIcon = menuActiveIcon;
		}
		String menuName;
		int menuActiveIcon;
	}
	
	
	long startTime,endTime;
	/**
	 * Pauses the scroller on touch down and resumes it on touch up; returning false lets the list
	 * still handle the touch. Each call starts a new thread running its own scroller.
	 */
	private void setAutoScroll(HListView horizontalListView) {
		final AutoScrollRunnable autoScroller = new AutoScrollRunnable(horizontalListView);
		horizontalListView.setOnTouchListener(new View.OnTouchListener() {

	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            if (event.getAction() == MotionEvent.ACTION_DOWN){
	            	startTime = new Date().getTime();
	                autoScroller.onPause();
	            }
	            if (event.getAction() == MotionEvent.ACTION_UP){
	            	endTime = new Date().getTime();
	                autoScroller.onResume();
	            }
	            return false;
	        }
		});
		Thread t = new Thread(autoScroller);
		t.start();
	}

	/**
	 * Asks the list to scroll to the item just past the last visible one over 10 seconds, then
	 * sleeps one second, then blocks while paused. A pause therefore takes effect only after the
	 * current sleep, and the inner loop runs up to the adapter's count, which here is
	 * Integer.MAX_VALUE.
	 */
	class AutoScrollRunnable implements Runnable {
		HListView horizontalListView;
		private boolean mPaused;
		private boolean mFinished;
	    /**
	     * Guards mPaused; the scrolling thread waits on it and onResume notifies on it.
	     */
	    private Object mPauseLock;
		public AutoScrollRunnable(HListView horizontalListView) {
			this.horizontalListView = horizontalListView;
			mPauseLock = new Object();
			mPaused = false;
	        mFinished = false;
		}
		@Override
		public void run() {
			while (!mFinished) {				
				for(int i=0;i<horizontalListView.getAdapter().getCount(); i++) {
					horizontalListView.smoothScrollToPositionFromLeft(horizontalListView.getLastVisiblePosition()+1, 0, 10000);
					 try {
						Thread.sleep(1000);
						synchronized (mPauseLock) {
			                while (mPaused) {
			                    try {
			                        // An interrupt is ignored here: the loop checks mPaused again
			                        // and keeps waiting while it is still set.
			                        mPauseLock.wait();
			                    } catch (InterruptedException e) {}
			                }
			            }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				
			}
		}
		/**
		 * Only sets the flag; the scrolling thread sees it at its next check after the sleep.
		 */
		public void onPause() {
	        synchronized (mPauseLock) {
	            mPaused = true;
	        }
	    }

	    /**
	     * Resumes the auto scroll after a pause.
	     */
	    public void onResume() {
	        synchronized (mPauseLock) {
	            mPaused = false;
	            // Wakes the thread blocked in wait so it rechecks mPaused and carries on
	            // scrolling.
	            mPauseLock.notifyAll();
	        }
	    }
	};
}
