/*
 * Wraps an API response whose data is a single Order.
 */
package app.model;

import api.ApiResponse;
import app.model3.Order;

public class ProfileListingResponse extends ApiResponse {

    private Order data;

    public Order getData() {
        return data;
    }
}
