/*
 * Applies the result of a subscribe or unsubscribe request. On status 200 the business's
 * subscribed flag becomes the opposite of its state at click time, and the whole list is rebound
 * so the button text follows. Any server message is then shown, whatever the status. Errors show a
 * toast through the host BaseActivity.
 */
package app.business;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import api.ApiCallback;
import api.ApiResponse;

class SubscribeCallback implements ApiCallback {
    final BusinessRowHandler rowHandler;
    final int position;
    final boolean subscribed;
    SubscribeCallback(BusinessRowHandler rowHandler, int position, boolean subscribed) {
        this.rowHandler = rowHandler;
        this.position = position;
        this.subscribed = subscribed;
    }
    @Override
    public void onSuccess(Object response) {
        String message;
        ApiResponse result = (ApiResponse) response;
        if (result.status
            == 200) {
            rowHandler.fragment.businesses
                .get(position)
                .setSubscribed(!subscribed);
            rowHandler.fragment.adapter.notifyDataSetChanged();
        }
        // The message is shown after any list update.
        message = result.message;
        if (message != null) {
            rowHandler.fragment.showToast(message);
        }
    }

    @Override
    public void onError(VolleyError error) {
        VolleyLog.e("Error: ", error.getMessage());
        ((BaseActivity) rowHandler.fragment.getActivity()).showToast(error.toString());
    }

    @Override
    public void onFinish() {

    }
}
