/*
 * Fetches a place's details over HTTP and maps the JSON reply onto a GoogleBusinessDetails object.
 * getGooglePlace first checks that some network is connected, then builds the details URL from the
 * reference and the key, fetches the body through WebServiceGateway and hands it to jsonParsing.
 * jsonParsing reads the top-level "result" object and fills address, phone, rating, hours, types,
 * location, reviews and photo URLs through private helpers that all write into the same details
 * object. A reply without "result", or any exception while parsing, yields null instead of a
 * partly filled object.
 */
package com.lannolor.services.googleService;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.util.Log;

import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.googleService.pojo.GoogleReviews;
import com.lannolor.services.pojo.OpeningHours;
import com.lannolor.services.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlaceInfo {
    /**
     * Each constant is a JSON key; name() and toString() both give the constant's exact spelling,
     * so a constant must match the key in the response character for character.
     */
    private enum TAG {lat, lng, types, result, formatted_address,id, website, vicinity,
        icon, reviews, user_ratings_total, long_name, administrative_area_level_1,
        postal_code, formatted_phone_number, author_name, author_url, rating, time, text, date,
        address_components, photos, width, photo_reference, geometry, location,price_level,opening_hours
    ,periods,day,open,close}

    /**
     * Used for the connectivity check and passed on to the gateway; when it is null,
     * isInternetConnected returns false and getGooglePlace returns null.
     */
    private Context context;
    private final String googleBrowserAPIkey = "YOUR_GOOGLE_API_KEY";

    public GooglePlaceInfo(Context context) {
        this.context = context;
    }

    /**
     * With this constructor the context stays null, so getGooglePlace always returns null;
     * jsonParsing can still be called directly with a response string.
     */
    public GooglePlaceInfo()
    {

    }

    /**
     * Returns null when no network is connected, and otherwise whatever jsonParsing gives for the
     * response, which is also null when parsing fails.
     */
    public GoogleBusinessDetails getGooglePlace(String reference) {
        GoogleBusinessDetails googleBusinessDetails = null;
        if (!isInternetConnected(context)) {
            return null;
        }

        // The base URL can be replaced through the "beveryware.google.base" system property. The
        // request ends up as base + "place/details/json?reference=R&sensor=false&key=K".
        String PLACE_DETAILS_URL = System.getProperty("beveryware.google.base", "https://maps.googleapis.com/maps/api/") + "place/details/json?";
        String REFERENCE = "reference=";
        String SENSOR = "sensor=false";
        String KEY = "key=";
        String AMP = "&";
        String reqUrl = PLACE_DETAILS_URL + REFERENCE + reference + AMP + SENSOR
                + AMP + KEY + googleBrowserAPIkey;

        // If the body is not valid JSON, the JSONObject constructor in jsonParsing throws; the
        // exception is caught there and null is returned.
        String response = WebServiceGateway.getInstance().httpGetConnection(context, reqUrl);
        googleBusinessDetails = jsonParsing(response);
        return googleBusinessDetails;
    }

    /**
     * Returns the filled object only when the reply has a "result" object. A JSONException from
     * any required read aborts the whole parse and returns null, discarding the fields already
     * set.
     */
    public GoogleBusinessDetails jsonParsing(String data) {
        GoogleBusinessDetails googleBusinessDetails = new GoogleBusinessDetails();
        try {
            Log.d("Google response for details-", "" + data);
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has(TAG.result.toString())) {
                JSONObject resultJObj = jsonObject.getJSONObject(TAG.result.toString());


                // Read with getJSONArray, so a result without address_components throws, and the
                // whole parse returns null.
                JSONArray address_components = resultJObj.getJSONArray(TAG.address_components.name());
                for (int i = 0; i < address_components.length(); i++) {
                    JSONArray types = address_components.getJSONObject(i).getJSONArray(TAG.types.name());
                    if (types.length() > 0) {
                        // Only the first entry of each component's types is compared, ignoring
                        // case. A component whose state or postal type is not listed first is
                        // skipped, and if several components match, the last one wins.
                        if (types.getString(0).equalsIgnoreCase(TAG.administrative_area_level_1.name()))
                            googleBusinessDetails.setBusinessState(address_components.getJSONObject(i)
                            .getString(TAG.long_name.name()));
                        else if (types.getString(0).equalsIgnoreCase(TAG.postal_code.name()))
                            googleBusinessDetails.setBusinessZipCode(address_components.getJSONObject(i)
                            .getString(TAG.long_name.name()));
                    }
                }
                // The setter runs only when price_level is present; otherwise the object keeps its
                // default value.
                if (resultJObj.has(TAG.price_level.toString())){
                    String priceLevel = Utils.getStringValue(resultJObj, TAG.price_level.toString());
                    googleBusinessDetails.setPriceLevel(priceLevel);
                }
                googleBusinessDetails.setBusinessAddress(Utils.getStringValue(resultJObj, getTag(TAG.vicinity)));

                googleBusinessDetails.setBusinessPhoneNumber(Utils.getStringValue(resultJObj, getTag(TAG.formatted_phone_number)));
                // The same vicinity string feeds both the address and, through
                // Utils.getGoogleCity, the city.
                googleBusinessDetails.setBusinessCity(Utils.getGoogleCity(Utils.getStringValue(resultJObj, getTag(TAG.vicinity))));

                // Periods are split by today's weekday: the period opening today fills the open
                // and close times and the label, and getTotalWorkingHours records the other days
                // in the list.
                getTodayWorkingHours(resultJObj,googleBusinessDetails);
                getTotalWorkingHours(resultJObj,googleBusinessDetails);

                // The rating is read as a double so that any fraction in the response is kept.
                googleBusinessDetails.setBusinessRating(Float.parseFloat("" + Utils.getDoubleValue(resultJObj, getTag(TAG.rating))));
                googleBusinessDetails.setBusinessLogo(Utils.getStringValue(resultJObj, getTag(TAG.icon)));
                googleBusinessDetails.setBusinessGoogleID(Utils.getStringValue(resultJObj, getTag(TAG.id)));
                googleBusinessDetails.setBusinessWebsite(Utils.getStringValue(resultJObj, getTag(TAG.website)));

                //get business type
                getBusinessTypes(resultJObj,googleBusinessDetails);
                getGeometryInfo(resultJObj,googleBusinessDetails);

                getReviewsInfo(resultJObj,googleBusinessDetails);

                getPhotoArrayInfo(resultJObj,googleBusinessDetails);
                return googleBusinessDetails;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Does nothing when opening_hours is absent. DAY_OF_WEEK runs from 1 for Sunday to 7, so
     * subtracting 1 gives 0–6 with Sunday as 0; on a Tuesday it is 3, so calendar is 2. If several
     * periods open today, the times from the last one remain.
     */
    private void getTodayWorkingHours(JSONObject object, GoogleBusinessDetails googleBusinessDetails) throws JSONException {
        if (object.has(TAG.opening_hours.toString())){
            JSONObject openingHours = object.getJSONObject(TAG.opening_hours.toString());
            if (openingHours.has(TAG.periods.toString())){
                JSONArray periods = Utils.getJSONArray(openingHours,TAG.periods.toString());
                if (periods != null){
                    for (int i=0;i<periods.length();i++){
                        int calendar = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;
                                JSONObject openingDayObject = periods.getJSONObject(i);
                        if (openingDayObject.has(TAG.open.toString())){

                            JSONObject openObject = openingDayObject.getJSONObject(TAG.open.toString());
                            // With no braces, the time is read only when both the day key exists
                            // and its value equals today's number.
                            if (openObject.has(TAG.day.toString()) && Utils.getIntegerValue(openObject,TAG.day.toString()) == calendar)
                                    if (openObject.has(TAG.time.toString()))
                                        googleBusinessDetails.setOpenTime(Utils.getStringValue(openObject,TAG.time.toString()));
                        }
                        if (openingDayObject.has(TAG.close.toString()) && openingDayObject.has(TAG.open.toString())){
                            JSONObject openObject = openingDayObject.getJSONObject(TAG.close.toString());
                            JSONObject dayObject = openingDayObject.getJSONObject(TAG.open.toString());
                            // The close time is taken from the period that opens today, even when
                            // it closes after midnight.
                            if (dayObject.has(TAG.day.toString()) && Utils.getIntegerValue(dayObject,TAG.day.toString()) == calendar)
                                if (openObject.has(TAG.time.toString()))
                                    googleBusinessDetails.setCloseTime(Utils.getStringValue(openObject,TAG.time.toString()));
                        }

                    }
                }

            }
            // Without an open time for today the string is empty; a missing close time is
            // formatted as "0000", which becomes "12:00A".
            String businessHour = googleBusinessDetails.getOpenTime() == null ? "" : formatWorkingTimeTo12Hours(googleBusinessDetails.getOpenTime())
                    . concat(" - ")
                    .concat(formatWorkingTimeTo12Hours(googleBusinessDetails.getCloseTime()))
                    +"\n\t\t\t\t\t\t  ";

            // For example, open "0900" and close "1730" give "Today's Hours 9:00A - 5:30P"
            // followed by the newline and tab padding. An empty string is stored when there is no
            // open time.
            googleBusinessDetails.setTodayWorkingHours ( businessHour.isEmpty()?"":"Today's Hours "+businessHour);
        }
    }

    /**
     * Parses the "HHmm" string, formats it with Android's DateFormat as "h:mma", then removes
     * every "M", so "AM" and "PM" become "A" and "P": "1300" gives "1:00P". Null is treated as
     * "0000", which gives "12:00A". On a ParseException the stack trace is printed and "" is
     * returned.
     */
    private String formatWorkingTimeTo12Hours(String open_time) {

        if (open_time == null)
            open_time = "0000";

        String inputFormat = "HHmm";
        SimpleDateFormat inputDateFormat = new SimpleDateFormat(inputFormat);

        String outPutFormat = "h:mma";
        String output = "";

        try {
            output = DateFormat.format(outPutFormat, inputDateFormat.parse(open_time)).toString();
            output = output.replace("M","");

        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Adds one OpeningHours entry per period, so the list is exactly as long as periods. Periods
     * that open today, or that have no open object, still add an entry, but with no times or day
     * set, because the != checks mirror the == checks in getTodayWorkingHours. On a Monday
     * (calendar 1), seven daily periods give seven entries, and the entry for day 1 is empty.
     */
    private void getTotalWorkingHours(JSONObject object, GoogleBusinessDetails googleBusinessDetails) throws JSONException {
        if (object.has(TAG.opening_hours.toString())){
            JSONObject openingHours = object.getJSONObject(TAG.opening_hours.toString());
            if (openingHours.has(TAG.periods.toString())){
                JSONArray periods = Utils.getJSONArray(openingHours,TAG.periods.toString());
                if (periods != null){
                    ArrayList<OpeningHours> openingHoursArrayList = new ArrayList<>();
                    for (int i=0;i<periods.length();i++){
                        OpeningHours openingHoursObj = new OpeningHours();
                        int calendar = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1;
                        JSONObject openingDayObject = periods.getJSONObject(i);
                        if (openingDayObject.has(TAG.open.toString())){
                            JSONObject openObject = openingDayObject.getJSONObject(TAG.open.toString());
                            if (openObject.has(TAG.day.toString()) && Utils.getIntegerValue(openObject,TAG.day.toString()) != calendar)
                                if (openObject.has(TAG.time.toString()))
                                {
                                    openingHoursObj.setOpenTime(Utils.getStringValue(openObject,TAG.time.toString()));
                                    // Stores the raw 0–6 day number from the response, with 0 for
                                    // Sunday.
                                    openingHoursObj.setWorkingDay(Utils.getIntegerValue(openObject,TAG.day.toString()));
                                }
                        }
                        if (openingDayObject.has(TAG.close.toString()) && openingDayObject.has(TAG.open.toString())){
                            JSONObject openObject = openingDayObject.getJSONObject(TAG.close.toString());
                            JSONObject dayObject = openingDayObject.getJSONObject(TAG.open.toString());
                            // The close time goes with the period's open day, even when it closes
                            // after midnight.
                            if (dayObject.has(TAG.day.toString()) && Utils.getIntegerValue(dayObject,TAG.day.toString()) != calendar)
                                if (openObject.has(TAG.time.toString()))
                                    openingHoursObj.setCloseTime(Utils.getStringValue(openObject,TAG.time.toString()));
                        }
                        openingHoursArrayList.add(openingHoursObj);

                    }
                    // The list is set only when periods is present and readable as an array;
                    // otherwise the setter is not called.
                    googleBusinessDetails.setOpeningHoursArrayList(openingHoursArrayList);
                }

            }
        }
    }

    /**
     * Strips every non-digit, then groups the first three and next three digits: "+1 555-123-4567"
     * becomes "15551234567" and then "(155)512-34567". Fewer than seven digits leave the bare
     * digit string. Null or empty input gives "".
     */
    private String getFormattedPhoneNumber(String formatted_phone_no) {
        if (formatted_phone_no != null && !formatted_phone_no.isEmpty())
            return String.valueOf(formatted_phone_no.replaceAll("[^0-9]", "")).replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1)$2-$3");
        else
            return "";

    }

    /**
     * Copies each type string in response order. When types is absent, the setter is not called.
     */
    private void getBusinessTypes(JSONObject resultJObj, GoogleBusinessDetails googleBusinessDetails) throws JSONException
    {
         if (resultJObj.has(TAG.types.toString()))
         {
             JSONArray typeArray = resultJObj.getJSONArray(TAG.types.toString());
             ArrayList<String > businessTypes = new ArrayList<>();
             for (int i=0;i < typeArray.length(); i++)
                 businessTypes.add(typeArray.getString(i));

             googleBusinessDetails.setBusinessTypes(businessTypes);
         }

    }

    /**
     * Latitude and longitude are set only when both geometry and geometry.location exist.
     */
    private void getGeometryInfo(JSONObject resultJObj, GoogleBusinessDetails googleBusinessDetails) throws JSONException
    {
        if (resultJObj.has(TAG.geometry.toString()))
        {
            JSONObject geometryObject = resultJObj.getJSONObject(TAG.geometry.toString());
            if (geometryObject.has(TAG.location.toString())){
                JSONObject location = geometryObject.getJSONObject(TAG.location.toString());
                googleBusinessDetails.setBusinessLocationLatitude(Utils.getDoubleValue(location,TAG.lat.toString()));
                googleBusinessDetails.setBusinessLocationLongitude(Utils.getDoubleValue(location,TAG.lng.toString()));
            }
        }


    }

    /**
     * Each review's time is read as a long number of seconds and passed to
     * Utils.convertSecondsToDate. Its rating is read as an integer and turned into a float through
     * a string, so 4 becomes 4.0f.
     */
    private void getReviewsInfo(JSONObject resultJObj, GoogleBusinessDetails googleBusinessDetails) throws JSONException
    {
        Log.d("Review JSON ", resultJObj.toString());
        ArrayList<GoogleReviews> googleReviewsList = null;
        if (resultJObj.has(TAG.reviews.toString())) {
            googleReviewsList = new ArrayList<>();
            JSONArray reviews = resultJObj.getJSONArray(TAG.reviews.toString());
            // The review count is user_ratings_total, or the number of reviews in this response
            // when that is missing.
            googleBusinessDetails.setBusinessReviewCount(resultJObj.has(TAG.user_ratings_total.toString())
                    ? Utils.getIntegerValue(resultJObj, getTag(TAG.user_ratings_total)) : reviews.length());
            for (int reviewC = 0; reviewC < reviews.length(); reviewC++) {
                GoogleReviews googleReviews = new GoogleReviews();
                JSONObject reviewJObj = reviews.getJSONObject(reviewC);
                googleReviews.setAuthor_name(Utils.getStringValue(reviewJObj, getTag(TAG.author_name)));
                googleReviews.setAuthor_url(Utils.getStringValue(reviewJObj, getTag(TAG.author_url)));
                googleReviews.setDate(Utils.convertSecondsToDate(Utils.getLongValue(reviewJObj, getTag(TAG.time))));
                googleReviews.setRating(Float.parseFloat("" + Utils.getIntegerValue(reviewJObj, getTag(TAG.rating))));
                googleReviews.setText(Utils.getStringValue(reviewJObj, getTag(TAG.text)));

                googleReviewsList.add(googleReviews);

            }
        }
        // Called even without a reviews key, so the field is set to null rather than an empty
        // list; the review count is left unset in that case.
        googleBusinessDetails.setBusinessReviewDatas(googleReviewsList);

    }

    /**
     * Builds one photo request URL per photo from its width and its trimmed photo_reference, such
     * as base + "place/photo?maxwidth=400&photoreference=P&sensor=true&key=K". The list is null
     * when there is no photos key.
     */
    private void getPhotoArrayInfo(JSONObject resultJObj, GoogleBusinessDetails googleBusinessDetails) throws JSONException
    {
        ArrayList<String> appointmentPhotoList=null;
        if (resultJObj.has(TAG.photos.toString())) {
            JSONArray photos = resultJObj.getJSONArray(TAG.photos.toString());
            appointmentPhotoList = new ArrayList<>();
            for (int photoC = 0; photoC < photos.length(); photoC++) {
                JSONObject photoJO = photos.getJSONObject(photoC);
                String photoURL = "";
                String PLACE_PHOTO_URL = System.getProperty("beveryware.google.base", "https://maps.googleapis.com/maps/api/") + "place/photo?";
                String WIDTH = "maxwidth=";
                String REF = "photoreference=";
                String SENSOR = "sensor=true";
                String KEY = "key=";
                String AMP = "&";
                photoURL = PLACE_PHOTO_URL + WIDTH + Utils.getIntegerValue(photoJO, TAG.width.toString())
                        + AMP + REF + Utils.getStringValue(photoJO, TAG.photo_reference.toString()).trim()
                        + AMP + SENSOR + AMP + KEY + googleBrowserAPIkey;
                appointmentPhotoList.add(photoURL);

            }
        }
        googleBusinessDetails.setBusinessPhotoData(appointmentPhotoList);

    }

    /**
     * Returns the constant's name, the same string that name() and toString() give elsewhere in
     * this class.
     */
    private String getTag(TAG name)
    {
        return name.toString();
    }

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false for a null context,
     * a null ConnectivityManager, a null info array or no connected network.
     */
    private static boolean isInternetConnected(Context con) {
        boolean result = false;
        if (con != null) {
            ConnectivityManager connectivity = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();

                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;

    }
}
