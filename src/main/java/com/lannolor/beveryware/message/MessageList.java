/*
 * Lists the consumer's message conversations in a pull-to-refresh list, where a left swipe reveals
 * a delete action and a tap opens the conversation. onActivityCreated wires the refresh listener
 * and requests all messages. onSuccessDataReceived then either fills messagesList and sets a new
 * adapter or shows the empty layout, and a successful delete requests the list again. The inner
 * adapter reads the outer messagesList directly. goBack decides whether pausing also pops all
 * fragments of a TabFragmentContainer parent; opening a conversation or a back press clears it.
 */
package com.lannolor.beveryware.message;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog.DialogID;
import com.lannolor.beveryware.message.MessagingChatList.Arguments;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.beveryware.widget.RefreshableListView;
import com.lannolor.beveryware.widget.RefreshableListView.OnRefreshListener;
import com.lannolor.beveryware.widget.SvgImageView;
import com.lannolor.beveryware.widget.TabFragmentContainer;
import com.lannolor.services.pojo.AppointmentMessage;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.IntentServiceHelper.RequestTag;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.utils.Utils;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Date;

public class MessageList extends ChildFragment {
	
	private LinearLayout emptyMessageLayout;
	/**
	 * True by default, so leaving the screen clears the container's stack; it is set to false by
	 * onBackPressed and by opening a chat.
	 */
	private boolean goBack = true;
	private RefreshableListView listView;
	/**
	 * Shared with MessageListAdapter for its count and rows; a successful non-empty load replaces
	 * the whole list.
	 */
	private ArrayList<AppointmentMessage> messagesList = new ArrayList<AppointmentMessage>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.messaging_list_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		View view = getView();
		
		// If setup stops here, no listeners are wired and no messages are requested.
		if(!continueNext() || view == null){
			return;
		}
		
