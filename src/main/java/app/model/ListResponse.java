/*
 * Wraps an API response whose data is a list of NotificationChannel2 entries.
 */
package app.model;

import api.ApiResponse;
import app.model2.NotificationChannel2;
import java.util.ArrayList;

public class ListResponse extends ApiResponse {

    private ArrayList<NotificationChannel2> data;

    public ArrayList<NotificationChannel2> getData() {
        return data;
    }
}
