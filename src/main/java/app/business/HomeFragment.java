/*
 * Runs the dashboard screen. A view pager holds BusinessListFragment pages: announcements, shops
 * and subscriptions, or a single shop list when the fragment is opened for subscription search. A
 * header above the pager holds address tabs, a self-pickup/door-delivery switch, a category filter
 * label and a search box. Most control changes store the new value in UserSession and then call
 * loadFirstPage on the page the pager currently shows. onCreateView binds every view field and the
 * session, so the other methods assume it has already run. Results from the address and category
 * screens come back through onActivityResult, keyed by request code.
 */
package app.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.BaseActivity;
import com.solmevio.saraku.buyer.activities.profile.AddressInfoActivity;
import com.solmevio.saraku.buyer.activities.profile.CategoriesActivity;
import com.solmevio.saraku.buyer.view.InfiniteViewPager;

import adapter.FragmentTabAdapter;
import app.model2.AddressInfo;
import app.model2.CategoryList;
import app.model3.OrderItem;
import app.res.BaseFragment;
import session.UserSession;
import app.util.AppUtils;

import java.util.ArrayList;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class HomeFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Static, so every instance shares it; in this class only hideHeader writes it, and it sets it
	 * to false.
	 */
	public static boolean headerVisible;
	public static ArrayList<OrderItem> orderItems = new ArrayList<>();

	private TabLayout addressTabs;
	private SwitchCompat orderTypeSwitch;
	private FrameLayout typeContainer;
	private LinearLayout headerLayout;
	private EditText searchEdit;
	private TextView filterText;
	private TextView categoryHint;
	private TabLayout typeTabs;
	private View indicator;

	private UserSession session;
	private InfiniteViewPager viewPager;
	private ImageView myLocationIcon;

	private FirebaseAnalytics analytics;

	/**
	 * False when the fragment has no arguments. When true, the pager has one shop page, the type
	 * tabs are hidden, the pager is not moved to the shops page and the tutorial is skipped.
	 */
	private boolean isSubscriptionSearch()
	{
		return getArguments() != null
				&& getArguments().getBoolean("search_business_for_subscription", false);
	}

	/**
	 * Request code 606 is matched in onActivityResult, which turns the returned address into a "My
	 * Location" tab.
	 */
	private void openAddressInfo(View v){
		Intent intent = new Intent(getActivity(), AddressInfoActivity.class);
		intent.putExtra("instant_location_mode", true);
		startActivityForResult(intent, 606);
	}

	/**
	 * Sizes the custom indicator view to the current type tab's width and moves it to that tab's
	 * left edge. Tab views report zero width until they are laid out, so onCreateView posts this
	 * call rather than running it directly.
	 */
	private void updateIndicator()
	{
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator.getLayoutParams();
		lp.width = tabWidth(viewPager.getCurrentItem());
		lp.leftMargin = tabOffset(viewPager.getCurrentItem());
		indicator.setLayoutParams(lp);
	}

	/**
	 * isChecked true means door delivery. The matching label is marked selected and the other is
	 * cleared, the choice is saved in the session, and the visible list reloads with the new mode.
	 */
	private void onOrderTypeChanged(View rootView, CompoundButton compoundButton, boolean isChecked)
	{
		String itemSelected = isChecked ? "Switch_ON_DoorDelivery" : "Switch_ON_Self-Pickup";
		SarakuApplication.logItemSelected(itemSelected, "Dashboard Screen");
		rootView.findViewById(R.id.tv_self_pickup).setSelected(!isChecked);
		rootView.findViewById(R.id.tv_door_delivery).setSelected(isChecked);
		session.setDoorDelivery(isChecked);
		getCurrentFragment().loadFirstPage();
	}

	/**
	 * Only the IME search action is consumed. Any other action returns false, so the editor's
	 * default handling still runs.
	 */
	private boolean onSearchAction(TextView textView, int actionId, KeyEvent keyEvent)
	{
		if (actionId == EditorInfo.IME_ACTION_SEARCH)
		{
			SarakuApplication.logItemSelected("Keywords_to_search", "Dashboard Screen");
			getCurrentFragment().loadFirstPage();
			return true;
		}

		return false;
	}

	/**
	 * Only the key is recorded; the view and position are ignored. The key matches the
	 * shouldShowTutorial check in onCreateView.
	 */
	private void markTutorialShown(MaterialShowcaseView showcaseView, int position)
	{
		session.markTutorialShown("key_home_screen");
	}

	// Left edge of the tab at the given position: sum of the widths of the tabs before it
	private int tabOffset(int position)
	{
		int offset = 0;
		for (int i = 0; i < position; i++)
			offset += tabWidth(i);
		return offset;
	}

	/**
	 * Returns 0 when no tab exists at the position. Example: tab widths 120, 150 and 130 give
	 * tabWidth(2) = 130 and tabOffset(2) = 120 + 150 = 270.
	 */
	private int tabWidth(int position)
	{
		return typeTabs.getTabAt(position) == null
				? 0
				: typeTabs.getTabAt(position).view.getWidth();
	}

	/**
	 * In normal mode each page receives one boolean argument that picks its content. Index 0 is
	 * advertisement, 1 is business and 2 is subscription. Other code depends on these indices:
	 * onPageSelected hides the filter on page 2, the tab listener logs by position, and the
	 * tutorial targets tabs 0 to 2.
	 */
	private FragmentTabAdapter createPagerAdapter()
	{
		FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager());

		if (isSubscriptionSearch())
		{
			Fragment shopListFragment = new BusinessListFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("business", true);
			bundle.putBoolean("search_business_for_subscription", true);
			shopListFragment.setArguments(bundle);
			adapter.addFragment(shopListFragment, "");
			// Subscription search shows only one list, so the type tab strip is hidden.
			typeContainer.setVisibility(View.GONE);
		}
		else
		{
			String[] titles = new String[] { getString(R.string.announcement), getString(R.string.shops), getString(R.string.subscriptions) };

			for (int i = 0; i < 3; i++)
			{
				Bundle bundle = new Bundle();

				switch (i)
				{
				case 0:
					bundle.putBoolean("advertisement", true);
					break;
				case 1:
					bundle.putBoolean("business", true);
					break;
				case 2:
					bundle.putBoolean("subscription", true);
					break;
				}

				Fragment fragment = new BusinessListFragment();
				fragment.setArguments(bundle);
				adapter.addFragment(fragment, titles[i]);
			}
		}

		return adapter;
	}

	/**
	 * Shows seven highlight steps in the order they are added. Each dismissed step calls
	 * markTutorialShown. The last four steps read tabs 0, 1 and 2 of typeTabs, so this needs the
	 * three-page adapter. onCreateView calls it only outside subscription search.
	 */
	public void showTutorial()
	{
		ShowcaseConfig config = new ShowcaseConfig();
		config.setDelay(200L);
		config.setRenderOverNavigationBar(true);

		MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity());
		sequence.setConfig(config);
		sequence.setOnItemDismissedListener(this::markTutorialShown);

		sequence.addSequenceItem(
			new MaterialShowcaseView.Builder(getActivity())
				.setSkipText(getString(R.string.skip)).setTarget(orderTypeSwitch)
				.setDismissText(getString(R.string.next))
				.setContentText(getString(R.string.tutorial_self_pickup_or_door_delivery))
				.build());

		sequence.addSequenceItem(
			new MaterialShowcaseView.Builder(getActivity())
				.setSkipText(getString(R.string.skip)).setTarget(filterText)
				.setDismissText(getString(R.string.next))
				.setContentText(getString(R.string.tutorial_filter_by_categories))
				.setDismissOnTouch(true)
				.build());

		sequence.addSequenceItem(
			new MaterialShowcaseView.Builder(getActivity())
				.setSkipText(getString(R.string.skip)).setTarget(searchEdit)
				.setDismissText(getString(R.string.next))
				.setContentText(getString(R.string.tutorial_search_by_name))
				.withCircleShape()
				.build());

		sequence.addSequenceItem(
			new MaterialShowcaseView.Builder(getActivity())
				.setSkipText(getString(R.string.skip)).setTarget(myLocationIcon)
				.setDismissText(getString(R.string.next))
				.setContentText(getString(R.string.tutorial_toggle_option_for_search))
				.withCircleShape()
				.build());

		sequence.addSequenceItem(
			new MaterialShowcaseView.Builder(getActivity())
				.setSkipText(getString(R.string.skip)).setTarget(typeTabs.getTabAt(0).view)
				.setDismissText(getString(R.string.next))
				.setContentText(getString(R.string.tutorial_view_announcement_list))
				.withCircleShape()
				.build());

		sequence.addSequenceItem(
			new MaterialShowcaseView.Builder(getActivity())
				.setSkipText(getString(R.string.skip)).setTarget(typeTabs.getTabAt(1).view)
				.setDismissText(getString(R.string.next))
				.setContentText(getString(R.string.tutorial_view_list_of_shops))
				.withCircleShape()
				.build());

		// The final step has no skip button, and its dismiss text is "done" rather than "next".
		sequence.addSequenceItem(
			new MaterialShowcaseView.Builder(getActivity())
				.setTarget(typeTabs.getTabAt(2).view)
				.setDismissText(getString(R.string.done))
				.setContentText(getString(R.string.tutorial_view_subscription_list))
				.withCircleShape()
				.build());

		sequence.start();
	}

	/**
	 * setChecked fires the switch listener only if the state actually changes; that listener also
	 * saves the flag and reloads. The explicit session write keeps the flag set even when the
	 * switch was already on.
	 */
	public void selectDoorDelivery()
	{
		orderTypeSwitch.setChecked(true);
		session.setDoorDelivery(true);
	}

	/**
	 * Rebuilds the address tabs from the buyer's address list and tags each tab with its
	 * AddressInfo. The tab whose type equals the session address's type is reselected. Selecting a
	 * tab fires the address listener, which saves the address and reloads the list. Any "My
	 * Location" tab added from an earlier result is removed here.
	 */
	public void refreshAddressTabs()
	{
		String type = null;

		if (session.getAddressInfo() != null)
			type = session.getAddressInfo().type;

		addressTabs.removeAllTabs();

		ArrayList<AddressInfo> list =
				((BaseActivity) getActivity()).getBuyer().getAddressInfoList();

		for (AddressInfo info : list)
		{
			TabLayout.Tab tab = addressTabs.newTab();
			tab.setText(info.type);
			tab.setTag(info);
			addressTabs.addTab(tab, false);

			if (type != null && type.equals(info.type))
				tab.select();
		}

		// Neither the session nor a matching type picked a tab, so the first address is selected.
		if (addressTabs.getSelectedTabPosition() == -1)
			addressTabs.getTabAt(0).select();

		AppUtils.applyFonts(getActivity(), addressTabs, false);
	}

	/**
	 * The visible list updates its empty-view icon against the header before the header collapses
	 * or expands.
	 */
	public void toggleHeader()
	{
		getCurrentFragment().updateEmptyViewIcon(headerLayout);

		if (headerLayout.getVisibility() == View.VISIBLE)
			AppUtils.collapseView(headerLayout);
		else
		{
			headerLayout.setVisibility(View.VISIBLE);
			AppUtils.expandView(headerLayout);
		}
	}

	public void hideHeader()
	{
		if (headerLayout.getVisibility() == View.VISIBLE)
		{
			AppUtils.collapseView(headerLayout);
			headerVisible = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored. Cases that end with break fall through to the reload at
		// the end; the default case and the early returns skip it.
		if( resultCode == Activity.RESULT_OK )
		{
			switch (requestCode)
			{
				case 202:
					refreshAddressTabs();
					break;

				case 505:
					// The category screen saves its choice in the session, so the label is read
					// back from the session, and an empty text shows the no-filters string.
					filterText.setText(session.getCategoriesText().length() == 0 ? getString(R.string.no_filters) : session.getCategoriesText());
					break;

				case 606:
					AddressInfo instantLastLocation = (AddressInfo) data.getSerializableExtra( "address_info" );
					if( instantLastLocation == null ){
						return;
					}
					instantLastLocation.type = "My Location";

					// When the tab count equals the address count, no "My Location" tab exists
					// yet. Example: two saved addresses and two tabs, so a third tab is appended.
					// addTab with true selects it, and the listener saves it and reloads.
					if( addressTabs.getTabCount() == getAddressList().size() ){
						TabLayout.Tab tab = addressTabs.newTab();
						tab.setText( "My Location" );
						tab.setTag( instantLastLocation );
						addressTabs.addTab( tab, true );
						return;
					}

					// Otherwise the last tab is treated as the "My Location" tab and given the new
					// address. Selecting it fires the listener. If it is already selected, no
					// selection event fires, so the session is written here and the reload follows
					// the switch.
					TabLayout.Tab tab = addressTabs.getTabAt( addressTabs.getTabCount()-1 );
					tab.setTag( instantLastLocation );
					if( !tab.isSelected() ){
						tab.select();
						return;
					}
					session.setAddressInfo( instantLastLocation );
					break;

				default:
					return;
			}

			getCurrentFragment().loadFirstPage();
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.tv_categories:
				startActivityForResult(new Intent(getActivity(), CategoriesActivity.class), 505);
				break;

			case R.id.tv_self_pickup:
				// While the current page is loading, the labels do nothing. Otherwise they only
				// move the switch, and its listener saves the mode and reloads.
				if (!getCurrentFragment().isLoading())
					orderTypeSwitch.setChecked(false);
				break;

			case R.id.tv_door_delivery:
				if (!getCurrentFragment().isLoading())
					orderTypeSwitch.setChecked(true);
				break;

			case R.id.imgv_clear_searchview:
				// Clearing the text and then reloading brings back the unfiltered results.
				searchEdit.setText("");
				searchEdit.requestFocus();
				getCurrentFragment().loadFirstPage();
				break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
	{
		menuInflater.inflate(R.menu.menu_home, menu);
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView =
				inflater.inflate(R.layout.fragment_home, container, false);

		addressTabs = (TabLayout) rootView.findViewById(R.id.tab_layout_address);
		orderTypeSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_order_type);
		typeContainer = (FrameLayout) rootView.findViewById(R.id.fl_type);
		myLocationIcon = (ImageView) rootView.findViewById(R.id.imgv_my_location);
		searchEdit = (EditText) rootView.findViewById(R.id.edit_search);

		analytics = FirebaseAnalytics.getInstance(getActivity());

		if (getActivity() != null)
		{
			AppUtils.limitEditTextLength(getActivity(),
					searchEdit,
					((BaseActivity) getActivity()).getValidationRules().getMaxInputLength());
		}

		searchEdit.clearFocus();

		filterText = (TextView) rootView.findViewById(R.id.tv_categories);
		categoryHint = (TextView) rootView.findViewById(R.id.tv_hint_categories);
		headerLayout = (LinearLayout) rootView.findViewById(R.id.ll_header);
		typeTabs = (TabLayout) rootView.findViewById(R.id.tab_layout_type);
		indicator = rootView.findViewById(R.id.indicator);
		// TabLayout's own underline is hidden; the separate indicator view, sized by
		// updateIndicator and onPageScrolled, is drawn instead.
		typeTabs.setSelectedTabIndicatorHeight(0);

		// Every other method reads this session, so it must be created before any listener can
		// fire.
		session = new UserSession(getActivity());

		filterText.setOnClickListener(this);

		addressTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabUnselected(TabLayout.Tab tab) { }

			@Override
			@SuppressLint("MissingPermission")
			public void onTabSelected(TabLayout.Tab tab)
			{
				session.setAddressInfo((AddressInfo) tab.getTag());
				getCurrentFragment().loadFirstPage();
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) { }
		});

		typeTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabUnselected(TabLayout.Tab tab) { }

			@Override
			@SuppressLint("MissingPermission")
			public void onTabSelected(TabLayout.Tab tab)
			{
				String itemSelected;
				// Logs an analytics event named after the page type; positions outside 0 to 2 log
				// nothing.
				if (tab.getPosition() == 0)
					itemSelected = "Announcements";
				else if (tab.getPosition() == 1)
					itemSelected = "Shops";
				else if (tab.getPosition() == 2)
					itemSelected = "Subscriptions";
				else
					return;

				SarakuApplication.logItemSelected(itemSelected, "Dashboard Screen");
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) { }
		});

		filterText.setText(session.getCategoriesText().length() == 0 ? getString(R.string.no_filters) : session.getCategoriesText());
		// Both calls run before the change listener is attached further down, so neither of them
		// logs an event or reloads. The switch ends up matching the saved door-delivery flag.
		orderTypeSwitch.setChecked(!session.isDoorDelivery());
		orderTypeSwitch.setChecked(session.isDoorDelivery());

		rootView.findViewById(R.id.tv_self_pickup).setOnClickListener(this);
		rootView.findViewById(R.id.tv_door_delivery).setOnClickListener(this);
		rootView.findViewById(R.id.imgv_clear_searchview).setOnClickListener(this);
		myLocationIcon.setOnClickListener( view -> openAddressInfo( view ) );

		viewPager = (InfiniteViewPager) rootView.findViewById(R.id.view_pager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// Uses only the page index, not positionOffset, so the indicator jumps to the
				// left-hand page's tab instead of sliding between tabs.
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator.getLayoutParams();
				lp.width = tabWidth(position);
				lp.leftMargin = tabOffset(position);

				indicator.setLayoutParams(lp);
			}

			@Override
			public void onPageScrollStateChanged(int state) { }

			@Override
			public void onPageSelected(int position)
			{
				// Reloads the newly shown page. The category filter and its hint are hidden on the
				// subscriptions page, index 2.
				getCurrentFragment().loadFirstPage();

				filterText.setVisibility(
						position == 2 ? View.GONE : View.VISIBLE);
				categoryHint.setVisibility(
						position == 2 ? View.GONE : View.VISIBLE);
			}
		});

		// The adapter must be set before setupWithViewPager, which builds the type tabs from the
		// adapter's titles, and before any call to getCurrentFragment.
		viewPager.setAdapter(createPagerAdapter());

		typeTabs.setupWithViewPager(viewPager);

		// Selecting an address tab here fires the address listener, which loads the page shown at
		// that moment (index 0). Moving to the shops page then fires onPageSelected, which loads
		// again, and the load at the end repeats it.
		refreshAddressTabs();

		if (!isSubscriptionSearch())
			viewPager.setCurrentItem(1);

		typeTabs.post(() -> updateIndicator());

		// These listeners are attached only after the initial state is set, so setup does not log
		// switch or search events.
		orderTypeSwitch.setOnCheckedChangeListener(
			(compoundButton, isChecked) -> onOrderTypeChanged(rootView, compoundButton, isChecked));

		searchEdit.setOnEditorActionListener(
			(textView, actionId, keyEvent) -> onSearchAction(textView, actionId, keyEvent));

		// The key is recorded when a tutorial step is dismissed, so once that happens the tutorial
		// is not started here again.
		if (!isSubscriptionSearch() && session.shouldShowTutorial("key_home_screen"))
			showTutorial();

		AppUtils.applyFonts(getActivity(), rootView, false);
		getCurrentFragment().loadFirstPage();

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returns true for every item, so this fragment consumes even items it does not handle.
		super.onOptionsItemSelected(item);

		switch (item.getItemId())
		{
			case R.id.menu_btn_filter:
				toggleHeader();
				break;
		}

		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		filterText.setText(session.getCategoriesText().length() == 0 ? getString(R.string.no_filters) : session.getCategoriesText());
	}

	public AddressInfo getSelectedAddress()
	{
		// Needs a selected address tab. When that tab has no tag, the session's saved address is
		// returned instead.
		Object data = addressTabs.getTabAt(addressTabs.getSelectedTabPosition()).getTag();
		return data != null ? ((AddressInfo) data) : session.getAddressInfo();
	}

	public ArrayList<AddressInfo> getAddressList()
	{
		return ((BaseActivity) getActivity()).getBuyer().getAddressInfoList();
	}

	public ArrayList<CategoryList.CategoryItem> getFilterItems()
	{
		return session.getSavedCategories();
	}

	public BusinessListFragment getCurrentFragment()
	{
		// Returns the adapter item at the pager's current index, cast to BusinessListFragment;
		// every page that createPagerAdapter builds is of that type.
		return (BusinessListFragment) ((FragmentTabAdapter) viewPager.getAdapter())
				.getItem(viewPager.getCurrentItem());
	}

	public LinearLayout getHeaderLayout()
	{
		return headerLayout;
	}

	public SwitchCompat getOrderTypeSwitch()
	{
		return orderTypeSwitch;
	}

	public String getSearchText()
	{
		// Trimmed, so a query made only of spaces comes back as an empty string.
		return searchEdit.getText().toString().trim();
	}

	public TextView getFilterText() {
		return filterText;
	}
}
