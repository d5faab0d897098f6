/*
 * Runs the buyer profile screen, where a buyer creates or edits their name, email (with a
 * verification step), phone number, addresses, categories, profile document and photo. When
 * UserSession already holds a user, the form is filled from it at once. Otherwise phone
 * authentication runs first, and its result drives a server lookup that decides whether the later
 * save creates or updates the buyer. The record being edited lives in the public static buyerInfo,
 * which the result handlers re-read after child screens return, and a pending photo lives in the
 * static CropActivity.croppedBitmap. Saving validates the form, uploads any pending photo first,
 * then submits the buyer and stores the server reply in the session.
 */
package com.solmevio.saraku.buyer.activities.profile;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.image.CropActivity;
import com.solmevio.saraku.buyer.view.AutoResizeTextView;

import app.dialog.EmailVerificationDialog;
import app.mediapicker.MediaPickerActivity;
import app.model.BusinessResponse;
import app.model.ListingResponse;
import app.model.ObjectResponse;
import app.model2.AddressInfo;
import app.model2.Customer;
import session.UserSession;
import app.util.AppUtils;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Request codes tie each child screen to its result branch: 303 is phone auth, 505 categories, 606
 * addresses, 909 profile document and 202 crop.
 */
public class BuyerInfoActivity extends MediaPickerActivity {
    /**
     * Shared edit buffer for the current buyer. onCreate resets it to null, and for a new profile
     * it stays null until the 303 result or the forward button creates a Customer.
     */
    public static Customer buyerInfo = new Customer();
    private ScrollView scrollView;
    private ImageView customerImage, emailVerifyImage;
    private TextView categoriesText, profileDocumentText, businessAddressText;
    private EditText nameEdit, referralCodeEdit, emailEdit;
    private AutoResizeTextView mobileNumberText;
    private Bitmap profileBitmap;
    /**
     * Set only by the 606 result, when the list comes back empty or buyerInfo is null; while it is
     * true, onBackPressed refuses to leave.
     */
    private boolean addressRequired = false;
    /**
     * True when the getInfo lookup answers with status 404. It selects the create endpoint instead
     * of update in submitBuyerInfo and is cleared after the first successful save.
     */
    private boolean isNewBuyer = false;
    private UserSession profileManager;
    private View referralCodeLayout;

    private StorageReference storageRoot =
            FirebaseStorage.getInstance().getReference();
    private StorageReference userImagesRef=
            storageRoot.child("UserImages");

