/*
 * Wraps an API response whose data is a single Customer.
 */
package app.model;

import api.ApiResponse;
import app.model2.Customer;

public class ListingResponse extends ApiResponse {

    private Customer data;

    public Customer getData() {
        return data;
    }
}
