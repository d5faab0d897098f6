/*
 * Shows a list of businesses by placing a FixedBusinessListFragment into the frame layout, handing
 * on the "business_list" extra this screen was started with.
 */
package com.solmevio.saraku.buyer.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.business.FixedBusinessListFragment;

import com.solmevio.saraku.buyer.R;

public class BusinessListActivity extends BaseActivity {

    public void showBusinessListFragment() {
        Fragment fragment = new FixedBusinessListFragment();
        Bundle arg = new Bundle();
        // The list extra is passed on unchanged under the same key; DashboardActivity puts it
        // there when a search returns more than one business.
        arg.putSerializable("business_list", getIntent().getExtras().getSerializable("business_list"));
        fragment.setArguments(arg);
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_subscribe_business);
        super.onCreate(savedInstanceState);
        showBusinessListFragment();
        setTitleRes(R.string.business_list);
    }

}
