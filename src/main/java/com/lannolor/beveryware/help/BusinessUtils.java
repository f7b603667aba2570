/*
 * Builds plain-text share messages from appointment, business and universe category data, and
 * hands text to the device's email or SMS apps through intents. The three text builders read the
 * consumer's name from SharedPreferenceData and return an empty string when given null, so callers
 * can pass the result straight to sendEmail or sendSMS. All members are static and no state is
 * kept between calls.
 */
package com.lannolor.beveryware.help;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.widget.Toast;

import com.lannolor.services.SharedPreferenceData;
import com.lannolor.services.pojo.AppointmentDetailsData;
import com.lannolor.services.pojo.BusinessDetails;
import com.lannolor.services.universe_pojo.UniverseCategories;

public class BusinessUtils {


    /**
     * Goes through a chooser so the user picks the email client; the message/rfc822 type narrows
     * it to apps that register for that type.
     */
    public static void sendEmail(Context activity, String mailBody) {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,"subject");
        emailIntent.putExtra(Intent.EXTRA_TEXT,mailBody);
        emailIntent.setType("message/rfc822");
        activity.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));

    }

    /**
     * The date and start time are placed into the sentence exactly as the appointment data holds
     * them, with no reformatting.
     */
    public static String getAppointmentText(Context c, AppointmentDetailsData appointmentDetailsData) {
        String text = "";
        if(appointmentDetailsData == null)
            return text;
        String userName = getSharedPreference(c).getConsumerName();
        String businessName = appointmentDetailsData.getBusinessName();
        String businessDate = appointmentDetailsData.getAppointmentDate();
        String businessTime = appointmentDetailsData.getAppointmentStartTime();
        text = userName + " has shared their appointment at " + businessName +
                " on " + businessDate + " at " + businessTime + " with you. Manage all your " +
                "appointments with the B Everyware app (http://app.example)";
        return text;
    }

    /**
     * The two newlines after the address set the download prompt apart as its own paragraph.
     */
    public static String getBusinessText(Context c,BusinessDetails businessDetails) {
        String text = "";
        if(businessDetails == null)
            return text;
        String userName = getSharedPreference(c).getConsumerName();
        String businessName = businessDetails.getBusinessName();
        String businessAddress = businessDetails.getBusinessAddress();
        text = userName + " has shared " + businessName + " located at " +
                businessAddress + ".\n\nDownload Everyware today to manage all your local businesses.\n"+
                "http://app.example/download";
        return text;
    }

    public static String getUniverseCategoryText(Context c,UniverseCategories universeCategories) {
        String text = "";
        if(universeCategories == null)
            return text;
        String userName = getSharedPreference(c).getConsumerName();
        String universeCategoryName = universeCategories.getCategoryName();
        text = userName + " has shared " + universeCategoryName + " with you. Manage all your " +
                "universe categories with the B Everyware app (http://app.example)";
        return text;
    }

    /**
     * The one place the three text builders get the preference store from.
     */
    private static SharedPreferenceData getSharedPreference(Context c) {
        return SharedPreferenceData.getInstance(c);
    }

    /**
     * On a device without telephony, only a short toast is shown and no intent is started.
     */
    public static void sendSMS(Context c, String text) {
        if(!c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
            Toast.makeText(c, "SMS service not available", Toast.LENGTH_SHORT).show();
            return;
        }
        // From KitKat on, the send intent is pinned to the default SMS app when one is set;
        // otherwise the system resolves it among text/plain handlers.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(c);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);

            if (defaultSmsPackageName != null) {
                sendIntent.setPackage(defaultSmsPackageName);
            }

            c.startActivity(sendIntent);
        }else{
            // Older releases lack the default SMS app lookup, so the sms: URI with the sms_body
            // extra opens messaging with the text prefilled.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:"));
            sendIntent.putExtra("sms_body", text);
            c.startActivity(sendIntent);
        }

    }

}
