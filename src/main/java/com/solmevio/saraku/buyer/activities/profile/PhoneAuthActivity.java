/*
 * Confirms a phone number with a server-issued one-time code before returning it to the caller.
 * onCreate wires the views and loads the country list. The selected country's dial code is
 * prefixed to the typed digits and sent to createLoginOtp, and the id it returns is kept for the
 * verify and resend calls. A successful verify returns RESULT_OK with the number and the country
 * origin. With a stored user, the countries are narrowed to the origin passed in the intent and
 * the terms row is hidden; without one, back must be pressed twice to leave.
 */
package com.solmevio.saraku.buyer.activities.profile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiResponse;
import app.business.HomeFragment;
import app.model.OtpResponse;
import app.model.UserProfile;
import app.model2.CountryList;
import session.UserSession;
import app.util.AppUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhoneAuthActivity extends BaseActivity {
    ProgressDialog progressDialog;
    private EditText phoneNumberField;
    /**
     * countries backs the spinner, so spinner positions index into it; for a logged-in user it is
     * replaced by filteredCountries.
     */
    private ArrayList<CountryList.Country> countries, filteredCountries;

    private EditText verificationCodeField;
    private Button startVerificationButton, verifyPhoneButton, resendButton;

    private TextView mobileNumberText;
    private AppCompatSpinner countrySpinner;
    private View phoneInputLayout, verificationLayout;

    private PhoneAuthCredential credential;
    private int currentState;
    /**
     * Id returned by createLoginOtp and sent as the id parameter by verify and resend; it stays
     * null until a code has been requested successfully.
     */
    private String loginOtpId;
    private boolean verifyInProgress = false;
    private String origin;
    UserSession session;


    /**
     * Posts id and otp as a form. The number reported back is the one requestOtp stored on
     * phoneNumberField's tag, so text edited after requesting a code does not change the result.
     */
    private void verifyLoginOtp(String id, String otp) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
            params.put("otp", otp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                ApiResponse apiResponse = (ApiResponse) response;
                // Success is decided by the status field in the response body; any other status
                // only shows the server message and keeps the screen open.
                if (apiResponse.status == HttpURLConnection.HTTP_OK) {
                    showToast(apiResponse.message);
                    Intent data = new Intent();
                    data.putExtra("mobileNumber", phoneNumberField.getTag().toString());
                    // origin is read from the spinner's position at verify time.
                    data.putExtra("origin", getSelectedCountryCode());
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    showToast(apiResponse.message);
                }
            }

            @Override
            public void onError(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                showToast(error.getMessage());
            }

            @Override
            public void onFinish() {

            }
        };
        ApiRequest request = new ApiRequest(this, "https://app-apigateway.shopapp.example/authenticate/verifyLoginOtp", params, callback);

        request.setResponseClass(OtpResponse.class).executeForm();
    }

    /**
     * A stored user in UserSession decides country filtering, whether the terms row is shown, and
     * how back presses behave.
     */
    private boolean isLoggedIn() {
        return session.getUser() != null;
    }

    private void loadCountries() {
        // Without a connection, an error dialog is shown, and dismissing it finishes the activity.
        if (!AppUtils.checkInternetConnection(this, this::onErrorDialogDismissed)) return;

        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                countries = ((CountryList) response).data;
                filteredCountries = new ArrayList<>();
                ArrayAdapter<CountryList.Country> countryArrayAdapter;
                // A logged-in user is offered only countries whose origin equals the intent's
                // origin extra; for example, five countries with one match give a one-entry
                // spinner.
                if (isLoggedIn()) {
                    for (int i = 0; i < countries.size(); i++) {
                        if (countries.get(i).getOrigin().equals(origin)) filteredCountries.add(countries.get(i));
                    }
                    // countries is reassigned as well, so spinner positions keep lining up with it
                    // in getSelectedCountryCode and onClick.
                    countries = filteredCountries;
                    countryArrayAdapter = new ArrayAdapter<>(PhoneAuthActivity.this, android.R.layout.simple_spinner_item, filteredCountries);
                } else {
                    countryArrayAdapter = new ArrayAdapter<>(PhoneAuthActivity.this, android.R.layout.simple_spinner_item, countries);
                }
                countryArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                countrySpinner.setAdapter(countryArrayAdapter);
            }

            @Override
            public void onError(VolleyError error) {
                showToast(error.toString());
                finish();
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        ApiRequest request = new ApiRequest(this, "https://app-apigateway.shopapp.example/static/getCountries", callback);
        request.setResponseClass(CountryList.class).execute();
    }

    private String getSelectedCountryCode() {
        // Relies on countries and the spinner adapter having the same order.
        return countries.get(countrySpinner.getSelectedItemPosition()).getOrigin();
    }

    private void onErrorDialogDismissed(DialogInterface dialogInterface, int which) {
        finish();
    }

    /**
     * Set by the first back press while logged out and cleared 2000 ms later by resetBackPressed.
     */
    boolean backPressedOnce = false;

    private void resetBackPressed() {
        backPressedOnce = false;
    }

    /**
     * Enter or the Done action triggers the verify button. Returning false lets the editor's
     * default handling run too.
     */
    private boolean onEditorSubmit(TextView textView, int actionId, KeyEvent event) {
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            verifyPhoneButton.performClick();
        }

        return false;
    }

    private void onTermsCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The start button is usable only while the terms box is ticked.
        startVerificationButton.setEnabled(checked);
        startVerificationButton.setClickable(checked);
    }

    private void dialContact(final List<UserProfile> customerSupports, DialogInterface dialogInterface, int pos) {
        // pos is the index tapped in the contact dialog, which lines up with customerSupports
        // because the labels were built in that order.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customerSupports.get(pos).getMobileNumber()));
        startActivity(intent);
    }


    /**
     * Sends only the existing id; the server message is shown whatever the status.
     */
    private void resendOtp(String loginOtpId) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", loginOtpId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                ApiResponse apiResponse = (ApiResponse) response;
                showToast(apiResponse.message);
            }

            @Override
            public void onError(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                showToast(error.getMessage());
            }

            @Override
            public void onFinish() {

            }
        };
        ApiRequest request = new ApiRequest(this, "https://app-apigateway.shopapp.example/authenticate/resendLoginOtp", params, callback);

        request.setResponseClass(OtpResponse.class).executeForm();
    }

    private void requestOtp(final String mobileNumber) {
        // The full number, dial code plus digits, is kept on the field's tag so that later
        // callbacks and verifyLoginOtp see the number that was actually sent.
        phoneNumberField.setTag(mobileNumber);

        JSONObject params = new JSONObject();

        try {
            params.put("mobileNumber", mobileNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                OtpResponse otpResponse = (OtpResponse) response;
                // Only an OK status switches to code entry and stores the new id; the message is
                // shown in every case.
                if (otpResponse.status == HttpURLConnection.HTTP_OK) {
                    mobileNumberText.setText(phoneNumberField.getTag().toString());
                    phoneInputLayout.setVisibility(View.GONE);
                    verificationLayout.setVisibility(View.VISIBLE);
                    verificationCodeField.requestFocus();
                    loginOtpId = String.valueOf(otpResponse.data.getId());
                }
                showToast(otpResponse.message);
            }

            @Override
            public void onError(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                showToast(error.getMessage());
            }

            @Override
            public void onFinish() {

            }
        };
        ApiRequest request = new ApiRequest(this, "https://app-apigateway.shopapp.example/authenticate/createLoginOtp", params, callback);
        request.setResponseClass(OtpResponse.class).executeForm();
    }

    /**
     * State 1 shows number entry, 2 shows code entry, 3 requests a code for the current number,
     * and 4 fills the code field from the credential; any other value only stores the state and
     * the credential.
     */
    private void updateVerificationState(int state, FirebaseUser firebaseUser, PhoneAuthCredential credential) {
        currentState = state;
        this.credential = credential;

        switch (state) {
            case 1:
                /*show new mobile number input field.*/
                phoneInputLayout.setVisibility(View.VISIBLE);
                verificationLayout.setVisibility(View.GONE);
                break;
            case 2:
                /*show the verification code input field.*/
                mobileNumberText.setText(phoneNumberField.getTag().toString());
                phoneInputLayout.setVisibility(View.GONE);
                verificationLayout.setVisibility(View.VISIBLE);
                verificationCodeField.requestFocus();
                break;
            case 3:
                /*request OTP.*/
                requestOtp(countries.get(countrySpinner.getSelectedItemPosition()).getCode() + phoneNumberField.getText().toString());
                break;
            case 4:
                // A credential without an SMS code fills the field with the instant_validation
                // text instead.
                if (credential != null) {
                    if (credential.getSmsCode() != null)
                        verificationCodeField.setText(credential.getSmsCode());
                    else
                        verificationCodeField.setText(getString(R.string.instant_validation));
                }
                break;
        }
    }

    private void restoreVerificationState(int state, PhoneAuthCredential credential) {
        updateVerificationState(state, null, credential);
    }

    /**
     * Rejects a missing country, or input that is empty or shorter than the country's minimum
     * length. For example, a minimum of 9 rejects 8 typed digits; the dial code is not counted
     * here.
     */
    private boolean validatePhoneInput() {
        String phoneNumber = phoneNumberField.getText().toString();
        if (countrySpinner.getSelectedItemPosition() < 0) {
            showToastResource(R.string.please_select_country);
            return false;
        }
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < countries.get(countrySpinner.getSelectedItemPosition()).getValidation().getMinMobileNumberLength()) {
            phoneNumberField.setError(getString(R.string.invalid_phone_number));
            return false;
        }
        return true;
    }

    /**
     * Returns to number entry without clearing loginOtpId, so verify still targets the last
     * requested code until a new one is issued.
     */
    public void editPhoneNumber(View view) {
        phoneInputLayout.setVisibility(View.VISIBLE);
        verificationLayout.setVisibility(View.GONE);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onBackPressed() {
        // Double back press in case not logged in.
        if (!isLoggedIn()) {
            if (backPressedOnce) {
                super.onBackPressed();
                return;
            }
            backPressedOnce = true;
            showToastResource(R.string.double_tap_back_button);
            // A second press within 2000 ms leaves; after that, the flag is cleared and the toast
            // cycle starts again.
            new Handler().postDelayed(this::resetBackPressed, 2000);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // eventType stays empty only on paths that return early, so analytics is logged only for
        // Next and Verify.
        String eventType = "";

        switch (v.getId()) {
            case R.id.button_start_verification:
                if (!validatePhoneInput()) return;
                // The dial code is joined to the digits without a separator; for example, code 44
                // and digits 7700900123 give 447700900123.
                String mobileNumber = countries.get(countrySpinner.getSelectedItemPosition()).getCode() + phoneNumberField.getText().toString();
                requestOtp(mobileNumber);
                eventType = "Next";
                break;
            case R.id.button_verify_phone:
                String code = verificationCodeField.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    verificationCodeField.setError(getString(R.string.cannot_be_empty));
                    return;
                }
                verifyLoginOtp(loginOtpId, code);
                eventType = "Verify";
                break;
            case R.id.button_resend:
                // Resend clears the code field and returns early, so no analytics event is logged.
                resendOtp(loginOtpId);
                verificationCodeField.setText("");
                return;
            default:
                return;
        }
        SarakuApplication.logItemSelected(eventType, "PhoneAuthActivity Screen");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_auth);
        setTitleRes(R.string.verify_phoneNumber);

        if (savedInstanceState != null) onRestoreInstanceState(savedInstanceState);

        session = new UserSession(this);
        // Resets HomeFragment.orderItems every time this screen is created.
        HomeFragment.orderItems = new ArrayList<>();

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.loading));
        progressDialog.setMessage(getString(R.string.please_wait));

        countrySpinner = findViewById(R.id.spinnerCountry);
        phoneInputLayout = findViewById(R.id.ll_phone_no);
        verificationLayout = findViewById(R.id.ll_verification);
        mobileNumberText = findViewById(R.id.tv_mobileNumber);
        phoneNumberField = findViewById(R.id.field_phone_number);
        verificationCodeField = findViewById(R.id.field_verification_code);
        phoneNumberField.setOnEditorActionListener(this::onEditorSubmit);
        startVerificationButton = findViewById(R.id.button_start_verification);
        verifyPhoneButton = findViewById(R.id.button_verify_phone);
        resendButton = findViewById(R.id.button_resend);
        AppCompatTextView termsConditionsText = findViewById(R.id.tv_terms_conditions);
        AppCompatCheckBox termsConditionsCheckBox = findViewById(R.id.checkbox_terms_conds);
        LinearLayout llTermsConditions = findViewById(R.id.ll_terms_conditions);
        startVerificationButton.setOnClickListener(this);
        verifyPhoneButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        // origin is read only for logged-in users, and loadCountries filters against it.
        if (isLoggedIn()) {
            origin = getIntent().getStringExtra("origin");
            llTermsConditions.setVisibility(View.GONE);
        }
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // The field limit is the country's maximum length minus the dial-code length; for
                // example, a maximum of 12 with a 3-character code allows 9 typed characters.
                int countryCodeLength = countries.get(pos).getCode().length();
                int maxLength = countries.get(pos).getValidation().getMaxMobileNumberLength() - countryCodeLength;
                AppUtils.limitEditTextLength(PhoneAuthActivity.this, phoneNumberField, maxLength);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Called after the spinner listener is set; the listener and every countries lookup depend
        // on this response.
        loadCountries();

        ClickableSpan termsConditionsSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The link is built when tapped, from the selected country's origin and the
                // session language.
                AppUtils.openUrl("https://shopapp.example/termsAndConditions/" + getSelectedCountryCode() + "/" + session.getLanguage() + ".html");
                widget.invalidate();
            }
        };

        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AppUtils.openUrl("https://shopapp.example/privacyPolicy/" + getSelectedCountryCode() + "/" + session.getLanguage() + ".html");
                widget.invalidate();
            }
        };

        // A transparent highlight hides the tap highlight on the link spans.
        termsConditionsText.setHighlightColor(Color.TRANSPARENT);

        Spannable termsSpannable = new SpannableString(termsConditionsText.getText().toString());
        // The spans sit at fixed character offsets in the terms string for English and Tamil, so
        // they must track those string resources; other languages get no links.
        if (session.getLanguage().equals("en")) {
            termsSpannable.setSpan(termsConditionsSpan, 37, 57, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            termsSpannable.setSpan(new UnderlineSpan(), 37, 57, 0);
            termsSpannable.setSpan(privacyPolicySpan, 62, 76, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            termsSpannable.setSpan(new UnderlineSpan(), 62, 76, 0);
        } else if (session.getLanguage().equals("ta")) {
            termsSpannable.setSpan(termsConditionsSpan, 12, 43, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            termsSpannable.setSpan(new UnderlineSpan(), 12, 43, 0);
            termsSpannable.setSpan(privacyPolicySpan, 52, 70, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            termsSpannable.setSpan(new UnderlineSpan(), 52, 70, 0);
        }

        termsConditionsText.setText(termsSpannable, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what lets the ClickableSpans receive taps.
        termsConditionsText.setMovementMethod(LinkMovementMethod.getInstance());

        termsConditionsCheckBox.setOnCheckedChangeListener(this::onTermsCheckedChanged);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_phone_auth, menu);
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_btn_call:
                showContactDialog();
                break;
        }

        return true;
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // currentState keeps its present value when the key is absent; the restored state is then
        // replayed through updateVerificationState.
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
        currentState = savedInstanceState.getInt("currentState", currentState);
        credential = (PhoneAuthCredential) savedInstanceState.getSerializable("PhoneAuthCredential");
        restoreVerificationState(currentState, credential);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
    }

    protected void showContactDialog() {
        // Does nothing until the countries have loaded.
        if (countries == null || countries.isEmpty()) return;
        final List<UserProfile> customerSupports = countries.get(countrySpinner.getSelectedItemPosition()).getCustomerSupports();
        String[] spokenLanguages = new String[customerSupports.size()];

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.contact_us));
        for (int i = 0; i < customerSupports.size(); i++) {
            spokenLanguages[i] = customerSupports.get(i).getLanguage();
        }
        // The second argument pre-checks the item at index 1. Tapping any item dials that
        // contact's number, and the single-choice click leaves the dialog open.
        builder.setSingleChoiceItems(spokenLanguages, 1, (dialogInterface, pos) -> {
            dialContact(customerSupports, dialogInterface, pos);
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }
}
