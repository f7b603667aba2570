/*
 * Static helpers that build and show the app's modal dialogs: a list menu anchored to the top or
 * bottom, an appointment action dialog, a running-late time picker, a sort chooser and a
 * short-lived status popup. Each method creates a fresh Dialog with its own style and layout,
 * finds the views, wires click listeners and calls show(). Choices go back to the caller through
 * the listener interfaces declared further down, often with the section and position the caller
 * passed in. The menu's rows come from DialogAdapter, and the sort options share one
 * touch-feedback helper.
 */
package com.lannolor.beveryware.help;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannolor.beveryware.R;
import com.lannolor.beveryware.widget.TypefaceTextView;
import com.lannolor.services.pojo.AppointmentDetailsData;

import java.util.ArrayList;
import java.util.HashMap;

public class BEDialog
{
    private static final int FOLD_ANIMATION_DURATION = 1000;
    private static Animation animation;
    /**
     * Builds a transparent, title-less dialog anchored to the top or bottom of the window and
     * lists dialogNameList in it; tapping row n reports dialogNameList.get(n) to listener, then
     * dismisses. The adapter keeps the same list reference, so positions match the caller's list
     * only while that list is not changed.
     */
    public static void showDetailDialog(final Context context, final DialogIN showFrom, final ArrayList<DialogID> dialogNameList, final DialogItemClickListener listener)
    {
        final Dialog menu_dialog = new Dialog(context,(showFrom == DialogIN.BOTTOM)?R.style.MyCustomBottomTheme:R.style.MyCustomTopTheme);
        menu_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = menu_dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = (showFrom == DialogIN.BOTTOM)? Gravity.BOTTOM : Gravity.TOP;
        // Clearing FLAG_DIM_BEHIND leaves the screen behind the menu undarkened.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        // A transparent window background lets only the inflated layout's own drawables show.
        menu_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menu_dialog.setContentView(R.layout.menu_dialog);

        LinearLayout linearLayout = (LinearLayout) menu_dialog.findViewById(R.id.dialog_root_layout);

        // Must run after setContentView, because the root layout can only be found once the
        // content is set.
        setMargin(linearLayout, showFrom);

        ListView listView = (ListView) menu_dialog.findViewById(R.id.alertDialogListView);

        listView.setAdapter(new DialogAdapter(context, dialogNameList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(dialogNameList.get(position));
                menu_dialog.dismiss();
            }
        });

