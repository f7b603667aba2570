/*
 * Maps a business icon name and an appointment status to a drawable resource id for display. A
 * single instance is created lazily by getInstance, and its constructor fills a HashMap keyed by
 * IconNames constant names, each entry holding a confirmed and an unconfirmed drawable.
 * getDrawableId looks the name up and picks one of the two images by status. It falls back to the
 * default business logo when the name isn't in the map.
 */
package com.lannolor.beveryware.help;

import com.lannolor.beveryware.R;

import java.util.HashMap;

public class ReturnIconFile {

	/**
	 * Holds the instance once getInstance has run; nothing here resets it.
	 */
	private static ReturnIconFile returnIconFile;
	/**
	 * Keys are exact enum constant names, so lookups are case sensitive: "Spa_Icon" hits where
	 * "spa_icon" misses.
	 */
	private HashMap<String,IconDrawableId> iconMap;

	/**
	 * The first call builds the instance and its whole map; later calls return that same object.
	 */
	public static ReturnIconFile getInstance() {
		if(returnIconFile==null)
			returnIconFile=new ReturnIconFile();
		return returnIconFile;
	}

	private ReturnIconFile() {
		addIconImage();
	}
	
	/**
	 * Worked cases: status 6 with "Gym_Icon" gives gym_confirmed, status 2 with "Gym_Icon" gives
	 * gym_unconfirmed, and any status with an unmapped name or null gives the default logo, since
	 * no null key is stored.
	 */
	public int getDrawableId(int status, String icon) {
		int drawableId=R.drawable.everyware_business_logo_for_appointment;
		IconDrawableId iconDrawableId= iconMap.get(icon);
		if(iconDrawableId!=null){
			// statuses 1 and 6 use the confirmed icon
			if(status==1 || status==6)
				drawableId=iconDrawableId.getConfirmedImageId();
			else
				drawableId=iconDrawableId.getUnconfirmedImageId();
		}
		return drawableId;
	}

	/**
	 * These constants are used only through their names, which makeIds turns into map keys via
	 * toString, so a caller's icon string must spell a constant exactly.
	 */
	private enum IconNames{
		Car_Wash_Icon,Car_Repair_Icon,Bike_Store_Icon,Church_Icon,
	Spa_Icon,Doctor_Icon,School_Icon,Finance_Icon,Gym_Icon,Plumber_Icon,Lodging_Icon
	,Lawyer_Icon,Meal_Delivery_Icon,Moving_Company_Icon,Pet_Store_Icon,RealEastate_Agency_Icon,Store_Icon,Haircut_Icon,
	Dentist_Icon,Bakery_Icon	,Book_Store_Icon,Car_Dealer_Icon,Florist_Icon,General_Contractor_Icon,Hardware_Store_Icon,Insurance_Agency_Icon,Dry_Cleaning_Icon,Locksmith_Icon,Painter_Icon,Pharmacy_Icon,Electrician_Icon,Travel_Agent_Icon;
	}

