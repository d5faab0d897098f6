/*
 * Wraps an API response whose data is a list of NotificationPreference entries.
 */
package app.model;

import api.ApiResponse;
import app.model2.NotificationPreference;
import java.util.ArrayList;

public class OptionListResponse extends ApiResponse {

    private ArrayList<NotificationPreference> data;

    public ArrayList<NotificationPreference> getData() {
        return data;
    }
}
