/*
 * Builds a popup that lists appointment messages and sends a tapped message to its chat screen.
 * popupDialog stores the home activity in a static field, creates a layout that inflates the list,
 * fills it through setListContent and wraps it in a static PopupWindow sized to its content;
 * showing that window is left to the caller. For each row the adapter formats how long ago the
 * message arrived and picks the consumer or employee name and avatar. Tapping a row marks the
 * message read, dismisses the shared popup and hands a chat list fragment to the activity. Both
 * static fields are shared by every instance, so the last popupDialog call decides which window
 * and activity clicks act on.
 */
package com.lannolor.beveryware.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannolor.beveryware.BEverywareHomeActivity;
import com.lannolor.beveryware.R;
import com.lannolor.beveryware.message.MessagingChatList;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.AppointmentMessage;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Date;

public class MessageNotifyLayout extends LinearLayout{

	private ArrayList<AppointmentMessage> messages = new ArrayList<AppointmentMessage>();
	private ListView listView;
	/**
	 * Set by popupDialog and dismissed from both click listeners, so popupDialog must run before
	 * either click can fire.
	 */
	public static PopupWindow popupWindow;
	private static BEverywareHomeActivity bEverywareHomeActivity;
	/**
	 * Set in setListContent and later passed to the web service when a message is marked read; it
	 * stays null until the list is filled.
	 */
	private Context context;
	private CustomProgressDialog customProgressDialog;

	public MessageNotifyLayout(Context context) {
		super(context);
		init(context);
	}

	public MessageNotifyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MessageNotifyLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(final Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.message_nofication_layout, null);

		listView = (ListView)view.findViewById(R.id.message_listView);
		customProgressDialog = new CustomProgressDialog(context);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager mWinMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mWinMgr.getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.setMargins(6, 0, 6, 0);

