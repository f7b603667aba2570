/*
 * Lists the contacts linked to a business in a ListView and offers an invite button that opens
 * ContactFragment for the passed BusinessDetails. onActivityCreated binds views, wires listeners
 * and then reads the arguments. A non-zero sales site id sends a GetContactsFromBusiness request;
 * its success response replaces profileArrayList and sets a new adapter. A zero id shows the
 * empty-state layout at once. FriendListAdapter reads profileArrayList directly, so that field is
 * the state shared by response handling and row rendering.
 */
package com.lannolor.beveryware.business_details;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.contact.ContactFragment;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.ConsumerProfile;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.IntentServiceHelper.RequestTag;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class FriendListFragment extends ChildFragment {

	/**
	 * The same keys are read back in getIntentData. name() here and toString() there give the same
	 * string, because FriendsArgument does not override toString.
	 */
	public static Fragment createFragment(int salesSiteId, BusinessDetails businessDetails) {
		Fragment fragment = new FriendListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(FriendsArgument.SalesSiteId.name(), salesSiteId);
		bundle.putParcelable(FriendsArgument.BusinessDetails.name(), businessDetails);
		fragment.setArguments(bundle);
		return fragment;
	}


	private ListView friendListView;
	/**
	 * inviteBtn is a TextView used as a button; fillUpData gives it its click handler.
	 */
	private TextView friendCountTxt, inviteBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return LayoutInflater.from(getActivity()).inflate(
				R.layout.appointment_details_friends_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run first, because fillUpData and the empty branch use the views it assigns.
		init(getView());
		fillUpData();
		// getIntentData runs inside the condition, so salesSiteId is set before getFriendList
		// receives it.
		if (getIntentData())
			getFriendList(salesSiteId);
		else {
			emptyFriendListLayout.setVisibility(View.VISIBLE);
			friendListView.setVisibility(View.GONE);
			// No response has arrived yet, so profileArrayList is still the initial empty list and
			// the header reads "No Friends Go Here".
			setFriendsListHeader();
		}
	}

	/**
	 * For example, 3 profiles give "3 Friends Go Here"; an empty list gives the fixed text instead
	 * of "0".
	 */
	private void setFriendsListHeader() {
		if (profileArrayList.isEmpty())
			friendCountTxt.setText("No Friends Go Here");
		else
			friendCountTxt.setText(profileArrayList.size() + " Friends Go Here");
	}
	
	@Override
	protected boolean isNeedActionMenu() {
		return false;
	}
	
	@Override
	public void newArgumentReceived(boolean isNeedToClear, Bundle bundle) {

	}
	
	private BusinessDetails businessDetails;
	private int salesSiteId;
	/**
	 * Starts non-null and empty, so the header and getCount work before any response.
	 * gotFriendList replaces it wholesale.
	 */
	private ArrayList<ConsumerProfile> profileArrayList = new ArrayList<ConsumerProfile>();
	
	private LinearLayout emptyFriendListLayout;
	public enum FriendsArgument {
		SalesSiteId,
		BusinessDetails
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
		return false;
	}
	
	@Override
	public void collectNewMenuList(ArrayList<BEDialog.DialogID> dialogIDs) {}
	
	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	protected void onSuccessDataReceived(Method method,
			WebServiceResponse response) {
		switch (method) {
		case GetContactsFromBusiness:
			gotFriendList(response.getListData());
			break;
		}
	}

	@Override
	protected void onFailureDataReceived(Method method,
			WebServiceResponse response) {

	}

	private void init(View view) {
		friendListView = (ListView) view.findViewById(R.id.friend_list);
		friendCountTxt = (TextView) view
				.findViewById(R.id.friend_list_count_txt);
		inviteBtn = (TextView) view.findViewById(R.id.appt_friend_list_invite);
		emptyFriendListLayout = (LinearLayout) view.findViewById(R.id.empty_friend_list_layout);
	}

	private void fillUpData() {
		inviteBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Fragment fragment = new ContactFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelable(ContactFragment.Argument.BusinessDetails.name(), businessDetails);
				fragment.setArguments(bundle);
				startFragment("Contact", fragment);				
			}
		});
		// When this fragment is nested in a parent fragment, asks the list's grandparent view not
		// to intercept touches, so the ListView keeps the gesture.
		friendListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This assumes the list has at least two levels of parent views.
				if (getParentFragment() != null)
					v.getParent().getParent()
							.requestDisallowInterceptTouchEvent(true);
				// Returning false lets the ListView still handle the event itself.
				return false;
			}
		});
	}

	private boolean getIntentData() {
		salesSiteId = getArguments().getInt(FriendsArgument.SalesSiteId.toString());
		businessDetails = (BusinessDetails) getArguments().getParcelable(FriendsArgument.BusinessDetails.toString());
		// Because getInt defaults to 0, a missing id and an id of 0 both count as absent.
		return salesSiteId != 0 ? true : false;
	}

	public void getFriendList(int salesSiteId) {
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(Method.GetContactsFromBusiness);
		serviceIntentData.addProperty(RequestTag.SalesSiteId, salesSiteId);
		startService(false, serviceIntentData);
	}

	private void gotFriendList(ArrayList<ConsumerProfile> consumerProfiles) {
		// Stores the response list by reference. A null list would throw in setFriendListUIData at
		// size().
		profileArrayList = consumerProfiles;
		setFriendListUIData();
	}

	private void setFriendListUIData() {
		if (profileArrayList.size()!= 0) {
			emptyFriendListLayout.setVisibility(View.GONE);
			friendListView.setVisibility(View.VISIBLE);
			// A new adapter is set on each response, and it reads the freshly stored
			// profileArrayList.
			friendListView.setAdapter(new FriendListAdapter(getActivity()));
		} else {
			emptyFriendListLayout.setVisibility(View.VISIBLE);
			friendListView.setVisibility(View.GONE);
		}
		// Unlike setFriendsListHeader, an empty result shows "0 Friends Go Here".
		friendCountTxt.setText(profileArrayList.size() + " Friends Go Here");
	}

	private class FriendListAdapter extends BaseAdapter {

		private Context context;

		public FriendListAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return profileArrayList.size();
		}

		public Object getItem(int position) {
			// getView reads profiles by position from profileArrayList itself rather than through
			// getItem.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// A recycled row reuses the holder stored in its tag, so findViewById runs once per
			// inflated row.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.share_friend_adapter, null);
				holder = init(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			fillUpFriendArray(holder, profileArrayList.get(position));
			return view;
		}

		private ViewHolder init(View view) {
			ViewHolder holder = new ViewHolder();
			holder.friendProfileImage = (ImageView) view
					.findViewById(R.id.appt_friend_profile_image);
			holder.friendName = (TextView) view
					.findViewById(R.id.appt_friend_name);
			return holder;
		}

		private void fillUpFriendArray(ViewHolder holder, ConsumerProfile friend) {
			// Loads the avatar from its URL, with R.drawable.male as the default image.
			UrlImageViewHelper.setUrlDrawable(holder.friendProfileImage,
					friend.getAvatarImage(), R.drawable.male);
			holder.friendName.setText(friend.getName());
		}

		private class ViewHolder {
			ImageView friendProfileImage;
			TextView friendName;
		}
	}
}
