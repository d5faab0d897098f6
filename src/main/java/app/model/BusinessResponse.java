/*
 * Wraps an API response whose data is a single BuyerLocation.
 */
package app.model;

import api.ApiResponse;
import app.model2.BuyerLocation;

public class BusinessResponse extends ApiResponse {

    private BuyerLocation data;

    public BuyerLocation getData() {
        return data;
    }
}
