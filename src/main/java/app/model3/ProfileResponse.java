/*
 * API response wrapper whose data payload is a PagedItems instance.
 */
package app.model3;

import api.ApiResponse;
import app.model.PagedItems;

public class ProfileResponse extends ApiResponse {
    private PagedItems data;

    public PagedItems getData() {
        return data;
    }
}
