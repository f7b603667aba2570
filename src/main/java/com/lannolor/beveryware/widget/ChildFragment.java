/*
 * Base class for tab fragments that route navigation, action-bar and tab-host changes to the host
 * activity through the HomeActivityInstructor captured at attach time. When the activity is
 * created it asks a TabFragmentContainer parent whether the session is valid, and only then pushes
 * the header, menu and tab settings supplied by the abstract hooks. The stored result is exposed
 * to subclasses through continueNext. Dialog menu choices are mapped to tab moves or fragment
 * replacements.
 */
package com.lannolor.beveryware.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lannolor.beveryware.EverywareMainContainerFragment;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.listeners.HomeActivityInstructor;
import com.lannolor.beveryware.listeners.WhoIam;

import java.util.ArrayList;

public abstract class ChildFragment extends CustomFragment implements WhoIam {

	/**
	 * Hex color strings handed to the activity as header colors; updateHeader uses YELLOW.
	 */
	public static final String RED = "#FF3B2F";
	public static final String YELLOW = "#f8be06";
	private HomeActivityInstructor homeActivityInstructor;
	/**
	 * Starts true, so continueNext reports true until onActivityCreated has run the session check.
	 */
	private boolean sessionResponse = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Every other method calls the instructor, so an activity that lacks the interface is
		// rejected here with a message naming it rather than failing later.
		try {
			this.homeActivityInstructor = (HomeActivityInstructor) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.getLocalClassName()
					+ " should be implement "
					+ HomeActivityInstructor.class.getSimpleName());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On a failed check nothing is pushed, so the header, menu and tab host stay as they were.
		if (checkSession()) {
			sessionResponse = true;
			updateActivity();
		} else {
			sessionResponse = false;
		}
	}

	protected void hideDoneButton(boolean toHide) {
		homeActivityInstructor.hideDoneButton(toHide);
	}

	protected void moveToFirstFragment() {
		homeActivityInstructor.moveToFirstFragment();
	}

	/**
	 * Registers this fragment as the current child first, then applies the subclass hooks; the
	 * done button is hidden on every entry.
	 */
	private void updateActivity() {
		homeActivityInstructor.updateCurrentChildFragment(this);
		homeActivityInstructor.setVisibleActionMenu(isNeedActionMenu());
		homeActivityInstructor.setActionBarHeader(isDefaultHeader(),
				setActionHeader(), setActionHeaderColor());
		homeActivityInstructor.hideTabHost(needToHideTabHost());
		homeActivityInstructor.dismissMessageCount(false);
		homeActivityInstructor.hideDoneButton(true);
	}

	public abstract boolean onBackPressed();

	protected abstract String setActionHeader();

	protected abstract boolean isDefaultHeader();

	/**
	 * Set need to show No tab host index or not
	 */
	protected abstract boolean needToHideTabHost();

	/**
	 * Need to show further more Icon and header other than home
	 */
	protected abstract boolean isNeedActionMenu();

	protected abstract String setActionHeaderColor();

	public abstract void newArgumentReceived(boolean isNormalAnimation,
			Bundle arguments);

	@Override
	public String whoIAm() {
		return "normalFragment";
	}

	public void updateActionMenuList() {
		homeActivityInstructor.setVisibleActionMenu(isNeedActionMenu());
	}

	public abstract void collectNewMenuList(
			ArrayList<BEDialog.DialogID> arrayList);

	protected void updateHeader(String heading) {
		homeActivityInstructor.setActionBarHeader(false, heading, YELLOW);
	}

	protected void updateMessageCount() {
		homeActivityInstructor.updateMessageCount();
	}

	/**
	 * Fragments not nested in a TabFragmentContainer skip the check and always count as valid.
	 */
	protected boolean checkSession() {
		if (getParentFragment() instanceof TabFragmentContainer) {
			return ((TabFragmentContainer) getParentFragment())
					.checkSession(homeActivityInstructor.getMoveTabStatus());
		} else {
			return true;
		}
	}

	public void startFragment(boolean isNormalAnimation, String tagName,
			Fragment fragment) {
		homeActivityInstructor.replaceFragment(isNormalAnimation, tagName,
				fragment);
	}

	@Override
	public void startFragment(String tagName, Fragment fragment) {
		// A null fragment is ignored here, unlike the three-argument overload, and the normal
		// animation is always used.
		if (fragment != null)
			homeActivityInstructor.replaceFragment(true, tagName, fragment);
	}

	protected void moveToTab(EverywareMainContainerFragment.Tabs tab) {
		homeActivityInstructor.moveToTab(tab);
	}

	protected void moveToTab(EverywareMainContainerFragment.Tabs tab, Bundle arguments) {
		homeActivityInstructor.moveToTab(tab, arguments);
	}

	protected boolean continueNext() {
		return sessionResponse;
	}

	public void OnMenuItemSelected(BEDialog.DialogID dialogID) {
		// Items with no case of their own fall to default and are shown as a toast of the enum
		// name.
		switch (dialogID) {
		case Businesses_Near_You:
			moveToTab(EverywareMainContainerFragment.Tabs.BUSINESS_NEAR_YOU);
			break;
		case Book_Appointment:
			startFragment("Choose Options", getBookAppointmentFragment());
			break;
		case My_Universe:
			moveToTab(EverywareMainContainerFragment.Tabs.UNIVERSE, getEverywareBusinessListBundle());
			break;
		case Messages:
			startFragment("Messaging", getMessageListFragment());
			break;
		case Daily_Deals:
			moveToTab(EverywareMainContainerFragment.Tabs.DEALS);
			break;
		default:
			showToast(dialogID.toString());
			break;
		}

	}

	public void showMessageFragment() {
		startFragment("message List", getMessageListFragment());
	}

	public void showUniverseListFragment(Bundle bundle) {
		moveToTab(EverywareMainContainerFragment.Tabs.UNIVERSE, bundle);
	}

}
