/*
 * Static helpers that convert between the app's date and time text formats ("MM/dd/yyyy",
 * "yyyy-MM-dd HH:mm:ss", "M/d/yyyy" and month-name forms), measure day, minute and hour gaps from
 * the current clock, and build relative labels such as "In 2 Hours" or "3d ago". dateFormat ties
 * the time helpers together: it parses the time, gets a signed minute gap from
 * getMinuteDifference, turns that into a label with chooseTimeStringForUpcomingAndPast, and uses
 * daysInBetween to pick a today form or a dated form. Most parsing methods catch ParseException,
 * print the trace and return a fallback (an empty string, the current Date, 0 or false) instead of
 * throwing. The other methods read JSON fields with defaults, parse numbers, and read screen size,
 * app version and Bluetooth state; no state is shared between calls.
 */
package com.lannolor.services.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	
	/**
	 * Joins the date and the time with a space, parses the result as "yyyy-MM-dd HH:mm:ss" and
	 * re-formats it with the full month name and two-digit day; an unparseable input returns "".
	 */
	public static String getReviewDateFormat(String createdDate,String reviewDate)
	{
		SimpleDateFormat OriginalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat neededFormat = new SimpleDateFormat("MMMM dd, yyyy");
		String formattedDate = "";
		try {
			Date   appDate=OriginalFormat.parse(createdDate+" "+reviewDate);
			formattedDate = neededFormat.format(appDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return formattedDate;
		
	}
	
	/**
	 * Uses the same combined pattern as getReviewDateFormat but returns the Date; on failure it
	 * returns the moment of the call, so callers cannot tell a failure from "now".
	 */
	public static Date getDate(String createdDate,String reviewDate)
	{
		
	      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	      Date dateField1 = new Date();
		 try {
		 dateField1 = dateFormat.parse(createdDate+" "+reviewDate);
		 } catch (ParseException e) {
			 e.printStackTrace();
		  }
		return dateField1;
		
	}
	
	public static String formWebServiceDateFormat(Date selectedDate)
	{
	      SimpleDateFormat parseDate2 = new SimpleDateFormat("yyyy-MM-dd");
	      String dateStr = parseDate2.format(selectedDate);
	      return dateStr;
	}
	
	/**
	 * A successful parse gives midnight of that day in the default time zone; a failure gives the
	 * current moment.
	 */
	public static Date getDateForDateString(String OriginalDateFormat)
	{
	   
		SimpleDateFormat neededFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date   appDate=new Date();
		try {
			 appDate=neededFormat.parse(OriginalDateFormat);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return appDate;
	}
	
	/**
	 * month is zero-based, as in Calendar.MONTH, so it is shifted by one before parsing: month 0
	 * is read as January. The output pattern has no leading zeros, for example month 2 and day 7
	 * become "3/7/...".
	 */
	public static String convertDateFormat(int day, int month, int year)
	{
		SimpleDateFormat OriginalFormat = new SimpleDateFormat("MM dd yyyy");
		SimpleDateFormat neededFormat = new SimpleDateFormat("M/d/yyyy");
		String formattedDate = "";
		try {
			Date   appDate=OriginalFormat.parse((month+1)+" "+day+" "+year);
			formattedDate = neededFormat.format(appDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return formattedDate;
		
	}
	public static String convertDateFormat(Date OriginalDateFormat)
	{
		SimpleDateFormat neededFormat = new SimpleDateFormat("M/d/yyyy");
		String formattedDate = neededFormat.format(OriginalDateFormat);
		return formattedDate;
	}
	
	
	/**
	 * Today's date is formatted and reparsed through the same pattern so that it drops to
	 * midnight, and both sides are whole days. The result is the target day minus today: positive
	 * for the future, 0 for today, negative for the past. A parse failure also returns 0, which
	 * looks the same as today.
	 */
	public static int daysInBetween(String strAppDate)
	{
		Calendar nowTest = Calendar.getInstance();
		Calendar calTest = Calendar.getInstance();
	    int days			 = 0;
		
	    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
	    try 
		{
			Date   appDate=dateFormat.parse(strAppDate);
		    Date   nowDate=new Date();
		    
		    String currentDateString = dateFormat.format(nowDate);
		    Date nowDate1 = dateFormat.parse(currentDateString);
		    
		    
			nowTest.setTime(nowDate1);
			calTest.setTime(appDate);
			days = daysDifference(nowTest, calTest);
		}
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
	    return days;
	}
	
	/**
	 * Unlike the String overload, now is not cut to midnight, so time of day counts. Because
	 * daysDifference truncates toward zero, a date 30 hours ahead gives 1 and one 30 hours behind
	 * gives -1.
	 */
	public static int daysInBetween(Date appDate)
	{
		Calendar nowTest = Calendar.getInstance();
		Calendar calTest = Calendar.getInstance();
	    int days			 = 0;
	    
	    Date   nowDate=new Date();
	    nowTest.setTime(nowDate);
		calTest.setTime(appDate);
		days = daysDifference(nowTest, calTest);
	    return days;
	}
	
	/**
	 * Each side becomes the epoch milliseconds that getTotalSeconds returns. A side whose date
	 * cannot be parsed becomes 0, so it compares as earlier than any valid date.
	 */
	public static int compareDate(String option1Date,String option1TimeZone,String option2Date,String option2TimeZone)
	{
			long startTime = getTotalSeconds(option1Date, option1TimeZone);
			long endTime   = getTotalSeconds(option2Date, option2TimeZone);
			
			if(startTime < endTime)
			{
				return -1;
			}
			else if(startTime > endTime)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		
	}
	
	
	public static int compareInteger(int val1,int val2)
	{
		if(val1 < val2)
		{
			return -1;
		}
		else if(val1 > val2)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}
	/**
	 * If either value is NaN, both comparisons are false and the method returns 0.
	 */
	public static int compareDouble(double val1,double val2)
	{
		if(val1 < val2)
		{
			return -1;
		}
		else if(val1 > val2)
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}
	
	
	/**
	 * Compares instants only; a null argument throws NullPointerException at getTime.
	 */
	public static int compareDate(Date option1Date,Date option2Date)
	{
			long startTime = option1Date.getTime();
			long endTime   = option2Date.getTime();
			
			if(startTime < endTime)
			{
				return -1;
			}
			else if(startTime > endTime)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		
	}
	
	/**
	 * The time may be "H", "H:mm" or "H:mm:ss", for example "9:30" gives hour 9, minute 30, second
	 * 0. Any other number of parts leaves the day at midnight. Non-numeric parts throw
	 * NumberFormatException, which is not caught. The value returned is in milliseconds, and 0
	 * means the date could not be parsed.
	 */
	public static long getTotalSeconds(String appDate,String appTime)
	{
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM/dd/yyyy");
		
		Date   appDate1;
		try 
		{
			appDate1=dateFormat1.parse(appDate);
			
			
			String[] timePart = appTime.split(":");
			int hour   = 0;
			int minute = 0;
			int second = 0;
			if(timePart.length == 1)
			{
				hour = Integer.parseInt(timePart[0]);
				minute = Integer.parseInt("00");
				second = Integer.parseInt("00");
			}
			else if(timePart.length == 2)
			{
				hour = Integer.parseInt(timePart[0]);
				minute = Integer.parseInt(timePart[1]);
				second = Integer.parseInt("00");
			}
			else if(timePart.length == 3)
			{
				hour = Integer.parseInt(timePart[0]);
				minute = Integer.parseInt(timePart[1]);
				second = Integer.parseInt(timePart[2]);
			}
			appDate1.setHours(hour);
			appDate1.setMinutes(minute);
			appDate1.setSeconds(second);
			long seconds=appDate1.getTime() ;
			return seconds;
		} 
		catch (ParseException e1) 
		{
			e1.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Integer division truncates toward zero, so -1.5 days of difference becomes -1 and 0.9 days
	 * becomes 0.
	 */
	private static int daysDifference(Calendar nowTest, Calendar calTest) 
	{
		long nowTime  = nowTest.getTimeInMillis();
		long calTime  = calTest.getTimeInMillis();
		long msDiff   = calTime - nowTime;
		long msInADay = 86400000L;
		long daysL    = msDiff/msInADay;
		int  days	  = (int) daysL;
		return  days; 
	}
	
	/**
	 * createTime must have exactly three colon parts; fewer throws ArrayIndexOutOfBoundsException.
	 * extraHour is added to the hour before it is set, and setHours carries values past 23 into
	 * the next day. The result is now minus that moment in whole minutes, so it is positive when
	 * the moment has passed: a moment 90 minutes ago gives 90.
	 */
	public static long getMinuteDifference(String createdDate,String createTime , int extraHour)
	{
		Calendar nowTest = Calendar.getInstance();
		Calendar calTest = Calendar.getInstance();
	    long minutes			 = 0;
		
	    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
	    try 
		{
			Date   appDate=dateFormat.parse(createdDate);
			
			String[] timePart = createTime.split(":");
			int hour   = Integer.parseInt(timePart[0]);
			int minute = Integer.parseInt(timePart[1]);
			int second = Integer.parseInt(timePart[2]);
			appDate.setHours((hour+extraHour));
			appDate.setMinutes(minute);
			appDate.setSeconds(second);
			
			Date   nowDate=new Date();
			nowTest.setTime(appDate);
			calTest.setTime(nowDate);
			minutes = minDifference(nowTest, calTest);
		}
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
	    return minutes;
	}
	
	/**
	 * The pattern uses "hh", the 12-hour field with no AM/PM marker, so "now" is taken from the
	 * clock directly rather than reparsed, which would lose the afternoon.
	 */
	public static boolean isAfter(String strAppStartDate)
	{
		Calendar nowTest = Calendar.getInstance();
		Calendar calTest = Calendar.getInstance();
	    boolean isAfterCurrent			 = false;
		
	    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
	    try 
		{
			Date   appDate=dateFormat.parse(strAppStartDate);
		    Date   nowDate=new Date();
		    
		    
			nowTest.setTime(nowDate);
			calTest.setTime(appDate);
			// True only when the current instant is strictly later than the parsed one; a parse
			// failure leaves false.
			isAfterCurrent = nowTest.after(calTest);
		}
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
	    return isAfterCurrent;
	}
	/**
	 * Returns end minus start in whole minutes, truncated toward zero: 179,999 ms gives 2.
	 */
	private static long minDifference(Calendar nowTest, Calendar calTest) 
	{
		
		long startTime = nowTest.getTimeInMillis();
		long endTime   = calTest.getTimeInMillis();
		
		long diffTime = endTime - startTime;      
		long minutes = diffTime / (60 * 1000);
		
		return  minutes; 
	}
	
	
	/**
	 * Hours elapsed from startTime to now, truncated. It is negative when startTime lies in the
	 * future, and 0 if anything throws.
	 */
	public static int getHoursDifference(Date startTime)
	{
		int hours = 0;
		try 
		{
	      Calendar startCal = Calendar.getInstance();
	      startCal.setTime(startTime);
	      
	      Calendar currentCal = Calendar.getInstance();
	      currentCal.setTime(new Date());
	      
	      long minutes = minDifference(startCal, currentCal);
	      hours = (int)minutes/60;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	    return hours;
	}
	
	
	
	
	/**
	 * With extraHour 1, the gap turns positive only after at least one full minute past the
	 * created moment plus an hour. A record created at 10:00:00 therefore reports true from
	 * 11:01:00.
	 */
	public static boolean isAfter(String createdDate,String createTime)
	{
		if(getMinuteDifference(createdDate,createTime,1) > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * createTime serves both parsers: "hh:mm" reads only its leading hours and minutes, while
	 * getMinuteDifference needs the full "HH:mm:ss" form. Removing "M" from the "h:mmaa" output
	 * shortens AM/PM to A/P, so "9:05AM" is shown as "9:05A".
	 */
	public static String dateFormat(Context con,String createdDate,String createTime)
	{
		String formattedDate = "";
		
		SimpleDateFormat neededFormat 				   = new SimpleDateFormat("MM/dd/yyyy");

		SimpleDateFormat OriginalFormat = new SimpleDateFormat("hh:mm");
		
		try 
		{
		    String parsedDate = "";
		    
		    	Date   appDate1=OriginalFormat.parse(createTime);
		    	parsedDate =(String)DateFormat.format("h:mmaa", appDate1);
		    
			// Positive minutes mean the moment has passed and negative minutes mean it is still
			// ahead; the sign selects the past or upcoming wording.
			long minutes    = getMinuteDifference(createdDate, createTime,0);
			String dateFirstString = chooseTimeStringForUpcomingAndPast(minutes);
			
			// A day gap of 0 selects the short form with only the time. Any other day gap prefixes
			// "MMM dd, yyyy" and then adds the label in parentheses.
			int days = daysInBetween(createdDate);
			if(days == 0)
			{
				formattedDate = upcomingEventsForToday(minutes,parsedDate.replace("M", ""),dateFirstString);
				
			}
			else
			{
				formattedDate = makeDateFrom(createdDate);
				
				formattedDate = formattedDate.concat(" "+parsedDate.replace("M", ""));
				
				formattedDate = concatTwoTimeStrings(formattedDate,dateFirstString);
			}
		}
		catch (ParseException e1) 
		{
			e1.printStackTrace();
		}
		
		return formattedDate;
	}
	
	/**
	 * The input is Unix seconds; it is multiplied in long arithmetic to milliseconds, so large
	 * values do not overflow int.
	 */
	public static String convertSecondsToDate(long secondsValue)
	{
		 SimpleDateFormat simple = new SimpleDateFormat("MMMM dd, yyyy");
	        secondsValue = secondsValue*1000;
  	        Date result = new Date(secondsValue);
  	        String date = simple.format(result);
  	        return date.toString().trim();
	}
	
	public static String makeDateFrom(String createdDate)
	{
		String formattedDate = "";
		
		SimpleDateFormat OriginalFormat = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat neededFormat 	            = new SimpleDateFormat("MMM dd, yyyy");
		
		try {
			Date   appDate=OriginalFormat.parse(createdDate);
			formattedDate = neededFormat.format(appDate);
			
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return formattedDate;
	}
	
	
	
	/**
	 * A difference of exactly 0, the current minute, goes to the upcoming branch and becomes
	 * "Right Now".
	 */
	private static String chooseTimeStringForUpcomingAndPast(long difference)
	{
		String finalTimeString = "";
		
		if(difference <= 0 )
		{
			difference = difference*-1;
			finalTimeString = chooseTimeStringForUpcoming(difference);
		}
		else
		{
			finalTimeString = chooseTimeStringForPast(difference);
		}
		
		return finalTimeString;
		
	}
	
	/**
	 * Months are counted as 30 days, and the largest non-zero unit wins. 150 minutes gives 2 hours
	 * and "In 2 Hours"; 45 minutes falls through to timeForLessThanOneHourForUpcoming and gives
	 * "In 50 Minutes".
	 */
	private static String chooseTimeStringForUpcoming(long difference)
	{
		String finalTimeString = "";
		
		int remainingHour   = (int) difference/60;
		int remainingDays   = remainingHour/24;
		int remainingMonths = remainingDays/30;
		
		if(remainingMonths == 1)
		{
			finalTimeString = "In "+remainingMonths+" Month";
		}
		else if(remainingMonths > 1)
		{
			finalTimeString = "In "+remainingMonths+" Months";
		}
		else if(remainingDays == 1)
		{
			finalTimeString = "In "+remainingDays+" Day";
		}
		else if(remainingDays > 1) 
		{
			finalTimeString = "In "+remainingDays+" Days";
		}
		else if(remainingHour == 1)
		{
			finalTimeString = "In "+remainingHour+" Hour";
		}
		else if(remainingHour > 1)
		{
			finalTimeString = "In "+remainingHour+" Hours";
		}
		else if(difference < 60)
		{
			finalTimeString = timeForLessThanOneHourForUpcoming(difference);
		}
		
		return finalTimeString;
	}
	
	
	/**
	 * Uses the same 30-day months as the upcoming labels: 1500 minutes is 25 hours, which is 1
	 * day, so the label is "1d ago", while 59 minutes gives "59m ago".
	 */
	private static String chooseTimeStringForPast(long difference)
	{
		String finalTimeString = "";
		int remainingHour   = (int) difference/60;
		int remainingDays   = remainingHour/24;
		int remainingMonths = remainingDays/30;
		
		if(remainingMonths == 1)
		{
			finalTimeString = remainingMonths+" month ago";
		}
		else if(remainingMonths > 1)
		{
			finalTimeString = remainingMonths+" months ago";
		}
		else if(remainingDays >= 1)
		{
			finalTimeString = remainingDays+"d ago";
		}
		else if(remainingHour >= 1)
		{
			finalTimeString = remainingHour+"h ago";
		}
		else if(difference < 60)
		{
			finalTimeString = difference+"m ago";
		}
		
		return finalTimeString;
	}
	
	/**
	 * minutes uses getMinuteDifference's sign, so positive means past. At 60 or more minutes past,
	 * the passed-in label (such as "2h ago") is used; from 1 to 59 minutes past, the label is "Nm
	 * ago". For events ahead, 50 or more minutes uses the passed-in upcoming label, and 0 to 49
	 * minutes is rebuilt here.
	 */
	private static String upcomingEventsForToday(long minutes,String startTime,String timeString)
	{
		String finalTimeString = "";
		if(minutes >= 60)
		{
			finalTimeString = concatTwoTimeStrings(startTime, timeString);
		}
		else if(minutes > 0)
		{
			finalTimeString = concatTwoTimeStrings(startTime, minutes+"m ago");
		}
		
		else if(minutes <= 0)
		{
			long startTime1 = minutes * -1;
			if(startTime1 >= 50)
			{
				finalTimeString = concatTwoTimeStrings(startTime,timeString);
			}
			else if(startTime1 <= 60)
			{
				timeString = timeForLessThanOneHourForUpcoming(startTime1);
				finalTimeString = concatTwoTimeStrings(startTime,timeString);
			}
		}
		return finalTimeString;
	}
	
	/**
	 * Rounds up to the next ten minutes: 5 gives "In 10 Minutes", 23 gives "In 30 Minutes" and 49
	 * gives "In 50 Minutes". Values from 50 to 59 give "In 1 Hour", and a negative value or 60 and
	 * over returns "".
	 */
	private static String timeForLessThanOneHourForUpcoming(long appTime)
	{
		String timeString = "";
		
		if(0 <= appTime && appTime < 5)
		{
			timeString = "Right Now";
		}
		else if(5 <= appTime && appTime < 50)
		{
			long min = (appTime/10) + 1;
			timeString = "In "+min*10+" Minutes";
		}
		else if(appTime < 60)
		{
			timeString = "In 1 Hour";
		}
		
		return timeString;
	}
	
	/**
	 * Produces, for example, "9:05A (In 30 Minutes)".
	 */
	public static String concatTwoTimeStrings(String time,String date)
	{
		 String finalDate = time.concat(" ("+date+")");
		 
		 return finalDate;
	}
	
	
	// Utility methods for getting string, double, int or any other data type
	// from Json object.
	public static String getStringValue( final JSONObject jsonObject, final String tag ) throws JSONException {
		// A missing key yields "" instead of an exception; a present key whose value cannot be
		// read as the requested type still throws JSONException, and the same applies to the
		// numeric readers below.
		return jsonObject.has(tag) ? jsonObject.getString(tag) : "";
	}
	public static String getStringValue( final JSONArray jsonArray, final int index ) throws JSONException {
		// isNull is also true for an index outside the array, so an out-of-range index returns ""
		// rather than throwing.
		return jsonArray.isNull(index) ? "" : jsonArray.getString(index);
	}
	public static double getDoubleValue( final JSONObject jsonObject, final String tag ) throws JSONException {
		return jsonObject.has(tag) ? jsonObject.getDouble(tag) : 0d;
	}
	public static int getIntegerValue( final JSONObject jsonObject, final String tag ) throws JSONException {
		return jsonObject.has(tag) ? jsonObject.getInt(tag) : 0;
	}
	public static long getLongValue( final JSONObject jsonObject, final String tag ) throws JSONException {
		return jsonObject.has(tag) ? jsonObject.getLong(tag) : 0;
	}
	public static JSONObject getJSONObject( final JSONObject jsonObject, final String tag ) throws JSONException {
		return jsonObject.has(tag) ? jsonObject.getJSONObject(tag) : null;
	}
	public static JSONObject getJSONObject( final JSONArray jsonArray, final int index ) throws JSONException {
		return jsonArray.isNull(index) ? null : jsonArray.getJSONObject(index);
	}
	public static JSONArray getJSONArray( final JSONObject jsonObject, final String tag ) throws JSONException {
		return jsonObject.has(tag)  ? jsonObject.getJSONArray(tag) : null;
	}
	
	public static float parseFloat( String val) {
		// An empty string gives 0, but other non-numeric text still throws NumberFormatException.
		return val.equalsIgnoreCase( "" ) ? 0 : Float.parseFloat(val);
	}
	public static double parseDouble( String val) {
		// Parses at full double precision.
		return (val.equalsIgnoreCase( "" ) || val.contains("undefined")) ? 0 : Double.parseDouble(val);
	}
	
	public static Date convertDate(String dateString){
		// An empty input is replaced by an all-zero timestamp before parsing; if parsing fails,
		// the current Date is returned.
		if( dateString.isEmpty() ) dateString = "0000-00-00 00:00:00";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date appDate = new Date();
		 try {
			 appDate = dateFormat.parse(dateString);
		 } catch (ParseException e) {
			 e.printStackTrace();
		  }
		return appDate;
	}

	public static String getStringDate(Date dateObject) {
		// A null date gives "" rather than an exception.
		if (dateObject == null){
			return "";
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    return dateFormat.format(dateObject);
		}
	}
	

	
	
	/**
	 * The context must be an Activity, or the cast throws ClassCastException; the value is the
	 * default display's height in pixels.
	 */
	public static int getDeviceHeight(Context context)
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.heightPixels;
	}

	public static int getDeviceWidth(Context context){
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
		
	}

	
	/**
	 * The address is split on ", ". The third part is returned when there are three or more parts,
	 * the second when there are two, and the whole string when there is one, so "A, B, C, D" gives
	 * "C". An empty address returns "".
	 */
	public static String getGoogleCity(String strAddress)
	{
		String strAddress1 = "";
		if(strAddress.length() > 0)
		{
	    	Log.v("My Address", strAddress);
	    	String[] temp;
	        temp = TextUtils.split(strAddress, ", ");
	        if(temp.length == 1)
	    	{
	    		strAddress1 = strAddress;
	    	}
	    	else if(temp.length == 2)
	    	{
	    		strAddress1 = temp[1];
	    	}
	        else if(temp.length >= 3)
	    	{
	    		strAddress1 = temp[2];
	    	}
		}
		else
		{
			strAddress = "";
		}
		
		return strAddress1;
	}
	
	public static String getApplicationVersionCode(Context con)
	{
		String versionName = "";
		try
		{
			PackageInfo pInfo = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);
			// The version name gets a "v" prefix; if the package lookup fails, "" is returned.
			versionName = "v"+pInfo.versionName;
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return versionName;
	}
	
	public static boolean isBluetoothEnabled(Context context){
	    boolean bluetoothState = false;
	    // getDefaultAdapter returns null on a device with no Bluetooth, and the method then
	    // reports false, just as it does when the adapter is off.
	    final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    if (mBluetoothAdapter != null) {
	        if(mBluetoothAdapter.isEnabled()){
	        	bluetoothState = true;
	        }else bluetoothState = false;
	    }
	    return bluetoothState;
	}
}
