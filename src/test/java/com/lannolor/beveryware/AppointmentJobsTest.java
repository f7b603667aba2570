package com.lannolor.beveryware;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.CalendarContract;

import com.lannolor.beveryware.book_appointment.AddAppointmentChooseCategory;
import com.lannolor.beveryware.message.MessagingChatList;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.AddAppointmentBusinessDetails;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.pojo.BusinessServiceInfo;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.ServiceIntentData;
import com.lannolor.services.service.IntentServiceHelper.RequestTag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppointmentJobsTest extends StandInTest {

    private final List<ServiceIntentData> requests = new ArrayList<>();

    /** The last request the screens sent with the method. */
    private ServiceIntentData sent(Method method) {
        ServiceIntentData last = null;
        for (ServiceIntentData request : requests) if (request.getMethod() == method) last = request;
        return last;
    }

    /** Runs each request the screens start through BEWIntentService and idles the main looper until all is quiet. */
    private void settle() throws InterruptedException {
        long t0 = System.currentTimeMillis();
        try { settle0(); } finally { System.out.println("settle " + (System.currentTimeMillis() - t0) + " " + new Throwable().getStackTrace()[1]); }
    }

    private void settle0() throws InterruptedException {
        for (int quiet = 0; quiet < 5; ) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && BEWIntentService.class.getName().equals(next.getComponent().getClassName())) {
                long t1 = System.currentTimeMillis();
                requests.add((ServiceIntentData) next.getParcelableExtra("data"));
                Robolectric.buildService(BEWIntentService.class, next).create().get().onHandleIntent(next);
                System.out.println("  svc " + ((com.lannolor.services.service.ServiceIntentData) next.getParcelableExtra("data")).getMethod() + " " + (System.currentTimeMillis() - t1));
                quiet = 0;
            } else if (next == null) {
                quiet++;
                Thread.sleep(50);
            }
            long t2 = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() - t2 > 200) System.out.println("  idle " + (System.currentTimeMillis() - t2));
        }
    }

    static void dump(View v, String indent) {
        String text = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + text + (v.isShown() ? "" : " (hidden)"));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    static void bad(View v) {
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = ((ViewGroup) v).getChildAt(i);
                if (v instanceof android.widget.LinearLayout && !(c.getLayoutParams() instanceof android.widget.LinearLayout.LayoutParams))
                    System.out.println("BAD " + v + " child " + c + " " + c.getLayoutParams());
                bad(c);
            }
    }

    static void fragments(List<Fragment> list, String indent) {
        if (list == null) return;
        for (Fragment f : list) {
            if (f == null) continue;
            System.out.println(indent + f.getClass().getSimpleName() + " " + f.getTag() + " resumed=" + f.isResumed());
            fragments(f.getChildFragmentManager().getFragments(), indent + "  ");
        }
    }

    private Activity home;

    /** Signs in, starts the app and opens the Appointments tab. */
    private void openAppointments() throws Exception {
        signIn();
        long t0 = System.currentTimeMillis();
        home = startApp(true);
        System.out.println("start " + (System.currentTimeMillis() - t0));
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        settle();
    }

    /** The row of the shown list (by id) whose text view (by id) reads text. */
    private View row(int listId, int textId, String text) {
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) shown(home.getWindow().getDecorView(), listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (textId == 0 ? ((TextView) row.findViewById(R.id.add_appt_time_btn)).getText().toString().equals(text)
                    : ((TextView) row.findViewById(textId)).getText().toString().equals(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    /** The shown appointment list as lines: a date header's text, or a row's service, date and time. */
    private List<String> appointments() {
        android.widget.ListView list = (android.widget.ListView) shown(home.getWindow().getDecorView(), R.id.home_contentList);
        List<String> lines = new java.util.ArrayList<>();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            lines.add(v.findViewById(R.id.appointment_title_txt) == null ? text(v)
                    : text(v.findViewById(R.id.appointment_title_txt)) + " " + text(v.findViewById(R.id.appointment_date_txt)) + " " + text(v.findViewById(R.id.appointment_time_txt)));
        }
        return lines;
    }

    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        String text = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) text += text(((ViewGroup) v).getChildAt(i));
        return text;
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View shown(View v, int id) {
        if (v.getId() == id && v.getVisibility() == View.VISIBLE) return v;
        if (v instanceof ViewGroup)
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }

    private void click(View v) throws InterruptedException {
        v.performClick();
        settle();
    }

    @Test
    public void aSlotIsBookedThroughTheWizardAndShowsInTheUpcomingList() throws Exception {
        openAppointments();
        BusinessDetails salon = (BusinessDetails) run(Method.SelectBusinessDetails, RequestTag.SalesSiteId, 1).getData();
        AddAppointmentChooseCategory wizard = new AddAppointmentChooseCategory();
        Bundle arguments = new Bundle();
        arguments.putInt(AddAppointmentChooseCategory.Arguments.SalesSiteID.toString(), 1);
        arguments.putParcelable(AddAppointmentChooseCategory.Arguments.BusinessDetails.toString(), salon);
        wizard.setArguments(arguments);
        ((BEverywareHomeActivity) home).replaceFragment(true, "Choose Options", wizard);
        settle();
        click(row(R.id.add_appt_select_type_list, R.id.category_name, "Hair").findViewById(R.id.add_appt_select_type_list_item_layout));
        click(row(R.id.add_appt_select_type_list, R.id.category_name, "Haircut").findViewById(R.id.add_appt_select_type_list_item_layout));
        click(row(R.id.add_appt_select_type_list, R.id.category_name, "Kim Lee").findViewById(R.id.add_appt_select_type_list_item_layout));
        assertEquals(View.VISIBLE, shown(home.getWindow().getDecorView(), R.id.no_appt_message).getVisibility());
        for (int day = 14; day < 22; day++) click(shown(home.getWindow().getDecorView(), R.id.add_appt_forward_day_btn));
        assertEquals("December 22, 2026", ((TextView) shown(home.getWindow().getDecorView(), R.id.time_slot_date_title)).getText().toString());
        click(row(R.id.time_slot_button, 0, "02:00 PM").findViewById(R.id.add_appt_time_btn));
        assertEquals("Tuesday Dec 22, 2026 2:00PM", ((TextView) shown(home.getWindow().getDecorView(), R.id.when_time_details)).getText().toString());
        ((TextView) shown(home.getWindow().getDecorView(), R.id.book_appt_notes)).setText("Short, please");
        click(shown(home.getWindow().getDecorView(), R.id.book_appt_request_button));
        assertTrue(appointments().contains("Haircut 22 2:00P"));
    }

    @Test
    public void theTabListsUpcomingAndPastAppointmentsByDateAndAPullRefreshesThem() throws Exception {
        openAppointments();
        List<String> upcoming = appointments();
        assertEquals(Arrays.asList("IN THREE DAYS", "Cleaning 17 3:00P", "IN FOUR DAYS", "Highlights 18 11:00A"), upcoming.subList(0, 4));
        assertTrue(run(Method.InsertAppointment, RequestTag.SalesSiteId, 1, RequestTag.StaffMemberUserID, "staff-1", RequestTag.BusinessLocationServiceID, "100",
                RequestTag.AppointmentDate, "2026-12-21", RequestTag.AppointmentStartTime, "10:00", RequestTag.AppointmentDuration, "30", RequestTag.Notes, "").getBooleanVal());
        View list = shown(home.getWindow().getDecorView(), R.id.home_contentList);
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 50, touch[1], 0));
        settle();
        assertTrue(appointments().containsAll(Arrays.asList("IN ONE WEEK", "Haircut 21 10:00A")));

        click((View) withText(home.getWindow().getDecorView(), "Past").getParent());
        assertEquals(Arrays.asList("TWO WEEKS BEFORE", "Haircut 01 10:00A"), appointments());
    }

    /** The shown appointment row whose line (see appointments()) is the given one. */
    private View appointment(String line) {
        android.widget.ListView list = (android.widget.ListView) shown(home.getWindow().getDecorView(), R.id.home_contentList);
        return list.getAdapter().getView(appointments().indexOf(line), null, list);
    }

    private View inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void anUpcomingAppointmentIsConfirmedRunLateCancelledRescheduledSharedAndMessagedFromItsRow() throws Exception {
        openAppointments();
        click(appointment("Cleaning 19 9:00A").findViewById(R.id.list_image_item_layout));
        assertEquals("Confirm", ((TextView) inDialog(R.id.btn_accept)).getText().toString());
        click(inDialog(R.id.btn_accept));
        assertEquals(1, sent(Method.UpdateAppointmentStatusByAppointmentID).getRequestParam(RequestTag.AppointmentStatusID));
        click(appointment("Cleaning 19 9:00A").findViewById(R.id.list_image_item_layout));
        assertEquals("Running Late", ((TextView) inDialog(R.id.btn_accept)).getText().toString());
        click(inDialog(R.id.btn_accept));
        click(inDialog(R.id.ten_min_late_btn));
        assertEquals("10m", sent(Method.UpdateAppointmentStatusByAppointmentID_RunningLate).getRequestParam(RequestTag.ModifyTime));
        assertEquals("Got it, do your best…", ((TextView) inDialog(R.id.appt_action_message_txt)).getText().toString());

        click(appointment("Haircut 20 1:00P").findViewById(R.id.list_image_item_layout));
        click(inDialog(R.id.btn_cancel));
        assertFalse(appointments().contains("Haircut 20 1:00P"));

        click(appointment("Highlights 20 4:00P").findViewById(R.id.list_image_item_layout));
        click(inDialog(R.id.btn_reschedule));
        for (int day = 14; day < 24; day++) click(shown(home.getWindow().getDecorView(), R.id.add_appt_forward_day_btn));
        click(row(R.id.time_slot_button, 0, "11:00 AM").findViewById(R.id.add_appt_time_btn));
        click(shown(home.getWindow().getDecorView(), R.id.book_appt_request_button));
        assertEquals(6, sent(Method.RescheduleAppointmentByAppointmentID).getRequestParam(RequestTag.AppointmentID));
        assertTrue(appointments().contains("Highlights 24 11:00A"));
        assertFalse(appointments().contains("Highlights 20 4:00P"));

        click(appointment("Cleaning 17 3:00P").findViewById(R.id.appt_calendar_left_side_content));
        Intent calendar = shadowOf(home).getNextStartedActivity();
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 17, 15, 0).getTimeInMillis(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("Cleaning", calendar.getStringExtra(CalendarContract.Events.TITLE));

        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        click(appointment("Cleaning 17 3:00P").findViewById(R.id.more_txt));
        ((android.widget.ListView) inDialog(R.id.alertDialogListView)).performItemClick(null, 0, 0);
        settle();
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("Dana Reyes has shared their appointment at Lakeview Dental on 12/17/2026"));
        click(appointment("Cleaning 17 3:00P").findViewById(R.id.more_txt));
        ((android.widget.ListView) inDialog(R.id.alertDialogListView)).performItemClick(null, 1, 1);
        settle();
        Fragment chat = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("MAIN_APPOINTMENTS").getChildFragmentManager().findFragmentByTag("Messaging");
        assertEquals("3", chat.getArguments().getString(MessagingChatList.Arguments.SalesSiteId.toString()));
    }

    @Test
    public void aPastAppointmentCallsItsBusinessAndOpensItsDetail() throws Exception {
        openAppointments();
        click((View) withText(home.getWindow().getDecorView(), "Past").getParent());
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        click(appointment("Haircut 01 10:00A").findViewById(R.id.call_button));
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:(217) 555-0111", call.getDataString());
        click(appointment("Haircut 01 10:00A").findViewById(R.id.apt_list_main_layout));
        Fragment detail = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("MAIN_APPOINTMENTS").getChildFragmentManager().findFragmentByTag("Business Detail");
        assertEquals("Corner Cuts Salon", ((BusinessDetails) detail.getArguments().getParcelable(BusinessDetails.class.getSimpleName())).getBusinessName());
        assertTrue(detail.isResumed());
    }

    @Test
    public void aRescheduleWhoseNewSlotIsTakenMeanwhileKeepsTheOldAppointment() throws Exception {
        openAppointments();
        click(appointment("Highlights 18 11:00A").findViewById(R.id.list_image_item_layout));
        click(inDialog(R.id.btn_reschedule));
        for (int day = 14; day < 19; day++) click(shown(home.getWindow().getDecorView(), R.id.add_appt_forward_day_btn));
        click(row(R.id.time_slot_button, 0, "03:00 PM").findViewById(R.id.add_appt_time_btn));
        assertTrue(WebServiceGateway.getInstance().setInsertAppointment(context, "1", "staff-2", "110", "2026-12-19", "15:00", "90", "").getBooleanVal());
        click(shown(home.getWindow().getDecorView(), R.id.book_appt_request_button));
        assertEquals("2026-12-19", sent(Method.InsertAppointment).getRequestParam(RequestTag.AppointmentDate));
        assertEquals(null, sent(Method.RescheduleAppointmentByAppointmentID));
        assertTrue(shown(home.getWindow().getDecorView(), R.id.book_appt_request_button) != null);
    }

    @Test
    public void aServiceKeepsItsNameAndStaffThroughAParcel() {
        ArrayList<AddAppointmentBusinessDetails> categories = run(Method.GetAppointmentParameters, RequestTag.SalesSiteId, 1).getListData();
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(categories.get(0).getBusinessServicesInfo().get(0), 0);
        parcel.setDataPosition(0);
        BusinessServiceInfo service = parcel.readParcelable(BusinessServiceInfo.class.getClassLoader());
        assertEquals("Haircut", service.getName());
        assertEquals("Kim Lee", service.getStaffMembersInfo().get(1).getName());
    }

    public void explore() throws Exception {
        signIn();
        Activity home = startApp(true);
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildAt(1).performClick();
        try { settle(); } catch (ClassCastException e) { bad(home.getWindow().getDecorView()); throw e; }
        System.out.println("tab " + tabs.getCurrentTabTag());
        fragments(((FragmentActivity) home).getSupportFragmentManager().getFragments(), "");
        dump(home.findViewById(R.id.realtabcontent), "");
    }
}
