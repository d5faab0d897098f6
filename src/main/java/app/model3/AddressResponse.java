/*
 * API response wrapper whose data payload is a single GeoAddress.
 */
package app.model3;

import api.ApiResponse;

public class AddressResponse extends ApiResponse {
    private GeoAddress data;

    public GeoAddress getData() {
        return data;
    }
}
