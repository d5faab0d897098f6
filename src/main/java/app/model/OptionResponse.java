/*
 * Wraps an API response whose data is one NotificationPreference.
 */
package app.model;

import api.ApiResponse;
import app.model2.NotificationPreference;

public class OptionResponse extends ApiResponse {

    private NotificationPreference data;

    public NotificationPreference getData() {
        return data;
    }
}
