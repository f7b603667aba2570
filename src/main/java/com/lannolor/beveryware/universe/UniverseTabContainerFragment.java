/*
 * Builds a two-tab host in code: the first tab shows the category view, or a bare Fragment when
 * opened from the Add Business overlay or a push notification, and the second shows the list view
 * with this fragment's arguments passed through. Once the activity exists, the launch source picks
 * the starting tab and whether tabs accept taps. On every tab change all headings turn grey and
 * then the current one turns white, so only one heading is highlighted.
 */
package com.lannolor.beveryware.universe;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.lannolor.beveryware.R;

public class UniverseTabContainerFragment extends Fragment {

	/**
	 * Built in onCreateView and used by every other method, so none of them may run before the
	 * view exists.
	 */
	private FragmentTabHost mTabHost;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mTabHost = new FragmentTabHost(getActivity());
		mTabHost.setSelected(false);

		// Setup tabs
		mTabHost.setup(getActivity(), getChildFragmentManager(),
				R.layout.appointment_calendar_fragment);
		mTabHost.addTab(createTabSpec(mTabHost,"CATEGORY VIEW"),
				getRequiredFragment(), null);
		mTabHost.addTab(createTabSpec(mTabHost,"LIST VIEW"),
				UniverseListViewFragment.class, getArguments());
		// Change the text color of selected tab
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String s) {
				// Grey first, then white: reversing these would leave the newly selected heading
				// grey too.
				restoreTabColor();
				onTabChange();
			}
		});
		return mTabHost;
	}

	private Class getRequiredFragment() {
		// Both special launch sources start on the list tab, so the category tab gets an empty
		// Fragment instead of the real view.
		if (isSourceUniverseOverlay() || isFromPushNotification()) {
			return Fragment.class;
		} else {
			return UniverseCategoryViewFragment.class;
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		checkFragmentSource();
	}


	private void checkFragmentSource() {
		Log.i("Push received before", "0. Salessiteid- " +  isFromPushNotification());

		// Opened from the overlay: show the list tab and lock tab switching
		mTabHost.getTabWidget().setEnabled(true);
		if (isSourceUniverseOverlay()) {
			mTabHost.setCurrentTab(1);
			mTabHost.getTabWidget().setEnabled(false);
		}
		// Checked after the overlay case, so when both sources are set the push wins and tabs are
		// re-enabled.
		if (isFromPushNotification()) {
			mTabHost.setCurrentTab(1);
			mTabHost.getTabWidget().setEnabled(true);
		}
		// Called directly because setCurrentTab does not notify the listener when the index is
		// already current, for example tab 0 with no special source.
		onTabChange();
	}

	private TabHost.TabSpec createTabSpec(View mRoot,String heading) {

		View indicator = LayoutInflater.from(getActivity())
				.inflate(R.layout.universe_tabhost_item, (ViewGroup) mRoot.findViewById(android.R.id.tabs), false);

		((TextView) indicator.findViewById(R.id.tab_heading)).setText(heading);

		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(heading);
		tabSpec.setIndicator(indicator);
		return tabSpec;
	}

	private void restoreTabColor() {
		for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
			((TextView) mTabHost.getTabWidget().getChildTabViewAt(i).
					findViewById(R.id.tab_heading)).setTextColor(0xFF888888);
		}
	}

	private void onTabChange() {
		((TextView) mTabHost.getCurrentTabView().findViewById(R.id.tab_heading)).setTextColor(0xFFFFFFFF);
	}

	// Whether this was opened from the Universe overlay (Add Business)
	private boolean isSourceUniverseOverlay() {
		boolean isFromUniverseOverlay = false;

		if (getArguments() != null) {
			isFromUniverseOverlay = getArguments().getBoolean(MyUniverse.MyUniverseArgument.AddBusinessToUniverseOverlay.name());
		}
		return isFromUniverseOverlay;
	}

	private boolean isFromPushNotification() {
		String salesSiteID = "";
		if (getArguments() != null) {
			salesSiteID = getArguments().getString(MyUniverse.MyUniverseArgument.SalesSiteIdFromPushNotification.name());
			Log.i("Push received before", "2.1. Salessiteid- " + salesSiteID);
		}
		// A missing key gives null and the empty default stays empty; both count as not from a
		// push.
		if (salesSiteID != null && !salesSiteID.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

}
