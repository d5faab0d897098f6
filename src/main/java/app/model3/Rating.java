/*
 * Serializable rating with a numeric score and optional review text; score and review can be
 * changed, and the Long id has no accessor.
 */
package app.model3;

import java.io.Serializable;

public class Rating implements Serializable {
    private Long id;
    private int rating;
    private String review;

    public int getRating() {
        return rating;
    }

    public String getReview() {
        return review;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setReview(String review) {
        this.review = review;
    }
}
