/*
 * Handles the result of an unsubscribe request made from a business subscription row. A 200 status
 * reloads the list by calling the hosting SubscriptionsActivity's onResume, and any server message
 * is shown as a toast. Errors are logged and shown as a toast too.
 */
package com.solmevio.saraku.buyer.activities.subscriptions;

import android.annotation.SuppressLint;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import api.ApiCallback;
import api.ApiResponse;

class UnsubscribeCallback implements ApiCallback {

    /**
     * Used only to reach the fragment and, through it, the activity.
     */
    final private BusinessSubscriptionAdapter adapter;

    UnsubscribeCallback(BusinessSubscriptionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onError(VolleyError error) {
        VolleyLog.e("Error: ", error.getMessage());

        ((BaseActivity) adapter.fragment.getActivity()).showToast(error.toString());
    }

    @Override
    public void onFinish() {
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onSuccess(Object result) {
        ApiResponse response = (ApiResponse) result;
        if (response.status == 200) {
            // Reload the subscription list
            ((SubscriptionsActivity)adapter.fragment.requireActivity()).onResume();
        }
        // The message toast is shown whatever the status, so a failure message from the server is
        // shown as well.
        if (response.message != null) {
            BaseActivity activity = ((BaseActivity) adapter.fragment.getActivity());
            activity.showToast(response.message);
        }
    }
}
