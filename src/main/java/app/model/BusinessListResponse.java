/*
 * Describes a paged API response listing businesses. The outer response holds one
 * BusinessListData, which holds page metadata and a list of BusinessSummary entries. Each summary
 * wraps a Business with its rating, delivery ratio, distance, subscription flag and announcements.
 * These classes are all serializable and nest as non-static inner classes.
 */
package app.model;

import api.ApiResponse;
import app.model2.Business;
import java.io.Serializable;
import java.util.ArrayList;

public class BusinessListResponse extends ApiResponse implements Serializable {

    private BusinessListData data;

    public BusinessListData getData() {
        return data;
    }

    /**
     * Only the business list and the next page number have getters; the per-page size, record
     * totals, unread subscription count and announcement total are held without accessors.
     */
    public class BusinessListData implements Serializable {

        private int dataPerPage;
        private int totalNoOfRecords;
        private int nextPageNo;
        private ArrayList<BusinessSummary> businesses;
        private int unreadSubscriptionsCount;
        private int totalNoOfAnnouncements;

        public ArrayList<BusinessSummary> getBusinesses() {
            return businesses;
        }

        /**
         * Used to request the following page of businesses.
         */
        public int getNextPageNo() {
            return nextPageNo;
        }

        /**
         * Non-static inner class, so each summary keeps a reference to its enclosing
         * BusinessListData.
         */
        public class BusinessSummary implements Serializable {

            private Business business;
            private double deliveredRatio;
            /**
             * Boxed so that a business with no rating can be null rather than 0.0; unboxing a null
             * from getRating into a double throws.
             */
            private Double rating;
            private int totalNoOfRating;
            /**
             * Boxed, so an absent order count stays null instead of 0.
             */
            private Integer totalNoOfOrders;
            private double distanceBetween;
            private boolean subscribed;

            private ArrayList<Announcement> announcementList;
            private TextValue durationElement;
            private TextValue distanceElement;

            public ArrayList<Announcement> getAnnouncementList() {
                return announcementList;
            }

            public Business getBusiness() {
                return business;
            }

            public double getDeliveredRatio() {
                return deliveredRatio;
            }

            public double getDistanceBetween() {
                return distanceBetween;
            }

            public Double getRating() {
                return rating;
            }

            public int getTotalNoOfRating() {
                return totalNoOfRating;
            }

            public boolean isSubscribed() {
                return subscribed;
            }

            /**
             * The only setter in these classes, so the subscription flag can be changed on a
             * summary already received.
             */
            public void setSubscribed(boolean subscribed) {
                this.subscribed = subscribed;
            }

            /**
             * Pairs a display text with an int value and has no accessors.
             */
            public class TextValue implements Serializable {

                private String text;
                private int value;
            }
        }
    }
}
