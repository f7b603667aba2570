/*
 * Shows the message thread between the consumer and one sales site inside a folding panel, and
 * lets the user send new messages to it. The views are only wired up when the arguments carry a
 * SalesSiteId other than "0". Otherwise the fold controller stays null, and the later callbacks
 * check for that. Requests go out through startService, and onSuccessDataReceived sends each reply
 * to its handler by method. A loaded list sizes the fold panel to the space above the compose
 * area, fills the ListView and unfolds the panel. Tapping a row marks that message read and opens
 * the chat list for the same sales site.
 */
package com.lannolor.beveryware.business;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.listeners.SayInstruction;
import com.lannolor.beveryware.message.MessagingChatList;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.beveryware.widget.CustomProgressDialog;
import com.lannolor.beveryware.widget.FoldLayoutController;
import com.lannolor.beveryware.widget.FoldingLayout;
import com.lannolor.beveryware.widget.SvgImageView;
import com.lannolor.services.pojo.AppointmentMessage;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.WebServiceResponse;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Date;

public class MessageAppointmentFragment extends CustomFragment implements SayInstruction {
    /**
     * "0" means no sales site was given, and getIntentData treats it that way.
     */
    private String salesSiteId = "0";
    private FoldLayoutController foldLayoutController;
    private RelativeLayout message_appointment_layout;
    private int height, width;
    private ViewGroup search_edit_layout, bottomLayout;
    private CustomProgressDialog customProgressDialog;
    private ListView message_listView;
    private ArrayList<AppointmentMessage> appointmentMessages;
    EditText composeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_appointment_fragment, container, false);
        customProgressDialog = new CustomProgressDialog(getActivity());
        // When this is false, no listener or fold controller is set up and only the bare layout is
        // returned.
        if (getIntentData()) {
            message_listView = (ListView) view.findViewById(R.id.message_app_listView);
            composeText = (EditText) view.findViewById(R.id.message_appointment_message_compose_text);
            search_edit_layout = (LinearLayout) view.findViewById(R.id.search_edit_layout);
            // Hidden until the first message list arrives, and hidden again when the tab closes.
            search_edit_layout.setVisibility(View.GONE);

            FoldingLayout message_folding_layout = (FoldingLayout) view.findViewById(R.id.message_folding_temp_layout);

            Button sendButton = (Button) view.findViewById(R.id.send_button);

            // The reply is handled in gotMessageList, which uses the controller that
            // assignFoldLayoutController creates just below.
            getMessageList(salesSiteId);

            assignFoldLayoutController(message_folding_layout, message_listView);

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    insertNewMessage(composeText.getText().toString(), salesSiteId);
                    // The box is cleared as soon as the request starts, before any reply comes
                    // back.
                    composeText.setText("");
                    hideSoftKeyBoard();
                }
            });
            message_listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Disallow the touch request for parent scroll on touch of child view
                    v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    // Returning false lets the list still handle the event and scroll on its own.
                    return false;
                }
            });
            message_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Marks the tapped message read by its id, then opens the chat list for the
                    // whole sales site, not the single message.
                    updateMessageAsRead(appointmentMessages.get(position).getMessageID());
                    moveToMessagingChatList();
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The controller only exists when a sales site was passed in
        if ( foldLayoutController != null && !foldLayoutController.isFoldLayoutShowing() ) {
            showFoldAnimation( 11 );
        }
    }

    private boolean getIntentData() {
        boolean isFromList = false;
        if (getArguments() != null) {
            salesSiteId = getArguments().getString(Arguments.SalesSiteId.toString());
            // The comparison ignores case. Any other id, even an empty one, counts as coming from
            // the list.
            if (!(salesSiteId.equalsIgnoreCase("0"))) {
                isFromList = true;
            }
        }
        return isFromList;
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
        // Replies for other methods are ignored, and onFailureDataReceived drops failed replies.
        switch (method) {
            case InsertMessageFromConsumer:
                newMessageAdded(response.getBooleanVal());
                break;
            case GetMessagesForConsumer_ByBusiness:
                gotMessageList(response.getListData());
                break;
            case UpdateMessageAsRead:
                messageUpdated(response.getIntVal());
                break;
        }
    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {
    }

    public enum Arguments {
        SalesSiteId
    }

    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(composeText.getWindowToken(), 0);
    }

    private void insertNewMessage(String message, String salesSiteId) {
        // Only the empty string is skipped, so text made only of spaces is still sent.
        if (!message.equalsIgnoreCase("")) {
            ServiceIntentData serviceIntentData = new ServiceIntentData();
            serviceIntentData.setMethod(IntentServiceHelper.Method.InsertMessageFromConsumer);
            serviceIntentData.addProperty(IntentServiceHelper.RequestTag.Message, message);
            serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, salesSiteId);
            startService(false, serviceIntentData);
        }
    }

    private void newMessageAdded(boolean status) {
        if (status) {

            composeText.setText("");
            // After a successful insert the whole list is fetched again, which refreshes the
            // adapter and the fold height.
            getMessageList(salesSiteId);
        }
    }

    private int statusBarHeight() {
        Rect rectgle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        // The top of the visible display frame is the status bar's height. The title bar height is
        // only logged.
        int StatusBarHeight = rectgle.top;
        int contentViewTop = window.findViewById(android.R.id.content).getTop();
        int TitleBarHeight = contentViewTop - StatusBarHeight;

        Log.i("*** LayoutDebug :: ", "StatusBar Height= " + StatusBarHeight + " , TitleBar Height = " + TitleBarHeight);
        return StatusBarHeight;
    }

    private void getMessageList(String salesSiteId) {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.GetMessagesForConsumer_ByBusiness);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.SalesSiteId, salesSiteId);
        startService(false, serviceIntentData);
    }

    private void getHeightAndWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager mWinMgr = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        mWinMgr.getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
    }

    private void gotMessageList(ArrayList<AppointmentMessage> appointmentMessagess) {
        // Returns without doing anything if the fragment is no longer attached to an activity when
        // the reply arrives.
        if (appointmentMessagess != null && getActivity() != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager mWinMgr = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            mWinMgr.getDefaultDisplay().getMetrics(displaymetrics);
            height = displaymetrics.heightPixels;
            width = displaymetrics.widthPixels;

            int[] locations = new int[2];
            message_listView.getLocationOnScreen(locations);
            int x = locations[0];
            int y = locations[1];

            int message_compose_layoutHeight = (int) getResources().getDimension(R.dimen.compose_message_layout_height);
            message_compose_layoutHeight += statusBarHeight();
            // The panel gets the screen height, less the list's top edge, less the compose area
            // and the status bar. For example, 1920 - 400 - (150 + 75) = 1295 pixels.
            foldLayoutController.setInnerLayoutHeight(height - y - message_compose_layoutHeight);
            appointmentMessages = appointmentMessagess;
            // A new adapter is set on every load, so the whole list is rebuilt each time.
            message_listView.setAdapter(new ListViewAdapter(getActivity(), appointmentMessages));
            if ( !foldLayoutController.isFoldLayoutShowing() ) {
                showFoldAnimation( 11 );
            }
            search_edit_layout.setVisibility(View.VISIBLE);
        }
    }

    private void updateMessageAsRead(int messageID) {
        ServiceIntentData serviceIntentData = new ServiceIntentData();
        serviceIntentData.setMethod(IntentServiceHelper.Method.UpdateMessageAsRead);
        serviceIntentData.addProperty(IntentServiceHelper.RequestTag.MessageId, messageID);
        startService(false, serviceIntentData);
    }

    private void messageUpdated(int messageID) {

    }

    private void moveToMessagingChatList() {
        MessagingChatList reviewProductFragment = new MessagingChatList();
        Bundle bundle = new Bundle();
        bundle.putString(MessagingChatList.Arguments.SalesSiteId.toString(), salesSiteId);
        reviewProductFragment.setArguments(bundle);
        startFragment("Messaging", reviewProductFragment);
    }

    private void assignFoldLayoutController( FoldingLayout foldingLayout, ViewGroup innerLayout ) {
        foldLayoutController = new FoldLayoutController(getActivity(), foldingLayout, innerLayout, null);
        // The panel folds in 9 sections.
        foldLayoutController.setNumberOfFolds(9);
    }

    private void showFoldAnimation( int innerLayoutHeight ) {
        // Toggles the panel: a showing panel is hidden, a hidden one is shown. Callers only call
        // it when the panel is hidden, so in practice it shows.
        if ( foldLayoutController.isFoldLayoutShowing() ) {
            foldLayoutController.hideFoldAnimation( 10, null );
        }
        else { foldLayoutController.showFoldAnimation( 10, null ); }
    }

    private void hideFoldAnimation() {
        if ( foldLayoutController.isFoldLayoutShowing() ) {
            search_edit_layout.setVisibility(View.GONE);
            foldLayoutController.hideFoldAnimation( 10, null );
        }
    }

    @Override
    public void onCloseTab() {
        // Both are null when no sales site was given, since onCreateView then skips the setup.
        if (foldLayoutController == null || search_edit_layout == null) {
            return;
        }
        search_edit_layout.setVisibility(View.GONE);
        hideFoldAnimation();
    }

    private class ListViewAdapter extends BaseAdapter {
        private Context con;

        private ArrayList<AppointmentMessage> messages;

        public ListViewAdapter(Context context, ArrayList<AppointmentMessage> appointmentMessages) {
            con = context;
            messages = appointmentMessages;
        }

        @Override
        public int getCount() {
            return messages.size();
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
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only once per
            // inflated row.
            if (convertView == null) {
                convertView = ((LayoutInflater) con.getSystemService(con.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.message_notify_view, null);
                holder = initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AppointmentMessage message = messages.get(i);
            fillUpData(holder, message);
            return convertView;
        }

        private void fillUpData(ViewHolder holder, AppointmentMessage message) {
            holder.txtMsg.setText(message.getMessageText());
            holder.txtMsgTime.setText(getTimeString(message.getTimeStamp()));
            // Messages sent from the app show the consumer's avatar and name, and the others show
            // the employee's. The male drawable is the placeholder while the image loads.
            if (message.isFromMobileApp()) {
                UrlImageViewHelper.setUrlDrawable(holder.profileImage, message.getAvatarImage(), R.drawable.male);
                holder.txtMsgSender.setText(message.getConsumerName());
            } else {
                UrlImageViewHelper.setUrlDrawable(holder.profileImage, message.getEmployeeAvatarImage(), R.drawable.male);
                holder.txtMsgSender.setText(message.getEmployeeName());
            }

        }

        private ViewHolder initView(View view) {
            ViewHolder holder = new ViewHolder();
            holder.messageNotifyView = (RelativeLayout) view.findViewById(R.id.message_notify_view);
            holder.profileImage = (SvgImageView) view.findViewById(R.id.user_profile_imageview);
            holder.txtMsg = (TextView) view.findViewById(R.id.msg_txt);
            holder.txtMsgSender = (TextView) view.findViewById(R.id.user_name_txt);
            holder.txtMsgTime = (TextView) view.findViewById(R.id.timing_txt);
            return holder;
        }

        private class ViewHolder {
            RelativeLayout messageNotifyView;
            SvgImageView profileImage;
            TextView txtMsg;
            TextView txtMsgSender;
            TextView txtMsgTime;
        }

        private String getTimeString(Date appDate) {
            String appTime = "";
            long diff = new Date().getTime() - appDate.getTime();

            // Minutes and hours are the remainders within the hour and the day, and days are the
            // whole elapsed days.
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);


            // A month counts as 30 days. For example, 65 days gives 2 and "2 months ago", and 3
            // days 5 hours gives "3d ago".
            int diffMonth = (int) diffDays / 30;
            if (diffMonth == 1) {
                appTime = diffMonth + " month ago";
            } else if (diffMonth > 1) {
                appTime = diffMonth + " months ago";
            } else if (diffDays >= 1) {
                appTime = diffDays + "d ago";
            } else if (diffHours >= 1) {
                appTime = diffHours + "h ago";
            } else if (diffMinutes < 60) {
                appTime = timeForLessThanOneHour(diffMinutes);
            }
            return appTime;
        }

        private String timeForLessThanOneHour(long diff) {
            if (0 == diff) {
                return "right now";
            } else if (0 < diff && diff <= 55) {
                // Rounds up to the next multiple of five minutes. For example, 12 gives (2 + 1) *
                // 5 = "15m ago", and 5 gives "10m ago".
                return (diff / 5 + 1) * 5 + "m ago";
            } else if (60 <= diff) {
                return "1h ago";
            }
            return "";
        }

    }
}
