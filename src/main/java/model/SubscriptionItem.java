/*
 * Holds one subscription and has only getters. It implements Serializable, so it can go through
 * Java serialization; that throws NotSerializableException if business holds an object that is not
 * serializable. A long categoryId defaults to 0 when unset, which is why 0 marks "not a category".
 */
package model;

import java.io.Serializable;

import app.model2.Business;

/**
 * One subscription of the buyer: either to a business (business set) or to a category (categoryId
 * not 0, named categoryName). rating is the business's average rating, null when it has none.
 */
public class SubscriptionItem implements Serializable {

    private Business business;
    private long categoryId;
    private String categoryName;
    /**
     * A Double rather than a double, so "no rating" stays null; unboxing it into a double without
     * a null check would throw NullPointerException.
     */
    private Double rating;

    public Business getBusiness() {
        return business;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public Double getRating() {
        return rating;
    }
}
