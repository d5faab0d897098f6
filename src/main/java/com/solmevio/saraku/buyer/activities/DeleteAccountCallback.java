/*
 * Handles the server's reply to an account deletion request for SettingsActivity. Any message in
 * the reply is toasted. Only an HTTP 200 status clears local data and restarts the app through
 * logoutAndRestart. A failed request is logged and its error message is toasted.
 */
package com.solmevio.saraku.buyer.activities;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.net.HttpURLConnection;

import api.ApiCallback;
import api.ApiResponse;

class DeleteAccountCallback implements ApiCallback {
    final SettingsActivity activity;

    DeleteAccountCallback(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object response) {
        final ApiResponse apiResponse = (ApiResponse) response;
        String message = apiResponse.message;
        if (message != null) {
            activity.showToast(message);
        }
        if (apiResponse.status == HttpURLConnection.HTTP_OK) {
            activity.logoutAndRestart();
        }
    }

    @Override
    public void onError(VolleyError error) {
        VolleyLog.e("Error: ", error.getMessage());
        activity.showToast(error.getMessage());
    }

    @Override
    public void onFinish() {
    }

}
