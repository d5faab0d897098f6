/*
 * An API response whose data field holds the buyer's complaints. getComplaints returns that list
 * object itself, not a copy, and returns null if data was never set. ComplaintItem only exposes
 * its fields; nothing here sets or checks them.
 */
package model;

import java.util.ArrayList;
import java.util.Date;

import api.ApiResponse;

public class ComplaintListResponse extends ApiResponse {

    private ArrayList<ComplaintItem> data;

    public ArrayList<ComplaintItem> getComplaints() {
        return data;
    }

    /**
     * A complaint the buyer filed; attachment is the file id of its picture, or null.
     */
    public static class ComplaintItem {

        /**
         * The five states a complaint's status can take; status stays null if it was never set.
         */
        public enum ComplaintStatus {OPEN, IN_REVIEW, INVALID, POSTPONED, CLOSED}

        private String message;
        private String attachment;
        /**
         * createdAt and updatedAt are independent fields; nothing here orders them or checks them
         * against each other.
         */
        private Date createdAt;
        private Date updatedAt;
        private ComplaintStatus status;

        public String getMessage() {
            return message;
        }

        public String getAttachment() {
            return attachment;
        }

        public Date getCreatedAt() {
            return createdAt;
        }

        public Date getUpdatedAt() {
            return updatedAt;
        }

        public ComplaintStatus getStatus() {
            return status;
        }
    }
}
