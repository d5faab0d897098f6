/*
 * Handles the spam report response. Any server message is shown as a toast, whatever the status.
 * On status 200 the announcement is removed from its business in fragment.businesses, the nested
 * adapter is told which position left, and the outer row is rebound.
 */
package app.business;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import app.model.Announcement;

import api.ApiCallback;
import api.ApiResponse;

class SpamReportCallback implements ApiCallback {
    final AnnouncementMenuListener menuListener;
    final Announcement announcement;
    SpamReportCallback(AnnouncementMenuListener listener, Announcement announcement) {
        this.menuListener = listener;
        this.announcement = announcement;
    }
    @Override
    public void onSuccess(Object response) {
        ApiResponse result = (ApiResponse) response;
        String message = result.message;
        if (message != null) menuListener.rowHandler.fragment.showToast(message);
        if (result.status
            == 200) {
            // Removal is by object, from the list that fragment.businesses holds at
            // businessPosition at the time of the response.
            menuListener.rowHandler.fragment.businesses
                .get(menuListener.businessPosition)
                .getAnnouncementList()
                .remove(announcement);
            menuListener.adapter.notifyItemRemoved(menuListener.announcementPosition);
            menuListener.rowHandler.fragment.adapter
                .notifyItemChanged(menuListener.businessPosition);
        }
    }

    @Override
    public void onError(VolleyError error) {
        VolleyLog.e("Error: ", error.getMessage());
        // An error shows only its message; the list is left unchanged.
        menuListener.rowHandler.fragment.showToast(error.getMessage());
    }

    @Override
    public void onFinish() {

    }
}