	/**
	 * Runs once, from the constructor, so iconMap is filled before getInstance hands the object
	 * out.
	 */
	private void addIconImage() {

		iconMap = new HashMap<String, IconDrawableId>();
		
		makeIds(iconMap,IconNames.Car_Wash_Icon,R.drawable.car_wash_confirmed,R.drawable.car_wash_unconfirmed);
		makeIds(iconMap,IconNames.Car_Repair_Icon,R.drawable.car_repair_confirmed,R.drawable.car_repair_unconfirmed);
		makeIds(iconMap,IconNames.Bike_Store_Icon,R.drawable.bike_confirmed,R.drawable.bike_unconfirmed);
		makeIds(iconMap,IconNames.Church_Icon,R.drawable.church_confirmed,R.drawable.church_unconfirmed);
		makeIds(iconMap,IconNames.Spa_Icon,R.drawable.spa_confirmed,R.drawable.spa_unconfirmed);
		makeIds(iconMap,IconNames.Doctor_Icon,R.drawable.doctor_confirmed,R.drawable.doctor_unconfirmed);
		makeIds(iconMap,IconNames.School_Icon,R.drawable.school_confirmed,R.drawable.school_unconfirmed);
		makeIds(iconMap,IconNames.Finance_Icon,R.drawable.finance_confirmed,R.drawable.finance_unconfirmed);
		makeIds(iconMap,IconNames.Gym_Icon,R.drawable.gym_confirmed,R.drawable.gym_unconfirmed);
		makeIds(iconMap,IconNames.Plumber_Icon,R.drawable.plumber_confirmed,R.drawable.plumber_unconfirmed);
		makeIds(iconMap,IconNames.Lodging_Icon,R.drawable.lodging_confirmed,R.drawable.lodging_unconfirmed);
		makeIds(iconMap,IconNames.Lawyer_Icon,R.drawable.lawyer_confirmed,R.drawable.lawyer_unconfirmed);
		makeIds(iconMap,IconNames.Meal_Delivery_Icon,R.drawable.meals_confirmed,R.drawable.meal_unconfirmed);
		makeIds(iconMap,IconNames.Moving_Company_Icon,R.drawable.movers_confirmed,R.drawable.movers_unconfirmed);
		makeIds(iconMap,IconNames.Pet_Store_Icon,R.drawable.pet_store_confirmed,R.drawable.pet_store_unconfirmed);
		makeIds(iconMap,IconNames.RealEastate_Agency_Icon,R.drawable.real_estate_confirmed,R.drawable.real_estate_unconfirmed);
		makeIds(iconMap,IconNames.Haircut_Icon,R.drawable.haircut_confirmed,R.drawable.haircut_unconfirmed);
		makeIds(iconMap,IconNames.Dentist_Icon,R.drawable.dentist_confirmed,R.drawable.dentist_unconfirmed);
		makeIds(iconMap,IconNames.Bakery_Icon,R.drawable.bakery_confirmed,R.drawable.bakery_unconfirmed);
		makeIds(iconMap,IconNames.Book_Store_Icon,R.drawable.book_store_confirmed,R.drawable.book_store_unconfirmed);
		makeIds(iconMap,IconNames.Car_Dealer_Icon,R.drawable.car_dealer_confirmed,R.drawable.car_dealer_unconfirmed);
		makeIds(iconMap,IconNames.Florist_Icon,R.drawable.florist_confirmed,R.drawable.florist_unconfirmed);
		makeIds(iconMap,IconNames.General_Contractor_Icon,R.drawable.contract_confirmed,R.drawable.contracr_unconfirmed);
		makeIds(iconMap,IconNames.Hardware_Store_Icon,R.drawable.hardware_confirmed,R.drawable.hardware_unconfirmed);
		makeIds(iconMap,IconNames.Insurance_Agency_Icon,R.drawable.insurance_confirmed,R.drawable.insurance_unconfirmed);
		makeIds(iconMap,IconNames.Dry_Cleaning_Icon,R.drawable.dry_cleaning_confirmed,R.drawable.drycleaning_unconfirmed);
		makeIds(iconMap,IconNames.Locksmith_Icon,R.drawable.lock_smith_confirmed,R.drawable.locksmith_unconfirmed);
		makeIds(iconMap,IconNames.Painter_Icon,R.drawable.painter_confirmed,R.drawable.painter_unconfirmed);
		makeIds(iconMap,IconNames.Pharmacy_Icon,R.drawable.pharmacy_confirmed,R.drawable.pharmacy_unconfirmed);
		makeIds(iconMap,IconNames.Electrician_Icon,R.drawable.electrician_confirmed,R.drawable.electrician_unconfirmed);
		makeIds(iconMap,IconNames.Travel_Agent_Icon,R.drawable.travel_agency_confirmed,R.drawable.travel_agency_unconfirmed);
		
	}
	
	/**
	 * HashMap.put replaces any earlier entry for the same key, so a name registered twice keeps
	 * only its last pair of ids.
	 */
	private void  makeIds(HashMap<String, IconDrawableId> iconMap,IconNames key,int confirm,int unconfirm) {
		iconMap.put(key.toString(),new IconDrawableId(confirm,unconfirm));
	}
	


	/**
	 * Pairs the two drawable ids stored for one icon name; getDrawableId reads one of them
	 * according to the status.
	 */
	private class IconDrawableId{
		int confirmedImageId;
		int unconfirmedImageId;
		public IconDrawableId(int confirmedImageId, int unconfirmedImageId) {
			super();
			this.confirmedImageId = confirmedImageId;
			this.unconfirmedImageId = unconfirmedImageId;
		}

		public int getUnconfirmedImageId() {
			return unconfirmedImageId;
		}

		public int getConfirmedImageId() {
			return confirmedImageId;
		}
	}
}
