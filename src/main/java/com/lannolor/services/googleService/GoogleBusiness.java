/*
 * Builds request URLs for the Google Maps geocoding and Places web services, sends them through
 * WebServiceGateway, and turns the JSON replies into suggestion lists, GoogleSearchDetailsInfo
 * results and GoogleReviews profile details. The public search methods first turn a place name
 * into "lat,lng" with a geocode call when the input looks like a name. They then collect
 * GoogleBusinessRequest pairs, which makeUrl appends as encoded query parameters after the service
 * path. Nearby searches go through hitServer, which fills the caller's GoogleSearchDetailsInfo
 * with parsed places and the next page token that getNextPageBusinessList sends back later. One
 * shared instance is used, and its webUrl field is the buffer that makeUrl rebuilds for each
 * request.
 */
package com.lannolor.services.googleService;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.googleService.pojo.GoogleBusinessDetails;
import com.lannolor.services.googleService.pojo.GoogleBusinessRequest;
import com.lannolor.services.googleService.pojo.GoogleReviews;
import com.lannolor.services.pojo.OpeningHours;
import com.lannolor.services.utils.Utils;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBusiness {
    /**
     * Sent as the key parameter on every Places and geocode URL and on the profile request; the
     * debug log in getTypeSearchResult replaces it with "***".
     */
    private final String googleBrowserAPIkey = "YOUR_GOOGLE_API_KEY";
    private static final CharSequence locationSeparator = ",";
    private static final String defaultLocation = "";
    /**
     * Place-name test: it needs a word character, then text that contains a letter, then one or
     * more word characters at the end. "Boston" matches and gets geocoded, while "42.36,-71.05"
     * has no letter and is used as coordinates as it is.
     */
    private final String locationRegEx = "^(\\w)(.*[a-zA-Z])(\\w)+$";
    private final String defaultSearchTypes = "restaurant|bar|cafe";
    /**
     * The system property "beveryware.google.base" overrides the default base, and makeBusinessUrl
     * appends the service path to it.
     */
    private final String googleBusinessApi = System.getProperty("beveryware.google.base", "https://maps.googleapis.com/maps/api/");
    /**
     * Sent as the radius parameter by the type search and by both nearby searches; the nearby
     * searches send it only when the ranking is not by distance.
     */
    private String radius = "16093.4";//in meter
    /**
     * Working buffer shared by makeUrl and addParams: makeUrl resets it to the service base and
     * addParams appends to it, so its content only holds a finished URL right after makeUrl
     * returns.
     */
    private String webUrl = "";

    /*
           Input Parameters
       */
    public enum ReqParams {reference, address, location, pagetoken, radius, types, name, rankby, sensor, key, keyword, query, input,components}

    /*
        Request Type
     */
    public enum ReqType {queryautocomplete, autocomplete,details, geocode, nearbysearch, textsearch,}

    /**
     * Holds the instance handed out by getInstance; it stays null until the first call.
     */
    private static GoogleBusiness googleBusiness = null;

    private GoogleBusiness() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so all
     * callers share one webUrl buffer.
     */
    public static GoogleBusiness getInstance() {
        if (googleBusiness == null) {
            googleBusiness = new GoogleBusiness();
        }
        return googleBusiness;
    }

    /**
     * Asks query autocomplete for suggestions for a term near a location and returns each
     * prediction's "description". It returns null when the request fails, the reply is empty, or
     * the reply can't be parsed.
     */
    public ArrayList<String> getTypeSearchResult(Context context, String type, String currentLocation) {

        ArrayList<GoogleBusinessRequest> params = new ArrayList<GoogleBusinessRequest>();

        /**
         * If user enter the city name then we need to put the name , not LatLng.
         * But in case of  Initial first time call itself.We will need to convert the city name with LatLng.
         */
        String location = "";
        // A name is geocoded first; if geocoding finds nothing, the location becomes "" and
        // makeUrl leaves the parameter out.
        if (currentLocation.matches(locationRegEx)) {
            location = getLocationCoordinateByName(context, currentLocation);
        } else {
            location = currentLocation;
        }
        params.add(new GoogleBusinessRequest(ReqParams.location, location));
        params.add(new GoogleBusinessRequest(ReqParams.radius, radius));
        params.add(new GoogleBusinessRequest(ReqParams.input, formSearchText(type)));
        // URLEncoder turns the comma in "42.36,-71.05" into "%2C", and replacing it back sends
        // location=42.36,-71.05 literally. The URL is built once for this log line and again for
        // the request, and the logged copy masks the key.
        Log.d("Search by type result url-currentLocation- "+currentLocation+" ,location"+location, "  , " + makeUrl(ReqType.queryautocomplete, params).replaceAll("%2C",",").replace(googleBrowserAPIkey, "***"));
        String res = WebServiceGateway.getInstance().httpGetConnection(context, makeUrl(ReqType.queryautocomplete, params).replaceAll("%2C",","));
        // The gateway's "UN_HANDLE_EXCEPTION" result and an empty body are both treated as failure
        // and give null, not an empty list.
        if (res.equalsIgnoreCase("UN_HANDLE_EXCEPTION") || res.isEmpty())
            return null;
        else
            return getDescriptionList(res);
    }
    /**
     * Gives city suggestions from autocomplete with types "(cities)" and components "country:US"
     * and no location, under the same null rules as getTypeSearchResult. Encoded characters are
     * not restored here, so "country:US" goes out as "country%3AUS".
     */
    public ArrayList<String> getLocationSearchResult(Context context, String location) {

        ArrayList<GoogleBusinessRequest> params = new ArrayList<GoogleBusinessRequest>();

        params.add(new GoogleBusinessRequest(ReqParams.radius, radius));
        params.add(new GoogleBusinessRequest(ReqParams.input, formSearchText(location)));
        params.add(new GoogleBusinessRequest(ReqParams.types, "(cities)"));
        params.add(new GoogleBusinessRequest(ReqParams.components, "country:US"));
        String res = WebServiceGateway.getInstance().httpGetConnection(context, makeUrl(ReqType.autocomplete, params));
        if (res.equalsIgnoreCase("UN_HANDLE_EXCEPTION") || res.isEmpty())
            return null;
        else
            return getDescriptionList(res);
    }
    /**
     * Reads the "predictions" array and collects each entry's "description" in reply order. An
     * empty array gives an empty list, and a missing array or malformed JSON gives null.
     */
    private ArrayList<String> getDescriptionList(String res) {
        try {
            JSONObject rootObject = new JSONObject(res);
            JSONArray jsonArray = Utils.getJSONArray(rootObject, googleResponse.predictions.toString());
            if (jsonArray != null) {
                ArrayList<String> predicationList = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An entry that is not a JSON object throws, and the whole list is dropped in
                    // favour of null.
                    String description = Utils.getStringValue(jsonArray.getJSONObject(i), googleResponse.description.toString());
                    predicationList.add(description);
                }
                return predicationList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /*
    Request to /nearbysearch for business type
        with location and radius
     */
    public GoogleSearchDetailsInfo getBusinessListByNearBySearch(Context context, String businessTypes,String currentLocation, RankBy rankbyType, String searchingType) {
        // Runs a nearby search and returns a new info object holding the sent parameters, the
        // resolved location and whatever hitServer parsed. A failed request still returns the
        // object, just without places from this call.
        ArrayList<GoogleBusinessRequest> params = new ArrayList<GoogleBusinessRequest>();
        Log.d("Error by", currentLocation+"");
        /**
         * If user enter the city name then we need to put the name , not LatLng.
         * But in case of  Initial first time call itself.We will need to convert the city name with LatLng.
         */

        String location = "";
        if (currentLocation.matches(locationRegEx)) {
            location = getLocationCoordinateByName(context, currentLocation);
        } else {
            location = currentLocation;
        }

        params.add(new GoogleBusinessRequest(ReqParams.location, location));
        /*
            The radius is only sent when ranking by prominence.
         */

        params.add(new GoogleBusinessRequest(ReqParams.rankby, rankbyType.toString()));
        // RankBy has only distance and prominence, so a distance ranking never carries a radius.
        if (rankbyType == RankBy.prominence) {
            params.add(new GoogleBusinessRequest(ReqParams.radius, radius));
        }

        /* As per the user search made by Text Change event or by categories.
                    Here Categories meaning  - Restaurant,bar,beauty salon etc
         */
        if (!businessTypes.isEmpty())   //If user searching with some Keyword
            params.add(new GoogleBusinessRequest(ReqParams.keyword, businessTypes));
        else {        //NormaL Nearest Types search,Map default
            // The types value may arrive URL-encoded. For example, "restaurant%2Cbar%7Ccafe"
            // becomes "restaurant|bar|cafe", which makeUrl then encodes once as
            // "restaurant%7Cbar%7Ccafe" instead of double-encoding the percent signs.
            params.add(new GoogleBusinessRequest(ReqParams.types, searchingType.replaceAll("%2C", "|").replaceAll("%7C","|")));
        }

        GoogleSearchDetailsInfo  googleSearchDetailsInfo = new GoogleSearchDetailsInfo();
        // The sent parameters and resolved location are kept on the result for the caller;
        // getNextPageBusinessList does not read them and sends only the page token.
        googleSearchDetailsInfo.requests = params;
        googleSearchDetailsInfo.location = location;
        hitServer(context, ReqType.nearbysearch, params,googleSearchDetailsInfo);
        return googleSearchDetailsInfo;
    }

    /*
        Searches nearby places by keyword around the given location.
        The radius is only sent when not ranking by distance.
     */
    public GoogleSearchDetailsInfo getBusinessListBySearchText(Context context, String businessTypes,String location,String searchby) {
        ArrayList<GoogleBusinessRequest> params = new ArrayList<GoogleBusinessRequest>();
        // The keyword is added before the location, so it is the first query parameter and gets no
        // leading "&".
        params.add(new GoogleBusinessRequest(ReqParams.keyword, formSearchText(businessTypes)));
        String locationV = "";
        if (location.matches(locationRegEx)) {
            locationV = getLocationCoordinateByName(context, location);
        } else {
            locationV = location;
        }
        params.add(new GoogleBusinessRequest(ReqParams.location,locationV ));
        // The comparison ignores case. Any other value, such as "prominence", adds the radius, and
        // the string is also sent unchanged as the rankby value.
        if(!searchby.equalsIgnoreCase("distance")) {
            params.add(new GoogleBusinessRequest(ReqParams.radius, radius));
        }
        params.add(new GoogleBusinessRequest(ReqParams.rankby, searchby));
        GoogleSearchDetailsInfo  googleSearchDetailsInfo = new GoogleSearchDetailsInfo();
        googleSearchDetailsInfo.requests = params;
        googleSearchDetailsInfo.location = locationV;
        hitServer(context, ReqType.nearbysearch, params,googleSearchDetailsInfo);
        return googleSearchDetailsInfo;
    }

    /**
     * Updates the passed object in place. hitServer overwrites next_page_token and, when the reply
     * has a results array, replaces googleBusinessDetails with the new page, so earlier pages are
     * not kept on it.
     */
    public GoogleSearchDetailsInfo getNextPageBusinessList(Context context,GoogleSearchDetailsInfo googleSearchDetailsInfo){

        /*
        Loads the next page of a previous search using its page token;
        returns null when there is no further page.
         */
        if(!googleSearchDetailsInfo.next_page_token.isEmpty()){
            ArrayList<GoogleBusinessRequest> params = new ArrayList<GoogleBusinessRequest>();
            params.add(new GoogleBusinessRequest(ReqParams.pagetoken,googleSearchDetailsInfo.next_page_token));
            hitServer(context, ReqType.nearbysearch, params,googleSearchDetailsInfo);
        }else{
            googleSearchDetailsInfo = null;
        }
        return googleSearchDetailsInfo;
    }

    public String concatenateLatLng(String latitude, String longitude) {
        // For example, "12.5" and "-3.1" give "12.5,-3.1"; this has no letters, so the search
        // methods use it as coordinates without geocoding.
        return "" + latitude + locationSeparator + longitude;
    }
    /**
     * Spaces are kept as they are; URL encoding later sends "beauty salon" as "beauty+salon".
     */
    public static String formSearchText(String text){
        return text;
    }
    /************ Google request Handeling Start **************/
    /*
        Sends the request and parses the returned places into googleSearchDetailsInfo.
     */
    private void hitServer(Context context, ReqType requestType, ArrayList<GoogleBusinessRequest> params,GoogleSearchDetailsInfo googleSearchDetailsInfo) {
        // reqType is set before the request, so it changes even when the call fails and nothing
        // else on the object does.
        googleSearchDetailsInfo.reqType = requestType;
        String res = WebServiceGateway.getInstance().httpGetConnection(context, makeUrl(requestType,params));
        Log.d(" GOOGLE Response :", res);
        // On failure the object keeps its earlier token and places, so a failed next-page call
        // leaves the previous page in place.
        if (res.equalsIgnoreCase("UN_HANDLE_EXCEPTION") || res.isEmpty()){

            return;
        }
        try {
            ArrayList<GoogleBusinessDetails> googleBusinessDetailses = new ArrayList<GoogleBusinessDetails>();
            JSONObject rootObject = new JSONObject(res);
            // The token from each successfully parsed reply replaces the earlier one;
            // getNextPageBusinessList stops once it is empty.
            googleSearchDetailsInfo.next_page_token = Utils.getStringValue(rootObject, googleResponse.next_page_token.toString());
            JSONArray jsonArray = Utils.getJSONArray(rootObject, googleResponse.results.toString());
            // The parsed list is assigned only after the loop finishes, so a JSONException in any
            // entry leaves googleBusinessDetails as it was before this reply.
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    GoogleBusinessDetails googleBusinessDetail = new GoogleBusinessDetails();
                    JSONObject geodata = jsonArray.getJSONObject(i);

                /*
                   1) geometry->location->lat
                   2) geometry->location->lng
                 */
                    getGeometryData(googleBusinessDetail, geodata);
                    // The logo is always set to "", and no image is read from the reply.
                    googleBusinessDetail.setBusinessLogo("");


                    /*
                     price_level indicates the relative price range of an establishment.
                     */
                    if(geodata.has(googleResponse.price_level.toString())) {
                        // The setter is called only when price_level is present, so places without
                        // it keep the object's default.
                        googleBusinessDetail.setPriceLevel(Utils.getStringValue(geodata, googleResponse.price_level.toString()));
                    }
                /*
                   Working Hours todayWorkingHours
                 */
                    getTodayWorkingHours(geodata, googleBusinessDetail);


                    /*
                       Opening hours for the other days.
                        1) open-->day
                        2) open-->time
                        3) close-->time
                     */
                    getTotalWorkingHours(geodata, googleBusinessDetail);
                /*
                    Other Data
                 */

                    googleBusinessDetail.setBusinessName(Utils.getStringValue(geodata, googleResponse.name.toString()));

                    // The rating is read as a string and converted by Utils.parseFloat.
                    googleBusinessDetail.setBusinessRating(Utils.parseFloat(Utils.getStringValue(geodata, googleResponse.rating.toString())));

                    googleBusinessDetail.setBusinessAddress(Utils.getStringValue(geodata, googleResponse.vicinity.toString()));

                    // Vicinity supplies both the address and, through Utils.getGoogleCity, the
                    // city.
                    googleBusinessDetail.setBusinessCity(Utils.getGoogleCity(Utils.getStringValue(geodata, googleResponse.vicinity.toString())));
                    googleBusinessDetail.setBusinessGoogleReference(Utils.getStringValue(geodata, googleResponse.reference.toString()));
                    googleBusinessDetail.setBusinessGoogleID(Utils.getStringValue(geodata, googleResponse.id.toString()));

                    getTypes(googleBusinessDetail, geodata);
                    googleBusinessDetailses.add(googleBusinessDetail);
                }
                googleSearchDetailsInfo.googleBusinessDetails = googleBusinessDetailses;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the "Today's Hours" label from periods whose open.day equals today's index. For
     * example, open "0900" and close "2200" give "Today's Hours 9:00A - 10:00P" followed by a
     * newline and tabs. If several periods open today, the last one's times win. If opening_hours
     * exists but no period matches, the label is "". Without opening_hours, the label is left
     * untouched.
     */
    private void getTodayWorkingHours(JSONObject object,GoogleBusinessDetails googleBusinessDetail) throws JSONException {
        String open = "", close = "";
        if(object.has(googleResponse.opening_hours.toString())) {
            JSONObject openingHoursJson = object.getJSONObject(googleResponse.opening_hours.toString());

            if (openingHoursJson.has(googleResponse.periods.toString())) {
                JSONArray periods = Utils.getJSONArray(openingHoursJson, googleResponse.periods.toString());
                if (periods != null) {


                    for (int p = 0; p < periods.length(); p++) {
                        Calendar calendar = Calendar.getInstance();
                        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one
                        // gives 0 to 6, the same scale as open.day.
                        int today = calendar.get(calendar.DAY_OF_WEEK) - 1;// Sunday = 0
                        JSONObject periodJson = periods.getJSONObject(p);

                        if (periodJson.has(googleResponse.open.toString())) {
                            JSONObject daysObjs = periodJson.getJSONObject(googleResponse.open.toString());

                            if (daysObjs.has(googleResponse.day.toString())) {
                                //For today working hours only getting
                                if(Utils.getIntegerValue(daysObjs, googleResponse.day.toString()) == today) {
                                    if (daysObjs.has(googleResponse.time.toString())) {
                                        googleBusinessDetail.setOpenTime(Utils.getStringValue(daysObjs, googleResponse.time.toString()));
                                        // The open part ends in " - " so that the close part reads
                                        // as the end of a range.
                                        open = formatWorkingTimeTo12Hours(googleBusinessDetail.getOpenTime()) + " - ";
                                    }
                                }
                            }
                        }

                        // The close time is matched by the open day, so both keys are required; a
                        // period without "close" adds only the open part.
                        if (periodJson.has(googleResponse.close.toString()) && periodJson.has(googleResponse.open.toString())) {
                            JSONObject daysObjs = periodJson.getJSONObject(googleResponse.close.toString());
                            JSONObject openObjs = periodJson.getJSONObject(googleResponse.open.toString());
                            // The close time belongs to the period that opens today, even when it
                            // closes after midnight.
                            if (openObjs.has(googleResponse.day.toString())) {
                                //For today working hours only getting
                                if(Utils.getIntegerValue(openObjs, googleResponse.day.toString()) == today) {
                                    if (daysObjs.has(googleResponse.time.toString())) {
                                        googleBusinessDetail.setCloseTime(Utils.getStringValue(daysObjs, googleResponse.time.toString()));
                                        // The trailing newline and tabs become part of the stored
                                        // label.
                                        close = formatWorkingTimeTo12Hours(googleBusinessDetail.getCloseTime()) + "\n\t\t\t\t\t\t  ";
                                    }
                                }
                            }
                        }

                    }
                }
            }
            String workingHours = open + close;
            // The prefix is added only when at least one part was found; otherwise the label is
            // set to "".
            googleBusinessDetail.setTodayWorkingHours(workingHours.isEmpty() ? "" : "" + "Today's Hours " + workingHours);
        }


    }

    /**
     * Turns "HHmm" into 12-hour text without the M: "0930" gives "9:30A" and "1745" gives "5:45P",
     * assuming AM/PM markers as in an English locale. Null gives "", and an unparsable string is
     * printed and also gives "".
     */
    private String formatWorkingTimeTo12Hours(String timeIn24) {
        if (timeIn24 == null) {
            return "";
        }else {
            SimpleDateFormat df = new SimpleDateFormat("HHmm");
            String day = "";
            try {
                day = (String) DateFormat.format("h:mma", df.parse(timeIn24));
                // Removes the M of the AM/PM marker; the "h:mma" pattern produces no other M.
                day = day.replace("M", "");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return day;
        }
    }
    /*
                       Opening hours for the days other than today.
                        1) open-->day
                        2) open-->time
                        3) close-->time
    */
    private void getTotalWorkingHours(JSONObject object, GoogleBusinessDetails googleBusinessDetail) throws JSONException {
        if(object.has(googleResponse.opening_hours.toString())) {
            JSONObject openingHoursJson = object.getJSONObject(googleResponse.opening_hours.toString());

            if (openingHoursJson.has(googleResponse.periods.toString())) {
                JSONArray periods = Utils.getJSONArray(openingHoursJson, googleResponse.periods.toString());
                if (periods != null) {
                    ArrayList<OpeningHours> openingHoursArrayList = new ArrayList<OpeningHours>();

                    for (int p = 0; p < periods.length(); p++) {
                        OpeningHours openingHours = new OpeningHours();
                        Calendar calendar = Calendar.getInstance();
                        int today = calendar.get(calendar.DAY_OF_WEEK) - 1;// Sunday = 0
                        JSONObject periodJson = periods.getJSONObject(p);

                        if (periodJson.has(googleResponse.open.toString())) {
                            JSONObject daysObjs = periodJson.getJSONObject(googleResponse.open.toString());

                            if (daysObjs.has(googleResponse.day.toString())) {
                                if (Utils.getIntegerValue(daysObjs, googleResponse.day.toString()) != today) {
                                    if (daysObjs.has(googleResponse.time.toString())) {
                                        openingHours.setOpenTime(Utils.getStringValue(daysObjs, googleResponse.time.toString()));
                                        // The working day is open.day on the 0 to 6 scale, Sunday
                                        // first.
                                        openingHours.setWorkingDay(Utils.getIntegerValue(daysObjs, googleResponse.day.toString()));
                                    }
                                }
                            }
                        }
                        if (periodJson.has(googleResponse.close.toString()) && periodJson.has(googleResponse.open.toString())) {
                            JSONObject daysObjs = periodJson.getJSONObject(googleResponse.close.toString());
                            JSONObject openObjs = periodJson.getJSONObject(googleResponse.open.toString());
                            // The close time goes with the period's open day, even after midnight.
                            if (openObjs.has(googleResponse.day.toString())) {
                                // As for today's label, the close time is filed under the open
                                // day, so a period running past midnight keeps one entry.
                                if (Utils.getIntegerValue(openObjs, googleResponse.day.toString()) != today) {
                                    if (daysObjs.has(googleResponse.time.toString())) {
                                        openingHours.setCloseTime(Utils.getStringValue(daysObjs, googleResponse.time.toString()));
                                    }
                                }
                            }
                        }
                        // The entry is added in every case, so the list length always equals the
                        // number of periods.
                        openingHoursArrayList.add(openingHours);
                    }
                    googleBusinessDetail.setOpeningHoursArrayList(openingHoursArrayList);
                }
            }
        }
    }

    /**
     * Copies geometry.location lat and lng as doubles; if either object is missing, the
     * coordinates stay unset.
     */
    private void getGeometryData(GoogleBusinessDetails googleBusinessDetail, JSONObject geodata) throws JSONException {
        JSONObject geoJSON = Utils.getJSONObject(geodata, googleResponse.geometry.toString());
        if (geoJSON != null) {
            JSONObject   jsonObject = Utils.getJSONObject(geoJSON, googleResponse.location.toString());
            if (jsonObject != null) {
                googleBusinessDetail.setBusinessLocationLatitude(Utils.getDoubleValue(jsonObject, googleResponse.lat.toString()));
                googleBusinessDetail.setBusinessLocationLongitude(Utils.getDoubleValue(jsonObject, googleResponse.lng.toString()));
            }

        }
    }

    /**
     * Collects the place's types in reply order; without a types array, the business types stay
     * unset.
     */
    private void getTypes(GoogleBusinessDetails googleBusinessDetail, JSONObject geodata) throws JSONException {
        JSONArray jsonArray = Utils.getJSONArray(geodata, googleResponse.types.toString());
        if (jsonArray != null) {
            ArrayList<String> typesList = new ArrayList<String>();
            for(int j=0; j<jsonArray.length();j++){
                typesList.add(Utils.getStringValue(jsonArray,j));
            }
            googleBusinessDetail.setBusinessTypes(typesList);

        }
    }

    /*
        Here Findout the user Gender and ImageUri
        review--getprofile info--
     */
    public void updateGoogleReviewDetails(Context context,GoogleReviews googleReviews){
        // The author url gives a numeric id, which is used to request only gender and image. An
        // empty url or a url without digits marks the review as using the default image and makes
        // no request.
        if(!googleReviews.getAuthor_url().isEmpty()) {
            String googleId = getGoogleUserId(googleReviews.getAuthor_url());
            if(!googleId.isEmpty()) {
                // A reply that is not JSON, such as the gateway's failure string, throws
                // JSONException and is caught, leaving the review unchanged.
                String resposne = WebServiceGateway.getInstance().httpGetConnection(context, makeReviewPersonDetailsUrl(googleId));
                Log.d("Photo info:", "" + resposne);
                if (!resposne.isEmpty()) {
                    try {
                        JSONObject personJson = new JSONObject(resposne);
                        if (personJson != null) {

                        /* Here - Here we need to find the Person Details.
                    Set the Default Person Image and Gender by Default.*/

                            if (personJson.has("gender"))
                                googleReviews.setGender(personJson.getString("gender"));

                            // Image url and isDefault are each applied only when present; missing
                            // fields keep the review's current values.
                            if (personJson.has("image")) {
                                if (personJson.getJSONObject("image").has("url"))
                                    googleReviews.setProfileImage(personJson.getJSONObject("image").getString("url"));

                                if (personJson.getJSONObject("image").has("isDefault"))
                                    googleReviews.setDefaultImage(personJson.getJSONObject("image").getBoolean("isDefault"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else
                googleReviews.setDefaultImage(true);

        }else{
            googleReviews.setDefaultImage(true);

        }
    }

    /**
     * Builds the people profile request with fields gender and image and the same key; the id is
     * inserted without encoding.
     */
    private String makeReviewPersonDetailsUrl(String userId) {
        String reviewDetails = "https://www.googleapis.com/plus/v1/people/"+userId+"?fields=gender,image&key="+googleBrowserAPIkey;
        return reviewDetails;

    }

    /**
     * Every match overwrites the previous one, so the last run of digits wins: a path like
     * "/people/117/about/42" gives "42". A leading minus is kept, and a url without digits gives
     * "".
     */
    private String getGoogleUserId(String author_url) {
        /*
            Takes the last numeric group of the author url as the user id.
         */

        String postId = "";
        Pattern p = Pattern.compile("-?\\d+");
        Matcher m = p.matcher(author_url);
        while (m.find()) {
            postId = m.group();
        }
        return postId;
    }

    /**
     * Geocodes a name by sending it as the address parameter, and returns "lat,lng" of the first
     * result or "" when none is found.
     */
    public String getLocationCoordinateByName(Context context, String location)
    {
        // encode location name
        // make a get request
        // parse the JSON

        ArrayList<GoogleBusinessRequest> params = new ArrayList<GoogleBusinessRequest>();
        params.add(new GoogleBusinessRequest(ReqParams.address, formSearchText(location)));

        return getLocation(context,ReqType.geocode, params);
    }
    /**
     * Uses only the first result's geometry.location and joins lat and lng as strings with a
     * comma, for example "42.36,-71.05". A missing level returns "". A reply that is not JSON,
     * including an empty body or the gateway's failure string, throws inside the try and also
     * returns "".
     */
    private String getLocation(Context context,ReqType requestType, ArrayList<GoogleBusinessRequest> params) {
        String res = WebServiceGateway.getInstance().httpGetConnection(context, makeUrl(requestType, params));
        String locationData = "";
            try {
                JSONObject rootObject = new JSONObject(res);
                /* Start searching for results Array */
                JSONArray jsonArray = Utils.getJSONArray(rootObject, googleResponse.results.toString());
                if (jsonArray != null) {
                    JSONObject loopJSONObj = Utils.getJSONObject(jsonArray, 0);
                    if (loopJSONObj != null) {
                        JSONObject geoJSONObj = Utils.getJSONObject(loopJSONObj, googleResponse.geometry.toString());
                        if (geoJSONObj != null) {
                            JSONObject locJSONObj = Utils.getJSONObject(geoJSONObj, googleResponse.location.toString());
                            if (locJSONObj != null) {
                                locationData = locJSONObj.getString(googleResponse.lat.toString()) + "," + locJSONObj.getString(googleResponse.lng.toString());
                                return locationData;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return locationData;
    }

    /*
        We  will make Url For Google /nearbysearch,/textSearch,/autocomplete,/queryautocomplete
     */
    private String makeUrl(ReqType requestType, ArrayList<GoogleBusinessRequest> params) {

        // Resets webUrl to the service base, appends each usable parameter in list order, and then
        // adds sensor=true and the key. ipos counts every entry, skipped ones included, and only
        // position 0 is written without a leading "&". For example, location "1,2" and rankby
        // "distance" give
        // "place/nearbysearch/json?location=1%2C2&rankby=distance&sensor=true&key=…".
        webUrl = makeBusinessUrl(requestType);
        int ipos = 0;
        for (GoogleBusinessRequest gr : params) {
            // Null entries and null or empty values are left out of the URL, such as a location
            // that geocoding could not resolve.
            if (gr!=null && gr.getValue() != null && !gr.getValue().isEmpty())
                addParams(ipos, gr.getParams(), gr.getValue());
            ipos++;
        }
        // Adding Sensor boolean parameter
        addParams(++ipos, ReqParams.sensor, "true");
        // Adding Browser key
        addParams(++ipos, ReqParams.key, googleBrowserAPIkey);
        return webUrl;
    }

    /**
     * Appends "name=value", using the enum constant's name as the key and a URL-encoded value.
     * Commas become "%2C", "|" becomes "%7C" and spaces become "+".
     */
    private void addParams(int ipos, ReqParams reqParams, String val) {
        if (ipos != 0)
            webUrl += "&";
        // Each value is URL-encoded, so spaces are sent as "+".
        webUrl += reqParams.toString() + "=" + URLEncoder.encode(val);
    }

    /**
     * A geocode request gives base + "geocode/json?", and every other type gives base +
     * "place/<type>/json?", for example "place/autocomplete/json?".
     */
    private String makeBusinessUrl(ReqType requestType) {
        String url = googleBusinessApi;

        if (requestType == ReqType.geocode)//Main rule for geoCode
           url+=requestType.toString();
        else
            url += "place/"+requestType.toString() ;

        url += "/json?";
        return url;
    }
    /************ Google request Handeling End **************/
        /*
        require location, radius or rankby
     */
    public enum RankBy{distance, prominence}

    /**
     * The constant names are used verbatim through toString() as the JSON keys read from the
     * replies, so renaming one changes which field is read.
     */
    private enum googleResponse {results, predictions, description, geometry, location, lat, vicinity, lng, icon, next_page_token, name, id, photos, photo_reference, rating, reference, types, price_level, opening_hours, periods, open, day, close, time}
}
