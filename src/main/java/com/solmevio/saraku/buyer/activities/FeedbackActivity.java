/*
 * Collects a free-text feedback or complaint message, with an optional cropped image, and sends it
 * to the server. Two radio buttons switch the mIsFeedback flag, which later picks the endpoint,
 * the extra parameters and the response class. The image travels through the static
 * CropActivity.croppedBitmap: the picker flow fills it, refreshPreview shows it, submitFeedback
 * uploads it, and a successful reply clears it. A submit passes through onClickSubmitFeedback's
 * checks and a confirmation dialog before the PUT request is built. The options menu also starts a
 * one-time tutorial over the menu items and form controls, and offers chat, call and
 * complaint-status actions.
 */
package com.solmevio.saraku.buyer.activities;

import app.util.TutorialPrefs;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.widget.AppCompatRadioButton;

import api.ApiCallback;
import api.ApiRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.image.CropActivity;
import com.solmevio.saraku.buyer.complaint.ComplaintStatusActivity;

import complaints.ComplaintResponse;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

import app.mediapicker.MediaPickerActivity;

import app.model.ObjectResponse;

import session.UserSession;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import app.util.AppUtils;

/**
 * This java Class implements screen which used to take feedback and register complaint from app
 * user.
 */

public class FeedbackActivity extends MediaPickerActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Character cap checked against the trimmed message at submit time; it is also the starting
     * value shown in the counter text.
     */
    private static final int MAXIMUM_FEEDBACK_LIMIT = 1000;
    private AppCompatRadioButton mRadioBtnFeedback, mRadioBtnComplaint;
    private EditText mEditTextFeedback;
    private TextView mTxtCount;
    private ImageView mImgViewAttachment;
    /**
     * True for feedback and false for complaint; it starts true to match the radio button checked
     * in onCreate.
     */
    private boolean mIsFeedback;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        setTitleRes(R.string.support);

        mToolbar = findViewById(R.id.ll_actionbar);
        mRadioBtnFeedback = findViewById(R.id.radbtn_feedback);
        mRadioBtnComplaint = findViewById(R.id.radbtn_complaint);
        mImgViewAttachment = findViewById(R.id.imgv_attachment);
        mEditTextFeedback = findViewById(R.id.edit_feedback);
        mTxtCount = findViewById(R.id.text_count);
        mTxtCount.setText(String.valueOf(MAXIMUM_FEEDBACK_LIMIT));
        // The bitmap is a static shared with the cropping screen, so it is cleared here; otherwise
        // an image picked on an earlier visit would be uploaded with this message.
        CropActivity.croppedBitmap = null;
        AppUtils.limitEditTextWithCounter(this, mEditTextFeedback, mTxtCount, MAXIMUM_FEEDBACK_LIMIT);
        mIsFeedback = true;
        // The button is checked before the listeners are attached, so this call does not reach
        // onCheckedChanged; mIsFeedback is set directly on the line above instead.
        mRadioBtnFeedback.setChecked(true);
        mRadioBtnFeedback.setOnCheckedChangeListener(this);
        mRadioBtnComplaint.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help, menu);
        // Posting defers the tutorial to a later pass of the main thread, after this method
        // returns, since its first two steps look up menu item views by id.
        new Handler().post(this::showTutorialIfNeeded);
        return true;
    }

    private void showTutorialIfNeeded() {
        // This key must match the one in onTutorialItemDismissed, the only handler that records the
        // tutorial as shown.
        if (TutorialPrefs.shouldShow("key_support_screen")) showTutorial();
    }

    /**
     * Builds a six-step sequence: the complaint status item, the call item, the type radio group,
     * the message box, the attachment icon and the submit button. Each step waits 200 ms. Only the
     * last step has no skip label, and it shows the done text instead of next.
     */
    private void showTutorial() {
        final ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(200L);
        config.setRenderOverNavigationBar(true);
        final MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this);
        sequence.setOnItemShownListener(FeedbackActivity::onTutorialItemShown);
        sequence.setOnItemDismissedListener(this::onTutorialItemDismissed);
        sequence.setConfig(config);
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setSkipText(getString(R.string.skip))
                .setTarget(findViewById(R.id.menu_btn_complaint_status))
                .setDismissText(getString(R.string.next))
                .setContentText(getString(R.string.tutorial_view_your_complaint_status_list))
                .withCircleShape()
                .build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setSkipText(getString(R.string.skip))
                .setTarget(findViewById(R.id.menu_btn_complaint_call))
                .setDismissText(getString(R.string.next))
                .setContentText(getString(R.string.tutorial_contact_support_team))
                .withCircleShape()
                .build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setSkipText(getString(R.string.skip))
                .setTarget(findViewById(R.id.radgrp_feedback_or_com))
                .setDismissText(getString(R.string.next))
                .setContentText(getString(R.string.tutorial_choose_feedback_type))
                .withCircleShape()
                .build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setSkipText(getString(R.string.skip))
                .setTarget(mEditTextFeedback)
                .setDismissText(getString(R.string.next))
                .setContentText(getString(R.string.tutorial_enter_feedback_or_complaint_message))
                .withCircleShape()
                .build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setSkipText(getString(R.string.skip))
                .setTarget(mImgViewAttachment)
                .setDismissText(getString(R.string.next))
                .setContentText(getString(R.string.tutorial_upload_image))
                .withCircleShape()
                .build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(findViewById(R.id.btn_submit))
                .setDismissText(getString(R.string.done))
                .setContentText(getString(R.string.tutorial_register_complaint_or_feedback))
                .withCircleShape()
                .build());

        sequence.start();
    }

    private static void onTutorialItemShown(MaterialShowcaseView sv, int position) {
    }

    /**
     * Runs when the first step is dismissed as well as on later steps, so closing or skipping any
     * step records the tutorial as shown.
     */
    private void onTutorialItemDismissed(MaterialShowcaseView sv, int position) {
        TutorialPrefs.markShown("key_support_screen");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every id, so unmatched items still count as handled after the
        // superclass has seen them.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.menu_btn_whatsapp:
                SarakuApplication.logItemSelected("Whatsapp_Support", "Feedback Screen");
                // Opens a chat link with a preset recipient and empty text through ACTION_VIEW,
                // leaving the choice of app to the system.
                Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=+915550100199&text=");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.menu_btn_complaint_call:
                SarakuApplication.logItemSelected("Customer_Call", "Feedback Screen");
                AppUtils.showContactDialog(this);
                break;
            case R.id.menu_btn_complaint_status:
                startActivity(new Intent(this, ComplaintStatusActivity.class));
                break;
        }

        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both radio buttons share this listener, and a button being unchecked also calls in with
        // isChecked false; only the checked call changes the flag.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radbtn_feedback:
                    mIsFeedback = true;
                    break;
                case R.id.radbtn_complaint:
                    mIsFeedback = false;
                    break;
            }
        }
    }

    /**
     * Click listener to add attachment with Feedback or complaint.
     *
     * @param view Attachment icon.
     */
    public void onClickAttachment(View view) {
        // Opens the picker for images; the chosen and cropped result comes back through
        // refreshPreview.
        super.launchPicker(MediaPickerActivity.imageType);
    }

    /**
     * This method will be called after choosing image.
     */
    @Override
    protected void refreshPreview() {
        // A null bitmap here means the pick or crop produced nothing, so the preview keeps its old
        // image and an error toast is shown.
        if (CropActivity.croppedBitmap != null)
            mImgViewAttachment.setImageBitmap(CropActivity.croppedBitmap);
        else {
            showToastResource(R.string.something_went_wrong);

        }
    }

    /**
     * Click listener that validates the message and asks for confirmation before submitting.
     *
     * @param view Submit Feedback/complaint button.
     */
    public void onClickSubmitFeedback(View view) {
        // Blank or whitespace-only input is rejected. The length test also uses the trimmed text,
        // so 1001 characters after trimming fail with the limit message, where XXX becomes 1000.
        if (mEditTextFeedback.getText().toString().trim().isEmpty())
            showToastResource(R.string.please_enter_your_message);
        else if (mEditTextFeedback.getText().toString().trim().length() > MAXIMUM_FEEDBACK_LIMIT)
            showToast(getString(R.string.maximum_feedback_message_limit).replace("XXX", String.valueOf(MAXIMUM_FEEDBACK_LIMIT)));
        else {
            // Even valid input needs the user to accept the image warning. The negative button has
            // no listener, so it only closes the dialog and nothing is sent.
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(getString(R.string.image_warning));
            alertDialog.setPositiveButton(getString(R.string.okay), this::onSubmitConfirmed);
            alertDialog.setNegativeButton(getString(R.string.no), null);
            alertDialog.create().show();
        }
    }

    private void onSubmitConfirmed(DialogInterface dialog, int which) {
        submitFeedback();
    }

    /**
     * Sends the feedback or complaint to the server.
     */
    public void submitFeedback() {
        SarakuApplication
                .logItemSelected(
                        mIsFeedback ? "Submit_Feedback" : "Submit_Complaint"
                        , "Feedback Screen");
        // A random name is generated on every call but is only put in the body when a cropped
        // bitmap exists. For example, a complaint with an image gets attachment set to a UUID
        // followed by .png.
        String attachmentImage = UUID.randomUUID().toString() + ".png";
        HashMap<String, String> params = new HashMap<>();
        params.put("profileType", "BUYER");
        // profileId and accountId both carry the logged-in user's id; each line builds its own
        // UserSession.
        params.put("profileId", String.valueOf(new UserSession(this).getUser().getId()));
        params.put("accountId", String.valueOf(new UserSession(this).getUser().getId()));
        params.put("mobileNumber", new UserSession(this).getUser().getMobileNumber());
        // The image name key differs by mode: filename for feedback and attachment for complaints.
        // Complaints also always carry status OPEN.
        if (mIsFeedback) {  // For Feedback Response.
            if (CropActivity.croppedBitmap != null)
                params.put("filename", attachmentImage);
        } else { // For Complaint Response.
            if (CropActivity.croppedBitmap != null)
                params.put("attachment", attachmentImage);
            params.put("status", "OPEN");
        }
        params.put("message", mEditTextFeedback.getText().toString().trim());
        // The endpoint is chosen by the same flag as the parameters, so the two always agree for
        // one request.
        String url = mIsFeedback ? "https://gateway.storefront.example/fileManager/sendFeedback"
                : "https://gateway.storefront.example/fileManager/registerComplaint";
        // Copied into a final local so the response class set below and the branch in onSuccess
        // both see the mode as it was at submit time.
        final boolean isFeedback = mIsFeedback;
        // The cropped bitmap, which may be null, is handed to ApiRequest beside the JSON body
        // built from params. The request is sent as PUT with the response class that matches the
        // mode.
        new ApiRequest(this,
                url, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                // The response class for the cast below was picked when the request was built.
                // This branch reads the same kept value, so switching the radio button before the
                // reply arrives does not change which class is read.
                if (isFeedback) {
                    ObjectResponse feedbackResponse = (ObjectResponse) response;
                    // Only a 200 status clears the form: the text, the shared bitmap and the
                    // preview icon all reset, so the next submission starts without an image. Any
                    // other status keeps the form as it is and shows the server's message.
                    if (feedbackResponse.status == 200) {
                        showToast(feedbackResponse.message);
                        mEditTextFeedback.setText(null);
                        CropActivity.croppedBitmap = null;
                        mImgViewAttachment.setImageResource(R.drawable.ic_image_attachment);
                    } else
                        showToast(feedbackResponse.message);
                } else {
                    ComplaintResponse complaintResponse = (ComplaintResponse) response;
                    if (complaintResponse.status == 200) {
                        showToast(complaintResponse.message);
                        mEditTextFeedback.setText(null);
                        CropActivity.croppedBitmap = null;
                        mImgViewAttachment.setImageResource(R.drawable.ic_image_attachment);
                    } else
                        showToast(complaintResponse.message);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The error's localized message is shown as is; the form keeps its content, so the
                // user can send it again.
                showToast(error.getLocalizedMessage());
            }

            @Override
            public void onFinish() {

            }
        }, CropActivity.croppedBitmap, new JSONObject(params)).setResponseClass(isFeedback ? ObjectResponse.class : ComplaintResponse.class).setMethod(Request.Method.PUT).execute();
    }
}
