package com.lannolor.services;

import android.content.Context;

import java.util.ArrayList;

/**
 * Class for storing and fetching user's configurations from SharedPreference
 */
public class SharedPreferenceData extends CustomSharedPreference {

    private static SharedPreferenceData singletonObject = null;

    /**
     * Class for storing user configurations to SharedPreference
     * Singleton class, use getInstance() to get its object
     */
    public static SharedPreferenceData getInstance(Context con) {
        // Not synchronized; concurrent first calls from different threads may each construct an
        // instance.
        if (singletonObject == null) {
            // Keeping the application context avoids holding an Activity in this static field.
            singletonObject = new SharedPreferenceData(con.getApplicationContext());
        }
        return singletonObject;
    }

    /**
     * Constructor with Context as the parameter
     *
     * @param context : Application context used to get the SharedPreference
     */
    private SharedPreferenceData(Context context) {
        super(context);
        // Runs on every singleton creation, i.e. each process start; the set ignores duplicates,
        // so "Current Location" is stored once.
        addSearchHistory("Current Location");
    }

    /**
     * Method to save the deal range of app when user changes
     *
     * @param dealRange : new Deal range of the app
     */
    public void setDealRange(int dealRange) {
        addIntVal(Tags.DealRange, dealRange);
    }

    /**
     * Method to fetch the deal range of app from SharedPreference
     *
     * @return : deal range of app
     */
    public int getDealRange() {
        // Returns 0 if no range has been saved.
        return getIntVal(Tags.DealRange);
    }

    /**
     * Update user Id When User LogIN toServer - App
     */
    public void setUserID(String userId) {
        addStringVal(Tags.userID, userId);
    }

    public void setShowWelcomeMessage(boolean status) {
        addBooleanVal(Tags.ShowWelcomeMessage, status);
    }

    public void updateLoginInfo(int loginBy) {
        addIntVal(Tags.LoginBy, loginBy);
    }

    public int getLoginBy() {
// Defaults to EveryWareLogin (0) when no login type has been saved.
return getIntVal(Tags.LoginBy, EveryWareLogin);
    }
    public void updateFacebookToken(String token) {
        addStringVal(Tags.FacebookToken, token);
    }

    public void updateGoogleToken(String token) {
        addStringVal(Tags.GoogleToken, token);
    }

    public String getFaceBookToken() {
        return getStringVal(Tags.FacebookToken);
    }
    public String getGoogleToken() {
        return getStringVal(Tags.GoogleToken);
    }
    public boolean isNeedToShowWelcomeMsg() {
        return getBooleanVal(Tags.ShowWelcomeMessage);
    }

    /**
     * Update user Consumer Profile Id When User logs in
     */
    public void setConsumerProfileID(String consumerProfileID) {
        addStringVal(Tags.consumerProfileID, consumerProfileID);
    }

    /**
     * Update user Consumer Name When User logs in
     */
    public void setConsumerName(String consumerName) {
        addStringVal(Tags.consumerName, consumerName);
    }
    public void setFreshInstall(boolean status) {
        // The ShowTutorial key backs the fresh-install flag, false until set.
        addBooleanVal(Tags.ShowTutorial, status);
    }
    public boolean isFreshInstall() {
        return getBooleanVal(Tags.ShowTutorial);
    }
    public void setForgotPassword(boolean status) {
        addBooleanVal(Tags.ForgotPassword, status);
    }
    public boolean isForgotPassword() {
        return getBooleanVal(Tags.ForgotPassword);
    }
    /**
     * Get User userID
     */
    public String getUserID() {
        return getStringVal(Tags.userID);
    }

    /**
     * Get User Consumer Profile Id
     */
    public String getConsumerProfileID() {
        return getStringVal(Tags.consumerProfileID);
    }

    /**
     * Get User Consumer Name
     */
    public String getConsumerName() {
        return getStringVal(Tags.consumerName);
    }


    /**
     * Update Login Status of User
     */
    public void updateLogINStatus(boolean status) {
        addBooleanVal(Tags.logInStatus, status);
    }

    /**
     * To Get User Login Status
     */
    public boolean getLoginStatus() {
        return getBooleanVal(Tags.logInStatus);
    }


    public void addSearchHistory(String location) {
        addStringSet(Tags.SearchHistory, location);
    }

    public ArrayList<String> getSearchHistroy() {
        return getStringSet(Tags.SearchHistory);
    }
    public void clearSearchHistory(){
        // Removes the keys matching these three Tags names; SearchHistory itself is not cleared.
        clearKey("BookAppointment");
        clearKey("GoogleBusinessList");
        clearKey("EverywareBusinessList");
    }
    /**
     * To save the Business Name and its location key in SharedPreference
     *
     * @param tagName : name of the tag against which response is made
     * @param searchKey  : Search keyword which user is using
     * @param searchLocation : location ey of the business to be saved
     */
    public void saveLastSearch(String tagName, String searchKey ,String searchLocation) {
        // Stored as "key#location", e.g. "pizza" and "loc1" give "pizza#loc1"; a "#" inside
        // searchKey makes splitting ambiguous.
        addStringVal(tagName, searchKey +"#"+ searchLocation);
    }

    public void setApp_ID(String app_ID) {
        addStringVal(Tags.App_ID, app_ID);
    }

    public String getApp_ID() {
        return getStringVal(Tags.App_ID);
    }
    public void clearLastSearch(String tagName) {
        // Stores an empty string rather than removing the key; getLastSearch returns "" either
        // way.
        addStringVal(tagName, "");
    }
    /**
     * Method to get the last saved Business Name and its location key in SharedPreference
     *
     * @param tagName : name of the tag against which last search data needs to get
     * @return :String which contain search keyword which user is using and business location key separated by "#"
     */
    public String getLastSearch(String tagName) {
        return getStringVal(tagName);
    }
}
