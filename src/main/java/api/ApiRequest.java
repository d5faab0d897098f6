/*
 * Sends one server request through the application's Volley queue and hands the decoded reply to
 * an ApiCallback. A caller builds an instance with a url, an optional body and a callback,
 * optionally chains setMethod, hideDialog or setResponseClass, then calls execute (GET) or
 * executeForm (POST). executeRequest checks connectivity, shows a loading dialog, collects device
 * and user headers, converts the body, and queues either a multipart request or an encrypted JSON
 * request. The shared responseListener and errorListener close the dialog. normalizeResponse
 * decrypts the reply, and some status codes divert to app dialogs instead of reaching the
 * callback.
 */
package api;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import app.dialog.LoadingDialog;
import app.util.AppUtils;
import session.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest
{
    private BaseActivity activity;
    private Context context;
    private final String logTag = "Request";
    /**
     * 5 * 60 * 1000 = 300,000 ms, the initial timeout used by createRetryPolicy.
     */
    private final int timeoutMs = 5 * 60 * 1000;
    private ApiCallback callback;
    private String url = "";
    private int tag = 0;
    /**
     * Either a JSONObject, used as is, or any object that Gson turns into a JSON object.
     */
    private Object requestBody = null;
    private Bitmap bitmap;
    private File file;
    private LoadingDialog progressDialog;
    /**
     * Exceptions thrown anywhere inside, including a ClassCastException from a responseClass that
     * does not extend ApiResponse or an exception from the callback's own onSuccess, are turned
     * into a single onError call.
     */
    private Response.Listener<JSONObject> responseListener = response -> {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) { }
            }
            Object parsedResponse = AppUtils.createGson().fromJson(normalizeResponse(response), this.responseClass != null ? this.responseClass : ApiResponse.class);
            if (parsedResponse != null) {
                ApiResponse apiResponse = (ApiResponse) parsedResponse;
                if (this.activity != null) {
                    // These status checks run only when the request was built with an activity; a
                    // plain Context sends every parsed reply to onSuccess. A diverted status never
                    // reaches the callback.
                    if(apiResponse.status == 4002) {
                        this.activity.showLogoutDialog(activity, activity.getString(R.string.buyer_not_found_title), apiResponse.message);
                    } else if(apiResponse.status == 4003) {
                        this.activity.showLogoutDialog(activity, activity.getString(R.string.device_not_mapped_title), apiResponse.message);
                    } else if(apiResponse.status == 5001 || apiResponse.status == 5003 || apiResponse.status == 5002 || apiResponse.status == 5004) {
                        this.activity.showCloseAppDialog(activity, activity.getString(R.string.alert), apiResponse.message, apiResponse.status);
                    } else {
                        this.callback.onSuccess(parsedResponse);
                    }
                } else {
                    this.callback.onSuccess(parsedResponse);
                }
            } else {
                this.callback.onError(new VolleyError("Empty response"));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            this.callback.onError(new VolleyError(e.getLocalizedMessage()));
        }
    };
    /**
     * Every error but the no-connection dialog reports to the callback's onError. That dialog is
     * shown only when an activity is known; a request built from a plain Context hears onError.
     */
    private Response.ErrorListener errorListener = error -> {
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        if(error instanceof NoConnectionError && activity != null) {
            AppUtils.showServerErrorDialog(activity);
        } else {
            this.callback.onError(error);
        }
    };
    private String title = "";
    private UserSession session;
    private boolean showDialog = true;
    private boolean enabled = true;
    private RetryPolicy retryPolicy;
    /**
     * Gson target for the reply; when null, ApiResponse is used. It must be ApiResponse or a
     * subclass because of the cast in responseListener.
     */
    private Class responseClass;
    /**
     * Chooses the content type header and whether the multipart path is taken; it is separate from
     * the requestType that execute and executeForm pass.
     */
    private int method = Request.Method.GET;

    public ApiRequest(BaseActivity activity, String url, Object requestBody, ApiCallback callback) {
        this.activity = activity;
        this.url = url;
        this.callback = callback;
        this.requestBody = requestBody;
        this.file = null;
        this.bitmap = null;
    }

    public ApiRequest(BaseActivity activity, String url, ApiCallback callback, Bitmap bmp, Object requestBody) {
        this.activity = activity;
        this.url = url;
        this.callback = callback;
        this.bitmap = bmp;
        this.requestBody = requestBody;
        this.file = null;
    }

    public ApiRequest(BaseActivity activity, String url, JSONObject requestBody, ApiCallback callback) {
        this.activity = activity;
        this.url = url;
        this.callback = callback;
        this.requestBody = requestBody;
        this.file = null;
        this.bitmap = null;
    }

    public ApiRequest(BaseActivity activity, String url, ApiCallback callback) {
        this.activity = activity;
        this.url = url;
        this.callback = callback;
    }

    public ApiRequest(Context context, String url, ApiCallback callback) {
        // A Context that is a BaseActivity is stored as the activity, so status and no-connection
        // dialogs still work.
        if(context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
        } else {
            this.context = context;
        }

        this.url = url;
        this.callback = callback;
    }

    public ApiRequest(Context context, String url, JSONObject requestBody, ApiCallback callback) {
        if(context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
        } else {
            this.context = context;
        }
        this.url = url;
        this.callback = callback;
        this.requestBody = requestBody;
        this.file = null;
        this.bitmap = null;
    }

    private void executeRequest(final int requestType) {
        // When there is no connection the request is never queued, and the callback only hears
        // onFinish once the user dismisses the connectivity dialog.
        if (!AppUtils.checkInternetConnection(this.getContext(), (dialog, which) -> callback.onFinish())) {
            return;
        }

        progressDialog = LoadingDialog.build(getContext());

        final Map<String, String> headerMap = new HashMap<>();
        // Method 1 is sent form-encoded, method 2 as multipart without a content type header here
        if (method == Request.Method.POST) {
            headerMap.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        }
        else if (method != Request.Method.PUT) {
            headerMap.put("Content-Type", "application/json; charset=utf-8");
        }

        // Any exception here stops header filling at that point, so later headers such as
        // versionCode can be missing while the request still goes out.
        try {
            session = new UserSession(getContext());
            headerMap.put("deviceId", AppUtils.getDeviceInfo(getContext()).deviceId);
            headerMap.put("firebaseToken", session.getFirebaseToken());
            headerMap.put("platform", "ANDROID");
            if(session.getUser() != null) {
                headerMap.put("mobileNumber", session.getUser().getMobileNumber());
                headerMap.put("buyerId", String.valueOf(session.getUser().getId()));
                headerMap.put("origin", String.valueOf(session.getUser().getOrigin()));
            }
            headerMap.put("platformVersion", Build.VERSION.RELEASE);
            headerMap.put("model", Build.MODEL);
            headerMap.put("brand", Build.MANUFACTURER);
             headerMap.put("appDomain", "BUYER");
            headerMap.put("timezone",  TimeZone.getDefault().getID());
            headerMap.put("language", session.getLanguage());
            headerMap.put("accountType", "BUYER");
            headerMap.put("environment", "prod");
            PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            headerMap.put("versionCode", String.valueOf(pinfo.versionCode));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cancelling the dialog cancels every queued request sharing this tag string, which is "0"
        // unless tag is changed.
        progressDialog.setOnCancelListener(dialog -> {
            SarakuApplication.getInstance().cancelAllRequests("" + tag);
        });

        progressDialog.setCanceledOnTouchOutside(false);

        try {
            // With hideDialog the dialog is still built and later dismissed; only showing it is
            // skipped.
            if (showDialog) {
                progressDialog.show();
            }
        } catch (Exception e) { }
        JSONObject params = new JSONObject();

        try {
            // If Gson produces something other than a JSON object, such as an array, the
            // JSONObject constructor throws and params stays empty.
            if (requestBody != null) {
                if(requestBody.getClass() == JSONObject.class) {
                    params = (JSONObject) requestBody;
                } else {
                    params = new JSONObject(AppUtils.createGson().toJson(requestBody));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The multipart path is taken for a bitmap, for a file, or for any PUT even with neither
        // set.
        if (bitmap != null || file != null || method == Request.Method.PUT) {
            MultipartRequest multipartRequest;
            // A bitmap wins over a file; a PUT with neither set goes through the bitmap
            // constructor with a null bitmap.
            if (bitmap != null || file == null) {
                multipartRequest = new MultipartRequest(url, errorListener, responseListener, bitmap, params);
            } else {
                multipartRequest = new MultipartRequest(url, errorListener, responseListener, file, params);
            }

            multipartRequest.setHeaders(headerMap);
            multipartRequest.setRetryPolicy(this.retryPolicy == null ? this.createRetryPolicy() : this.retryPolicy);
            SarakuApplication.getInstance().addToRequestQueue(multipartRequest, "" + tag);
        } else {
            // The body is turned into a query string, each key and value URL-encoded, e.g.
            // {"a":1,"b":"x y"} gives url?a=1&b=x+y. The url field is overwritten with the result.
            if (requestBody != null && requestType == Request.Method.GET) {
                StringBuilder postData = new StringBuilder(url + "?");
                for (Iterator<String> iterator = params.keys(); iterator.hasNext();) {
                    String key = iterator.next();
                    try {
                        postData.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(params.getString(key), "UTF-8"));
                        if (iterator.hasNext()) {
                            postData.append("&");
                        }
                    } catch (JSONException | UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                }
                url = postData.toString();
            }

            // requestType, not the method field, sets the Volley HTTP method here, so executeForm
            // sends POST even while the headers follow the method field.
            Request<JSONObject> jsonRequest = new com.android.volley.toolbox.JsonObjectRequest(requestType, url, params, responseListener, errorListener) {
                @Override
                public byte[] getBody() {
                    try {
                        // The body goes out encrypted; if encryption throws, the unencrypted JSON
                        // bytes are sent instead.
                        return AesCipher.encrypt(super.getBody());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return super.getBody();
                    }
                }

                @Override
                public Map<String, String> getHeaders() {
                    // The same header map built above is returned on every call.
                    return headerMap;
                }
            };

            jsonRequest.setRetryPolicy(this.retryPolicy == null ? this.createRetryPolicy() : this.retryPolicy);

            // Add the request to the queue
            SarakuApplication.getInstance().addToRequestQueue(jsonRequest, "" + tag);
        }
    }

    private Context getContext() {
        // The activity takes precedence; context is set only when the constructor got a
        // non-activity Context.
        return activity != null ? activity : this.context;
    }

    /**
     * Function to normalize response data outside APIResponse object.
     * It will decrypt the message and data and convert the data to JSONObject or JSONArray based on the response
     *
     * @param data : API response
     * @return Normalized response
     */
    private String normalizeResponse(JSONObject data) {
        // The reply is rebuilt into a fresh object holding status and the decrypted message and
        // data, so other top-level fields are dropped before Gson parses it.
        JSONObject responseObject = new JSONObject();
        try {
            String stringData = "";
            // A missing or non-integer status throws, so "{}" is returned and Gson yields an
            // object with status 0 and no message.
            responseObject.put("status", data.getInt("status"));
            // Android's org.json reports a JSON null as the string "null", so this check skips
            // null fields as well as absent ones.
            if(data.has("message") && !data.getString("message").equalsIgnoreCase("null")) {
                stringData = data.getString("message");
                responseObject.put("message", AesCipher.decrypt(stringData));
            }
            if(data.has("data") && !data.getString("data").equalsIgnoreCase("null")) {
                stringData = data.getString("data");
                stringData = AesCipher.decrypt(stringData);
                // Decrypted text starting with "[" becomes a JSONArray and text starting with "{"
                // a JSONObject; anything else stays a string. An empty decrypted string makes
                // charAt throw, and the object is returned holding only the status and message.
                if(stringData.charAt(0) == '[') {
                    responseObject.put("data", new JSONArray(stringData));
                } else if (stringData.charAt(0) == '{') {
                    responseObject.put("data", new JSONObject(stringData));
                } else {
                    responseObject.put("data", stringData);
                }
            }

            return responseObject.toString();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return responseObject.toString();
    }

    private RetryPolicy createRetryPolicy() {
        // One retry with backoff multiplier 1.0 after the 300,000 ms initial timeout.
        return new com.android.volley.DefaultRetryPolicy(this.timeoutMs, 1, 1.0f);
    }

    /**
     * Sends GET; any body becomes a query string unless the multipart path is taken.
     */
    public void execute() {
        executeRequest(Request.Method.GET);
    }

    /**
     * Sends POST with params as an encrypted JSON body; the form-encoded content type header is
     * added only if setMethod chose POST.
     */
    public void executeForm() {
        executeRequest(Request.Method.POST);
    }


    public ApiRequest setMethod(int method) {
        this.method = method;
        return this;
    }

    public ApiRequest hideDialog() {
        this.showDialog = false;
        return this;
    }

    public ApiRequest setResponseClass(Class responseClass) {
        this.responseClass = responseClass;
        return this;
    }
}
