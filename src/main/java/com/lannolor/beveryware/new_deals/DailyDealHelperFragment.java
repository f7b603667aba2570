/*
 * Shows daily deals grouped by business sales site in an animated expandable list, with a child
 * map fragment on the other face of a view flipper that shows the same deals. updateDealsList
 * keeps the raw list, passes it to the map, groups it into MyDailyDeals and hands the groups to
 * the adapter. The sort dialog's callbacks reorder the kept list in place and rerun
 * updateDealsList. Tapping a child row sends a detail request tagged with this class's simple
 * name, and the reply then drives a background Google place lookup before a detail fragment is
 * started. addGoogleMap, run from onActivityCreated, must come before updateDealsList, which uses
 * the map fragment.
 */
package com.lannolor.beveryware.new_deals;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.help.MapDistanceUtils;
import com.lannolor.beveryware.listeners.BusinessMapListListener;
import com.lannolor.beveryware.universe.category_list.MapUniverseBusinessListFragment;
import com.lannolor.beveryware.widget.AnimatedExpandableListView;
import com.lannolor.beveryware.widget.AnimationFactory;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.googleService.GooglePlaceInfo;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.DailyDeals;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DailyDealHelperFragment extends CustomFragment implements BEDialog.OnSortClickListener,
		BusinessMapListListener {
	private AnimatedExpandableListView myDealsListView;
	private TextView sortTxt;
	private TextView mapTxt;
	private ViewFlipper listAndMapViewFlipper;
	private MapUniverseBusinessListFragment mapBusinessListFragment;
	/**
	 * Set when a detail request is sent and cleared by every GetDailyDealDetails reply that
	 * carries this fragment's tag. A reply that arrives while it is false opens nothing.
	 */
	private boolean callDealDetails = false;
	/**
	 * Flips on each map button tap. It is true after odd-numbered taps, when the button reads
	 * LIST.
	 */
	private boolean map_list_button_bool = false;
	/**
	 * Same reference last passed to updateDealsList, so the sorts reorder the caller's list too;
	 * null until that first call.
	 */
	private ArrayList<DailyDeals> myDailyDeals;
	public DealsListAdapter dealsListAdapter;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.current_deals_listing_fragment, null, false);
		init(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addGoogleMap();
	}

	@Override
	protected void onSuccessDataReceived(IntentServiceHelper.Method method,
			WebServiceResponse result) {
		String request_from = (String) result.getServiceIntentData()
				.getRequestParam(IntentServiceHelper.RequestTag.Request_from);

		if (request_from != null
				&& request_from
						.equalsIgnoreCase(DailyDealHelperFragment.class
								.getSimpleName())) {
			switch (method) {
			case GetDailyDealDetails:
				if (callDealDetails)
					gotBusinessDetails((BusinessDetails) result.getData(),
							(DailyDeals) result.getServiceIntentData()
									.getRequestParam(IntentServiceHelper.RequestTag.DailyDeals));
				callDealDetails = false;
				break;
			default:
				break;
			}

		}
	}

	@Override
	protected void onFailureDataReceived(IntentServiceHelper.Method method,
			WebServiceResponse result) {

	}

	private void init(View parentView) {
		myDealsListView = (AnimatedExpandableListView) parentView
				.findViewById(R.id.current_deals_listing_listView);
		sortTxt = (TextView) parentView
				.findViewById(R.id.current_deals_listing_sort_txt);
		mapTxt = (TextView) parentView
				.findViewById(R.id.current_deals_listing__map_txt);
		listAndMapViewFlipper = (ViewFlipper) parentView
				.findViewById(R.id.current_deals_listing_viewFlipper);
		// Null removes the default expand arrow from group rows.
		myDealsListView.setGroupIndicator(null);

		dealsListAdapter = new DealsListAdapter();
		myDealsListView.setAdapter(dealsListAdapter);
		myDealsListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes the click, so the list's own expand or collapse
						// does not also run on top of the animated one.
						if (myDealsListView.isGroupExpanded(groupPosition)) {
							myDealsListView
									.collapseGroupWithAnimation(groupPosition);
						} else {
							myDealsListView
									.expandGroupWithAnimation(groupPosition);
						}
						return true;
					}

				});
		myDealsListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					public void onGroupExpand(int groupPosition) {
						// Scrolls so the group that just opened is brought into view.
						myDealsListView.setSelectedGroup(groupPosition);
					}
				});

		sortTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The sort dialog is built on the activity, so a click that arrives after
				// detaching is dropped.
				if (getActivity() != null) {
					sortClicked();
				}
			}
		});
		mapTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onMapClicked();
			}
		});
	}

	private void addGoogleMap() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			// commitAllowingStateLoss avoids the exception a plain commit throws after state is
			// saved. executePendingTransactions attaches the map fragment at once, so updateMap
			// can be called on it right away.
			FragmentTransaction fTransaction = getChildFragmentManager()
					.beginTransaction();
			mapBusinessListFragment = new MapUniverseBusinessListFragment();
			mapBusinessListFragment.setBusinessMapListListener(this);
			fTransaction.replace(R.id.current_deals_listing_map_layout,
					mapBusinessListFragment);
			fTransaction.commitAllowingStateLoss();
			getChildFragmentManager().executePendingTransactions();
		}
	}

	private void sortClicked() {
		BEDialog.showSortLayout(getActivity(), this, false, false, true, true);
	}

	private void onMapClicked() {
		// Toggles the label, e.g. first tap: false → "LIST"/true, second tap: true → "MAP"/false;
		// the flip runs on every tap.
		if (map_list_button_bool) {
			mapTxt.setText("MAP");
			map_list_button_bool = false;
		} else {
			mapTxt.setText("LIST");
			map_list_button_bool = true;
		}
		AnimationFactory.flipTransition(listAndMapViewFlipper,
				AnimationFactory.FlipDirection.LEFT_RIGHT);
	}

	@Override
	public void onSortByAlphabet() {
		// Sorts the list last passed to updateDealsList in place, so the caller's list is
		// reordered too. Before updateDealsList is first called there is nothing to sort.
		if (myDailyDeals == null) return;
		Collections.sort(myDailyDeals, new Comparator<DailyDeals>() {
			@Override
			public int compare(DailyDeals data1, DailyDeals data2) {
				return data1.getBusinessName().compareToIgnoreCase(
						data2.getBusinessName());
			}
		});
		updateDealsList(myDailyDeals);
	}

	@Override
	public void onSortByDistanceClicked() {
		if (myDailyDeals == null) return;
		// Distances are recomputed from the current activity for each comparison rather than
		// cached, so a list of n deals calls MapDistanceUtils about 2·n·log n times.
		Collections.sort(myDailyDeals, new Comparator<DailyDeals>() {
			@Override
			public int compare(DailyDeals data1, DailyDeals data2) {
				return Utils.compareDouble(

				MapDistanceUtils.distance(getActivity(),
						data1.getBusinessLocationLatitude(),
						data1.getBusinessLocationLongitude()),

				MapDistanceUtils.distance(getActivity(),
						data2.getBusinessLocationLatitude(),
						data2.getBusinessLocationLongitude()));
			}
		});
		updateDealsList(myDailyDeals);
	}

	/**
	 * Returns the kept list itself, not a copy; it is null before updateDealsList.
	 */
	public ArrayList getBusinessArrayList() {
		return myDailyDeals;
	}

	@Override
	public void onSortByDateAddedClicked() {

	}

	@Override
	public void onSortByCheckInsClicked() {

	}

	/**
	 * Groups follow the order in which each site first appears in dailyDeals, so a sorted input
	 * gives sorted groups. Example: deals A(site 5), B(site 7), C(site 5) give groups [5:{A,C},
	 * 7:{B}].
	 */
	public void updateDealsList(ArrayList<DailyDeals> dailyDeals) {
		this.myDailyDeals = dailyDeals;
		// mapBusinessListFragment is only set in addGoogleMap, so this must not run before
		// onActivityCreated.
		mapBusinessListFragment.updateMap(myDailyDeals);
		ArrayList<MyDailyDeals> myDailyDeals = new ArrayList<MyDailyDeals>();
		for (DailyDeals deals : dailyDeals)
			addDealList(myDailyDeals, deals);
		dealsListAdapter.updateMyDeals(myDailyDeals);
		// A lone business is opened straight away so its deals show without a tap.
		if (myDailyDeals.size() == 1)
			myDealsListView.expandGroup(0);
	}

	/**
	 * Copies address, rating, phone, id, types, website, state and zip from the Google lookup onto
	 * businessDetails, plus the first photo as logo when there is one. When the lookup gives null,
	 * nothing is changed and false is returned. The lookup runs on the calling thread.
	 */
	private boolean collectGoogleBusinessInfo(BusinessDetails businessDetails) {
		boolean hasGoogleInfo = false;
		GooglePlaceInfo googleInfo = new GooglePlaceInfo(getActivity());
		GoogleBusinessDetails googleBusinessDetails = googleInfo
				.getGooglePlace(businessDetails.getBusinessGoogleReference());
		if (googleBusinessDetails != null) {
			businessDetails.setBusinessAddress(googleBusinessDetails
					.getBusinessAddress());
			businessDetails.setBusinessRating(googleBusinessDetails
					.getBusinessRating());
			businessDetails.setBusinessPhoneNumber(googleBusinessDetails
					.getBusinessPhoneNumber());
			businessDetails.setBusinessGoogleID(googleBusinessDetails
					.getBusinessGoogleID());
			businessDetails.setBusinessTypes(googleBusinessDetails
					.getBusinessTypes());
			businessDetails.setBusinessWebsite(googleBusinessDetails
					.getBusinessWebsite());
			businessDetails.setBusinessState(googleBusinessDetails
					.getBusinessState());
			businessDetails.setBusinessZipCode(googleBusinessDetails
					.getBusinessZipCode());
			if (googleBusinessDetails.getBusinessPhotoData() != null
					&& googleBusinessDetails.getBusinessPhotoData().size() > 0)
				businessDetails.setBusinessLogo(googleBusinessDetails
						.getBusinessPhotoData().get(0));
			hasGoogleInfo = true;
		}
		return hasGoogleInfo;
	}

	private void addDealList(ArrayList<MyDailyDeals> myDailyDeals,
			DailyDeals dailyDeal) {
		boolean isBusinessPresentInList = false;
		// Linear scan with no break, so n deals cost O(n²) comparisons. Each deal joins the
		// existing group whose salesSiteId matches.
		for (MyDailyDeals dailyDeals : myDailyDeals) {
			if (dailyDeals.salesSiteId == dailyDeal.getBusinessSalesSiteID()) {
				isBusinessPresentInList = true;
				dailyDeals.addDeal(dailyDeal);
			}
		}

		if (!isBusinessPresentInList) {
			// Distance is taken from the first deal seen for the site, and later deals of that
			// site do not change it.
			double distance = MapDistanceUtils.distance(getActivity(),
					dailyDeal.getBusinessLocationLatitude(),
					dailyDeal.getBusinessLocationLongitude());
			MyDailyDeals myDailyDeal = new MyDailyDeals(
					dailyDeal.getBusinessSalesSiteID(),
					dailyDeal.getBusinessName(), distance);
			myDailyDeal.addDeal(dailyDeal);
			myDailyDeals.add(myDailyDeal);
		}
	}

	private void getBusinessDetails(DailyDeals deals) {
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData
				.setMethod(IntentServiceHelper.Method.GetDailyDealDetails);
		// The deal itself rides along as a request parameter, so the reply hands it back to
		// gotBusinessDetails without any lookup.
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.DealID, deals.getDealID());
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.DailyDeals, deals);
		Log.d("moving state", "level -1");
		// Must be set before startService, since the reply handler checks it.
		callDealDetails = true;
		startService(true, serviceIntentData);
		showProgressDialog(IntentServiceHelper.Method.GetDailyDealDetails);
	}

	private void gotBusinessDetails(BusinessDetails businessDetails,
			DailyDeals deals) {
		Log.d("moving state", "level 1");
		getGoogleBusinessDetail(getActivity(), businessDetails, deals);
	}

	/**
	 * Tags each request with this class's simple name, which onSuccessDataReceived matches,
	 * case-insensitively, to ignore replies meant for other fragments.
	 */
	@Override
	protected void startService(boolean needToClear,
			ServiceIntentData serviceIntentData) {
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.Request_from,
				DailyDealHelperFragment.class.getSimpleName());
		super.startService(needToClear, serviceIntentData);
	}

	/**
	 * Only the Google reference of businessDetails is used here. The detail fragment is built from
	 * the Google result and the deal. THREAD_POOL_EXECUTOR lets this task run alongside other
	 * AsyncTasks instead of queuing behind them. On a null result the dialog is hidden and nothing
	 * opens.
	 */
	private void getGoogleBusinessDetail(final Context context,
			final BusinessDetails businessDetails, final DailyDeals deals) {
		new BackgroundService() {
			@Override
			public void doBefore() {
				showProgressDialog(null);
			}

			@Override
			public Object doItBg(Object... params) {
				return new GooglePlaceInfo(context)
						.getGooglePlace(businessDetails
								.getBusinessGoogleReference());
			}

			@Override
			public void doAfter(Object result) {
				hideProgressDialog();
				if (result != null) {
					Log.d("moving state", "level 2");
					Fragment fragment = getDailyDealDetailsFragment(
							(GoogleBusinessDetails) result, deals);
					startFragment("Daily Deal Detail", fragment);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public class DealsListAdapter extends
			AnimatedExpandableListView.AnimatedExpandableListAdapter {

		/**
		 * Starts empty, so the list reports zero groups until updateMyDeals is first called.
		 */
		ArrayList<MyDailyDeals> myDailyDeals = new ArrayList<DailyDealHelperFragment.MyDailyDeals>();

		DealsListAdapter() {
		}

		/**
		 * Takes the new group list by reference and redraws; the fragment builds a fresh list each
		 * time.
		 */
		void updateMyDeals(ArrayList<MyDailyDeals> myDailyDeals) {
			this.myDailyDeals = myDailyDeals;
			Log.d("level in state", "my Daily deals size" + myDailyDeals.size());
			notifyDataSetChanged();
		}

		@Override
		public int getGroupCount() {
			return myDailyDeals.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHeaderViewHolder viewHolder;
			// View-holder pattern: the holder is stored under the layout id as tag key, so
			// recycled rows skip the findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.my_deals_group_header_layout, null);
				viewHolder = new GroupHeaderViewHolder();
				viewHolder.businessNameTxtView = (TextView) convertView
						.findViewById(R.id.my_deals_header_businessName);
				viewHolder.dealsCountTxtView = (TextView) convertView
						.findViewById(R.id.my_deals_header_deals_count);
				viewHolder.distanceTxtView = (TextView) convertView
						.findViewById(R.id.my_deals_header_distance);
				convertView.setTag(R.layout.my_deals_group_header_layout,
						viewHolder);
			} else {
				viewHolder = (GroupHeaderViewHolder) convertView
						.getTag(R.layout.my_deals_group_header_layout);
			}
			assignGroupViewValues(viewHolder, myDailyDeals.get(groupPosition));
			return convertView;
		}

		private void assignGroupViewValues(GroupHeaderViewHolder holder,
				MyDailyDeals myDailyDeal) {
			holder.businessNameTxtView.setText(myDailyDeal.businessName);
			// Concatenating with "" turns the count into text, since setText(int) would treat the
			// number as a string resource id.
			holder.dealsCountTxtView.setText("" + myDailyDeal.dealsCount);
			// Uses the default locale, e.g. 3.14159 becomes "3.14 Miles Away", or "3,14" in
			// locales with a comma decimal separator.
			holder.distanceTxtView.setText(String.format("%.2f",
					myDailyDeal.distance) + " Miles Away");
		}

		/**
		 * AnimatedExpandableListView calls this for child rows in place of getChildView, so that
		 * it can animate expanding groups.
		 */
		@Override
		public View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			GroupChildViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.my_deals_group_child_layout, null);
				viewHolder = new GroupChildViewHolder();
				viewHolder.childRootLayout = (LinearLayout) convertView
						.findViewById(R.id.my_deals_child_main_layout);
				viewHolder.addressTxtView = (TextView) convertView
						.findViewById(R.id.my_deals_child_place);
				viewHolder.dealsOfferTxtView = (TextView) convertView
						.findViewById(R.id.my_deals_child_offer_name);
				convertView.setTag(R.layout.my_deals_group_child_layout,
						viewHolder);
			} else {
				viewHolder = (GroupChildViewHolder) convertView
						.getTag(R.layout.my_deals_group_child_layout);
			}
			assignChildViewValues(viewHolder, myDailyDeals
					.get(groupPosition).dailyDeals.get(childPosition));
			return convertView;
		}

		/**
		 * Child count comes from the group's list, not dealsCount, though the two move together in
		 * addDeal.
		 */
		@Override
		public int getRealChildrenCount(int groupPosition) {
			return myDailyDeals.get(groupPosition).dailyDeals.size();
		}

		private void assignChildViewValues(GroupChildViewHolder holder,
				final DailyDeals dailyDeals) {
			holder.dealsOfferTxtView.setText(dailyDeals.getDealSubject());
			holder.addressTxtView.setText(dailyDeals.getCity() + ", "
					+ dailyDeals.getStateCode());
			// A new listener is set on every bind, replacing the one left by the row's last deal,
			// so a tap always opens the deal now shown.
			holder.childRootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getBusinessDetails(dailyDeals);
				}
			});
		}

		/**
		 * Rows are not selectable; taps are handled by the child layout's click listener instead.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		private class GroupHeaderViewHolder {
			TextView businessNameTxtView;
			TextView dealsCountTxtView;
			TextView distanceTxtView;
		}

		private class GroupChildViewHolder {
			TextView dealsOfferTxtView;
			TextView addressTxtView;
			LinearLayout childRootLayout;
		}
	}

	/**
	 * One list group per sales site id, holding the header data and the deals of that site in the
	 * order they were added.
	 */
	private class MyDailyDeals {
		int salesSiteId;
		String businessName;
		/**
		 * Kept equal to dailyDeals.size() by addDeal, the only place either changes after
		 * construction.
		 */
		int dealsCount;
		double distance;
		ArrayList<DailyDeals> dailyDeals = new ArrayList<DailyDeals>();

		MyDailyDeals(int salesSiteId, String businessName, double distance) {
			this.salesSiteId = salesSiteId;
			this.businessName = businessName;
			this.distance = distance;
			this.dealsCount = 0;
		}

		void addDeal(DailyDeals deal) {
			dailyDeals.add(deal);
			dealsCount++;
		}
	}

}
