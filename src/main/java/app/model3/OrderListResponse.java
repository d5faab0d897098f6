/*
 * API response wrapper whose data payload is a list of PromoConfig entries.
 */
package app.model3;

import api.ApiResponse;

import java.util.ArrayList;

public class OrderListResponse extends ApiResponse {
    private ArrayList<PromoConfig> data;

    public ArrayList<PromoConfig> getData() {
        return data;
    }
}
