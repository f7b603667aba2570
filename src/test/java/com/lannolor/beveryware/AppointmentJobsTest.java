/*
 * Exercises booking and the Appointments tab of the home activity through real views: the booking
 * wizard, the upcoming and past lists, row actions and reschedules. Screens start their web
 * requests as BEWIntentService intents; settle runs each on the test thread, records its
 * ServiceIntentData and idles the main looper until five rounds pass with nothing queued, so the
 * UI reflects every reply before an assertion. sent then finds the last recorded request of a
 * method, so tests check the parameters the screens sent. Views are found by walking the home
 * window from the topmost child down, and rows are matched by their text, including dates built
 * with day.
 */
package com.lannolor.beveryware;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lannolor.beveryware.book_appointment.AddAppointmentChooseCategory;
import com.lannolor.beveryware.message.MessagingChatList;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.AddAppointmentBusinessDetails;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.BusinessServiceInfo;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.IntentServiceHelper.RequestTag;
import com.lannolor.services.service.ServiceIntentData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking, the Appointments tab and its upcoming and past rows, through the real screens. */
public class AppointmentJobsTest extends StandInTest {
    /**
     * Every request settle has run, in order; sent scans all of it and keeps the last match.
     */
    private final List<ServiceIntentData> requests = new ArrayList<>();
    /**
     * Set by openAppointments; every view lookup searches this activity's window, so each test
     * must call it first.
     */
    private Activity home;