    /**
     * Builds the form in one of two modes. A stored user fills every field right away; with no
     * stored user the screen waits hidden for the phone auth result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before super.onCreate runs, so the views exist by the time the
        // superclass's onCreate executes.
        setContentView(R.layout.activity_buyer_details);
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.profile);
        // Clears any buyer left in the static field by an earlier instance, so the branch below
        // starts either from the session user or from nothing.
        buyerInfo = null;
        scrollView = findViewById(R.id.scrlvParent);
        // Declare ImageViews
        customerImage = findViewById(R.id.imgv_customer);
        emailVerifyImage = findViewById(R.id.imgv_email_verify);
        // Declare TextViews and EditTexts
        categoriesText = findViewById(R.id.tv_categories);
        profileDocumentText = findViewById(R.id.tv_profile_document);
        nameEdit = findViewById(R.id.edit_name);
        referralCodeEdit = findViewById(R.id.edit_referral_code);
        emailEdit = findViewById(R.id.edit_email_id);
        mobileNumberText = findViewById(R.id.tv_mobileNumber);
        businessAddressText = findViewById(R.id.tv_business_address);
        referralCodeLayout = findViewById(R.id.ll_referral_code);
        // The name length cap comes from the country's validation settings only when they exist;
        // the email field always gets a fixed cap of 40 characters.
        if (getCountry() != null && getCountry().getValidation() != null) {
            AppUtils.limitEditTextLength(this, nameEdit, getCountry().getValidation().getMaxBuyerNameLength());
        }
        AppUtils.limitEditTextLength(this, emailEdit, 40);
        nameEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Warns on every keystroke once the name reaches 20 characters, separately from
                // the country limit applied above.
                if (s.length() >= 20)
                    showToast(getString(R.string.profile_max_char_allowed));
            }
        });

        profileManager = new UserSession(this);
        // With no stored user, phone auth under 303 must finish before anything is shown. The
        // scroll view becomes visible only in the else branch or when loadBuyerInfo succeeds, and
        // the referral field is shown only in this first-run case.
        boolean isNewProfile = profileManager.getUser() == null;
        if (isNewProfile) {
            startActivityForResult(new Intent(this, PhoneAuthActivity.class), 303);
            referralCodeLayout.setVisibility(View.VISIBLE);
        } else {
            buyerInfo = profileManager.getUser();
            scrollView.setVisibility(View.VISIBLE);
            nameEdit.setText(buyerInfo.getName());
            emailEdit.setText(buyerInfo.getEmailId());
            mobileNumberText.setText(AppUtils.formatPhoneNumber(buyerInfo.getMobileNumber()));
            mobileNumberText.resetTextSize();
            TextViewCompat.setAutoSizeTextTypeWithDefaults(mobileNumberText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            // Reads the stored user's address list and profile document directly, and shows a
            // count even for a single address, unlike the 606 handler, which shows that address.
            businessAddressText.setText(buyerInfo.getAddressInfoList().size() + " " + getString(R.string.address_added));
            profileDocumentText.setText(buyerInfo.getProfileDocument().toString());
            categoriesText.setText(profileManager.getCategoriesText());
            if (buyerInfo.getPictureUrl() != null) {
                SarakuApplication.getInstance().getImageLoader().get("https://gateway.example/fileManager/downloadFile/" +
                                buyerInfo.getPictureUrl(),
                        ImageLoader.getImageListener(
                                customerImage,
                                R.drawable.baseline_person_outline,
                                R.drawable.baseline_person_outline));
            } else {
                customerImage.setImageResource(R.drawable.baseline_person_outline);
            }
            // A locally cached profile image, when its file exists, replaces the remote picture
            // requested just above and records the crop shape in the view's tag.
            File imgFile = new File(profileManager.getProfileImagePath());
            if (imgFile.exists()) {
                profileBitmap = BitmapFactory.decodeFile(profileManager.getProfileImagePath());
                customerImage.setImageBitmap(profileBitmap);
                customerImage.setTag(profileManager.isRectangleCrop());
            }
            referralCodeLayout.setVisibility(View.GONE);
        }
        // The green check appears only for a known, verified email; the orange icon covers both an
        // unverified email and the new-profile case where buyerInfo is still null.
        emailVerifyImage.setBackground(ContextCompat.getDrawable(this, buyerInfo != null && buyerInfo.isEmailIdVerified() ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_checked_orange));
        emailEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (buyerInfo != null) {
                    if (buyerInfo.getEmailId() != null) {
                        buyerInfo.setEmailIdVerified(buyerInfo.getEmailId().equals(s.toString()) && buyerInfo.isEmailIdVerified());
                    } else {
                        buyerInfo.setEmailIdVerified(false);
                    }
                    emailVerifyImage.setBackground(ContextCompat.getDrawable(BuyerInfoActivity.this, buyerInfo.isEmailIdVerified() ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_checked_orange));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        int requestCode;
        // The navigation cases break out of the switch to the shared startActivityForResult at the
        // end; every other case returns early.
        switch (v.getId()) {
            case R.id.tv_profile_document:
                intent = new Intent(this, ProfileDocumentActivity.class);
                requestCode = 909;
                break;
            case R.id.tv_categories:
                intent = new Intent(this, CategoriesActivity.class);
                requestCode = 505;
                break;
            case R.id.tv_business_address:
                intent = new Intent(this, AddressInfoActivity.class);
                requestCode = 606;
                break;
            case R.id.imgv_email_verify:
                String mailId = emailEdit.getText().toString();
                // The address must pass the length bounds and AppUtils.isValidEmail before
                // anything is sent, and an already verified address sends no mail.
                if ((!mailId.trim().isEmpty() && mailId.length() < 3) || mailId.trim().length() > 30 || !AppUtils.isValidEmail(mailId)) {
                    showMessage(R.string.please_enter_valid_mail_id);
                    return;
                }
                if (!buyerInfo.isEmailIdVerified()) {
                    sendVerificationMail();
                }
                return;
            case R.id.fab_forward:
                // The forward button can be pressed before any lookup has filled buyerInfo, so an
                // empty Customer is created to hold the form values.
                if (buyerInfo == null) {
                    buyerInfo = new Customer();
                }
                buyerInfo.setName(nameEdit.getText().toString());
                buyerInfo.setDeviceInfo(AppUtils.getDeviceInfo(this));
                buyerInfo.setEmailId(emailEdit.getText().toString());
                // Checks run in a fixed order and stop at the first failure: the name (at most 100
                // characters trimmed), then at least one address, then the email's presence,
                // length up to 50 and format, then a map location on the first address.
                if ((buyerInfo.getName().trim().isEmpty() && buyerInfo.getName().trim().length() < 3) || buyerInfo.getName().trim().length() > 100) {
                    showMessage(R.string.please_enter_valid_customer_name);
                    return;
                } else if (buyerInfo.getAddressInfoList() == null || buyerInfo.getAddressInfoList().isEmpty()) {
                    showAddressRequiredDialog();
                    return;
                } else if (buyerInfo.getEmailId() == null || buyerInfo.getEmailId().isEmpty() || (!buyerInfo.getEmailId().trim().isEmpty() && buyerInfo.getEmailId().trim().length() < 3) || buyerInfo.getEmailId().trim().length() > 50 || !AppUtils.isValidEmail(buyerInfo.getEmailId())) {
                    showMessage(R.string.please_enter_valid_mail_id);
                    return;
                } else if (buyerInfo.getAddressInfoList().get(0).latitude == 0) {
                    showMessage(R.string.please_add_location_on_map);
                    return;
                } else {
                    buyerInfo.setReferredByCode(referralCodeEdit.getText().toString());
                    // With a pending cropped photo, the upload runs first and its success callback
                    // performs the submit; otherwise the buyer is submitted directly.
                    if (CropActivity.croppedBitmap != null) {
                        uploadProfileImage();
                        return;
                    } else {
                        submitBuyerInfo(false);
                        return;
                    }
                }
            case R.id.btn_cancel:
                setResult(RESULT_CANCELED);
                finish();
                return;
            default:
                return;
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 303:
                    // A buyer with a null or zero id counts as a first login: the origin extra is
                    // kept and the mobile number is looked up. With an id, this is a phone change,
                    // and the server call runs only when the returned number differs from the
                    // current one.
                    if (buyerInfo == null || buyerInfo.getId() == null || buyerInfo.getId() == 0) {
                        buyerInfo = new Customer();
                        buyerInfo.setOrigin(data.getStringExtra("origin"));
                        loadBuyerInfo(data.getStringExtra("mobileNumber"), data.getStringExtra("origin"));
                    } else {
                        String newMobileNumber = data.getStringExtra("mobileNumber");
                        if (!newMobileNumber.equals(buyerInfo.getMobileNumber())) {
                            changeMobileNumber(newMobileNumber);
                        }
                    }
                    break;
                case 505:
                    // Categories are re-read from the session, not from the result intent.
                    categoriesText.setText(profileManager.getCategoriesText());
                    break;
                case 909:
                    // The document label is re-read from the shared buyerInfo rather than from the
                    // result intent.
                    profileDocumentText.setText(buyerInfo.getProfileDocument().toString());
                    break;
                case 606:
                    if (buyerInfo != null) {
                        if (buyerInfo.getAddressInfoList() != null) {
                            // The label follows the list size. Two or more addresses show a count,
                            // exactly one shows that address, and zero asks for a selection and
                            // blocks back navigation through addressRequired.
                            if (buyerInfo.getAddressInfoList().size() > 1) {
                                businessAddressText.setText(buyerInfo.getAddressInfoList().size() + " " + getString(R.string.address_added));
                                addressRequired = false;
                            } else if (buyerInfo.getAddressInfoList().size() == 1) {
                                businessAddressText.setText(buyerInfo.getAddressInfoList().get(0).address);
                                addressRequired = false;
                            } else {
                                businessAddressText.setText(R.string.please_select);
                                addressRequired = true;
                            }
                            // When the address screen reports an edit, the profile is saved at
                            // once, uploading a pending crop first. The direct submit passes true
                            // so the screen stays open, but the upload path always submits with
                            // false, which closes the screen.
                            if (data != null && data.getBooleanExtra("isAddressEdit", false)) {
                                if (CropActivity.croppedBitmap != null) {
                                    uploadProfileImage();
                                } else {
                                    submitBuyerInfo(data.getBooleanExtra("isAddressEdit", false));
                                }
                            }
                        }
                    } else {
                        businessAddressText.setText(R.string.please_select);
                        addressRequired = true;
                    }
                    break;
                case 202:
                    // The cropped image is read from the static CropActivity.croppedBitmap, and
                    // the rectangle extra becomes the view tag, matching the cached-image path in
                    // onCreate.
                    customerImage.setVisibility(View.VISIBLE);
                    customerImage.setImageBitmap(CropActivity.croppedBitmap);
                    customerImage.setTag(data.getBooleanExtra("rectangle", false));
                    break;
            }
        } else if (requestCode == 303 && (buyerInfo == null || buyerInfo.getId() == null)) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving clears the static buyer. The result is OK only when the session holds a user, so
        // the caller can tell whether a profile exists.
        if (!addressRequired) {
            buyerInfo = null;
            setResult(profileManager.getUser() == null ? RESULT_CANCELED : RESULT_OK);
            super.onBackPressed();
        } else {
            showToast("Please select at least one address");
        }
    }

    /**
     * Looks up the buyer by mobile number and origin, and saves the returned business data to the
     * session in both cases. Status 404 marks a new buyer and leaves the form empty with
     * please-add labels. Otherwise the returned buyer replaces the placeholder made in the 303
     * handler, and its picture, addresses, email, name and categories fill the form.
     */
    private void loadBuyerInfo(String mobileNumber, String origin) {
        HashMap<String, Object> postParam = new HashMap<>();
        postParam.put("mobileNumber", mobileNumber);
        postParam.put("origin", origin);
        // The number is shown before the request, so it is on screen even for a new buyer;
        // submitBuyerInfo later reads the number back from this view.
        mobileNumberText.setText(AppUtils.formatPhoneNumber(mobileNumber));
        mobileNumberText.resetTextSize();
        TextViewCompat.setAutoSizeTextTypeWithDefaults(mobileNumberText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        new ApiRequest(this, "https://gateway.example/buyer/getInfo", new JSONObject(postParam), new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                scrollView.setVisibility(View.VISIBLE);
                BusinessResponse businessResponse = (BusinessResponse) response;
                isNewBuyer = businessResponse.status == 404;
                profileManager.saveBusiness(businessResponse.getData());
                if (!isNewBuyer) {
                    buyerInfo = businessResponse.getData().getBuyer();
                    if (buyerInfo.getPictureUrl() != null) {
                        SarakuApplication.getInstance().getImageLoader().get("https://gateway.example/fileManager/downloadFile/" +
                                        buyerInfo.getPictureUrl(),
                                ImageLoader.getImageListener(
                                        customerImage,
                                        R.drawable.baseline_person_outline,
                                        R.drawable.baseline_person_outline));
                    } else {
                        customerImage.setImageResource(R.drawable.baseline_person_outline);
                    }
                    if (buyerInfo.getAddressInfoList() != null && !buyerInfo.getAddressInfoList().isEmpty()) {
                        businessAddressText.setText(buyerInfo.getAddressInfoList().size() + " " + getString(R.string.address_added));
                    } else {
                        businessAddressText.setText(R.string.please_add);
                        // An empty or null list is replaced by a new list, so the later size and
                        // get(0) checks in onClick work on a non-null value.
                        buyerInfo.setAddressInfoList(new ArrayList<AddressInfo>());
                    }
                    emailEdit.setText(buyerInfo.getEmailId());
                    nameEdit.setText(buyerInfo.getName());
                    categoriesText.setText(profileManager.getCategoriesText());
                } else {
                    businessAddressText.setText(R.string.please_add);
                    categoriesText.setText(R.string.please_add);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A failed lookup shows the error and closes the screen.
                VolleyLog.e("Error: ", error.getMessage());
                showToast(error.toString());
                finish();
            }

            @Override
            public void onFinish() {
                finish();
            }
        }).setResponseClass(BusinessResponse.class).executeForm();
    }

