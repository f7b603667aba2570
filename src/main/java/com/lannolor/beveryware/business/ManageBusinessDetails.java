/*
 * Inflates the business detail panel and, once the activity exists, sends taps on its message,
 * review, share and check-in areas to a ManageBusinessInfo listener. The listener must be set
 * before onActivityCreated, because click listeners are attached only then and only when it is
 * non-null.
 */
package com.lannolor.beveryware.business;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.listeners.ManageBusinessInfo;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;

public class ManageBusinessDetails extends CustomFragment {

	@Override
	protected void onSuccessDataReceived(IntentServiceHelper.Method mtd, WebServiceResponse result) {

	}

	@Override
	protected void onFailureDataReceived(IntentServiceHelper.Method mtd, WebServiceResponse result) {

	}

	/**
	 * Receives the tap callbacks; while null, no area reacts.
	 */
	private ManageBusinessInfo manageBusinessInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the root's XML layout parameters are not applied.
		return inflater.inflate(R.layout.manage_business_detail_layout, null);
	}



	public void setManageBusinessInfoListener(
			ManageBusinessInfo manageBusinessInfo) {
		this.manageBusinessInfo = manageBusinessInfo;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		intView();
	}

	private void intView() {
		setClickListeners(R.id.business_message_layout);
		setClickListeners(R.id.business_review_layout);
		setClickListeners(R.id.business_share_layout);
		setClickListeners(R.id.business_check_in_layout);
	}

	/**
	 * Each area gets its own listener that tests the captured id, so one handler body serves all
	 * four; getView() must already exist, which holds by onActivityCreated.
	 */
	private void setClickListeners(int id) {
		if (manageBusinessInfo != null)
			getView().findViewById(id).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (id == R.id.business_share_layout)
								manageBusinessInfo.onShareIconClicked();
							else if (id == R.id.business_review_layout)
								manageBusinessInfo.onReviewIconClicked();
							else if (id == R.id.business_message_layout)
								manageBusinessInfo.onMessageIconClicked();
							else if (id == R.id.business_check_in_layout)
								manageBusinessInfo.onCheckInIconClicked();

						}
					});
	}

}