		listView = (RefreshableListView) view.findViewById(R.id.messaging_list_view);
		listView.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh(RefreshableListView listView) {
				// Pull-to-refresh sends the same request as the first load.
				getAllMessages();
			}
		});
		
		// Looked up before the first request because both reply handlers toggle its visibility.
		emptyMessageLayout = (LinearLayout) view.findViewById(R.id.empty_message_list_layout);
		
		getAllMessages();
		
	}
	@Override
	public void onPause() {
		if(goBack){
			if(getParentFragment() instanceof TabFragmentContainer){
				((TabFragmentContainer) getParentFragment()).popAllFragment();
			}
		}
		super.onPause();
	}
	
	
	@Override
	public void newArgumentReceived(boolean isNeedToClear, Bundle bundle) {

	}
	
	@Override
	protected boolean isNeedActionMenu() {
		return false;
	}
	@Override
	protected String setActionHeader() {
		return "Messaging";
	}
	@Override
	protected String setActionHeaderColor() {
		return "#f8be06";
	}
	@Override
	protected void onSuccessDataReceived(Method method,WebServiceResponse object) {
		// A list reply rebuilds the rows, and a delete reply decides whether to reload.
		switch(method){
		case GetAllMessagesForConsumer:
			gotAllMessageList(object.getListData());
			break;
		case DeleteConversation:
			messageConversationDeleted(object.getBooleanVal());
			break;
		}
	}
	@Override
	protected void onFailureDataReceived(Method method,WebServiceResponse object) {
		// Any failed request, whether a load or a delete, shows the empty layout and hides the
		// list.
		emptyMessageLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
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
	public void collectNewMenuList(ArrayList<DialogID> dialogIDs) {

	}
	
	public boolean onBackPressed() {
		// Clears goBack so a later onPause leaves the parent container's stack alone.
		goBack = false;
		return true;
	}

	private void getAllMessages(){
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(Method.GetAllMessagesForConsumer);
		startService(true, serviceIntentData);
		showProgressDialog(Method.GetAllMessagesForConsumer);
	}
	
	private void gotAllMessageList(ArrayList<AppointmentMessage> arrayList){
		// Only a non-empty reply replaces messagesList and gets a fresh adapter; an empty reply
		// leaves the old data in place but hides the list.
		if(arrayList.size()!=0){
			emptyMessageLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			messagesList = arrayList;
			listView.setAdapter(new MessageListAdapter(getActivity()));
		}else{
			emptyMessageLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}
	
	private void deleteMessageConversation(int SalesSiteId){
		ServiceIntentData serviceIntentData = new ServiceIntentData();
		serviceIntentData.setMethod(Method.DeleteConversation);
		// The id the caller passes in, message.getMessageID(), is sent under RequestTag.MessageId.
		serviceIntentData.addProperty(RequestTag.MessageId, SalesSiteId);
		startService(true, serviceIntentData);
		showProgressDialog(Method.DeleteConversation);
	}
	
	private void messageConversationDeleted(boolean status){
		// On false nothing more happens; on true the list is fetched again so the removed
		// conversation drops out.
		if(status){
			getAllMessages();
		}			
	}
	
	private class MessageListAdapter extends BaseAdapter {
		
		private Context context;
		private float x1,x2;
		
		public MessageListAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			return messagesList.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Rows are looked up from messagesList by position in getView, so getItem and
			// getItemId are not used to find data.
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			
			// Each inflated row gets one ViewHolder stored as its tag, and recycled rows reuse it,
			// so fillUpData has to reset any per-row state.
			if (convertView == null) {
				convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.messaging_list_item, null);
				holder = initView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			fillUpData(holder, messagesList.get(position));
			return convertView;
		}
		
		private void fillUpData(final ViewHolder holder, final AppointmentMessage message) {
			
			holder.conversationDayTxt.setText(getTimeString(message.getTimeStamp()));
			holder.businessNameTxt.setText(message.getBusinessName());
			holder.lastMsgTxt.setText(message.getMessageText());

			// The avatar URL depends on isFromMobileApp: the message's own avatar, otherwise the
			// employee's; R.drawable.male is the placeholder UrlImageViewHelper shows until the
			// image loads.
			if (message.isFromMobileApp())
				UrlImageViewHelper.setUrlDrawable(holder.profileImage, message.getAvatarImage(), R.drawable.male);
			else
				UrlImageViewHelper.setUrlDrawable(holder.profileImage, message.getEmployeeAvatarImage(), R.drawable.male);

			// Hidden on every bind because a recycled row may still show the delete button from an
			// earlier swipe.
			holder.deleteTxt.setVisibility(View.GONE);
			holder.deleteTxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteMessageConversation(message.getMessageID());
				}
			});
			
			// The touch handler returns true only for a detected swipe, consuming that event; any
			// other touch returns false, so the click listener below can still open the chat.
			holder.messagingListItem.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return swipeListener(v,event,holder);
				}
			});
			
			holder.messagingListItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MessagingChatList fragment = new MessagingChatList();
					Bundle bundle = new Bundle();
					// The sales site id is passed as a String under MessagingChatList's
					// SalesSiteId key, and goBack is cleared so the pause caused by opening the
					// chat keeps the container's stack.
					bundle.putString(Arguments.SalesSiteId.toString(), ""+message.getSalesSiteID());
					fragment.setArguments(bundle);
					goBack = false;
					startFragment("Messaging_", fragment);
				}
			});
		}
		
		private ViewHolder initView(View convertView) {

			ViewHolder holder = new ViewHolder();

			holder.messagingListItem = (LinearLayout) convertView.findViewById(R.id.messaging_list_item);
			holder.arrowLayout = (LinearLayout) convertView.findViewById(R.id.arrow_layout);
			holder.profileImage = (SvgImageView) convertView.findViewById(R.id.messaging_list_profile_image);
			holder.conversationDayTxt = (TextView) convertView.findViewById(R.id.conversation_day_txt);
			holder.businessNameTxt = (TextView) convertView.findViewById(R.id.business_name_txt);
			holder.lastMsgTxt = (TextView) convertView.findViewById(R.id.last_msg_txt);
			holder.deleteTxt = (TextView) convertView.findViewById(R.id.delete_txt);

			return holder;
		}

		private class ViewHolder {
			LinearLayout messagingListItem,arrowLayout;
			SvgImageView profileImage;
			TextView conversationDayTxt, businessNameTxt, lastMsgTxt,deleteTxt;
		}
		
		/**
		 * Utils.daysInBetween's result is negated, then a difference of 0 gives a time such as
		 * "3:05PM", 1 to 6 gives a weekday name such as "Tuesday", and any other value, negative
		 * ones included, gives the M/d/yyyy form. A null date yields an empty string.
		 */
		private String getTimeString(Date timeFormat){
			String time = "";
			
			if(timeFormat != null && !timeFormat.toString().isEmpty()){
				int difference =  Utils.daysInBetween(timeFormat);
				difference= difference*-1;
				Log.d("messagelist difference","-difference"+difference);
				if(difference == 0){
					time = (String) android.text.format.DateFormat.format("h:mmaa", timeFormat);
				}else if(difference > 0 && difference < 7){
					time = (String) android.text.format.DateFormat.format("EEEE", timeFormat);
				}else{
					time = (String) android.text.format.DateFormat.format("M/d/yyyy", timeFormat);
				}
			}
			
			return time;
		}
		
		/**
		 * The down event stores x1 and the up event stores x2; a move of more than 20 pixels to
		 * the left shows delete and hides the arrow, and more than 20 to the right does the
		 * reverse. Example: down at 300 and up at 250 gives 300 > 270, a left swipe; up at 290
		 * matches neither case and returns false. x1 and x2 belong to the adapter, so all rows
		 * share them.
		 */
		private boolean swipeListener(View v, MotionEvent event,ViewHolder holder){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x1 = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				x2 = event.getX();
				if (x1 < x2 - 20) {// Right swipe
					holder.deleteTxt.setVisibility(View.GONE);
					holder.arrowLayout.setVisibility(View.VISIBLE);
					return true;
				} else if (x1 > x2 + 20) {// Left swipe
					holder.deleteTxt.setVisibility(View.VISIBLE);
					Log.d("Inside sliding code", ""+holder.deleteTxt.isShown());
					holder.arrowLayout.setVisibility(View.GONE);
					return true;
				}
				break;
			}
			return false;
		}
		
	}
}
