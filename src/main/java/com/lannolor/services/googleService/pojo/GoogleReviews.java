/*
 * Holds one Google review: author, text, date, rating, gender, profile image and a default-image
 * flag. It moves through a Parcel in a fixed order: the float rating, then seven strings, then the
 * flag. GoogleBusinessDetails carries these objects in its review list.
 */
package com.lannolor.services.googleService.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * parsing google reviews
 */
public class GoogleReviews implements Parcelable {

  private String author_name;
  /**
   * These fields start as empty strings instead of null, and gender starts as "male", so a review
   * with no data still has those values.
   */
  private String author_url="";
  private String text ;
  private String date ="";
  private float rating ;
  private String profileImage ="";
  private boolean isDefaultImage ;
  private String gender="male";

  /**
   * Used when a review is built field by field through the setters, starting from the field
   * defaults.
   */
  public GoogleReviews(){}

  public GoogleReviews(Parcel in) {
      readFromParcel(in);
  }

  public String getAuthor_name() {
    return author_name;
  }
  public void setAuthor_name(String author_name) {
    this.author_name = author_name;
  }
  public String getAuthor_url() {
    return author_url;
  }
  public void setAuthor_url(String author_url) {
    this.author_url = author_url;
  }
  public float getRating() {
    return rating;
  }
  public void setRating(float rating) {
    this.rating = rating;
  }
  public String getText() {
    return text;
  }
  public void setText(String text) {
    this.text = text;
  }
  public String getDate() {
    return date;
  }
  public void setDate(String date) {
    this.date = date;
  }

  public String getGender() {
    return gender;
  }

  public void setGender(String gender) {
    this.gender = gender;
  }

  public String getProfileImage() {
    return profileImage;
  }

  public void setProfileImage(String profileImage) {
    this.profileImage = profileImage;
  }

  public boolean isDefaultImage() {
    return isDefaultImage;
  }
  public void setDefaultImage(boolean isDefaultImage) {
    this.isDefaultImage = isDefaultImage;
  }

  public static final Parcelable.Creator<GoogleReviews> CREATOR = new Parcelable.Creator<GoogleReviews>() {
      public GoogleReviews createFromParcel(Parcel in) {
          return new GoogleReviews(in);
      }

      public GoogleReviews[] newArray(int size) {
          return new GoogleReviews[size];
      }

  };

  @Override
  public int describeContents() {
      return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
     parcel.writeFloat(rating);
      parcel.writeString(author_name);
      parcel.writeString(author_url);
      parcel.writeString(text);
      parcel.writeString(date);
      parcel.writeString(gender);
      parcel.writeString(profileImage);
      // The flag travels as a one-element boolean array, and readFromParcel reads it back into a
      // one-element array and takes index 0.
      parcel.writeBooleanArray(new boolean[]{isDefaultImage});
  }

  private void readFromParcel(Parcel in) {

      // Reads must mirror writeToParcel exactly: rating, author_name, author_url, text, date,
      // gender, profileImage, then the flag. Swapping two string reads would silently mix up their
      // values, because every field except rating is a string.
      rating=in.readFloat();
      author_name=in.readString();
      author_url=in.readString();
      text=in.readString();
      date=in.readString();
      // The parcelled value replaces the "male" default, so a review whose gender was set to null
      // comes back null.
      gender=in.readString();
      profileImage=in.readString();
      boolean myBoolean[] = new boolean[1];
      in.readBooleanArray(myBoolean);
      isDefaultImage=myBoolean[0];
  }
}
