/*
 * API response wrapper whose data payload is a PagedRecords instance.
 */
package app.model3;

import api.ApiResponse;
import app.model.PagedRecords;

public class DetailResponse extends ApiResponse {
    private PagedRecords data;

    public PagedRecords getData() {
        return data;
    }
}