    /** Runs each request the screens start through BEWIntentService, idling the main looper until all is quiet. */
    private void settle() throws InterruptedException {
        // The counter resets whenever a request runs, so the loop ends only after five empty polls
        // in a row, each with a 50 ms sleep and awaitBackground; the looper is idled after every
        // round.
        for (int quiet = 0; quiet < 5; shadowOf(Looper.getMainLooper()).idle()) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next == null) {
                quiet++;
                Thread.sleep(50);
                awaitBackground();
            } else if (next.getComponent().getClassName().equals(BEWIntentService.class.getName())) {
                requests.add((ServiceIntentData) next.getParcelableExtra("data"));
                // Runs the handler on this thread, so its reply is queued before the next idle.
                Robolectric.buildService(BEWIntentService.class, next).create().get().onHandleIntent(next);
                quiet = 0;
            }
        }
    }

    /** The last request the screens sent with the method. */
    private ServiceIntentData sent(Method method) {
        ServiceIntentData last = null;
        for (ServiceIntentData request : requests) if (request.getMethod() == method) last = request;
        return last;
    }

    /** Signs in, starts the app and opens the Appointments tab. */
    private void openAppointments() throws Exception {
        signIn();
        home = startApp(true);
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        settle();
    }

    /** A finger's tap on the view where it is shown, then the requests it starts are run. */
    private void click(View v) throws InterruptedException {
        touch(v);
        settle();
    }

    /** The shown view with the id, the topmost where screens are stacked. */
    private View view(int id) {
        // Searches from the decor view only, so dialogs in their own windows are not found; see
        // inDialog.
        return find(home.getWindow().getDecorView(), id, null);
    }

    private static View find(View v, int id, String text) {
        // A hidden or gone view and its whole subtree are skipped, so only shown views are
        // returned.
        if (v.getVisibility() != View.VISIBLE) return null;
        // With text null the match is by id; otherwise by exact TextView text and the id is
        // ignored, e.g. find(root, 0, "Past") returns the first shown TextView reading Past.
        if (text == null ? v.getId() == id : v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        // Children are walked from last to first, so where views overlap the one drawn on top is
        // found first; a non-group starts at -1 and skips the loop.
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = find(((ViewGroup) v).getChildAt(i), id, text);
            if (found != null) return found;
        }
        return null;
    }

    private static String text(View v) {
        // Joins the view's own text with all its descendants' text in child order and no
        // separators, so a header holding one label yields just that label.
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) text += text(((ViewGroup) v).getChildAt(i));
        return text;
    }

    /** The view (by id) of the shown list's row whose text view (by id) reads text, as the row is laid out on screen. */
    private View row(int listId, int textId, String text, int id) {
        // Matches rows on fresh adapter views, which need no layout, then returns the laid-out row
        // from shownRow so a touch lands on the real screen.
        AdapterView<?> list = (AdapterView<?>) view(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list).findViewById(textId)).equals(text)) return shownRow(list, i).findViewById(id);
        }
        // Names the missing text instead of failing later with a NullPointerException.
        throw new AssertionError("no row " + text);
    }

    /** The shown appointment list as lines: a date header's text, or a row's service, day and time. */
    private List<String> appointments() {
        ListView list = (ListView) view(R.id.home_contentList);
        List<String> lines = new ArrayList<>();
        // Returns an empty list when no list is shown.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            // Rows without appointment_title_txt are date headers and give all their text;
            // appointment rows give title, day and time joined by spaces, e.g. "Cleaning 08
            // 3:00P".
            lines.add(v.findViewById(R.id.appointment_title_txt) == null ? text(v) : text(v.findViewById(R.id.appointment_title_txt))
                    + " " + text(v.findViewById(R.id.appointment_date_txt)) + " " + text(v.findViewById(R.id.appointment_time_txt)));
        }
        return lines;
    }

    /** The view (by id) of the shown appointment row whose line (see appointments()) is the given one, as laid out in the list. */
    private View appointment(String line, int id) {
        // Works because appointments() lists in adapter order, so the index is also the row's
        // position in the ListView.
        int position = appointments().indexOf(line);
        assertTrue("no appointment " + line, position >= 0);
        return shownRow((ListView) view(R.id.home_contentList), position).findViewById(id);
    }

    /** A finger's swipe to the left on the appointment row, which shows its More button in place of its logo. */
    private void swipeOpen(String line) throws InterruptedException {
        // A 120-pixel leftward swipe on the row's main layout.
        swipe(appointment(line, R.id.apt_list_main_layout), -120, 0);
        settle();
    }

    private View inDialog(int id) {
        // Looks in the latest dialog, which view() cannot reach because it searches only the home
        // window.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private Fragment opened(String tag) {
        // The tab's screens are child fragments of MAIN_APPOINTMENTS, so they are looked up in its
        // child manager rather than the activity's.
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("MAIN_APPOINTMENTS").getChildFragmentManager().findFragmentByTag(tag);
    }

    private void forward(int days) throws InterruptedException {
        // Each tap moves the time-slot date one day ahead and runs its requests, so forward(8)
        // lands eight days from today.
        for (int day = 0; day < days; day++) click(view(R.id.add_appt_forward_day_btn));
    }

    @Test
    public void aSlotIsBookedThroughTheWizardAndShowsInTheUpcomingList() throws Exception {
        openAppointments();
        // Fetches sales site 1's business so the wizard gets the details the service returns.
        BusinessDetails salon = (BusinessDetails) run(Method.SelectBusinessDetails, RequestTag.SalesSiteId, 1).getData();
        AddAppointmentChooseCategory wizard = new AddAppointmentChooseCategory();
        Bundle arguments = new Bundle();
        arguments.putInt(AddAppointmentChooseCategory.Arguments.SalesSiteID.toString(), 1);
        arguments.putParcelable(AddAppointmentChooseCategory.Arguments.BusinessDetails.toString(), salon);
        wizard.setArguments(arguments);
        ((BEverywareHomeActivity) home).replaceFragment(true, "Choose Options", wizard);
        settle();
        // Picks category, service and staff in turn; each tap loads the next list.
        click(row(R.id.add_appt_select_type_list, R.id.category_name, "Hair", R.id.add_appt_select_type_list_item_layout));
        click(row(R.id.add_appt_select_type_list, R.id.category_name, "Haircut", R.id.add_appt_select_type_list_item_layout));
        click(row(R.id.add_appt_select_type_list, R.id.category_name, "Kim Lee", R.id.add_appt_select_type_list_item_layout));
        // Today's date shows the no-appointments message before moving ahead.
        assertNotNull(view(R.id.no_appt_message));
        forward(8);
        // The header then shows the date eight days on in MMMM dd, yyyy form.
        assertEquals(day(8, "MMMM dd, yyyy"), ((TextView) view(R.id.time_slot_date_title)).getText().toString());
        click(row(R.id.time_slot_button, R.id.add_appt_time_btn, "02:00 PM", R.id.add_appt_time_btn));
        // Choosing 02:00 PM sets the summary to that day at 14:00.
        assertEquals(DateFormat.format("EEEE MMM d, yyyy h:mmaa", day(8, 14)).toString(), ((TextView) view(R.id.when_time_details)).getText().toString());
        ((TextView) view(R.id.book_appt_notes)).setText("Short, please");
        click(view(R.id.book_appt_request_button));
        // The notes reach the InsertAppointment request, and the new row shows its time in short
        // form, 2:00P.
        assertEquals("Short, please", sent(Method.InsertAppointment).getRequestParam(RequestTag.Notes));
        assertTrue(appointments().contains("Haircut " + day(8, "dd") + " 2:00P"));
    }

    @Test
    public void theTabListsUpcomingAndPastAppointmentsByDateAndAPullRefreshesThem() throws Exception {
        openAppointments();
        List<String> upcoming = appointments();
        // The list opens on upcoming appointments under relative-date headers, earliest first.
        assertEquals(Arrays.asList("IN THREE DAYS", "Cleaning " + day(3, "dd") + " 3:00P", "IN FOUR DAYS", "Highlights " + day(4, "dd") + " 11:00A"), upcoming.subList(0, 4));
        // Books a slot seven days on through run, outside the screens, so only a refresh can show
        // it.
        assertTrue(run(Method.InsertAppointment, RequestTag.SalesSiteId, 1, RequestTag.StaffMemberUserID, "staff-1", RequestTag.BusinessLocationServiceID, "100",
                RequestTag.AppointmentDate, day(7, "yyyy-MM-dd"), RequestTag.AppointmentStartTime, "10:00", RequestTag.AppointmentDuration, "30", RequestTag.Notes, "").getBooleanVal());
        // Home, then back to the app: the list still takes the answers to its requests.
        lastScreen.pause().stop().restart().resume();
        // A 350-pixel downward swipe on the list is the pull that reloads it; the new booking then
        // appears under IN ONE WEEK.
        swipe(view(R.id.home_contentList), 0, 350);
        settle();
        assertTrue(appointments().containsAll(Arrays.asList("IN ONE WEEK", "Haircut " + day(7, "dd") + " 10:00A")));

        // The Past label is a TextView inside its clickable parent, so the parent is tapped.
        click((View) find(home.getWindow().getDecorView(), 0, "Past").getParent());
        // Past shows exactly one earlier appointment under its own relative header.
        assertEquals(Arrays.asList("TWO WEEKS BEFORE", "Haircut " + day(-13, "dd") + " 10:00A"), appointments());
    }

    @Test
    public void anUpcomingAppointmentIsConfirmedRunLateCancelledRescheduledSharedAndMessagedFromItsRow() throws Exception {
        openAppointments();
        // Tapping the logo area opens the action dialog; an unconfirmed appointment offers
        // Confirm, which sends status id 1.
        click(appointment("Cleaning " + day(5, "dd") + " 9:00A", R.id.list_image_item_layout));
        assertEquals("Confirm", ((TextView) inDialog(R.id.btn_accept)).getText().toString());
        click(inDialog(R.id.btn_accept));
        assertEquals(1, sent(Method.UpdateAppointmentStatusByAppointmentID).getRequestParam(RequestTag.AppointmentStatusID));
        // Once confirmed the same button reads Running Late and leads to a choice of delays; the
        // ten-minute one sends ModifyTime 10m.
        click(appointment("Cleaning " + day(5, "dd") + " 9:00A", R.id.list_image_item_layout));
        assertEquals("Running Late", ((TextView) inDialog(R.id.btn_accept)).getText().toString());
        click(inDialog(R.id.btn_accept));
        click(inDialog(R.id.ten_min_late_btn));
        assertEquals("10m", sent(Method.UpdateAppointmentStatusByAppointmentID_RunningLate).getRequestParam(RequestTag.ModifyTime));
        assertEquals("Got it, do your best…", ((TextView) inDialog(R.id.appt_action_message_txt)).getText().toString());

        click(appointment("Haircut " + day(6, "dd") + " 1:00P", R.id.list_image_item_layout));
        // Cancel removes the row from the list.
        click(inDialog(R.id.btn_cancel));
        assertFalse(appointments().contains("Haircut " + day(6, "dd") + " 1:00P"));

        click(appointment("Highlights " + day(6, "dd") + " 4:00P", R.id.list_image_item_layout));
        // Reschedule reuses the time-slot screen: ten days on at 11:00 AM sends a reschedule for
        // appointment 6, and the row moves from its old slot to the new one.
        click(inDialog(R.id.btn_reschedule));
        forward(10);
        click(row(R.id.time_slot_button, R.id.add_appt_time_btn, "11:00 AM", R.id.add_appt_time_btn));
        click(view(R.id.book_appt_request_button));
        assertEquals(6, sent(Method.RescheduleAppointmentByAppointmentID).getRequestParam(RequestTag.AppointmentID));
        assertTrue(appointments().contains("Highlights " + day(10, "dd") + " 11:00A"));
        assertFalse(appointments().contains("Highlights " + day(6, "dd") + " 4:00P"));

        // A tap on the row's calendar side starts a calendar insert with the start at 15:00 three
        // days on and the service as the title.
        click(appointment("Cleaning " + day(3, "dd") + " 3:00P", R.id.appt_calendar_left_side_content));
        Intent calendar = shadowOf(home).getNextStartedActivity();
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals(day(3, 15).getTimeInMillis(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("Cleaning", calendar.getStringExtra(CalendarContract.Events.TITLE));

        // Reports a telephony feature on the device before the row's More menu is used.
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // The swipe shows More; the menu's first item shares the appointment as text and the
        // second opens Messaging for the row's sales site.
        swipeOpen("Cleaning " + day(3, "dd") + " 3:00P");
        click(appointment("Cleaning " + day(3, "dd") + " 3:00P", R.id.more_txt));
        click(((ListView) inDialog(R.id.alertDialogListView)).getChildAt(0));
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("Dana Reyes has shared their appointment at Lakeview Dental on " + day(3, "MM/dd/yyyy")));
        swipeOpen("Cleaning " + day(3, "dd") + " 3:00P");
        click(appointment("Cleaning " + day(3, "dd") + " 3:00P", R.id.more_txt));
        click(((ListView) inDialog(R.id.alertDialogListView)).getChildAt(1));
        assertEquals("3", opened("Messaging").getArguments().getString(MessagingChatList.Arguments.SalesSiteId.toString()));
    }

    @Test
    public void aPastAppointmentCallsItsBusinessAndOpensItsDetail() throws Exception {
        openAppointments();
        click((View) find(home.getWindow().getDecorView(), 0, "Past").getParent());
        // With telephony reported, the call button starts ACTION_CALL with the business's number
        // in the tel: form asserted below.
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        click(appointment("Haircut " + day(-13, "dd") + " 10:00A", R.id.call_button));
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:(217) 555-0111", call.getDataString());
        // A tap on the row opens the Business Detail fragment with that business parcelled in its
        // arguments, and the fragment is resumed.
        click(appointment("Haircut " + day(-13, "dd") + " 10:00A", R.id.apt_list_main_layout));
        Fragment detail = opened("Business Detail");
        assertEquals("Corner Cuts Salon", ((BusinessDetails) detail.getArguments().getParcelable(BusinessDetails.class.getSimpleName())).getBusinessName());
        assertTrue(detail.isResumed());
    }

    @Test
    public void aRescheduleWhoseNewSlotIsTakenMeanwhileKeepsTheOldAppointment() throws Exception {
        openAppointments();
        // Opens reschedule on this appointment and picks 03:00 PM five days on.
        click(appointment("Highlights " + day(4, "dd") + " 11:00A", R.id.list_image_item_layout));
        click(inDialog(R.id.btn_reschedule));
        forward(5);
        click(row(R.id.time_slot_button, R.id.add_appt_time_btn, "03:00 PM", R.id.add_appt_time_btn));
        // Books that same slot directly through WebServiceGateway before the screen sends
        // anything, so the slot is taken.
        assertTrue(WebServiceGateway.getInstance().setInsertAppointment(context, "1", "staff-2", "110", day(5, "yyyy-MM-dd"), "15:00", "90", "").getBooleanVal());
        click(view(R.id.book_appt_request_button));
        // The screen first sends an insert for the new slot; after it, no reschedule request is
        // sent and the booking screen stays, so the old appointment is kept.
        assertEquals(day(5, "yyyy-MM-dd"), sent(Method.InsertAppointment).getRequestParam(RequestTag.AppointmentDate));
        assertNull(sent(Method.RescheduleAppointmentByAppointmentID));
        assertNotNull(view(R.id.book_appt_request_button));
    }

    @Test
    public void aServiceKeepsItsNameAndStaffThroughAParcel() {
        // GetAppointmentParameters for sales site 1 gives categories whose first service is
        // written and read back as a Parcelable.
        ArrayList<AddAppointmentBusinessDetails> categories = run(Method.GetAppointmentParameters, RequestTag.SalesSiteId, 1).getListData();
        Parcel parcel = Parcel.obtain();
        // writeParcelable also stores the class name, so readParcelable needs a class loader and
        // rebuilds through BusinessServiceInfo's CREATOR.
        parcel.writeParcelable(categories.get(0).getBusinessServicesInfo().get(0), 0);
        // Rewinds to the start before reading back what was just written.
        parcel.setDataPosition(0);
        BusinessServiceInfo service = parcel.readParcelable(BusinessServiceInfo.class.getClassLoader());
        assertEquals("Haircut", service.getName());
        // Staff names survive the parcel because each StaffMemberInfo writes its parent's part,
        // which holds the name, first.
        assertEquals("Kim Lee", service.getStaffMembersInfo().get(1).getName());
    }
}