		// Sizes the inflated content to the display's full pixel width and height, e.g. 1080 by
		// 1920.
		LayoutParams param2 = new LayoutParams(width, height);
		// Tapping the content itself, rather than a row, closes the shared popup.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		addView(view,param2);
	}

	public void setListContent(Context context, ArrayList<AppointmentMessage> messages) {
		this.context = context;
		this.messages = messages;

		// A new adapter is created on every call, so repeated calls replace the shown list instead
		// of merging lists.
		ListViewAdapter listAdapter = new ListViewAdapter(context, messages);
		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}

	public static void popupDialog(Context context, BEverywareHomeActivity bEverywareHomeActivity, 
			ArrayList<AppointmentMessage> messages) {
		MessageNotifyLayout.bEverywareHomeActivity = bEverywareHomeActivity;
		MessageNotifyLayout popupView = new MessageNotifyLayout(context);

		popupView.setListContent(context, messages);

		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	}


	private class ListViewAdapter extends BaseAdapter {
		private ArrayList<AppointmentMessage> messages;
		private Context con;

		public ListViewAdapter(Context context, ArrayList<AppointmentMessage> messages) {
			this.con = context;
			this.messages = messages;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater mInflater = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewHolder holder = null;
			// Child lookups run only for a newly inflated row; recycled rows get the holder back
			// from the tag stored under the layout id.
			if(convertView==null)
			{
				convertView = mInflater.inflate(R.layout.message_notify_view, null);
				holder = new ViewHolder();
				
				holder.messageNotifyView = (RelativeLayout) convertView.findViewById(R.id.message_notify_view);
				holder.messagerName = (TextView)convertView.findViewById(R.id.user_name_txt);
				holder.messageText = (TextView)convertView.findViewById(R.id.msg_txt);
				holder.messageTimeText = (TextView)convertView.findViewById(R.id.timing_txt);
				holder.profileImage = (ImageView) convertView.findViewById(R.id.user_profile_imageview);
				
				convertView.setTag(R.layout.message_notify_view, holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag(R.layout.message_notify_view);
			}

			fillUpValues(holder, messages.get(position));

			return convertView;
		}
		

		private void fillUpValues(ViewHolder holder,
				final AppointmentMessage message) {

			String time = getTimeString(message.getTimeStamp());
			holder.messageTimeText.setText(time);
			holder.messageText.setText(message.getMessageText());

			// Messages from the mobile app show the consumer's name and avatar, all others the
			// employee's, with the male drawable as the placeholder image.
			if(message.isFromMobileApp()){

				UrlImageViewHelper.setUrlDrawable(holder.profileImage, message.getAvatarImage(), R.drawable.male);
				holder.messagerName.setText(message.getConsumerName());

			}else{

				UrlImageViewHelper.setUrlDrawable(holder.profileImage, message.getEmployeeAvatarImage(), R.drawable.male);
				holder.messagerName.setText(message.getEmployeeName());

			}
			
			// The listener captures this row's message, so a recycled row gets a new listener
			// bound to its current message each time it is filled.
			holder.messageNotifyView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setUpdateMessageAsRead(message.getMessageID());
					popupWindow.dismiss();
					// The numeric sales site id becomes a string by concatenation, matching the
					// string argument the chat list reads.
					moveToMessagingChatList(""+message.getSalesSiteID());
				}
			});
		}

		private void moveToMessagingChatList(String salesSiteId) {
			MessagingChatList fragment = new MessagingChatList();
			Bundle bundle = new Bundle();
			bundle.putString(MessagingChatList.Arguments.SalesSiteId.toString(), salesSiteId);
			fragment.setArguments(bundle);

			// Without a stored activity the fragment is built but nothing is shown.
			if (bEverywareHomeActivity != null) {
				bEverywareHomeActivity.tellSlidePanelFragment();
				bEverywareHomeActivity.replaceMessageChatListFragment("Messaging", fragment);
			}

		}

		private String getTimeString(Date timeStamp) {

			String timeString = "";

			// Elapsed milliseconds since the message; a timestamp in the future makes every unit
			// below negative, and the method then returns an empty string.
			long appTime = (new Date()).getTime() - (timeStamp.getTime());

			// Minutes and hours are remainders within the next larger unit, while days are the
			// full total; for 1 day 3 h 25 min these are 25, 3 and 1.
			long diffMinutes = appTime / (60 * 1000) % 60;  
			long diffHours = appTime / (60 * 60 * 1000) % 24;  
			long diffDays = appTime / (24 * 60 * 60 * 1000);  

			// Months are counted as 30-day blocks: 45 days gives "1 month ago", 65 days "2 months
			// ago", and 29 days falls through to "29d ago".
			int month = ((int) diffDays) / 30;

			if (month == 1) {

				timeString = month + " month ago"; 

			} else if (month > 1) {

				timeString = month + " months ago";

			} else if (diffDays >= 1) {

				timeString = diffDays + "d ago";

			} else if(diffHours >= 1) {

				timeString = diffHours + "h ago";

			} else if (diffMinutes < 60) {

				timeString = timeForLessThanOneHour(diffMinutes);

			}
			return timeString;
		}

		/**
		 * Rounds minutes up to the next multiple of ten: 0 to 9 reads "just now", 25 gives (2 + 1)
		 * * 10 = "30m ago", 49 gives "50m ago", and 50 to 59 read "1h ago".
		 */
		private String timeForLessThanOneHour(long appTime) {

			String hour = "";

			if (0 <= appTime && appTime < 10) {

				hour = "just now";

			}else if (10 <= appTime && appTime < 50) {  

				long time = ((appTime / 10) + 1) * 10;
				hour = time + "m ago"; 

			}else if (50 <= appTime) {

				hour = "1h ago"; 

			}

			return hour;
		}

		private class ViewHolder {
			RelativeLayout messageNotifyView;
			TextView messagerName;
			TextView messageText;
			TextView messageTimeText;
			ImageView profileImage;
		}
	}

	/**
	 * Shows this layout's progress dialog, asks the gateway to mark the message read using the
	 * context stored by setListContent, then dismisses the dialog; the gateway's return value is
	 * not examined.
	 */
	private void setUpdateMessageAsRead(final int messageID) {
		new BackgroundService() {

			@Override
			public void doBefore() {
				customProgressDialog.showDialog();
			}

			@Override
			public Object doItBg(Object... arg0) {
				return WebServiceGateway.getInstance().updateMessageAsRead(context, messageID);
			}

			@Override
			public void doAfter(Object arg0) {
				customProgressDialog.dismiss();
			}
		}.execute();
	}

}