    /**
     * Restarts phone auth to change the number and passes the origin along. The result returns to
     * the 303 branch, which finds an existing id and calls changeMobileNumber.
     */
    private void openPhoneAuth(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(BuyerInfoActivity.this, PhoneAuthActivity.class);
        intent.putExtra("origin", buyerInfo.getOrigin());
        startActivityForResult(intent, 303);
    }

    /**
     * Maps the dialog index to an action using the same layout as selectImage: 0 is camera, 1 is
     * library, 2 is clear when a picture exists, and the last index is cancel. For example, with
     * no picture the list has three items and 2 cancels; with a picture it has four and 3 cancels.
     */
    private void handleImageOption(boolean isClearOption, DialogInterface dialog, int which) {
        if (which == 0) {
            launchCamera();
        } else if (which == 1) {
            launchPicker(imageType);
        } else if (isClearOption && which == 2) {
            // Clearing drops both the remote picture name and any pending crop, so the next save
            // sends no picture and runs no upload.
            buyerInfo.setPictureUrl(null);
            customerImage.setImageResource(R.drawable.baseline_person_outline);
            CropActivity.croppedBitmap = null;
        } else {
            int cancelIndex = isClearOption ? 3 : 2;
            if (which == cancelIndex) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Listener target for EmailVerificationDialog. It stores the result on buyerInfo and redraws
     * the icon from the stored flag.
     */
    private void setEmailVerified(Boolean verified) {
        buyerInfo.setEmailIdVerified(verified);
        emailVerifyImage.setBackground(ContextCompat.getDrawable(this, buyerInfo.isEmailIdVerified() ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_checked_orange));
    }

    private void openAddressInfo(DialogInterface dialog, int which) {
        Intent intent = new Intent(this, AddressInfoActivity.class);
        startActivityForResult(intent, 606);
    }

    /**
     * Generates the verification code locally and sends it with the typed email and the account
     * id. Only status 200 opens the dialog, which receives that same code; any other status just
     * shows the server message.
     */
    private void sendVerificationMail() {
        JSONObject postParam = new JSONObject();
        final String code = AppUtils.generateRandomCode();
        try {
            postParam.put("email_id", emailEdit.getText().toString());
            postParam.put("verification_code", code);
            postParam.put("account_id", buyerInfo.getId());
        } catch (Exception ex) {
            // A failure while building the JSON is only printed, and the request is still sent
            // with whatever fields were added.
            ex.printStackTrace();
        }
        new ApiRequest(this, "https://gateway.example/buyer/sendVerificationMail", postParam, new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                showToast(error.getMessage());
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(Object response) {
                ApiResponse apiResponse = (ApiResponse) response;
                if (apiResponse.status == 200) {
                    showToast(apiResponse.message);
                    showVerificationDialog(code);
                } else {
                    showToast(apiResponse.message);
                }
            }
        }).setResponseClass(ApiResponse.class).executeForm();
    }

    private void showVerificationDialog(String code) {
        final EmailVerificationDialog.VerificationListener verificationListener = isVerified -> setEmailVerified(isVerified);
        Dialog dialog = new EmailVerificationDialog(this, code, verificationListener, emailEdit.getText().toString(), buyerInfo.getId());
        // Back and outside touches cannot dismiss the dialog, so it closes only through its own
        // controls, which report back through the listener.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shown by the forward button when there is no address. OK opens the address screen under 606;
     * cancel only closes the dialog.
     */
    private void showAddressRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BuyerInfoActivity.this);
        builder.setTitle(R.string.please_enter_valid_address);

        builder.setMessage(R.string.do_you_want_to_add_address);
        builder.setPositiveButton(R.string.okay, (dialog, which) -> openAddressInfo(dialog, which));
        builder.setNeutralButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Sends the whole buyerInfo to the create endpoint when isNewBuyer is set, otherwise to
     * update. On status 200 the returned data is saved as the session customer, and the screen
     * closes unless addressEdit is true. Any other status only shows the message.
     */
    private void submitBuyerInfo(boolean addressEdit) {
        SarakuApplication.logItemSelected("Submit_BuyerInfo", "BuyerInfo Screen");
        if (buyerInfo.isEmailIdVerified()) {
            emailVerifyImage.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_checkbox_checked));
        }
        try {
            // The phone number is taken from the displayed label with its spaces removed, so the
            // label must hold the current number before any submit.
            buyerInfo.setMobileNumber(mobileNumberText.getText().toString().replaceAll(" ", ""));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        new ApiRequest(this, isNewBuyer ? "https://gateway.example/buyer/create" : "https://gateway.example/buyer/updateInfo", buyerInfo, new ApiCallback() {
            @Override
            public void onError(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                showToast(error.getMessage());
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(Object response) {
                ListingResponse resp = (ListingResponse) response;
                if (resp.status == 200) {
                    profileManager.saveCustomer(resp.getData());
                    showMessage(isNewBuyer ? R.string.buyer_profile_created_successfully : R.string.buyer_profile_updated_successfully);
                    // Once created, later saves on this screen update the same buyer.
                    isNewBuyer = false;
                    setResult(RESULT_OK);
                    if (!addressEdit) {
                        finish();
                    }
                } else {
                    showToast(resp.message);
                }
            }
        }).setResponseClass(ListingResponse.class).executeForm();
    }

    /**
     * Only status 200 updates buyerInfo and the label; the server message is shown in either case.
     */
    private void changeMobileNumber(String newMobileNumber) {
        HashMap<String, Object> postParam = new HashMap<>();
        postParam.put("newMobileNumber", newMobileNumber);
        new ApiRequest(this, "https://gateway.example/buyer/changeMobileNumber", new JSONObject(postParam), new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                ApiResponse apiResponse = (ApiResponse) response;
                if (apiResponse.status == 200) {
                    buyerInfo.setMobileNumber(newMobileNumber);
                    mobileNumberText.setText(AppUtils.formatPhoneNumber(newMobileNumber));
                    mobileNumberText.resetTextSize();
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(mobileNumberText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                }
                showToast(apiResponse.message);
            }

            @Override
            public void onError(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                showToast(error.toString());
            }

            @Override
            public void onFinish() {

            }
        }).setResponseClass(BusinessResponse.class).executeForm();
    }

