/*
 * An API response whose data field is the subscription list. getSubscriptions returns it as is,
 * and it may be null.
 */
package model;

import java.util.ArrayList;

import api.ApiResponse;

public class SubscriptionResponse extends ApiResponse {

    private ArrayList<SubscriptionItem> data;

    public ArrayList<SubscriptionItem> getSubscriptions() {
        return data;
    }
}
