package com.lannolor.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Class for storing and fetching user's configurations from SharedPreference
 */

public class CustomSharedPreference {
    private SharedPreferences preferences;
    /**
     * Login type codes stored under LoginBy.
     */
    protected int EveryWareLogin = 0;
    protected int FacebookLogin = 1 ;
    protected int GoogleLogin = 2;
    protected enum Tags {
        userID,
        consumerName,
        consumerProfileID,
        logInStatus,
        ShowWelcomeMessage,
        DealRange,
        SearchHistory,
        BookAppointment,
        GoogleBusinessList,
        EverywareBusinessList,
        App_ID,
        LoginBy,
        FacebookToken,
        GoogleToken,
        ShowTutorial,
        ForgotPassword
    }

    /**
     * Initialization use getInstance(Context) to invoke this method
     */

    CustomSharedPreference(Context context) {

        // All instances read and write the same default preference file for the context's package.
        preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
    }

    private SharedPreferences.Editor getEditor() {
        return preferences.edit();
    }

    /**
     * Method is to add the int value in SharedPreference
     *
     * @param tag : Tag name against which integer value would be added
     * @param val : integer value
     */
    protected void addIntVal(Tags tag, int val) {
        // commit() writes synchronously and blocks the calling thread until storage is updated.
        getEditor().putInt(tag.toString(), val).commit();
    }

    /**
     * Method for getting integer value corresponding to a tag
     *
     * @param tag : Tag for which integer value needs to be fetched
     * @return : integer value, defaultVal in case no value registered for provided tag name
     */
    protected int getIntVal(Tags tag, int defaultVal) {
        return preferences.getInt(tag.toString(), defaultVal);
    }

    protected int getIntVal(Tags tag) {
        // Unset integers read as 0, the same value as EveryWareLogin.
        return preferences.getInt(tag.toString(), 0);
    }

    protected void addStringVal(Tags tag, String val) {
        getEditor().putString(tag.toString(), val).commit();
    }

    /**
     * Free-form keys share one namespace with Tags names, so a string equal to a tag name
     * overwrites that tag.
     */
    protected void addStringVal(String tag, String val) {
        getEditor().putString(tag.toString(), val).commit();
    }

    /**
     * Method for getting String value corresponding to the provided tag
     *
     * @param tag : Tag name against which String value has been registered
     * @return String value
     */

    protected String getStringVal(Tags tag) {
        // Missing keys read as an empty string, so callers cannot tell unset from stored empty.
        return preferences.getString(tag.toString(), "");
    }

    protected String getStringVal(String tag) {
        return preferences.getString(tag, "");
    }

    /**
     * Method for registering the boolean values
     *
     * @param tag : Tag against which boolean value is registered
     * @param val : boolean variable to save
     */
    protected void addBooleanVal(Tags tag, boolean val) {
        getEditor().putBoolean(tag.toString(), val).commit();
    }

    /**
     * Takes a raw key so callers can remove entries stored under either enum names or arbitrary
     * strings.
     */
    protected void clearKey(String key) {
        getEditor().remove(key).commit();
    }

    /**
     * Method for getting boolean value corresponding to provided tag
     *
     * @param tag : Tag for which boolean value needs to be fetched
     * @return : boolean value for the provided tag name
     */
    protected boolean getBooleanVal(Tags tag) {
        // Unset flags read as false.
        return preferences.getBoolean(tag.toString(), false);
    }

    /**
     * Read-modify-write of the whole set; two concurrent callers can lose one addition.
     */
    protected void addStringSet(Tags tag, String val) {
        ArrayList<String> strings = getStringSet(tag);
        strings.add(val);
        strings.trimToSize();
        // Converting to a HashSet drops duplicates, so adding an existing value leaves storage
        // unchanged; insertion order is not kept.
        Set<String> mySet = new HashSet<>(strings);
        getEditor().putStringSet(tag.toString(), mySet).commit();
    }

    protected ArrayList<String> getStringSet(Tags tag) {

        ArrayList<String> values;
        // The returned set must not be modified by SharedPreferences rules, so it is copied into a
        // new list before use.
        Set<String> stringSet = preferences.getStringSet(tag.toString(), new HashSet<String>());
        values = new ArrayList<>(stringSet);
        return values;
    }
}
