/*
 * API response wrapper whose data payload is a single Order.
 */
package app.model3;

import api.ApiResponse;

public class OrderResponse extends ApiResponse {
    private Order data;

    public Order getData() {
        return data;
    }
}
