/*
 * Declares three callbacks through which a caller receives a result object, a Volley error and a
 * completion signal.
 */
package api;

import com.android.volley.VolleyError;

public interface ApiCallback {
    void onSuccess(Object response);
    void onError(VolleyError error);
    void onFinish();
}
