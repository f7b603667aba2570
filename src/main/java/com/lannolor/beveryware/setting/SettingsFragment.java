/*
 * Settings screen that fetches the consumer profile from a web service and shows it as a list:
 * five on/off rows and one deal-range spinner row, with the app version in a footer.
 * onActivityCreated requests GetConsumerDetails, and onSuccessDataReceived routes the reply to
 * gotConsumerProfile. gotConsumerProfile keeps the profile and builds a SettingsAdapter over
 * SettingsData rows. When the user changes a control, its listener writes into the row,
 * updateProfileData copies every row back into the shared consumerProfile, and
 * updateConsumerSettings sends the whole profile. onPause clears the parent tab stack unless
 * stopPopFragment ran first.
 */
package com.lannolor.beveryware.setting;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.listeners.NotifySlidePanelFragment;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.beveryware.widget.TabFragmentContainer;
import com.lannolor.services.SharedPreferenceData;
import com.lannolor.services.pojo.ConsumerProfile;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsFragment extends ChildFragment implements NotifySlidePanelFragment {

	/**
	 * Each row carries one of these tags, and updateProfileData switches on the tag to choose
	 * which ConsumerProfile setter receives the row's value.
	 */
	private enum SettingTags {
		AllowPushNotifications, AllowLocationServices, AllowBusinessesSeeProfile, AllowEverywareSendEmail, AllowBusinessesSendEmail, AllowBusinessesSendSMS, DealRange;
	}

	/**
	 * Null until GetConsumerDetails succeeds. Listeners then mutate this same object in place and
	 * send it back with every update.
	 */
	private ConsumerProfile consumerProfile;

	/**
	 * Set to true in onActivityCreated, cleared by stopPopFragment, and read in onPause to decide
	 * whether to pop the parent's fragments.
	 */
	private boolean canPopFragment;

	private ListView settingListVies;

	/**
	 * Maps each tag to its display text; fillUpSettingsNames rebuilds it from string resources.
	 */
	private HashMap<SettingTags, String> settingsNames = new HashMap<SettingsFragment.SettingTags, String>();

	@Override
	protected boolean isNeedActionMenu() {
		return false;
	}

	@Override
	protected String setActionHeader() {
		return "Settings";
	}

	@Override
	protected String setActionHeaderColor() {
		return "#f8be06";
	}

	@Override
	protected boolean isDefaultHeader() {
		return false;
	}

	@Override
	protected boolean needToHideTabHost() {
		return false;
	}
	
	@Override
	public void newArgumentReceived(final boolean changeTab, final Bundle args) {
	}

	@Override
	public void collectNewMenuList(ArrayList<BEDialog.DialogID> newList) {}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root layout's params are not resolved against the
		// container.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.settings_list, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (continueNext()) {			
			canPopFragment = true;
			settingListVies = (ListView) getView().findViewById(R.id.settings_list);
			// The footer is added before gotConsumerProfile calls setAdapter; older ListView
			// versions reject addFooterView after an adapter is set.
			addFooterView(settingListVies, getActivity());
			// The request is asynchronous, so the list stays empty until the profile response
			// arrives.
			getConsumerProfile();
		}
	}

	@Override
	public void stopPopFragment() {
		// Only this flag changes, so the next onPause leaves the parent's fragment stack intact.
		canPopFragment = false;
	}

	@Override
	public void onPause() {
		
		// The instanceof test is also false when there is no parent fragment, so the pop is
		// skipped then.
		if (canPopFragment && getParentFragment() instanceof TabFragmentContainer) {
			((TabFragmentContainer) getParentFragment()).popAllFragment();
		}
		
		super.onPause();
	}
	
	private void fillUpSettingsNames() {
		
		// Cleared first so that each profile response replaces the names instead of merging with
		// stale ones; getResources requires an attached fragment.
		settingsNames.clear();
		settingsNames.put(SettingTags.AllowPushNotifications, getResources().getString(R.string.allow_push_notifications_txt));
		settingsNames.put(SettingTags.AllowBusinessesSeeProfile, getResources().getString(R.string.allow_businesses_see_profile_txt));
		settingsNames.put(SettingTags.AllowEverywareSendEmail, getResources().getString(R.string.allow_everyware_send_email_txt));
		settingsNames.put(SettingTags.AllowBusinessesSendEmail, getResources().getString(R.string.allow_businesses_send_email_txt));
		settingsNames.put(SettingTags.AllowBusinessesSendSMS, getResources().getString(R.string.allow_businesses_send_sms_txt));
		settingsNames.put(SettingTags.DealRange, getResources().getString(R.string.deal_range_txt));
	}

	/**
	 * Row order, and therefore adapter position, is fixed: push, see profile, Everyware email,
	 * business email, SMS, then deal range. Only deal range uses the String constructor and so
	 * becomes a non-toggle row.
	 */
	private ArrayList<SettingsData> createSettingData(ConsumerProfile consumerProfile) {
		fillUpSettingsNames();
		ArrayList<SettingsData> data = new ArrayList<SettingsFragment.SettingsData>();
		data.add(new SettingsData(SettingTags.AllowPushNotifications, settingsNames.get(SettingTags.AllowPushNotifications), consumerProfile.isAllowPushNotifications()));
		data.add(new SettingsData(SettingTags.AllowBusinessesSeeProfile, settingsNames.get(SettingTags.AllowBusinessesSeeProfile), consumerProfile.isAllowBusinessesSeeProfile()));
		data.add(new SettingsData(SettingTags.AllowEverywareSendEmail, settingsNames.get(SettingTags.AllowEverywareSendEmail), consumerProfile.isAllowEverywareSendEmail()));
		data.add(new SettingsData(SettingTags.AllowBusinessesSendEmail, settingsNames.get(SettingTags.AllowBusinessesSendEmail), consumerProfile.isAllowBusinessesSendEmail()));
		data.add(new SettingsData(SettingTags.AllowBusinessesSendSMS, settingsNames.get(SettingTags.AllowBusinessesSendSMS), consumerProfile.isAllowBusinessesSendSMS()));
		data.add(new SettingsData(SettingTags.DealRange, settingsNames.get(SettingTags.DealRange), consumerProfile.getDealRange()));
		return data;
	}

	/**
	 * One list row. isToggle selects whether the toggle or the spinner is shown. settingStatus and
	 * dealRangeString are written directly by the adapter's listeners.
	 */
	public static class SettingsData {
		boolean settingStatus;
		String settingName;
		SettingTags tags;
		String dealRangeString; 
		
		/**
		 * Defaults to true; only the String constructor sets it to false.
		 */
		boolean isToggle = true;

		public SettingsData(SettingTags tags, String settingName, boolean status) {
			this.tags = tags;
			this.settingName = settingName;
			this.settingStatus = status;
		}

		public SettingsData(SettingTags tags, String settingName, String dealRangeString) {
			isToggle = false;
			this.tags = tags;
			this.settingName = settingName;
			this.dealRangeString = dealRangeString;
		}
		
		public SettingTags getTags() {
			return tags;
		}

		public String getSettingName() {
			return settingName;
		}

		public boolean isSettingStatus() {
			return settingStatus;
		}

		public boolean isToggleStatus() {
			return isToggle;
		}
	}

	private class SettingsAdapter extends BaseAdapter {

		private class ViewHolder {
			TextView settingsTxt;
			ToggleButton settingsToggleBtn;
			private Spinner dealRangeSpinner;
		}

		Context context;
		ArrayList<SettingsData> settings;
		/**
		 * Parallel arrays: the label at index i pairs with the value at index i. getDealRange and
		 * onItemSelected both depend on that shared indexing.
		 */
		String[] dealRangeArray = getResources().getStringArray(R.array.deal_range_spinner);
		int[] dealIntegerStrings = getResources().getIntArray(R.array.deal_range_values_spinner);

		public SettingsAdapter(Context context, ArrayList<SettingsData> settings) {
			this.context = context;
			this.settings = settings;
		}

		@Override
		public int getCount() {
			return settings.size();
		}

		@Override
		public Object getItem(int position) {
			return settings.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the list has no stable ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Holder reuse means a recycled view may have been either kind of row, so fillUpData
			// resets both controls and both visibilities on every bind.
			if (convertView == null) {
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.settings_list_item, null);
				holder = initView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			fillUpData(holder, settings.get(position));
			return convertView;
		}

		ViewHolder initView(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.settingsTxt = (TextView) convertView.findViewById(R.id.settings_txt);
			holder.settingsToggleBtn = (ToggleButton) convertView.findViewById(R.id.settings_toggle_btn);
			holder.dealRangeSpinner = (Spinner) convertView.findViewById(R.id.settings_deal_range_spinner);

			return holder;
		}

		void fillUpData(final ViewHolder holder, final SettingsData settingData) {
			
			holder.settingsTxt.setText(settingData.getSettingName());
			holder.settingsToggleBtn.setOnCheckedChangeListener(null);
			holder.settingsToggleBtn.setChecked(settingData.isSettingStatus());
			// Only the deal range row sets up the spinner: its stored range is selected at once,
			// with no listener attached, so binding a row sends nothing.
			holder.dealRangeSpinner.setOnItemSelectedListener(null);
			if (!settingData.isToggleStatus()) {
				setDealRangeSpinner(holder);
				holder.dealRangeSpinner.setSelection(getDealRange(settingData.dealRangeString), false);
			}
			
			// A reused view's old listener is dropped before setChecked and the new one attached
			// after it, so setting the bound value does not count as a user change.
			holder.settingsToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The row is updated first because updateProfileData reads values from the
					// rows, not from the button.
					settingData.settingStatus = isChecked;
					updateProfileData(settings);
					updateConsumerSettings(consumerProfile);
				}
			});
			// A selection the user makes writes the mapped value and sends an update to the server.
			holder.dealRangeSpinner.setOnItemSelectedListener(!settingData.isToggleStatus() ? new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The chosen position is mapped through the value array and stored as decimal
					// text; position 2 stores dealIntegerStrings[2], for example.
					settingData.dealRangeString = dealIntegerStrings[position]+"";
					
					updateProfileData(settings);
					updateConsumerSettings(consumerProfile);
					
					Log.d("profile spinner value 1", " ,position "+ position +", view "+view);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					Log.d("profile spinner value 2", " ,parent "+ parent);
				}
			} : null);
			

			// This must run on every bind because a recycled view keeps the visibility set for its
			// previous row.
			if(settingData.isToggleStatus()){
				holder.dealRangeSpinner.setVisibility(View.GONE);
				holder.settingsToggleBtn.setVisibility(View.VISIBLE);
			}else {
				holder.dealRangeSpinner.setVisibility(View.VISIBLE);
				holder.settingsToggleBtn.setVisibility(View.GONE);
			}
		}
		
		private void setDealRangeSpinner(final ViewHolder holder) {
			// A new adapter is built each time the deal range row is bound, using dealRangeArray
			// for the labels.
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.consumer_profile_short_spinner_compressed, dealRangeArray);
			dataAdapter.setDropDownViewResource(R.layout.consumer_profile_spinner_expanded);
			holder.dealRangeSpinner.setAdapter(dataAdapter);
		}
		
		/**
		 * Reverse of the mapping in onItemSelected: it returns the index whose value, as text,
		 * equals dealRange. With values 5, 10, 25, the string "10" gives 1. A null or unmatched
		 * string gives 0, which selects the first entry.
		 */
		private int getDealRange(String dealRange) {
			
			if (dealRange != null) {
				for(int i = 0; i < dealIntegerStrings.length; i++){
					if(dealRange.equalsIgnoreCase(dealIntegerStrings[i]+"")) return i;
				}				
			}
			return 0;
		}
	}	
	
	@Override
	protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {

		// Only the two methods this fragment requests are handled; any other method falls through
		// unchanged.
		switch (method) {

		case GetConsumerDetails:
			// The cast relies on a GetConsumerDetails reply carrying a ConsumerProfile as its
			// data.
			gotConsumerProfile((ConsumerProfile) data.getData());
			break;

		case UpdateConsumerSettings:
			// The boolean result reaches an empty method, so a successful update changes nothing
			// on screen.
			consumerProfileUpdated(data.getBooleanVal());
			break;

		}
	}

	@Override
	protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse data) {}

	private void getConsumerProfile() {
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(IntentServiceHelper.Method.GetConsumerDetails);
		startService(true, serviceIntentData);
		showProgressDialog(IntentServiceHelper.Method.GetConsumerDetails);
	}

	private void gotConsumerProfile(ConsumerProfile consumerProfile) {
		this.consumerProfile = consumerProfile;
		// Every profile response builds a fresh adapter, replacing any earlier rows and discarding
		// their pending edits.
		settingListVies.setAdapter(new SettingsAdapter(getActivity(), createSettingData(consumerProfile)));
	}

	private void addFooterView(ListView settingListVies, Context context) {
		View footerView = LayoutInflater.from(context).inflate(R.layout.settings_version_code_footer, null);
		TextView versionCodeTxt = (TextView) footerView.findViewById(R.id.settings_version_code_txt);
		// The footer text comes from Utils.getApplicationVersionCode, not from the profile.
		versionCodeTxt.setText(Utils.getApplicationVersionCode(context));
		settingListVies.addFooterView(footerView);
	}

	private void updateConsumerSettings(ConsumerProfile consumerProfile) {
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(IntentServiceHelper.Method.UpdateConsumerSettings);
		// The whole profile is sent, not only the changed field, and each user change sends its
		// own request.
		serviceIntentData.addProperty(IntentServiceHelper.RequestTag.ConsumerProfile, consumerProfile);
		startService(true, serviceIntentData);
		showProgressDialog(IntentServiceHelper.Method.UpdateConsumerSettings);
	}

	private void consumerProfileUpdated(boolean status) {}

	private void updateProfileData(ArrayList<SettingsData> settings) {
		// Every row is copied back, not just the changed one. consumerProfile is non-null here
		// because the listeners calling this exist only after gotConsumerProfile stored it.
		for (SettingsData settingsData : settings) {
			switch (settingsData.getTags()) {
			case AllowBusinessesSeeProfile:
				consumerProfile.setAllowBusinessesSeeProfile(settingsData.settingStatus);
				break;

			case AllowBusinessesSendEmail:
				consumerProfile.setAllowBusinessesSendEmail(settingsData.settingStatus);
				break;

			case AllowBusinessesSendSMS:
				consumerProfile.setAllowBusinessesSendSMS(settingsData.settingStatus);
				break;

			case AllowPushNotifications:
				consumerProfile.setAllowPushNotifications(settingsData.settingStatus);
				break;

			case AllowEverywareSendEmail:
				consumerProfile.setAllowEverywareSendEmail(settingsData.settingStatus);
				break;
				
			case DealRange:
				// Integer.parseInt requires dealRangeString to be a whole number. A null or
				// non-numeric value is not cached. A numeric value is also cached in
				// shared preferences.
				try {
					SharedPreferenceData.getInstance(getActivity()).setDealRange(Integer.parseInt(settingsData.dealRangeString));
				} catch (NumberFormatException e) {
					Log.d("profile deal range", "not numeric: " + settingsData.dealRangeString);
				}
				// The string is set on the profile even when parsing failed, so a non-numeric
				// value still reaches the server request.
				consumerProfile.setDealRange(settingsData.dealRangeString);
				break;
			}
		}
	}
}
