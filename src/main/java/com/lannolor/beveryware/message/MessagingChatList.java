/*
 * Shows the chat history between the user and one sales site and lets the user send and delete
 * messages. Once newArgumentReceived supplies the sales site id, it binds the views and fetches
 * the messages. Fetch, insert and delete are started as async service requests, and their replies
 * come back through onSuccessDataReceived or onFailureDataReceived. Each successful fetch replaces
 * messagesList, sorts it by timestamp and attaches a fresh adapter. A successful insert or delete
 * triggers another fetch, so the list on screen always mirrors the server rather than being edited
 * locally.
 */
package com.lannolor.beveryware.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.beveryware.widget.RefreshableListView;
import com.lannolor.beveryware.widget.TabFragmentContainer;
import com.lannolor.services.pojo.AppointmentMessage;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MessagingChatList extends ChildFragment {

    /**
     * Keys for the argument bundle; the enum constant's name is used as the bundle key string.
     */
    public enum Arguments {
        SalesSiteId,
    }

    private RefreshableListView messaging_chat_list_view;
    private RelativeLayout messagingLayout;
    private EditText composedMessageTxt;

    /**
     * Replaced wholesale by each fetch result rather than merged; the adapter reads this field
     * directly at draw time.
     */
    private ArrayList<AppointmentMessage> messagesList = new ArrayList<AppointmentMessage>();
    private boolean isFirstHitToServer;

    /**
     * Stays true unless back is pressed; onPause uses it to decide whether to clear the parent tab
     * container's fragment stack.
     */
    private boolean goBack = true;
    private String salesSiteId;
    /**
     * Holds the last text handed to the insert request so a failed insert can put it back in the
     * compose box.
     */
    private String pendingMessage;

    @Override
    public String whoIAm() {
        return MessagingChatList.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; finding views and attaching listeners happens in initView, called
        // from newArgumentReceived once a view exists.
        return LayoutInflater.from(getActivity()).inflate(R.layout.messaging_chat_list_layout, null);
    }

    /**
     * Looks up the views and attaches the listeners; the listeners read the salesSiteId field when
     * they fire, so they use whatever id newArgumentReceived stored last.
     */
    private void initView(View view){
        messaging_chat_list_view = (RefreshableListView) view.findViewById(R.id.messaging_chat_list_view);
        messagingLayout = (RelativeLayout) view.findViewById(R.id.messaging_chat_list_layout);

        composedMessageTxt= (EditText) view.findViewById(R.id.messaging_chat_list_message_compose_text);

        Button sendButton= (Button) view.findViewById(R.id.send_button);


        isFirstHitToServer = true;

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingMessage = composedMessageTxt.getText().toString();
                insertNewMessage(pendingMessage, salesSiteId);
                // The box is cleared right after the request starts, before the server answers; a
                // failed insert puts the text back so it can be sent again.
                composedMessageTxt.setText("");
            }
        });

        // Tapping the empty chat area or any row dismisses the keyboard.
        messagingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoard();
            }
        });


        messaging_chat_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftKeyBoard();
            }
        });


        // Pull-to-refresh re-requests the whole list for the current sales site rather than
        // fetching only newer messages.
        messaging_chat_list_view.setOnRefreshListener(new RefreshableListView.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshableListView listView) {
                getMessagesForConsumer(salesSiteId);
            }
        });
    }

    /**
     * The compose box's window token identifies the window whose soft keyboard gets hidden.
     */
    private void hideSoftKeyBoard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(composedMessageTxt.getWindowToken(), 0);
    }

    /**
     * Sorts in place by timestamp, with the ordering decided entirely by Utils.compareDate.
     */
    private void sortArrayList(ArrayList<AppointmentMessage> data){
        Collections.sort(data, new Comparator<AppointmentMessage>() {
            @Override
            public int compare(AppointmentMessage data1, AppointmentMessage data2) {

                return Utils.compareDate(data1.getTimeStamp(), data2.getTimeStamp());
            }
        });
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
    protected boolean isDefaultHeader() {
        return false;
    }

    @Override
    public void collectNewMenuList(ArrayList<BEDialog.DialogID> menuList) {

    }

    @Override
    protected boolean needToHideTabHost() {
        return false;
    }

    /**
     * Binding views first ensures the refresh and send listeners exist before results arrive; the
     * views are only bound if the fragment already has a view. The site id is stored before
     * fetching because later refetches and inserts read it from the field.
     */
    @Override
    public void newArgumentReceived(boolean isNeedToClear, Bundle bundle) {
        if (getView() != null) {
            initView(getView());
        }

        updateMessageCount();

        salesSiteId = bundle.getString(Arguments.SalesSiteId.toString());

        getMessagesForConsumer(salesSiteId);
    }

    /**
     * Clears goBack so the onPause that follows a back press leaves the tab container's stack
     * alone.
     */
    @Override
    public boolean onBackPressed() {
        goBack = false;
        return true;
    }

    /**
     * When the fragment is paused for any reason other than back, and it sits inside a
     * TabFragmentContainer, every fragment in that container is popped.
     */
    @Override
    public void onPause() {
        if (goBack && (getParentFragment() instanceof TabFragmentContainer)) {
            ((TabFragmentContainer) (getParentFragment())).popAllFragment();
        }
        super.onPause();
    }

    /**
     * Routes each successful reply by request type; replies for other methods are ignored.
     */
    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
        switch (method){
            case GetMessagesForConsumer_ByBusiness:
                gotMessagesForConsumer(response.getListData());
                break;
            case InsertMessageFromConsumer:
                savedNewMessage(response.getBooleanVal());
                break;
            case DeleteMessage:
                messageDeleted(response.getBooleanVal());
                break;
        }
    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
        // Restores the text only when the box is still empty. If the user sent "hi" and then typed
        // "ok" before the failure arrived, "ok" is kept rather than overwritten. Every failure,
        // whatever its method, shows the same toast.
        if (method == IntentServiceHelper.Method.InsertMessageFromConsumer && composedMessageTxt != null
                && composedMessageTxt.getText().length() == 0) {
            composedMessageTxt.setText(pendingMessage);
        }
        showToast("Sorry about that...", "Could not reach the server. Please try again.");
    }

    /**
     * Only the fetch shows a progress dialog; insert and delete start without one.
     */
    private void getMessagesForConsumer(String salesSiteId){
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetMessagesForConsumer_ByBusiness);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, salesSiteId);
        startService(true, serviceIntentData);
        showProgressDialog(IntentServiceHelper.Method.GetMessagesForConsumer_ByBusiness);
    }

    /**
     * Sets a new adapter instead of notifying the old one, because messagesList now points at a
     * different list object.
     */
    private void gotMessagesForConsumer(ArrayList<AppointmentMessage> appointmentMessages){
        isFirstHitToServer = false;
        messagesList = appointmentMessages;
        sortArrayList(messagesList);
        messaging_chat_list_view.setAdapter(new MessageChatListAdapter(getActivity()));
    }

    /**
     * Sends the text exactly as typed, including an empty string if the box was empty.
     */
    private void insertNewMessage(String newMessage, String salesSiteId){
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.InsertMessageFromConsumer);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.Message, newMessage);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, salesSiteId);

        startService(true, serviceIntentData);
    }

    /**
     * A true result refreshes the list so the new message appears with its server timestamp; false
     * leaves the screen unchanged, and the already cleared text is not restored.
     */
    private void savedNewMessage(boolean status){
        if(status){
            getMessagesForConsumer(salesSiteId);
            updateMessageCount();
        }
    }

    private void deleteMessage(int messageID){
        ServiceIntentData serviceIntentData=new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.DeleteMessage);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.MessageId, messageID);

        startService(true, serviceIntentData);
    }

    /**
     * As with inserts, the row disappears only after the server confirms the delete and the list
     * has been fetched again.
     */
    private void messageDeleted(boolean status){
        if(status){
            getMessagesForConsumer(salesSiteId);
        }
    }

    /**
     * Reads the outer fragment's messagesList on every call. getItem and getItemId return
     * placeholders, so callers must index messagesList themselves.
     */
    private class MessageChatListAdapter extends BaseAdapter{
        private Context context;

        public MessageChatListAdapter(Context context){
            this.context= context;
        }

        @Override
        public int getCount() {
            return messagesList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;

            // Recycled rows carry their ViewHolder in the view tag, which avoids repeated
            // findViewById lookups.
            if(convertView==null){
                convertView= ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.messaging_chat_list_item, null);
                holder= initView(convertView);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }

            fillUpData(holder, messagesList.get(position));
            return convertView;
        }

        private void fillUpData(ViewHolder holder, final AppointmentMessage message){
            // A message with empty text hides both bubbles, leaving only a blank row.
            if(message.getMessageText().isEmpty()||message.getMessageText().equalsIgnoreCase("")){
                holder.sentMessageLayout.setVisibility(View.GONE);
                holder.receivedMessageLayout.setVisibility(View.GONE);
            }else{
                // Messages sent from the app appear in the sent bubble; all others appear in the
                // received bubble. The unused bubble is hidden explicitly because recycled rows
                // may still show it.
                if(message.isFromMobileApp()){
                    holder.sentMessageLayout.setVisibility(View.VISIBLE);
                    holder.receivedMessageLayout.setVisibility(View.GONE);
                    holder.sentMessageTxt.setText(message.getMessageText());
                    holder.sentMessageTime.setText(getTimeString(message.getTimeStamp()));
                }else {
                    holder.sentMessageLayout.setVisibility(View.GONE);
                    holder.receivedMessageLayout.setVisibility(View.VISIBLE);
                    holder.receivedMessageTxt.setText(message.getMessageText());
                    holder.receivedMessageTime.setText(getTimeString(message.getTimeStamp()));
                }
            }

            // Listeners are re-attached on every bind so a recycled row deletes the message it
            // currently shows. Returning false leaves the long click unconsumed.
            holder.receivedMessageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    exitConfirmDialog(message.getMessageID());
                    return false;
                }
            });


            holder.sentMessageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    exitConfirmDialog(message.getMessageID());
                    return false;
                }
            });
        }

        private ViewHolder initView(View convertView){
            ViewHolder holder=new ViewHolder();
            holder.receivedMessageLayout= (LinearLayout) convertView.findViewById(R.id.received_msg_layout);
            holder.sentMessageLayout=(LinearLayout) convertView.findViewById(R.id.sent_msg_layout);

            holder.receivedMessageTxt= (TextView) convertView.findViewById(R.id.received_message_txt);
            holder.sentMessageTxt= (TextView) convertView.findViewById(R.id.sent_message_txt);

            holder.sentMessageTime= (TextView) convertView.findViewById(R.id.sent_time_txt);
            holder.receivedMessageTime= (TextView) convertView.findViewById(R.id.received_time_txt);
            return holder;
        }

        /**
         * Produces the weekday name, short month, two-digit day and 12-hour time with AM/PM. A
         * null date yields an empty string.
         */
        private String getTimeString(Date date) {
            String dateString = "";

            if (date != null && !date.toString().isEmpty()) {
                dateString = (String) DateFormat.format("EEEE, MMM dd, hh:mm a", date);
            }
            return dateString;
        }

        /**
         * Caches one row's bubble layouts and text views; one holder is created per inflated row.
         */
        private class ViewHolder{
            LinearLayout receivedMessageLayout, sentMessageLayout ;
            TextView receivedMessageTxt, sentMessageTxt, sentMessageTime, receivedMessageTime;
        }


        /**
         * The dialog cannot be cancelled by back or an outside tap, so the user must choose. Yes
         * dismisses it and starts the delete request; No only dismisses it.
         */
        public void exitConfirmDialog(final int messageId) {
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setMessage("Are you sure to Delete this message?");
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteMessage(messageId);
                    return;
                }
            });

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    return;
                }
            });
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.show();
        }
    }
}