    /**
     * Public with a View parameter, matching the signature used for layout click handlers. It asks
     * for confirmation before opening phone auth.
     */
    public void changePhoneNumber(View view) {
        SarakuApplication.logItemSelected("Change_Phone_Number", "BuyerInfo Screen");
        AlertDialog.Builder builder = new AlertDialog.Builder(BuyerInfoActivity.this);
        builder.setTitle(R.string.alert);
        builder.setMessage(R.string.change_phone_number);
        builder.setPositiveButton(R.string.proceed, (dialog, which) -> openPhoneAuth(dialog, which));
        builder.setNeutralButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Uploads CropActivity.croppedBitmap with a PUT, using a random UUID .png file name in the
     * BUYER folder. On status 200 the returned name becomes the picture name, with one leading and
     * one trailing double quote removed: a quoted x.png becomes x.png. The buyer is then submitted
     * with false, which closes the screen on success. Any other status resets the picture to the
     * placeholder and submits nothing.
     */
    public void uploadProfileImage() {
        String filename = UUID.randomUUID().toString() + ".png";
        HashMap<String, Object> postParams = new HashMap<String, Object>();
        postParams.put("file_name", filename);
        postParams.put("folder_name", "BUYER");
        new ApiRequest(this, "https://gateway.example/fileManager/upload", new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                final ObjectResponse objectResponse = (ObjectResponse) response;
                if (objectResponse.status == 200) {
                    try {
                        if(objectResponse.getData()!=null) {
                            showToast(objectResponse.message);
                            // Strip surrounding quotes from the returned file name
                            buyerInfo.setPictureUrl(String.valueOf(objectResponse.getData()).replaceAll("^\"|\"$", ""));
                        }submitBuyerInfo(false);
                        CropActivity.croppedBitmap = null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    buyerInfo.setPictureUrl(null);
                    customerImage.setImageBitmap(null);
                    CropActivity.croppedBitmap=null;
                    showToast(objectResponse.message);
                    customerImage.setImageResource(R.drawable.baseline_person_outline);
                }

            }

            @Override
            public void onError(VolleyError error) {
                showToast(error.getLocalizedMessage());
            }

            @Override
            public void onFinish() {
                // onFinish also clears the pending crop. After it runs, the next save submits
                // without an upload unless a new image is picked.
                CropActivity.croppedBitmap = null;
            }


        }, CropActivity.croppedBitmap, new JSONObject(postParams)).setResponseClass(ObjectResponse.class).setMethod(Request.Method.PUT).executeForm();
    }

    @Override
    protected void refreshPreview() {
        if (CropActivity.croppedBitmap != null) {
            customerImage.setImageBitmap(CropActivity.croppedBitmap);
            customerImage.setVisibility(View.VISIBLE);
            Intent intent = new Intent(this, CropActivity.class);
            startActivityForResult(intent, 202);
        }
    }

    @Override
    public void selectImage(View v) {
        // The clear option appears when a pending crop or a remote picture exists. The resulting
        // array length fixes the cancel index that handleImageOption expects.
        boolean isClearOption = CropActivity.croppedBitmap != null || buyerInfo.getPictureUrl() != null;
        final CharSequence[] options = isClearOption ? new CharSequence[]{getString(R.string.take_photo),
                getString(R.string.choose_from_library), getString(R.string.clear_photo), getString(R.string.cancel)}
                : new CharSequence[]{getString(R.string.take_photo),
                getString(R.string.choose_from_library), getString(R.string.cancel)};

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(BuyerInfoActivity.this);
        builder.setTitle(R.string.add_photo);
        builder.setItems(options, (dialog, which) -> handleImageOption(isClearOption, dialog, which));
        builder.show();
    }

}
