/*
 * Lets the buyer edit their PAN and Aadhar numbers. onCreate copies the profile document held in
 * BuyerInfoActivity.buyerInfo into a local working object and fills the two fields from it. On
 * save, the trimmed field text is written into that copy, which is handed back to buyerInfo, and
 * the activity finishes with RESULT_OK. The cancel paths finish without touching buyerInfo. submit
 * runs validateProfile first and stops while it reports a problem, whereas the add button's
 * saveProfile stores the values without those length checks.
 */
package com.solmevio.saraku.buyer.activities.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import app.model2.ProfileDocument;

public class ProfileDocumentActivity extends BaseActivity {
	private ProfileDocument profile = new ProfileDocument();
	
	EditText panNumberField;
	EditText aadharNumberField;


	private void closeKeyboardAndFinish(InputMethodManager imm, View v){
		// The keyboard is hidden through the window token of the view two levels above the PAN
		// field, so that view must be a LinearLayout for the cast to succeed.
		LinearLayout parent = (LinearLayout) panNumberField.getParent().getParent();
		imm.hideSoftInputFromWindow(parent.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		finish();
	}
	private void saveProfile(View v){
		String panNumber = panNumberField.getText().toString().trim();
		String aadharNumber = aadharNumberField.getText().toString().trim();
		if(profile == null)
			profile = new ProfileDocument();
		profile.setAadhar(aadharNumber);
		profile.setPan(panNumber);
		// The working copy replaces the stored document only here, and the result code tells the
		// caller that something was saved.
		BuyerInfoActivity.buyerInfo.setProfileDocument(profile);
		setResult(Activity.RESULT_OK);
		finish();		
	}
	/**
	 * Returns true when a value is out of range and a message was shown, and false when both pass,
	 * so a caller goes on only on false. Both lengths must lie in 8 to 20 inclusive and Aadhar is
	 * checked first: with a 5-character Aadhar and a 30-character PAN, only the Aadhar message
	 * appears.
	 */
	public boolean validateProfile(){
		int messageResource;
		if(profile.getAadhar().length()< 8 || profile.getAadhar().length()> 20){
			messageResource = R.string.please_enter_valid_aadhar_card_number;
		}else if(profile.getPan().length()< 8 || profile.getPan().length()> 20){
			messageResource = R.string.please_enter_valid_pan_card_number;
		}else{
			return false;
		}
		showMessage(messageResource);
		return true;
	}
	public void cancel(View view) {
		finish();
		return;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
        setContentView(R.layout.activity_profile_document);
		super.onCreate(savedInstanceState);
		
		setTitleRes(R.string.profile_document);

		panNumberField = findViewById(R.id.edit_pan_no);
		aadharNumberField = findViewById(R.id.edit_aadhar_no);
        
        // Work on a copy so that the stored profile changes only on save
        profile = new ProfileDocument(BuyerInfoActivity.buyerInfo.getProfileDocument() == null
        		? new ProfileDocument() : BuyerInfoActivity.buyerInfo.getProfileDocument());
        
        panNumberField.setText(profile.getPan());
        aadharNumberField.setText(profile.getAadhar());
		// The keyboard is hidden at start with HIDE_IMPLICIT_ONLY, while the cancel path later
		// uses HIDE_NOT_ALWAYS.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((LinearLayout)panNumberField.getParent().getParent()).getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

		// The same InputMethodManager is captured for the cancel button, and the add button goes
		// to saveProfile rather than submit.
		findViewById(R.id.btn_cancel).setOnClickListener(view -> closeKeyboardAndFinish(imm, view));
		findViewById(R.id.btn_add).setOnClickListener(view -> saveProfile(view));
	}

	public void submit(View view){
		profile.setPan(panNumberField.getText().toString().trim());
		profile.setAadhar(aadharNumberField.getText().toString().trim());
		if(validateProfile()){
			return;
		}
		BuyerInfoActivity.buyerInfo.setProfileDocument(profile);
		setResult(Activity.RESULT_OK);
		finish();
	}

}
