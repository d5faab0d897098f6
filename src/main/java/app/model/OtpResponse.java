/*
 * Wraps an API response carrying one OtpInfo.
 */
package app.model;

import api.ApiResponse;

public class OtpResponse extends ApiResponse {

    /**
     * Public field with no getter.
     */
    public OtpInfo data;
}
