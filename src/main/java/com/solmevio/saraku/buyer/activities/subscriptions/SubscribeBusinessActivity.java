/*
 * Hosts a HomeFragment that searches for businesses to subscribe to. onCreate places that single
 * fragment in frameLayout, passing the intent extras as its arguments. The filter menu item
 * toggles the fragment's header once it exists.
 */
package com.solmevio.saraku.buyer.activities.subscriptions;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import app.business.HomeFragment;

public class SubscribeBusinessActivity extends BaseActivity{
	private HomeFragment businessFragment;
	
	/**
	 * Creates the fragment once and reuses it afterwards, starting it with the
	 * search_business_for_subscription flag.
	 */
	private HomeFragment getBusinessFragment(){
		if(businessFragment == null) {
			businessFragment = new HomeFragment();
			Bundle args = new Bundle();
			args.putBoolean("search_business_for_subscription", true);
			businessFragment.setArguments(args); 
		}
		return businessFragment;
	}

	public void showFragment(Bundle arguments, boolean addToBackStack){
		try{
			Fragment fragment = getBusinessFragment();
			// Non-null arguments replace the existing bundle's contents rather than merging with
			// them, so the search_business_for_subscription flag remains only if the extras carry
			// it.
			if(arguments != null) {
				if(fragment.getArguments() == null)
					fragment.setArguments(arguments);
				else {
					fragment.getArguments().clear();
					fragment.getArguments().putAll(arguments);
				}
			}
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// add stacks the fragment over whatever frameLayout already holds and records a back
			// entry, while replace swaps it in with no back entry.
			if(addToBackStack){
				transaction
				.add(R.id.frameLayout, fragment).addToBackStack(null)
				.commit();
		       // Add the transaction to the back stack
		        transaction.addToBackStack(null);
			}else{
				transaction
				.replace(R.id.frameLayout, fragment)
				.commit();	
			}
		}catch(Exception ie){
			// Any exception from building or committing the transaction is only printed.
			ie.printStackTrace();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_subscribe_business);
		super.onCreate(savedInstanceState);
		showFragment(getIntent().getExtras(), false);
				
		setTitleRes(R.string.subscribe_business);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        
		return true;
		
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    switch(id) {
	        case android.R.id.home:
	            super.onOptionsItemSelected(item);
	            break;
	                   
	        case R.id.menu_btn_filter:
	            // The header toggle is skipped while the fragment has not been created.
	            if(businessFragment != null)
	                businessFragment.toggleHeader();
	            break;
	    }

	    // Every selection is reported as handled, including items not matched above.
	    return true;
	}
	   
}
