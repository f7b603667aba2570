/*
 * Adds a deal category's ID, name and deal count to the ResponseStatus fields it inherits, as
 * plain getters and setters.
 */
package com.lannolor.services.newdealpojo;

import com.lannolor.services.pojo.ResponseStatus;

/**
 * It does not implement Parcelable, so unlike the other classes here it is not passed through a
 * Parcel.
 */
public class CurrentDealPojo extends ResponseStatus {
  private int dealCategoryID;
  private int dealCount;
  private String dealCategory;


public int getDealCategoryID() {
	return dealCategoryID;
}
public void setDealCategoryID(int dealCategoryID) {
	this.dealCategoryID = dealCategoryID;
}
public int getDealCount() {
	return dealCount;
}
public void setDealCount(int dealCount) {
	this.dealCount = dealCount;
}
public String getDealCategory() {
	return dealCategory;
}
public void setDealCategory(String dealCategory) {
	this.dealCategory = dealCategory;
}
}
