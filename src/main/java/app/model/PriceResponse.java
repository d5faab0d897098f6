/*
 * Wraps an API response carrying one PriceInfo.
 */
package app.model;

import api.ApiResponse;

public class PriceResponse extends ApiResponse {

    private PriceInfo data;

    public PriceInfo getData() {
        return data;
    }
}
