/*
 * Shows a dialog where the user types an emailed code, compares it with the code held locally, and
 * reports the outcome through VerificationListener. The constructor supplies the first expected
 * code. Each resend builds a fresh random code and posts it with the email and account id. The
 * expected code is replaced only when the server answers with status 200. A three-minute countdown
 * hides the resend button while it runs and shows it when it ends; onCreate must run before any
 * click handler, because it binds the views and starts the first countdown.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.solmevio.saraku.buyer.activities.BaseActivity;
import com.razorpay.R;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiResponse;

import app.util.AppUtils;

import org.json.JSONObject;

public class EmailVerificationDialog extends Dialog {

    private final VerificationListener listener;
    private final BaseActivity activity;
    /**
     * Not final because a successful resend replaces it with the newly mailed code.
     */
    private String verificationCode;
    private EditText codeInput;
    private TextView timerText;
    private TextView spamHintText;
    private Button resendButton;
    /**
     * Created by startCountdown, which onCreate calls, so it is non-null by the time cancel or
     * submit can run.
     */
    private CountDownTimer countDownTimer;
    private final String email;
    private final Long accountId;

    public EmailVerificationDialog(BaseActivity activity, String verificationCode, VerificationListener listener, String email, Long accountId) {
        super(activity, R.style.Theme_AppCompat_Light_Dialog);
        this.listener = listener;
        this.activity = activity;
        this.verificationCode = verificationCode;
        this.email = email;
        this.accountId = accountId;
    }

    private void onResendClicked(View v) {
        // The expected code does not change until the server accepts the resend, so until then the
        // previous code still passes submit.
        codeInput.setText(null);
        sendVerificationEmail();
    }

    private void onCancelClicked(View v) {
        // The timer is stopped before dismissing so its ticks stop touching this dialog's views.
        countDownTimer.cancel();
        dismiss();
        // Cancel is the only path that reports false.
        listener.onResult(false);
    }

    private void onSubmitClicked(View v) {
        // Empty input gets its own message; any other mismatch, such as "12" against an expected
        // "1234", gets the invalid-code message. Equality is exact, so surrounding spaces count as
        // a mismatch.
        if (codeInput.getText().toString().isEmpty()) {
            activity.showToast(activity.getString(com.solmevio.saraku.buyer.R.string.pls_enter_otp_code));
            return;
        } else if (!codeInput.getText().toString().equals(verificationCode)) {
            activity.showToast(activity.getString(com.solmevio.saraku.buyer.R.string.pls_enter_valid_otp_code));
            return;
        }
        // After both early returns this check always holds; the listener hears true before the
        // timer is cancelled and the dialog dismissed.
        if (codeInput.getText().toString().equals(verificationCode)) {
            activity.showToast(activity.getString(com.solmevio.saraku.buyer.R.string.otp_code_verified_successfully));
            listener.onResult(true);
            countDownTimer.cancel();
            dismiss();
        }
    }

    // Mails a new code; it only becomes the expected code once the server accepts the request.
    private void sendVerificationEmail() {
        JSONObject jsonObject = new JSONObject();
        // Final so the callback can capture it; it is used only if the request succeeds.
        final String newCode = AppUtils.generateRandomCode();
        try {
            jsonObject.put("email_id", email);
            jsonObject.put("verification_code", newCode);
            jsonObject.put("account_id", accountId);
        } catch (Exception e) {
            // A failed put only prints the trace; the request is still sent with whatever fields
            // were added.
            e.printStackTrace();
        }

        new ApiRequest(activity, "https://app-apigateway.example/buyer/sendVerificationMail", jsonObject, new ApiCallback() {
            @Override
            public void onFinish() { }

            @Override
            public void onError(VolleyError error) {
                // On a network error the expected code and timer are unchanged and no countdown
                // starts, so the resend button stays visible for another try.
                VolleyLog.e("Error: ", error.getMessage());
                activity.showToast(error.getMessage());
            }

            @Override
            public void onSuccess(Object object) {
                ApiResponse apiResponse = (ApiResponse) object;

                // Only status 200 swaps in the new code and restarts the countdown; any other
                // status just shows the server message.
                if (apiResponse.status == 200) {
                    activity.showToast(apiResponse.message);
                    verificationCode = newCode;
                    startCountdown();
                } else {
                    activity.showToast(apiResponse.message);
                }
            }
        }).setResponseClass(ApiResponse.class).executeForm();
    }

    private void startCountdown() {
        // Cancelling the running timer keeps two countdowns from writing to the same views.
        if (countDownTimer != null) countDownTimer.cancel();
        // 180000 ms with a tick every 1000 ms; integer division makes 59400 ms remaining display
        // as 59 followed by the sec string.
        countDownTimer = new CountDownTimer(180000, 1000) {

            public void onTick(long millisUntilFinished) {
                timerText.setText(millisUntilFinished / 1000 + " " + activity.getString(com.solmevio.saraku.buyer.R.string.sec));
                // Visibility is set on every tick, so the resend button stays hidden and the hints
                // stay shown for the whole countdown.
                resendButton.setVisibility(View.GONE);
                spamHintText.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.VISIBLE);
            }

            public void onFinish() {
                timerText.setText("Done");
                // When time runs out the resend button returns and the timer and spam hint are
                // hidden.
                resendButton.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.GONE);
                spamHintText.setVisibility(View.GONE);
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.solmevio.saraku.buyer.R.layout.email_verification_dialog);
        AppUtils.applyFonts(activity, findViewById(com.solmevio.saraku.buyer.R.id.layout_parent), false);

        codeInput = findViewById(com.solmevio.saraku.buyer.R.id.edit_email_verify_code);
        timerText = findViewById(com.solmevio.saraku.buyer.R.id.tv_timer);
        spamHintText = findViewById(com.solmevio.saraku.buyer.R.id.tv_hint_check_spam);
        resendButton = findViewById(com.solmevio.saraku.buyer.R.id.btn_resend);
        Button cancelButton = findViewById(com.solmevio.saraku.buyer.R.id.btn_cancel);
        Button submitButton = findViewById(com.solmevio.saraku.buyer.R.id.btn_submit);

        // The first countdown covers the code given to the constructor, with resend hidden from
        // the start.
        startCountdown();

        resendButton.setOnClickListener(this::onResendClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    /**
     * Called with true after a matching submit and false after cancel.
     */
    public interface VerificationListener { void onResult(Boolean status); }
}
