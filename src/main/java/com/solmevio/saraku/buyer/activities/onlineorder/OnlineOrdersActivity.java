/*
 * Lists online orders in three tabs, new, in progress and completed, each an order list fragment
 * given its own fetch URL. The currentFragment field tracks the visible tab's fragment. Page
 * selection, resume, return from the detail screen and an order broadcast all lead to
 * refreshOrders, which logs the tab and refetches that fragment's list. Orders open in a detail
 * screen that receives them through a static field. While TutorialPrefs allows it, a showcase
 * tutorial points at each tab in turn.
 */
package com.solmevio.saraku.buyer.activities.onlineorder;

import app.util.TutorialPrefs;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import adapter.FragmentTabAdapter;

import app.model3.OrderBundle;
import app.util.AnalyticsScreen;
import app.util.AppUtils;

import com.google.android.material.tabs.TabLayout;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import java.util.Objects;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class OnlineOrdersActivity extends BaseActivity {

    private ViewPager viewPager;
    private OnlineOrderListFragment currentFragment;

    /**
     * Builds one list fragment per tab, in the order new, in progress, completed. Each tab's fetch
     * URL is chosen by comparing its title with the same string resources; for example the second
     * title equals getString(R.string.in_progress), so that fragment gets the IN_PROGRESS URL. If
     * two of those resources held the same text, the earlier branch would match both tabs.
     */
    private FragmentTabAdapter createAdapter() {
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
        String[] titles = new String[]{
                getString(R.string.new_orders),
                getString(R.string.in_progress),
                getString(R.string.completed)};

        for (String title : titles) {
            Fragment fragment = new OnlineOrderListFragment();
            Bundle bundle = new Bundle();

            if (title.equals(getString(R.string.new_orders))) {
                bundle.putString("fetch_url", "https://api.example/online-order/pagination/view/NEW");
            } else if (title.equals(getString(R.string.in_progress))) {
                bundle.putString("fetch_url", "https://api.example/online-order/pagination/view/IN_PROGRESS");
            } else if (title.equals(getString(R.string.completed))) {
                bundle.putString("fetch_url", "https://api.example/online-order/pagination/view/COMPLETED");
            }

            fragment.setArguments(bundle);
            adapter.addFragment(fragment, title);
        }

        return adapter;
    }

    /**
     * Called for each dismissed step, so the screen's key is marked shown as soon as the first
     * step is dismissed, even if the rest are never seen.
     */
    private void onTutorialDismissed(MaterialShowcaseView showcaseView, int index) {
        TutorialPrefs.markShown("key_online_order_screen");
    }

    /**
     * Values of tabPosition outside 0 to 2 log nothing but still refetch.
     * currentFragment must already be set, or this throws.
     */
    private void refreshOrders(int tabPosition) {
        // Positions follow createAdapter's order, so each case logs the label of the tab at that
        // index before the refetch.
        switch (tabPosition) {
            case 0:
                SarakuApplication.logItemSelected("New Orders", "OnlineOrderScreen");
                break;
            case 1:
                SarakuApplication.logItemSelected("In_Progress_Orders", "OnlineOrderScreen");
                break;
            case 2:
                SarakuApplication.logItemSelected("Completed_Orders", "OnlineOrderScreen");
                break;
        }
        currentFragment.resetAndFetch();
    }

    /**
     * Only builds the receiver and assigns it and its action to the inherited filterAction and
     * orderReceiver fields.
     */
    private void registerOrderReceiver() {
        filterAction = AnalyticsScreen.ONLINE_ORDER_DETAIL;
        orderReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // An absent order_id reads as 0 and the broadcast is ignored.
                    long orderId = intent.getLongExtra("order_id", 0L);
                    if (orderId != 0L) {
                        // The tab strip's selection picks which tab is refreshed; strip and pager
                        // are linked by setupWithViewPager in onCreate.
                        TabLayout tabLayout = findViewById(R.id.tabLayout);
                        int selectedTabPosition = tabLayout.getSelectedTabPosition();
                        refreshOrders(selectedTabPosition);
                        currentFragment.resetAndFetch();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Called from onCreate only after setupWithViewPager, so tabs 0 to 2 exist; otherwise getTabAt
     * would return null and requireNonNull would throw.
     */
    private void showTutorial() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(200L);
        config.setRenderOverNavigationBar(true);
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this);

        sequence.setConfig(config);
        sequence.setOnItemDismissedListener((view, position) -> onTutorialDismissed(view, position));

        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setSkipText(getString(R.string.skip))
                        .setTarget(Objects.requireNonNull(((TabLayout) findViewById(R.id.tabLayout)).getTabAt(0)).view)
                        .setDismissText(getString(R.string.next))
                        .setContentText(getString(R.string.tutorial_new_online_order))
                        .setDismissOnTouch(false)
                        .build()
        );
        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setSkipText(getString(R.string.skip))
                        .setTarget(Objects.requireNonNull(((TabLayout) findViewById(R.id.tabLayout)).getTabAt(1)).view)
                        .setDismissText(getString(R.string.next))
                        .setContentText(getString(R.string.tutorial_in_progress_order))
                        .setDismissOnTouch(false)
                        .build()
        );

        // Unlike the first two steps, this last one sets no skip text.
        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setTarget(Objects.requireNonNull(((TabLayout) findViewById(R.id.tabLayout)).getTabAt(2)).view)
                        .setDismissText(getString(R.string.next))
                        .setContentText(getString(R.string.tutorial_completed_order))
                        .setDismissOnTouch(false)
                        .build()
        );

        sequence.start();
    }

    /**
     * The order reaches the detail screen through its static currentOrder field, not the intent;
     * only the button action travels as an extra. Request code 101 is shared with showOrderDetail.
     */
    protected void openOrderDetail(OrderBundle order, String btnAction) {
        final Intent intent = new Intent(this, OnlineOrderDetailActivity.class);
        intent.putExtra("buttonAction", btnAction);
        OnlineOrderDetailActivity.currentOrder = order;
        startActivityForResult(intent, 101);
    }

    protected void showOrderDetail(OrderBundle order) {
        final Intent intent = new Intent(this, OnlineOrderDetailActivity.class);
        OnlineOrderDetailActivity.currentOrder = order;
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are not checked, so any return from a started screen, including
        // a cancel, refetches the selected tab.
        int selectedTabPosition = ((TabLayout) findViewById(R.id.tabLayout)).getSelectedTabPosition();
        refreshOrders(selectedTabPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_online_orders);
        super.onCreate(savedInstanceState);
        setTitleRes(R.string.online_orders);
        viewPager = findViewById(R.id.view_pager);
        // On onPageSelected, currentFragment is switched to the selected page before refreshOrders
        // runs, since that method uses it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Looks up the fragment the adapter created for this page; the cast holds because
                // createAdapter adds only OnlineOrderListFragment pages.
                currentFragment = (OnlineOrderListFragment) ((FragmentTabAdapter) viewPager.getAdapter()).getFragment(position);
                refreshOrders(position);
                currentFragment.setListType(position);
            }
        });

        // With three pages, a limit of 2 keeps every tab's page alive whichever tab is shown, so
        // swiping does not destroy the other tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(createAdapter());
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);

        if (TutorialPrefs.shouldShow("key_online_order_screen")) {
            showTutorial();
        }

        registerOrderReceiver();
        AppUtils.applyFontsToActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate always sets the adapter before the first onResume, so the cast and getFragment
        // lookup find it.
        FragmentTabAdapter adapter = (FragmentTabAdapter) this.viewPager.getAdapter();
        // Each resume points at the selected tab's fragment and refreshes that list.
        currentFragment = (OnlineOrderListFragment) adapter.getFragment(viewPager.getCurrentItem());
        refreshOrders(viewPager.getCurrentItem());
    }
}
