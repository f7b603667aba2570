/*
 * Books a slot using only server calls, then checks that the booking is listed for the consumer
 * and that its slot is no longer offered. The first category's first service and that service's
 * first staff member, from sales site 3's appointment parameters, feed the insert. The booking
 * therefore uses IDs the server itself handed out.
 */
package com.lannolor.beveryware;

import com.lannolor.services.pojo.AddAppointmentBusinessDetails;
import com.lannolor.services.pojo.AppointmentDetailsData;
import com.lannolor.services.pojo.BusinessServiceInfo;
import com.lannolor.services.pojo.StaffMemberInfo;
import com.lannolor.services.service.IntentServiceHelper.Method;
import com.lannolor.services.service.IntentServiceHelper.RequestTag;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppointmentsTest extends StandInTest {

    @Test
    public void aSlotBookedFromTheBusinessParametersShowsInTheConsumerAppointments() {
        ArrayList<AddAppointmentBusinessDetails> categories = run(Method.GetAppointmentParameters, RequestTag.SalesSiteId, 3).getListData();
        BusinessServiceInfo service = categories.get(0).getBusinessServicesInfo().get(0);
        StaffMemberInfo staff = service.getStaffMembersInfo().get(0);
        assertEquals("Cleaning", service.getBusinessServiceName());
        assertEquals("Ava Novak", staff.getName());

        // The booking and the later lookups pass the same day(9, "MM/dd/yyyy") string, so the date
        // comparison below holds whatever that helper returns; the insert must report true.
        assertTrue(run(Method.InsertAppointment, RequestTag.SalesSiteId, 3, RequestTag.StaffMemberUserID, staff.getUserID(),
                RequestTag.BusinessLocationServiceID, service.getBusinessServiceID(), RequestTag.AppointmentDate, day(9, "MM/dd/yyyy"),
                RequestTag.AppointmentStartTime, "08:30 AM", RequestTag.AppointmentDuration, "60", RequestTag.Notes, "").getBooleanVal());

        ArrayList<AppointmentDetailsData> appointments = run(Method.GetAppointmentsByConsumerProfileID).getListData();
        // The newest booking is read from the end of the consumer's list, and the business,
        // service and date checks below depend on that order.
        AppointmentDetailsData booked = appointments.get(appointments.size() - 1);
        assertEquals("Lakeview Dental", booked.getBusinessName());
        assertEquals("Cleaning", booked.getService());
        assertEquals(day(9, "MM/dd/yyyy"), booked.getAppointmentDate());
        // Once the slot is booked, the available-slot query for the same site, day, staff member
        // and service must come back empty.
        assertEquals(0, run(Method.GetAvailableAppointments, RequestTag.SalesSiteId, 3, RequestTag.AppointmentDate, day(9, "MM/dd/yyyy"),
                RequestTag.StaffMemberUserID, staff.getUserID(), RequestTag.BusinessLocationServiceID,
                service.getBusinessServiceID()).getListData().size());
    }
}
