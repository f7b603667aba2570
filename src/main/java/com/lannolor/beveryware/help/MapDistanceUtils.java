package com.lannolor.beveryware.help;

import android.content.Context;
import android.util.Log;

import com.lannolor.beveryware.help.location.CurrentLocation;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 *  This java file is used to get the distance of a point from the current location
 *  and to format date and time values
 * */
public class MapDistanceUtils {

    /*
     * This method is used to get distance from current location
     * */
    public static double distance(Context context,double lat,double lon){

        // calculate Distance from current location point ,and will return result getting the distance value
        Double distanceInMeter = calculateDistance(context, lat, lon, 'M');
        // Despite the 'M' unit, calculateDistance returns miles, since only 'K' and 'N' change the
        // value.
        return distanceInMeter;
    }

    /*
	     * This method is used to get the distance from current location as display text
	     * */
    public static String distanceByCondition(Context context,double lat,double lon){
        // Initialize DistanceUnit to return result as per condition
        String distanceUnitInMeasure = "" ;
        // Calculate Distance from current location point
        Double distanceInMeter = calculateDistance(context, lat, lon, 'M');

        // if distance is less than 1, show "<1M"
        if (distanceInMeter < 1) {
            // Values below 1 collapse to this fixed label instead of printing a fractional figure.
            distanceUnitInMeasure = "<1M";
            // if distance is at most 100, show it with one decimal place;
            // larger distances return an empty string
        } else if (distanceInMeter <= 100 ) {
            // The range is 1 to 100 inclusive, for example 12.345 becomes "12.3M". Formatting uses
            // the default locale, so the decimal separator may be a comma.
            distanceUnitInMeasure = String.format("%.1f", distanceInMeter)+"M";
        }

        // Distances above 100 return an empty string, and so do NaN values, since every comparison
        // with NaN fails.
        return distanceUnitInMeasure;

    }

    /*
     * This Method really calculate the distance between two location by
     * passing current location
     */
    private static Double calculateDistance(Context context, double lat, double lon, char unit) {
        // Initialise currentlat with default 0.0(zero)
        double currentlat = 0d;
        // Initialise currentlon with default 0.0(zero)
        double currentlon = 0d;
        // To get Current latitude/longitude
        try {
            // get initialized CurrentLocation object instance
            @SuppressWarnings("deprecation")
            CurrentLocation tracker = CurrentLocation
                    .getInstance(context);
            // get current Latitude value for current location point
            currentlat = tracker.getLatitude();
            // get current Longitude value for current location point
            currentlon = tracker.getLongitude();
            // Log current latitude/longitude
            Log.d("LocationMainActivity tracker"," Latitude- " + currentlat+ " ,"+ " Longitude- " + currentlon);
        } catch (Exception e) {

            // If the location lookup fails, the current point stays at 0,0, so the result is the
            // distance from that point, not an error.
            e.printStackTrace();
        }
        // get theta value of current longitude value and one parameter value in
        // function
        double theta = currentlon - lon;

        // Calculate Distance between current location point and other point
        // from passed points
        double dist = Math.sin(deg2rad(currentlat)) * Math.sin(deg2rad(lat))
				+ Math.cos(deg2rad(currentlat)) * Math.cos(deg2rad(lat))
				* Math.cos(deg2rad(theta));

        // get the angular distance in radians
        dist = Math.acos(dist);
        // Convert angular distance from radians to degrees
        dist = rad2deg(dist);

		/* calculate distance in other terms */
        // convert distance to mile
        dist = dist * 60 * 1.1515;

        // calculate Distance in Kilometre(K)
        if (unit == 'K') {
            // 1 mile is 1.609344 km, so 69.09 miles is about 111.2 km.
            dist = dist * 1.609344;
            // calculate Distance in Nautical Miles(N)
        } else if (unit == 'N') {
            // Converts statute miles to nautical miles.
            dist = dist * 0.8684;
        }

        return dist;
    }

    // Degree to Radian value of passed value i.e latitude/longitude
    private static double deg2rad(double deg) {
        // return latitude/longitude as a Radian value
        return (deg * Math.PI / 180.0);
    }

    // Radian to degree value of passed value
    private static double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }

    /*
     * used to split the date
     */
    public static String getSplitDate(String dateValue, String splitType) {
        // Initialise splitDateValue to return the requested part of passed date
        String splitDateValue = "";
        // Input must be MM/dd/yyyy. A parse failure or a null splitType is caught and yields an
        // empty string.
        try {
            SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yyyy");
            // SimpleDateFormat is lenient by default, so out-of-range values such as 13/40/2020
            // roll over instead of failing.
            Date date1 = formatter1.parse(dateValue);

            /*
             * check condition for split for day,then return day from
			 * passed date
			 */
            if (splitType.equals("DAY")) {

                // Set date format to return day from date
                SimpleDateFormat day = new SimpleDateFormat("EEE");
                // Store only day from date
                splitDateValue = day.format(date1);

				/*
                 * check condition for split for MONTH,then return month from
				 * passed date
				 */
            } else if (splitType.equals("MONTH")) {
                // Set date format to return month from date
                SimpleDateFormat day = new SimpleDateFormat("MMM");
                // Store only month from date
                splitDateValue = day.format(date1);
			/*
             * for any other split type, return the day of month
			 */
            } else {
                // Set date format to return day of month from date
                SimpleDateFormat day = new SimpleDateFormat("dd");
                // Store only date from date
                splitDateValue = day.format(date1);
            }

        } catch (Exception e) {
            // Day and month names follow the default locale. For example, 03/05/2020 gives "THU"
            // for DAY, "MAR" for MONTH and "05" otherwise.
            e.printStackTrace();
        }

        // convert splitDate Value to uppercase
        return splitDateValue.toUpperCase();
    }

    // Convert 24 hour Time Formate To 12 hours format
    public static String getTimeIn12HrFormat(String timeString) {

        // Output looks like "2:05PM", where the AM/PM marker depends on the locale.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mma");
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");

        try {
            // Input must be HH:mm:ss. On failure the original string is returned unchanged; a null
            // input gives null back.
            Date date = sdf1.parse(timeString);
            timeString = sdf.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }


        return timeString;

    }

}
