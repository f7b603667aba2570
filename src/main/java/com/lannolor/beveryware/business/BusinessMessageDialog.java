/*
 * Shows a full-screen dialog where the consumer reads and sends messages for one sales site.
 * showMessageDialog stores the activity and site id, builds the views through initView, starts the
 * first fetch and then plays a fold animation over a temporary layout. getMessageList and
 * insertNewMessage call WebServiceGateway on background tasks and touch views only in doAfter. A
 * successful send triggers a fresh fetch, and each fetch installs a new ListViewAdapter over the
 * returned list.
 */
package com.lannolor.beveryware.business;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.listeners.FoldAnimationListener;
import com.lannolor.beveryware.widget.CustomProgressDialog;
import com.lannolor.beveryware.widget.FoldLayoutController;
import com.lannolor.beveryware.widget.FoldingLayout;
import com.lannolor.beveryware.widget.SvgImageView;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.AppointmentMessage;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Date;

public class BusinessMessageDialog {

    EditText                                composeText;
    private RelativeLayout                  message_appointment_layout;
    private ListView                        message_listView;
    private ArrayList<AppointmentMessage>   appointmentMessages;
    private ViewGroup                       search_edit_layout;
    private FoldingLayout                   message_folding_layout;
    private FoldLayoutController            foldLayoutController;
    private ViewGroup                       bottomLayout;
    private CustomProgressDialog            customProgressDialog;
    private int                             width;
    private int                             height;
    /**
     * Sent as text with every web service call; showMessageDialog replaces this default with the
     * decimal form of its int, so 42 becomes "42".
     */
    private String                          salesSiteId = "0";
    FragmentActivity activity;

    public enum Arguments{
        SalesSiteId
    }

