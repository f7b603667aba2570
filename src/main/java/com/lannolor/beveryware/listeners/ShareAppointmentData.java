/*
 * Delivers a received list of AppointmentFilterDetails objects to an implementer.
 */
package com.lannolor.beveryware.listeners;

import com.lannolor.services.pojo.AppointmentFilterDetails;

import java.util.ArrayList;

public interface ShareAppointmentData {
    public void onAppointmentDataReceive (ArrayList<AppointmentFilterDetails> appointmentFilterDetailsList);
}
