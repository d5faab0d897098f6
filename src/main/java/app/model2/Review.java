/*
 * Holds one review: its text, rating, the provider's name and picture, the rating date and the
 * provider's account type. providerProfileType, profileId and the data list have no getter, and
 * unlike most of these models the class is not Serializable.
 */
package app.model2;

import app.util.AccountType;

import java.util.ArrayList;
import java.util.Date;

public class Review {
  private String review;
  private AccountType providerProfileType;
  private double rating;
  private String providerName;
  private long profileId;
  private Date dateOfRating;
  private String pictureUrl;
  private ArrayList<Review> data;

  public Date getDateOfRating() {
    return dateOfRating;
  }

  public String getPictureUrl() {
    return pictureUrl;
  }

  public String getProviderName() {
    return providerName;
  }

  public double getRating() {
    return rating;
  }

  public String getReview() {
    return review;
  }
}
