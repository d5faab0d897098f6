/*
 * Wraps an API response whose data is a list of UserProfile entries.
 */
package app.model;

import api.ApiResponse;
import java.util.ArrayList;

public class UserListResponse extends ApiResponse {

    private ArrayList<UserProfile> data;

    public ArrayList<UserProfile> getData() {
        return data;
    }
}