        menu_dialog.show();
    }

    private static void setMargin(LinearLayout layout_to_set_margin, DialogIN showFrom)
    {
        // The cast requires the root layout's parent to be a FrameLayout; any other parent type
        // throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout_to_set_margin.getLayoutParams();
        // Margins are in pixels: TOP gives 100 above and 0 below, BOTTOM gives 0 above and 80
        // below.
        params.setMargins(0, (showFrom == DialogIN.TOP)?100:0, 0, (showFrom == DialogIN.BOTTOM)?80:0);
        layout_to_set_margin.setLayoutParams(params);
    }

    /**
     * Shows a centred dialog with check-in, accept, reschedule and cancel actions for one
     * appointment. Section and position are not read here; they are only passed back to the chosen
     * listener method so the caller can find its row.
     */
    public static void showConfirmationDialog(Context context, final int section, final int position, AppointmentDetailsData detailsData, final AppointmentConformationListeners listeners)
    {
        ReturnIconFile returnIconFile = ReturnIconFile.getInstance();
        final Dialog confirm_dialog = new Dialog(context,R.style.MyCustomCentreTheme);

        confirm_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirm_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirm_dialog.setContentView(R.layout.appt_confirm_dialog_view);

        LinearLayout confirm_dialog_main_layout = (LinearLayout) confirm_dialog.findViewById(R.id.confirm_dialog_main_layout);
        ImageView confirm_business_logo = (ImageView) confirm_dialog.findViewById(R.id.confirm_business_logo);
        // The logo resource comes from ReturnIconFile, using the appointment's status ID and
        // business logo.
        confirm_business_logo.setImageResource(returnIconFile.getDrawableId(detailsData.getBusinessAppointmentStatusID(), detailsData.getBusinessLogo()));

        // Tapping the outer layout dismisses the dialog without any callback, the same as the
        // close button.
        confirm_dialog_main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm_dialog.dismiss();
            }
        });

        final Button check_in_btn = (Button) confirm_dialog.findViewById(R.id.btn_check_in);
        final Button accept_btn = (Button) confirm_dialog.findViewById(R.id.btn_accept);
        final Button reschedule_btn = (Button) confirm_dialog.findViewById(R.id.btn_reschedule);
        final Button cancel_btn = (Button) confirm_dialog.findViewById(R.id.btn_cancel);
        final TextView closeBtn = (TextView) confirm_dialog.findViewById(R.id.appt_confirm_close_btn);

        // Status IDs 1 and 6 relabel the accept button "Running Late"; any other ID shows
        // "Confirm". Only the label changes: a click still calls onAccept.
        accept_btn.setText((detailsData.getBusinessAppointmentStatusID() == 1 || detailsData.getBusinessAppointmentStatusID() == 6) ? "Running Late" : "Confirm");

        check_in_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm_dialog.dismiss();
                listeners.onCheckIn(section, position);
            }
        });

        accept_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm_dialog.dismiss();
                listeners.onAccept(section, position);
            }
        });

        reschedule_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm_dialog.dismiss();
                listeners.onReschedule(section, position);
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm_dialog.dismiss();
                listeners.onCancel(section, position);
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm_dialog.dismiss();
            }
        });

        confirm_dialog.show();
    }

    /**
     * Shows a message with a positive or negative icon for actionName, then closes itself after
     * about two seconds; a null context does nothing. actionName must be non-null and have entries
     * in both lookup maps, or unboxing the missing Boolean throws NullPointerException.
     */
    public static void appointmentActionPopup(Context context,ActionNames actionName) {
        if(context!=null) {

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.appointment_actionview, null, false);
            TypefaceTextView message_txt = (TypefaceTextView) popupView.findViewById(R.id.appt_action_message_txt);
            final Dialog menu_dialog = new Dialog(context,R.style.ThemeDialogCustom);

            ImageView imageView = (ImageView) popupView.findViewById(R.id.toast_image);
            // True selects overlay_positive and false selects overlay_negative; e.g.
            // Cancel_Appointment maps to false, so it gets the negative icon.
            imageView.setImageResource(getActionIconStatus().get(actionName) ? R.drawable.overlay_positive : R.drawable.overlay_negative);

            message_txt.setText(getActionMessages().get(actionName));

            menu_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            menu_dialog.setContentView(popupView);
            menu_dialog.show();
            // Created on the calling thread and bound to its Looper, so this method must run on a
            // thread with a Looper, normally the UI thread, which is where the posted dismiss then
            // runs.
            final Handler handler = new Handler();
            // Dismiss the popup on the UI thread after two seconds
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // An interrupt during the sleep lands in the catch below, which skips the
                        // post and leaves the popup open until the user closes it.
                        Thread.sleep(2000);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Skipped once the popup's window is gone with its activity.
                                if (popupView.isShown())
                                    menu_dialog.dismiss();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();

        }
    }

    /**
     * Builds a new map on each call, from every ActionNames constant to its popup text; a constant
     * added to the enum needs an entry here too.
     */
    private static HashMap<ActionNames, String> getActionMessages() {
        HashMap<ActionNames, String> actionNames = new HashMap<>();
        actionNames.clear();
        actionNames.put(ActionNames.Sign_In_Welcome, "Welcome to \nB Everyware!");
        actionNames.put(ActionNames.Confirm_Appointment, "Thanks! See you soon!");
        actionNames.put(ActionNames.Cancel_Appointment, "Consider it done.");
        actionNames.put(ActionNames.Running_Late_on_Appointment, "Got it, do your best…");
        actionNames.put(ActionNames.Reschedule_Appointment, "Wow, you're a moving target.");
        actionNames.put(ActionNames.Add_Appointment_Completion, "You're locked in.");
        actionNames.put(ActionNames.Add_Business_To_My_Network, "Added To Your Universe!");
        actionNames.put(ActionNames.Add_Business_To_My_Category, "Added To Your Category!");
        actionNames.put(ActionNames.Remove_Business_From_My_Network, "Thanks for playing...");
        actionNames.put(ActionNames.Redeem_Daily_Deal, "There's no shame in saving money.");
        actionNames.put(ActionNames.Purchase_Daily_Deal, "There's no shame in saving money.");
        actionNames.put(ActionNames.Update_My_Settings, "You're updated!");
        actionNames.put(ActionNames.Document_Attached, "Document cleared for takeoff.");
        actionNames.put(ActionNames.Credit_Card_Added, "Shopping potential activated!");
        actionNames.put(ActionNames.No_Business_Found, "We couldn't find what you are looking  for in that location.");
        actionNames.put(ActionNames.My_Profile_Updated, "You're updated!");
        actionNames.put(ActionNames.No_Business_In_My_Network, "Let's Get Started!");
        return actionNames;
    }

    /**
     * Uses the same keys as getActionMessages, where true picks the positive overlay and false the
     * negative one; the two maps must stay in step.
     */
    private static HashMap<ActionNames, Boolean> getActionIconStatus() {
        HashMap<ActionNames, Boolean> actionIconStatus = new HashMap<>();
        actionIconStatus.clear();
        actionIconStatus.put(ActionNames.Sign_In_Welcome, true);
        actionIconStatus.put(ActionNames.Confirm_Appointment, true);
        actionIconStatus.put(ActionNames.Cancel_Appointment, false);
        actionIconStatus.put(ActionNames.Running_Late_on_Appointment, false);
        actionIconStatus.put(ActionNames.Reschedule_Appointment, true);
        actionIconStatus.put(ActionNames.Add_Appointment_Completion, true);
        actionIconStatus.put(ActionNames.Add_Business_To_My_Network, true);
        actionIconStatus.put(ActionNames.Add_Business_To_My_Category, true);
        actionIconStatus.put(ActionNames.Remove_Business_From_My_Network, false);
        actionIconStatus.put(ActionNames.Redeem_Daily_Deal, true);
        actionIconStatus.put(ActionNames.Purchase_Daily_Deal, true);
        actionIconStatus.put(ActionNames.Update_My_Settings, true);
        actionIconStatus.put(ActionNames.Document_Attached, true);
        actionIconStatus.put(ActionNames.Credit_Card_Added, true);
        actionIconStatus.put(ActionNames.No_Business_Found, false);
        actionIconStatus.put(ActionNames.My_Profile_Updated, true);
        actionIconStatus.put(ActionNames.No_Business_In_My_Network, true);
        return actionIconStatus;
    }

    /**
     * Offers six lateness choices from 10 to 60 minutes in 10-minute steps. Each button dismisses
     * the dialog and then reports its RunningLateTime with the unchanged section and posititon.
     * The close button only dismisses.
     */
    public static void showRunningLateDialog(Context context, final int section, final int posititon, final RunningLateButtonClickListener listener)
    {
        final Dialog running_late_dialog = new Dialog(context,R.style.MyCustomRunningLateTheme);

        running_late_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        running_late_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        running_late_dialog.setContentView(R.layout.runninglate_view);

        TextView running_late_close_layout = (TextView) running_late_dialog.findViewById(R.id.running_late_close_btn);
        TextView ten_min_late_btn = (TextView) running_late_dialog.findViewById(R.id.ten_min_late_btn);
        TextView twenty_min_late_btn = (TextView) running_late_dialog.findViewById(R.id.twenty_min_late_btn);
        TextView thirty_min_late_btn = (TextView) running_late_dialog.findViewById(R.id.thirty_min_late_btn);
        TextView forty_min_late_btn = (TextView) running_late_dialog.findViewById(R.id.forty_min_late_btn);
        TextView fifty_min_late_btn = (TextView) running_late_dialog.findViewById(R.id.fifty_min_late_btn);
        TextView sixty_min_late_btn = (TextView) running_late_dialog.findViewById(R.id.sixty_min_late_btn);

        running_late_close_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                running_late_dialog.dismiss();
            }
        });

        ten_min_late_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                running_late_dialog.dismiss();
                listener.onRunningLateButtonClick(RunningLateTime._10m, section, posititon);
            }
        });

        twenty_min_late_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                running_late_dialog.dismiss();
                listener.onRunningLateButtonClick(RunningLateTime._20m, section, posititon);
            }
        });

        thirty_min_late_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                running_late_dialog.dismiss();
                listener.onRunningLateButtonClick(RunningLateTime._30m, section, posititon);
            }
        });

        forty_min_late_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                running_late_dialog.dismiss();
                listener.onRunningLateButtonClick(RunningLateTime._40m, section, posititon);
            }
        });

        fifty_min_late_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                running_late_dialog.dismiss();
                listener.onRunningLateButtonClick(RunningLateTime._50m, section, posititon);
            }
        });

        sixty_min_late_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                running_late_dialog.dismiss();
                listener.onRunningLateButtonClick(RunningLateTime._60m, section, posititon);
            }
        });

        running_late_dialog.show();
    }

    /**
     * Each hide flag set to true makes its option GONE, so it takes no space and the remaining
     * options close up; e.g. hideSortByDate true leaves distance, alphabet and check-ins visible.
     * Picking an option notifies sortClickListener, then dismisses.
     */
    public static void showSortLayout(Context context,final OnSortClickListener sortClickListener, boolean hideSortByDistance, boolean hideSortByAlphabet, boolean hideSortByDate,  boolean hideSortByVisitCount)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.sort_business_layout, null, false);
        final Dialog menu_dialog = new Dialog(context,R.style.MyCustomConsumerResponseTheme);

        menu_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menu_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menu_dialog.setContentView(popupView);

        TextView sortByDistance = (TextView) menu_dialog.findViewById(R.id.sort_by_distance);
        TextView sortByAlphabet = (TextView) menu_dialog.findViewById(R.id.sort_by_alphabet);
        TextView sortByDate = (TextView) menu_dialog.findViewById(R.id.sort_by_date);
        TextView sortByCheckIns = (TextView) menu_dialog.findViewById(R.id.sort_by_checkIns);
        TextView cancelSort = (TextView) menu_dialog.findViewById(R.id.sort_cancel);

        sortByDistance.setVisibility(hideSortByDistance ? View.GONE : View.VISIBLE);
        sortByAlphabet.setVisibility(hideSortByAlphabet ? View.GONE : View.VISIBLE);
        sortByDate.setVisibility(hideSortByDate ? View.GONE : View.VISIBLE);
        sortByCheckIns.setVisibility(hideSortByVisitCount ? View.GONE : View.VISIBLE);

        sortByDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortClickListener.onSortByDistanceClicked();
                menu_dialog.dismiss();
            }
        });

        // The touch listener only recolours the text and returns false, so this option's click
        // listener still fires.
        setTextViewTouchListener(context, sortByDistance);

        sortByAlphabet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortClickListener.onSortByAlphabet();
                menu_dialog.dismiss();
            }
        });

        setTextViewTouchListener(context, sortByAlphabet);

        sortByDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortClickListener.onSortByDateAddedClicked();
                menu_dialog.dismiss();
            }
        });

        setTextViewTouchListener(context, sortByDate);

        sortByCheckIns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortClickListener.onSortByCheckInsClicked();
                menu_dialog.dismiss();
            }
        });

        setTextViewTouchListener(context, sortByCheckIns);

        cancelSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu_dialog.dismiss();
            }
        });
        // Cancelling the dialog, e.g. with Back, runs this empty callback, so the caller is told
        // nothing, just as with the cancel option.
        menu_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        menu_dialog.show();
    }

    /**
     * Colours the option yellow while pressed and white again on release or cancel; other actions
     * such as ACTION_MOVE leave the colour as it is.
     */
    private static void setTextViewTouchListener(final Context context, final TextView textView)
    {
        textView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Log.d("Touch event ", ""+event.getAction());

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    textView.setTextColor(context.getResources().getColor(R.color.yellow));
                }
                else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    textView.setTextColor(context.getResources().getColor(R.color.white));
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs and delivers onClick; returning true would swallow the tap.
                return false;
            }
        });
    }

    public interface RunningLateButtonClickListener
    {
        void onRunningLateButtonClick(RunningLateTime time, int section, int position);
    }

    /**
     * Lateness amounts, one per button in showRunningLateDialog.
     */
    public enum RunningLateTime
    {
        _10m, _20m, _30m, _40m, _50m, _60m
    }

    public interface DialogItemClickListener
    {
        void onItemClick(DialogID dialogName);
    }

    public enum DialogIN
    {
        TOP, BOTTOM
    }

    /**
     * Callbacks from showConfirmationDialog; section and position are echoed from the call that
     * opened it.
     */
    public interface AppointmentConformationListeners
    {
        void onAccept(int section, int position);
        void onReschedule(int section, int position);
        void onCheckIn(int section, int position);
        void onCancel(int section, int position);
    }

    /**
     * The constants double as menu text: DialogAdapter shows each name with underscores turned
     * into spaces, e.g. Add_As_Favorite as "Add As Favorite" and _Cancel as " Cancel" with a
     * leading space.
     */
    public enum DialogID
    {
        Book_Appointment, New_Appointment, Share_Appointment, Add_Business, Share_Business, Add_As_Favorite, Reschedule, _Cancel, SMS, Email, Your_Contacts, Write_Review, Attach_Document, Businesses_Near_You, My_Universe,
        Running_Late, Daily_Deals, Messages, Accept, Message, Review, Share, Delete, Cancel, Check_In, Add_to_My_Network, Choose_Existing, Take_Photo
    }

    /**
     * Adapts a list of DialogID to text rows for the menu dialog's ListView, recycling row views
     * through a ViewHolder stored as each view's tag.
     */
    public static class DialogAdapter extends BaseAdapter {

        LayoutInflater layoutInflater;
        ArrayList<DialogID> dialogIDs;

        public DialogAdapter(Context context, ArrayList<DialogID> dialogIDs)
        {
            this.dialogIDs = dialogIDs;
            this.layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the list reference only and does not call notifyDataSetChanged, so the caller
         * must call it for the ListView to redraw.
         */
        public void updateListContent(ArrayList<DialogID> dialogIDs)
        {
            this.dialogIDs = dialogIDs;
        }

        @Override
        public int getCount() {
            return dialogIDs.size();
        }

        @Override
        public Object getItem(int position) {
            return dialogIDs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row ID is just the position, since the entries carry no IDs of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A new row is inflated only when no recycled view is given; a recycled row already
            // holds its ViewHolder in its tag.
            if (convertView == null)
            {
                convertView = layoutInflater.inflate(R.layout.dialog_item, null);

                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.dialog_text);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.textView.setText(dialogIDs.get(position).toString().replace("_"," "));
            // Fresh params are built on every call, so a recycled row that last showed Cancel does
            // not keep its extra margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            holder.textView.setLayoutParams(params);
            holder.textView.setTextColor(Color.parseColor("#000000"));

            // Only Cancel, not _Cancel, gets 10 px above and 3 px below; the margins go into the
            // params object just set on the view.
            if(dialogIDs.get(position) == DialogID.Cancel)
            {
                params.setMargins(0, 10, 0, 3);
            }

            return convertView;
        }

        private static class ViewHolder
        {
            TextView textView;
        }
    }

    /**
     * Keys for appointmentActionPopup; each needs an entry in both getActionMessages and
     * getActionIconStatus.
     */
    public enum ActionNames {
        Sign_In_Welcome, Confirm_Appointment, Cancel_Appointment, Running_Late_on_Appointment, Reschedule_Appointment, Add_Appointment_Completion, Add_Business_To_My_Network,
        Add_Business_To_My_Category, Remove_Business_From_My_Network, Redeem_Daily_Deal, Purchase_Daily_Deal, Update_My_Settings, Document_Attached, Credit_Card_Added, No_Business_Found, My_Profile_Updated, No_Business_In_My_Network
    }
    /**
     * Callbacks from showSortLayout, one per sort option.
     */
    public interface OnSortClickListener
    {
        void onSortByCheckInsClicked();
        void onSortByAlphabet();
        void onSortByDistanceClicked();
        void onSortByDateAddedClicked();
    }
}
