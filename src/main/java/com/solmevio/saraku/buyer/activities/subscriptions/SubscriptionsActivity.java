/*
 * Lists the user's subscriptions in two tabs, businesses and categories, with a floating button
 * that opens SubscribeBusinessActivity. Each onResume fetches all subscriptions and splits them
 * into the two lists. On the first response it builds the pager, wires the tab fonts and may start
 * a two-step tutorial; later responses only push the new business list into the first tab's
 * fragment. BusinessSubscriptionAdapter reads getBusinessSubscriptions on every bind, so the rows
 * are drawn from this activity's list.
 */
package com.solmevio.saraku.buyer.activities.subscriptions;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import java.util.ArrayList;

import adapter.FragmentTabAdapter;

import api.ApiCallback;
import api.ApiRequest;

import listener.OnSelectionChangedListener;
import model.SubscriptionItem;
import model.SubscriptionResponse;
import session.UserSession;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class SubscriptionsActivity extends BaseActivity{
	private FloatingActionButton addButton;
	private BusinessSubscriptionsFragment businessFragment;
	private OnSelectionChangedListener categoriesFragment;
	public ViewPager viewPager;
	private TabLayout tabLayout;
	/**
	 * Both lists are replaced, not cleared, on each successful load, so readers see the new data
	 * only through the getters or updateList.
	 */
	private ArrayList<SubscriptionItem> businessSubscriptions = new ArrayList<SubscriptionItem>();
	private ArrayList<SubscriptionItem> categorySubscriptions = new ArrayList<SubscriptionItem>();

	/**
	 * Records which tutorials have already been shown, keyed by name.
	 */
	private UserSession preferences;
	
	private void loadSubscriptions() {
		ApiRequest request = new ApiRequest(this, "https://gateway.example/subscription/getAll", new ApiCallback() {

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(final Object result) {
				SubscriptionResponse subscriptionResponse = (SubscriptionResponse) result;
				// Only a status of 200 changes anything; any other status leaves the lists and
				// tabs as they were.
				if(subscriptionResponse.status == 200){
					businessSubscriptions = new ArrayList<SubscriptionItem>();
					categorySubscriptions = new ArrayList<SubscriptionItem>();
					// Split into business and category subscriptions
					for (SubscriptionItem subcription : subscriptionResponse.getSubscriptions()) {
						// An item with a business goes to the business list even if it also has a
						// category id, and an item with neither is dropped.
						if(subcription.getBusiness() != null)
							businessSubscriptions.add(subcription);
						else if(subcription.getCategoryId() != 0l)
							categorySubscriptions.add(subcription);
					}
					// A null adapter marks the first successful load since creation, so the pager,
					// the tabs and the tutorial check run once per activity instance.
					if (viewPager.getAdapter() == null ) {
						viewPager.setAdapter(createPagerAdapter());
						tabLayout.setupWithViewPager(viewPager);

							tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
								@Override
								public void onTabReselected(TabLayout.Tab tab) {

								}

								@Override
								public void onTabSelected(TabLayout.Tab tab) {
									ViewGroup tabStrip = ((ViewGroup)tabLayout.getChildAt(0));
				                    // Child 0 of the TabLayout is taken as the strip with one
				                    // LinearLayout per tab, and child 1 of each as the title text;
				                    // the casts depend on that structure.
				                    TextView tabTextView = (TextView)((LinearLayout) tabStrip.getChildAt(tab.getPosition())).getChildAt(1);
				                    tabTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu_Bold.ttf"));
								}

								@Override
								public void onTabUnselected(TabLayout.Tab tab) {
									ViewGroup tabStrip = ((ViewGroup)tabLayout.getChildAt(0));
				                    TextView tabTextView = (TextView) ((LinearLayout) tabStrip.getChildAt(tab.getPosition())).getChildAt(1);
				                    tabTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Ubuntu_Regular.ttf"));
								}
							});

						// The tutorial runs when shouldShowTutorial reports true for this key.
						// onShowcaseDismissed marks the same key.
						if(preferences.shouldShowTutorial("key_subscription_screen")){
							showTutorial();
						}
						// The posted runnable has an empty body, so posting it has no effect.
						tabLayout.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
					}else{
						((BusinessSubscriptionsFragment)((FragmentTabAdapter)viewPager.getAdapter()).getItem(0)).updateList(businessSubscriptions);
					}
				}
			}

			@Override
			public void onError(VolleyError error) {
				VolleyLog.e("Error: ", error.getMessage());
				showToast(error.toString());
			}
		});

		request.setResponseClass(SubscriptionResponse.class);		
		request.executeForm();
	}

	/**
	 * The fragment receives the business list as it stands when the pager is built; after that it
	 * is updated through updateList.
	 */
	private BusinessSubscriptionsFragment getBusinessFragment(){
		if(businessFragment == null) {
			businessFragment = new BusinessSubscriptionsFragment();
			Bundle args = new Bundle();
			args.putSerializable("business_subscriptions", getBusinessSubscriptions());
			businessFragment.setArguments(args); 
		}
		return businessFragment;
	}
	private OnSelectionChangedListener getCategoriesFragment(){
		if(categoriesFragment == null) {
			categoriesFragment = new OnSelectionChangedListener();
		}
		return categoriesFragment;
	}
	private FragmentTabAdapter createPagerAdapter(){
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getSupportFragmentManager());
		// The tab order puts the business fragment at index 0, which both the refresh path and the
		// tutorial's first target rely on.
		Fragment []tabs = new Fragment[]{getBusinessFragment(), getCategoriesFragment()};
		String []titles = new String[]{getString(R.string.business_) , getString(R.string.categories_without_colon) };
		int i = 0;
		for(Fragment tab : tabs) {
			// Titles are matched to tabs by index, so the two arrays must have the same length.
			tabAdapter.addFragment(tab, titles[i++]);
		}
		return tabAdapter;
	}
	private void onAddClick(View v){
		showBusiness(v);
	}
	private void onShowcaseDismissed(MaterialShowcaseView showCaseView, int id){
		// This runs after each dismissed step, so dismissing the first step is already enough to
		// keep the tutorial from showing again.
		preferences.markTutorialShown("key_subscription_screen");
	}
	private void showTutorial(){
		final ShowcaseConfig config = new ShowcaseConfig();
		// Each step shows 200 ms after it is reached.
		config.setDelay(200L);
		config.setRenderOverNavigationBar(true);

		final MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this);
		sequence.setConfig(config);
		sequence.setOnItemDismissedListener(this::onShowcaseDismissed);
		// Both targets exist because showTutorial is called only after setupWithViewPager has
		// created the two tabs.
		sequence.addSequenceItem(
				new MaterialShowcaseView.Builder(this)
						.setSkipText(getString(R.string.skip))
						.setTarget(tabLayout.getTabAt(0).view)
						.setDismissText(getString(R.string.next))
						.setContentText(getString(R.string.tutorial_subscription_by_business))
						.withCircleShape()
						.build() );

		sequence.addSequenceItem(
				new MaterialShowcaseView.Builder(this)
						.setTarget(tabLayout.getTabAt(1).view)
						.setDismissText(getString(R.string.done))
						.setContentText(getString(R.string.tutorial_subscription_by_category))
						.withCircleShape()
						.build() );

		sequence.start();
	}

	/**
	 * BusinessSubscriptionAdapter reads this on every bind, so it returns the list from the latest
	 * successful load.
	 */
	public ArrayList<SubscriptionItem> getBusinessSubscriptions() {
		return businessSubscriptions;
	}
	public ArrayList<SubscriptionItem> getCategorySubscriptions() {
		return categorySubscriptions;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the views below are looked up.
		setContentView(R.layout.activity_subscriptions);

		tabLayout = findViewById(R.id.tab_layout);
		
		setTitleRes(R.string.subscriptions);

		preferences = new UserSession(this);
        viewPager = findViewById(R.id.view_pager);

        addButton = findViewById(R.id.fab_add_new_business);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Hide the add button while the pager is moving
				if (state == ViewPager.SCROLL_STATE_IDLE){

					addButton.show();
				}else{
					addButton.hide();
				}
			}
		});
	    addButton.setOnClickListener(this::onAddClick);
	}

	@Override
	protected void onResume() {
        super.onResume();
		// Reloads on every return to the screen, which also refreshes the list after
		// SubscribeBusinessActivity closes; UnsubscribeCallback calls this method directly to
		// reload.
		loadSubscriptions();
	}

	public void showBusiness(View v){
		Intent intent = new Intent(this, SubscribeBusinessActivity.class);
		startActivity(intent);
	}

}
