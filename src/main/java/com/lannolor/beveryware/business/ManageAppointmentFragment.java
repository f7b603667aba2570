/*
 * Shows a folding list of actions for one appointment passed in the fragment arguments, and
 * carries out the action the user taps. onCreateView reads the arguments into the shared details
 * field, picks the option set, fills the ListView and starts the fold animation; taps are routed
 * through doReaction. Status changes and the reschedule lookup are sent through startService and
 * come back in onSuccessDataReceived, keyed by the IntentServiceHelper.Method set on each request,
 * while cancel runs its own BackgroundService call. getIntentData must fill details before any
 * action runs, because every action reads it.
 */
package com.lannolor.beveryware.business;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.book_appointment.BookAppointment;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.listeners.SayInstruction;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.beveryware.widget.FoldLayoutController;
import com.lannolor.beveryware.widget.FoldingLayout;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.AddAppointmentBusinessDetails;
import com.lannolor.services.pojo.AppointmentDetailsData;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.BusinessServiceInfo;
import com.lannolor.services.pojo.StaffMemberInfo;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class ManageAppointmentFragment extends CustomFragment implements
		BEDialog.RunningLateButtonClickListener , SayInstruction {

	/**
	 * Kept as a field because a successful accept sets a new adapter on it.
	 */
	ListView manageAppList;
	/**
	 * Options currently shown; the click listener indexes into it by position, so it must match
	 * the adapter built from it.
	 */
	ArrayList<BEDialog.DialogID> optionList;
	RelativeLayout rootLayout;
	private FoldLayoutController foldLayoutController;

	/**
	 * The name of its single constant is the Bundle key under which callers put the
	 * BusinessDetails parcelable.
	 */
	public enum Arguments {
		BusinessDetails;
	}

	private ViewGroup bottomLayout;
	/**
	 * Appointment taken from the arguments; it stays null when none was passed, and
	 * acceptedAppointment updates its status in place.
	 */
	private BusinessDetails details;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.manage_appointment_fragment,
				container, false);

		manageAppList = (ListView) view.findViewById(R.id.manage_app_listView);
		FoldingLayout foldingLayout = (FoldingLayout) view
				.findViewById(R.id.manage_folding_layout);
		// The controller must exist before showFoldAnimation runs at the end of onCreateView.
		assignFoldLayoutController(foldingLayout, manageAppList);

		// A valid appointment whose start has passed gets the same short list as missing or
		// incomplete arguments; only a valid future appointment gets the full list (Check_In,
		// Running_Late or Accept, Reschedule, _Cancel).
		if (getIntentData()) {
			if (checkIsPastAppointment())
				optionList = manageNewAppointmentParams();
			else
				optionList = manageOldAppointmentParams();
		} else
			optionList = manageNewAppointmentParams();

		manageAppList.setAdapter(new BEDialog.DialogAdapter(getActivity(), optionList));
		manageAppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the optionList field at tap time, so after acceptedAppointment rebuilds
				// it, positions map to the new list.
				doReaction(optionList.get(position));
			}
		});
		// Runs after optionList is built because the animation uses its size.
		showFoldAnimation();
		return view;
	}

	/**
	 * Returning null supplies no custom fragment transition animation.
	 */
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return null;
	}

	/**
	 * True only for an AppointmentDetailsData whose Utils.getTotalSeconds value for date and start
	 * time is not greater than new Date().getTime(); any other BusinessDetails, or null, counts as
	 * not past.
	 */
	private boolean checkIsPastAppointment() {
		boolean returnValue = false;
		if (details instanceof AppointmentDetailsData) {
			AppointmentDetailsData tmp = (AppointmentDetailsData) details;
			long value = Utils.getTotalSeconds(tmp.getAppointmentDate(),
					tmp.getAppointmentStartTime());
			long curTime = new Date().getTime();
			if (curTime < value)
				returnValue = false;
			else
				returnValue = true;
		}
		return returnValue;
	}

	/**
	 * Copies the parcelable into details and reports whether it is usable: false when the
	 * arguments or the parcelable are missing, or when the appointment ID or status ID is 0. In
	 * the zero case details is still assigned, so ID 42 with status 0 returns false yet leaves
	 * details non-null.
	 */
	private boolean getIntentData() {
		boolean returnValue = true;
		if (getArguments() != null
				&& getArguments().getParcelable(
						Arguments.BusinessDetails.toString()) != null) {

			details = getArguments().getParcelable(
					Arguments.BusinessDetails.toString());
			int businessAppointmentID = details.getBusinessAppointmentId();
			int businessAppointmentStatusID = details
					.getBusinessAppointmentStatusID();
			if (businessAppointmentID == 0 || businessAppointmentStatusID == 0) {
				returnValue = false;
			}
		} else
			returnValue = false;

		return returnValue;
	}

	/**
	 * Each Method maps to one handler and any other Method is ignored; for
	 * GetAppointmentParameters the details object sent with the request is read back from its
	 * ServiceIntentData, pairing the reply with the appointment that asked.
	 */
	@Override
	protected void onSuccessDataReceived(IntentServiceHelper.Method mtd, WebServiceResponse result) {
		switch (mtd) {
		case UpdateAppointmentStatusByAppointmentID:
			acceptedAppointment(result.getBooleanVal());
			break;
		case UpdateAppointmentStatusByAppointmentID_RunningLate:
			runningLateFinished(result.getBooleanVal());
			break;
		case RescheduleAppointmentByAppointmentID:
			appointmentRescheduled(result.getBooleanVal());
			break;
		case GetAppointmentParameters:
			gotAppointmentParameters(
					result.getListData(),
					(AppointmentDetailsData) result.getServiceIntentData()
							.getRequestParam(
									IntentServiceHelper.RequestTag.AppointmentDetails));
			break;

		}
	}

	@Override
	protected void onFailureDataReceived(IntentServiceHelper.Method mtd, WebServiceResponse result) {
	}

	/**
	 * Accept always requests status 1; Running_Late opens the dialog with this fragment as
	 * listener, so the chosen time arrives in onRunningLateButtonClick.
	 */
	private void doReaction(BEDialog.DialogID id) {
		switch (id) {
		case Accept:
			acceptAppointment(details.getBusinessAppointmentId(), 1);
			break;
		case _Cancel:
			onCancel();
			break;
		case Check_In:
			onCheckIn(details);
			break;
		case New_Appointment:
			onNewAppointment();
			break;
		case Reschedule:
			getAppointmentParameters(details);
			break;
		case Running_Late:
			BEDialog.showRunningLateDialog(getActivity(), 0, 0, this);
			break;
		}

	}

	/**
	 * First step of rescheduling: requests the sales site's appointment parameters and attaches
	 * details itself so gotAppointmentParameters can recover it.
	 */
	private void getAppointmentParameters(BusinessDetails details) {
		ServiceIntentData sid = new ServiceIntentData();
		sid.setMethod(IntentServiceHelper.Method.GetAppointmentParameters);
		sid.addProperty(IntentServiceHelper.RequestTag.SalesSiteId,
				details.getBusinessSalesSiteID());

		sid.addProperty(IntentServiceHelper.RequestTag.AppointmentDetails, details);
		startService(true, sid);
	}

	/**
	 * Second step: looks up the appointment's staff member in the reply by user ID and opens the
	 * time-slot fragment in reschedule mode; a null echoed details does nothing, and no match
	 * shows a toast.
	 */
	private void gotAppointmentParameters(
			ArrayList<AddAppointmentBusinessDetails> responseList,
			AppointmentDetailsData backupDetails) {
		if (backupDetails != null) {
			StaffMemberInfo staffMemberInfo = pickStaffMemberInfo(
					responseList, backupDetails.getUserId());
			if (staffMemberInfo != null) {
				startAddAppointmentTimeSlotFragment(backupDetails,
						staffMemberInfo);
			} else
				showToast("staff info not found");
		}
	}

	/**
	 * Walks every business, service and staff list, skipping null lists, and compares user IDs
	 * ignoring case. It does not stop at the first hit, so if the user appears under several
	 * services the last match wins; no match or a null list returns null.
	 */
	private StaffMemberInfo pickStaffMemberInfo(
			ArrayList<AddAppointmentBusinessDetails> list, String userID) {
		StaffMemberInfo staffInfo = null;
		if (list != null) {
			for (AddAppointmentBusinessDetails details : list) {
				ArrayList<BusinessServiceInfo> servicesInfo = details.getBusinessServicesInfo();
				if(servicesInfo!=null){
					for(BusinessServiceInfo service: servicesInfo){
						ArrayList<StaffMemberInfo> infoList = service.getStaffMembersInfo();
						if (infoList != null) {
							for (StaffMemberInfo info : infoList) {
								String tmpID = info.getUserID();
								if (tmpID.equalsIgnoreCase(userID)) {
									staffInfo = info;
								}
							}
						}
					}
				}				
			}
		}
		return staffInfo;
	}

	private void startAddAppointmentTimeSlotFragment(BusinessDetails details,
			StaffMemberInfo staffMemberInfo) {
		Fragment fragment = getAddAppointmentTimeSlotFragment(
				BookAppointment.Arguments.ForRescheduleAppointment.toString(), details, staffMemberInfo,
				details.getBusinessSalesSiteID(),
				details.getBusinessLocationServiceID());
		startFragment("AddAppointmentTimeSlot", fragment);
	}

	/**
	 * Check_In always, plus New_Appointment only when details is an AppointmentDetailsData.
	 */
	private ArrayList<BEDialog.DialogID> manageNewAppointmentParams() {
		ArrayList<BEDialog.DialogID> data = new ArrayList<BEDialog.DialogID>();
		data.add(BEDialog.DialogID.Check_In);
		if (details instanceof AppointmentDetailsData)
			data.add(BEDialog.DialogID.New_Appointment);
		return data;
	}

	/**
	 * Status 1 is the value acceptedAppointment stores after a successful accept, so it offers
	 * Running_Late instead of Accept; any other status offers Accept.
	 */
	private ArrayList<BEDialog.DialogID> manageOldAppointmentParams() {
		ArrayList<BEDialog.DialogID> data = new ArrayList<BEDialog.DialogID>();
		data.add(BEDialog.DialogID.Check_In);
		if (details.getBusinessAppointmentStatusID() == 1) {
			data.add(BEDialog.DialogID.Running_Late);
		} else {
			data.add(BEDialog.DialogID.Accept);
		}
		data.add(BEDialog.DialogID.Reschedule);
		data.add(BEDialog.DialogID._Cancel);

		return data;
	}

	/**
	 * Underscores are removed from the chosen constant's name before it is sent as the modify
	 * time, so a name A_B is sent as AB; section and position are not used.
	 */
	@Override
	public void onRunningLateButtonClick(BEDialog.RunningLateTime id, int section,
			int position) {
		doRunningLate(details.getBusinessAppointmentId(), id.toString()
				.replace("_", ""));
	}

	private void onCheckIn(BusinessDetails businessDetails) {
		Fragment checkInFragment = getCheckInFragment(businessDetails);
		startFragment("Check_In", checkInFragment);
	}

	/**
	 * Sends the update only when the stored status is not already 1, so an accepted appointment
	 * sends nothing.
	 */
	private void acceptAppointment(int businessAppointmentID,
			int businessAppointmentStatusID) {
		if (details.getBusinessAppointmentStatusID() != 1) {
			ServiceIntentData sid = new ServiceIntentData();
			sid.setMethod(IntentServiceHelper.Method.UpdateAppointmentStatusByAppointmentID);
			sid.addProperty(IntentServiceHelper.RequestTag.AppointmentID, businessAppointmentID);
			sid.addProperty(IntentServiceHelper.RequestTag.AppointmentStatusID,
					businessAppointmentStatusID);
			startService(true, sid);
		}
	}

	/**
	 * On success stores status 1 locally and rebuilds optionList and the adapter, which replaces
	 * Accept with Running_Late; a false result leaves the list as it was.
	 */
	private void acceptedAppointment(boolean param) {
		if (param) {
			details.setBusinessAppointmentStatusID(1);
			BEDialog.appointmentActionPopup(getActivity(),
					BEDialog.ActionNames.Confirm_Appointment);
			optionList = manageOldAppointmentParams();
			manageAppList.setAdapter(new BEDialog.DialogAdapter(getActivity(),
					optionList));
		}
	}

	private void doRunningLate(int appID, String modTime) {
		ServiceIntentData sid = new ServiceIntentData();
		sid.setMethod(IntentServiceHelper.Method.UpdateAppointmentStatusByAppointmentID_RunningLate);
		sid.addProperty(IntentServiceHelper.RequestTag.AppointmentID, appID);
		sid.addProperty(IntentServiceHelper.RequestTag.ModifyTime, modTime);
		startService(true, sid);
	}

	/**
	 * Only a true result shows the popup; false shows nothing.
	 */
	private void runningLateFinished(boolean param) {
		if (param)
			BEDialog.appointmentActionPopup(getActivity(),
					BEDialog.ActionNames.Running_Late_on_Appointment);
	}

	private void rescheduleAppointment(int id) {
		ServiceIntentData sid = new ServiceIntentData();
		sid.setMethod(IntentServiceHelper.Method.RescheduleAppointmentByAppointmentID);
		sid.addProperty(IntentServiceHelper.RequestTag.AppointmentID, id);
		startService(true, sid);
	}

	private void appointmentRescheduled(boolean param) {
		if (param)
			BEDialog.appointmentActionPopup(getActivity(),
					BEDialog.ActionNames.Reschedule_Appointment);
	}

	/**
	 * Unlike the other actions, cancel calls WebServiceGateway with status 2 from doItBg, and its
	 * reply reaches doAfter instead of onSuccessDataReceived.
	 */
	public void onCancel() {
		new BackgroundService(this) {

			@Override
			public Object doItBg(Object... params) {
				return WebServiceGateway.getInstance()
						.updateAppointmentStatusByAppointmentID(ManageAppointmentFragment.this.getActivity(),
								details.getBusinessAppointmentId(), 2);
			}

			@Override
			public void doAfter(Object obj) {
				WebServiceResponse result = (WebServiceResponse) obj;
				if (result.getBooleanVal()) {
					BEDialog.appointmentActionPopup(ManageAppointmentFragment.this.getActivity(),
							BEDialog.ActionNames.Cancel_Appointment);
				}

			}
		}.execute();
	}

	/**
	 * Opens the category chooser for a new booking at the appointment's sales site, passing
	 * details along.
	 */
	private void startAddAppointmentChooseOptionFragment() {
		Fragment fragment = getAddAppointmentChooseCategoryFragment(
				details.getBusinessSalesSiteID(), details);
		startFragment("Choose Category", fragment);
	}

	private void onNewAppointment() {
		startAddAppointmentChooseOptionFragment();
	}

	/**
	 * Builds the controller that folds innerLayout within foldLayout, split into 9 folds.
	 */
	private void assignFoldLayoutController(FoldingLayout foldLayout,
			ViewGroup innerLayout) {
		foldLayoutController = new FoldLayoutController(getActivity(),
				foldLayout, innerLayout, null);
		foldLayoutController.setNumberOfFolds(9);
	}

	/**
	 * Toggles the fold using the option count: hides it when showing, otherwise shows it; an empty
	 * list does nothing.
	 */
	private void showFoldAnimation() {
		if (optionList.size() > 0) {
			if (foldLayoutController.isFoldLayoutShowing())
				foldLayoutController.hideFoldAnimation(optionList.size(),
						null);
			else
				foldLayoutController.showFoldAnimation(optionList.size(),
						null);
		}
	}

	private void hideFoldAnimation() {
		if (foldLayoutController.isFoldLayoutShowing()) {
			foldLayoutController.hideFoldAnimation(optionList.size(), null);
		}
	}

	/**
	 * Closing the tab folds the list away only if it is currently showing.
	 */
	@Override
	public void onCloseTab() {
		hideFoldAnimation();
	}
}
