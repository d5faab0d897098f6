package complaints;

import api.ApiResponse;

/**
 * The reply to registering a complaint; only its status and message are read.
 */
public class ComplaintResponse extends ApiResponse {
}