    /**
     * Order matters: activity must be set before initView because changeLayoutSize reads its
     * resources, and initView must run before getMessageList because the fetch's doAfter writes to
     * message_listView and search_edit_layout.
     */
    public void showMessageDialog(final FragmentActivity activity,final int salesSiteID)
    {
        this.salesSiteId = salesSiteID+"";
        this.activity = activity;
        final Dialog menu_dialog = new Dialog(activity,R.style.MyCustomCentreTheme);
        menu_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menu_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));;
        menu_dialog.setContentView(R.layout.message_appointment_fragment);
        initView(activity,menu_dialog);
        getMessageList();
        menu_dialog.show();
        showFoldAnimation(11);

    }

    private void initView(Context context,final Dialog menu_dialog) {
        message_appointment_layout = (RelativeLayout) menu_dialog.findViewById(R.id.message_appointment_layout);
        changeLayoutSize(message_appointment_layout);
        menu_dialog.findViewById(R.id.message_close_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    menu_dialog.dismiss();
            }
        });
        message_listView = (ListView) menu_dialog.findViewById(R.id.message_app_listView);
        composeText = (EditText) menu_dialog.findViewById(R.id.message_appointment_message_compose_text);

        //Search layout
        search_edit_layout = (LinearLayout) menu_dialog.findViewById(R.id.search_edit_layout);
        // Stays hidden until a fetch returns a non-null list; getMessageList's doAfter then shows
        // it.
        search_edit_layout.setVisibility(View.GONE);

        //Temp Layout
        message_folding_layout = (FoldingLayout) menu_dialog.findViewById(R.id.message_folding_temp_layout);
        //Buttons
        Button sendButton = (Button)menu_dialog.findViewById(R.id.send_button);
        ListView message_app_temp_listView = (ListView) menu_dialog.findViewById(R.id.message_app_temp_listView);
        // The controller gets the temporary folding layout and its own temporary list rather than
        // message_listView, and showFoldAnimation relies on foldLayoutController being assigned
        // here.
        assignFoldLayoutController(context, message_folding_layout, message_app_temp_listView);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The box is cleared as soon as the request starts, without waiting for the
                // server's answer.
                insertNewMessage(composeText.getText().toString());
                composeText.setText("");

            }
        });

        message_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });


    }

    /**
     * Fills the parent, leaving top and bottom margins equal to the action bar and tab host
     * heights so the dialog sits between them; getDimension gives float pixels, which are
     * truncated to int.
     */
    private void changeLayoutSize(RelativeLayout message_appointment_layout) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        int topMargin = (int) activity.getResources().getDimension(R.dimen.action_bar_height);
        int bottomMargin = (int) activity.getResources().getDimension(R.dimen.tabhost_height);
        params.setMargins(0, topMargin, 0, bottomMargin);
        message_appointment_layout.setLayoutParams(params);
    }

    /**
     * Only the exact empty string is skipped, so whitespace-only text is still sent. The server's
     * boolean decides the follow-up: only true clears the box again and reloads the list, and the
     * new message appears through that reload.
     */
    private void insertNewMessage(String message) {
        if(!message.equalsIgnoreCase("")) {
            final String msgText = message;
            new BackgroundService() {

                @Override
                public Object doItBg(Object... params) {
                    return WebServiceGateway.getInstance().insertMessageFromConsumer(activity,msgText,salesSiteId).getBooleanVal();

                }

                @Override
                public void doAfter(Object obj) {
                    if((Boolean)obj)
                    {
                        composeText.setText("");
                        getMessageList();

                    }

                }
            }.execute();
        }
    }
    /**
     * Keeps the list reference it is given, so getCount and getView follow that list's current
     * contents.
     */
    private class ListViewAdapter extends BaseAdapter
    {
        /**
         * Holds a row's child views so a recycled row needs no findViewById calls; it is stored as
         * the row's tag.
         */
        private class ViewHolder
        {
            RelativeLayout messageNotifyView;
            SvgImageView    profileImage;
            TextView        txtMsg;
            TextView        txtMsgSender;
            TextView        txtMsgTime;

        }
        private Context                         con;
        private ArrayList<AppointmentMessage>   messages;
        public ListViewAdapter(Context con, ArrayList<AppointmentMessage> messages)
        {
            this.con= con;
            this.messages = messages;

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
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated once and tagged with their holder; a recycled convertView
            // yields its holder from the tag, and every row is then refilled for its position.
            ViewHolder holder = null;
            if(convertView==null)
            {
                convertView = ((LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.message_notify_view, null);
                holder = initView(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            fillUpData(holder,messages.get(position));


            return convertView;
        }

        private void fillUpData(ViewHolder holder, AppointmentMessage message) {
            holder.txtMsg.setText(message.getMessageText());
            String timeString = getTimeString(message.getTimeStamp());
            holder.txtMsgTime.setText(timeString);
            // App-sent messages show the consumer's avatar and name, others the employee's;
            // R.drawable.male is what UrlImageViewHelper shows in place of the remote image.
            if(message.isFromMobileApp())
            {
                UrlImageViewHelper.setUrlDrawable(holder.profileImage,message.getAvatarImage(), R.drawable.male);

                holder.txtMsgSender.setText(message.getConsumerName());
            }else{


                UrlImageViewHelper.setUrlDrawable(holder.profileImage,message.getEmployeeAvatarImage(),R.drawable.male);

                holder.txtMsgSender.setText(message.getEmployeeName());

            }


        }

        private ViewHolder initView(View convertView) {
            ViewHolder holder = new ViewHolder();
            holder.messageNotifyView = (RelativeLayout) convertView.findViewById(R.id.message_notify_view);
            holder.profileImage = (SvgImageView) convertView.findViewById(R.id.user_profile_imageview);
            holder.txtMsg = (TextView) convertView.findViewById(R.id.msg_txt);
            holder.txtMsgSender = (TextView) convertView.findViewById(R.id.user_name_txt);
            holder.txtMsgTime = (TextView) convertView.findViewById(R.id.timing_txt);

            return holder;

        }

        /**
         * Builds a coarse age label from the millisecond gap between now and the timestamp.
         * diffDays counts whole days, while diffHours and diffMinutes are the hours left within
         * the day and minutes left within the hour. Months are whole 30-day blocks: 45 days gives
         * "1 month ago", 65 days "2 months ago", 10 days "10d ago". Under a day, 3h 20m gives "3h
         * ago"; under an hour the minutes go to timeForLessThanOneHour.
         */
        private String getTimeString(Date timeStamp) {
            String timeString ="";
            Date sendDate = timeStamp;
            Date currentDate = new Date();
            long diff = currentDate.getTime() - sendDate.getTime();

            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);
            if((int)diffDays/30 == 1 )
            {
                int months = (int)diffDays/30;
                timeString = months+" month ago" ;
            }
            else if((int)diffDays/30 > 1 )
            {
                int months = (int)diffDays/30;
                timeString = months+" months ago" ;

            }
            else if(diffDays>=1)
            {
                timeString = diffDays+"d ago";

            }
            else if(diffHours>=1)
            {
                timeString = diffHours+"h ago";

            }
            else if(diffMinutes < 60)
            {

                timeString = timeForLessThanOneHour(diffMinutes);
            }
            return timeString;

        }

        /**
         * Rounds up to the next multiple of five: 0 gives "right now", 12 gives (2+1)*5 = "15m
         * ago", 10 also gives "15m ago", 55 gives "60m ago". Given 0 to 59 from getTimeString, the
         * values 56 to 59 match no branch and return an empty string.
         */
        private String timeForLessThanOneHour(long appTime) {
            String timeTxt = "";
            if(0==appTime)
                timeTxt ="right now";
            else if(0<appTime&&appTime<=55)
            {
                // round up to the next 5 minutes
                long otherDiv = ((appTime / 5)+1)*5;
                timeTxt =otherDiv+"m ago" ;
            }
            else if(60<=appTime)
                timeTxt ="1h ago";
            return timeTxt;
        }

    }

    /**
     * Runs on the thread-pool executor. On the main thread, a non-null result replaces the adapter
     * with one over the new list and reveals the search layout; a null result leaves the current
     * list as it is.
     */
    private void getMessageList() {
        new BackgroundService() {

            @Override
            public void doBefore() {

            }
            @Override
            public Object doItBg(Object... params) {
                return WebServiceGateway.getInstance().getMessagesForConsumer_ByBusiness(activity,salesSiteId).getListData();
            }

            @Override
            public void doAfter(Object obj) {

                if(obj != null)
                {

                    appointmentMessages = (ArrayList<AppointmentMessage>)obj;
                    message_listView.setAdapter(new ListViewAdapter(activity, appointmentMessages));
                    search_edit_layout.setVisibility(View.VISIBLE);



                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * customProgressDialog must be set before this runs, since doBefore shows it and doAfter
     * dismisses it; a non-null result is cast to Integer.
     */
    private void setUpdateMessageAsRead(final int messageId) {
        new BackgroundService() {

            @Override
            public void doBefore() {
                customProgressDialog.showDialog();
            }
            @Override
            public Object doItBg(Object... params) {
                return WebServiceGateway.getInstance().updateMessageAsRead(activity, messageId);
            }

            @Override
            public void doAfter(Object obj) {
                customProgressDialog.dismiss();
                if(obj != null)
                {
                    int result = (Integer)obj;
                }
            }
        }.execute();


    }
    /**
     * Sets the folding animation to nine folds; the controller's last constructor argument is
     * passed as null.
     */
    private void assignFoldLayoutController(Context context, FoldingLayout foldingLayout, ViewGroup innerLayout) {
        foldLayoutController = new FoldLayoutController(context, foldingLayout, innerLayout, null);
        foldLayoutController.setNumberOfFolds(9);
    }

    /**
     * Hides message_folding_layout when the animation ends, so the temporary layout is on screen
     * only while it plays.
     */
    private void showFoldAnimation(int innerLayoutHeight) {
        foldLayoutController.showFoldAnimation(innerLayoutHeight, new FoldAnimationListener() {

            @Override
            public void foldAnimationStarted() {

            }

            @Override
            public void foldAnimationEnd() {
                message_folding_layout.setVisibility(View.GONE);
            }

        });
    }
}
