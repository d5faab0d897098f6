/*
 * Collects a reason for reporting an announcement and sends it to the server. onAddClick rejects
 * blank input, starts reportAnnouncement and dismisses the dialog at once. The reply arrives later
 * through the ApiCallback: any server message is toasted, and ReportListener.onReported runs only
 * on status 200. Network errors are logged and toasted.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

public class ReportMessageDialog extends Dialog {
    public interface ReportListener {
        void onReported();
    }

    private Button cancelButton;
    private Button addButton;
    private EditText messageInput;

    /**
     * Sent as announcement_id in the report request.
     */
    private long announcementId;

    private BaseActivity activity;
    private ReportListener listener;

    public ReportMessageDialog(BaseActivity activity, long announcementId, ReportListener listener) {
        super(activity, com.razorpay.R.style.Theme_AppCompat_Light_Dialog);
        this.announcementId = announcementId;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Builds a JSON body with the id, a reported flag set to true and the message text. A
     * JSONException is only printed, and the request is still sent with whatever fields were
     * added.
     */
    private void reportAnnouncement(long announcementId, String reportedMessage) {
        JSONObject params = new JSONObject();
        try {
            params.put("announcement_id", announcementId);
            params.put("reported", true);
            params.put("reported_message", reportedMessage);
        }catch (JSONException ex) {
            ex.printStackTrace();
        }

        new ApiRequest(activity, "https://app-apigateway.shop.example/announcement/reportContent", params, new ApiCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(Object responseObj) {
                // The cast holds because setResponseClass(ApiResponse.class) is set on the request
                // below.
                ApiResponse response = (ApiResponse) responseObj;
                // Shown whenever the server sends a message, even when the status is not 200.
                if (response.message != null) activity.showToast(response.message);

                // The listener is optional; with null, a successful report only shows the toast.
                if (response.status == 200 && listener != null) listener.onReported();
            }

            @Override
            public void onError(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                activity.showToast(error.getMessage());
            }
        }).setResponseClass(ApiResponse.class).executeForm();
    }


    private void onCancelClick(View v) {
        this.dismiss();
    }

    private void onAddClick(View v) {
        // Blank or whitespace-only input is ignored and the dialog stays open. Other input is sent
        // untrimmed.
        if (messageInput.getText().toString().trim().isEmpty()) return;
        reportAnnouncement(announcementId, messageInput.getText().toString());
        SarakuApplication.logItemSelected("Announcement_Report_content", "Dashboard");
        // Dismisses before the reply arrives. The callbacks use only the activity and the
        // listener, not this dialog's views.
        this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_report_message);

        AppUtils.applyFonts(activity, findViewById(R.id.layout_parent), false);

        addButton = (Button) findViewById(R.id.btn_add);
        messageInput = (EditText) findViewById(R.id.edt_reportMessage);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        // The maximum message length comes from the activity's validation rules.
        AppUtils.limitEditTextLength(activity, messageInput, activity.getValidationRules().getMaxInputLength());

        cancelButton.setOnClickListener(this::onCancelClick);
        addButton.setOnClickListener(this::onAddClick);
    }
}
