/*
 * Shows the referral code of the buyer returned by getBuyer and offers three ways to pass it on.
 * The user can share the app link with the code, share the business app along with the referral,
 * or copy the code to the clipboard. The buyer is fetched once in onCreate and kept for the click
 * handler, which logs each action before performing it.
 */
package com.solmevio.saraku.buyer.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;

import app.model2.Customer;
import app.util.AppUtils;

public class ShareReferralActivity extends BaseActivity {
    private Customer buyer;

    @Override
    protected void onCreate(Bundle savedInstance) {
        setContentView(R.layout.activity_share_refer);
        super.onCreate(savedInstance);
        setTitleRes(R.string.share);
        buyer = getBuyer();
        ((AppCompatTextView) findViewById(R.id.tv_share_code)).setText(buyer.getReferralCode());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Every case reads the buyer kept from onCreate, so the code shared or copied is the one
        // shown on screen.
        switch (view.getId()) {
            case R.id.imgv_share_app:
                SarakuApplication.logItemSelected("Share_Referral_Code", "ShareReferral Screen");
                AppUtils.shareAppLink(buyer.getReferralCode());
                break;
            case R.id.imgv_share_android_business_app:
                SarakuApplication.logItemSelected("Share_Business_App", "ShareReferral Screen");
                AppUtils.shareAppWithReferral(buyer.getReferralCode());
                break;
            case R.id.tv_share_code:
                SarakuApplication.logItemSelected("Copy_Referral_Code", "ShareReferral Screen");
                AppUtils.copyToClipboard(this, buyer.getReferralCode());
                break;
        }
    }
}
