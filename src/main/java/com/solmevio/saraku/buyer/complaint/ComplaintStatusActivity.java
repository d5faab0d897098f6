/*
 * Shows a buyer's complaints split across three tabs, each mapped to a server-side status, and
 * fetches the matching list from the complaint search endpoint whenever a tab is selected.
 * onCreate builds the pager with one ComplaintStatusFragment per tab, binds the tab bar to it,
 * points statusFragment at the first page and loads that tab. Each page change points
 * statusFragment at the newly selected page before calling loadComplaints, so the success callback
 * pushes the result into the page the user is looking at. The fetched list is kept in complaints,
 * which fragments read through getComplaints when they build their views. A showcase tutorial over
 * the three tabs runs on creation while TutorialPrefs says it should.
 */
package com.solmevio.saraku.buyer.complaint;

import app.util.TutorialPrefs;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.material.tabs.TabLayout;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import adapter.FragmentTabAdapter;

import api.ApiCallback;
import api.ApiRequest;

import model.ComplaintListResponse;

import session.UserSession;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class ComplaintStatusActivity extends BaseActivity {


    private ViewPager viewPager;
    private ComplaintStatusFragment statusFragment;
    private String selectedStatus;
    /**
     * Replaced as a whole by each successful load; it starts as an empty list, so a fragment
     * created before any response gets an empty list rather than null.
     */
    private ArrayList<ComplaintListResponse.ComplaintItem> complaints = new ArrayList<>();


    /**
     * Read by ComplaintStatusFragment.onCreateView to seed its adapter, so a page built after a
     * load starts with the list from the most recent load.
     */
    protected ArrayList<ComplaintListResponse.ComplaintItem> getComplaints(){
        return complaints;
    }

    /**
     * The order of this array fixes the position-to-status mapping in loadComplaints: position 0
     * is new (OPEN), 1 is in progress (IN_REVIEW), 2 is completed (CLOSED), so reordering tabs
     * here changes which status each tab requests.
     */
    private FragmentTabAdapter createPagerAdapter() {
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
        String [] statuses = new String[]{getString(R.string.new_orders), getString(R.string.in_progress), getString(R.string.completed)};
        for (String status : statuses) {
            adapter.addFragment(new ComplaintStatusFragment(), status);
        }
        return adapter;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_status);
        setTitleRes(R.string.complaint_status);
        statusFragment = new ComplaintStatusFragment();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Looks up the selected page's fragment by position, so the response to the load
                // below is delivered to the visible tab and not to the previously selected one.
                statusFragment=(ComplaintStatusFragment) ((FragmentTabAdapter) viewPager.getAdapter()).getFragment(position);
                loadComplaints(position);
            }
        });

        // The adapter is set before the tab bar is bound and before getFragment(0) is called,
        // since both read the pager's adapter.
        viewPager.setAdapter(createPagerAdapter());
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        statusFragment=(ComplaintStatusFragment)((FragmentTabAdapter)viewPager.getAdapter()).getFragment(0);

        // Load complaints for the first tab
        loadComplaints(0);

        // The tutorial targets the tab views, so it runs only after setupWithViewPager has created
        // the three tabs.
        if (TutorialPrefs.shouldShow("key_Complaint_screen")) {
            showTutorial();
        }

    }

    /**
     * Maps the tab position to a status code and posts the profile id with that status as a form
     * request; a position outside 0..2 keeps the previous selectedStatus, or null on the very
     * first call.
     */
    private void loadComplaints(int position)
    {
        if (position == 0) {
            selectedStatus="OPEN";
        } else if (position == 1) {
            selectedStatus="IN_REVIEW";
        } else if(position == 2){
            selectedStatus = "CLOSED";
        }
        JSONObject json = new JSONObject();
        try {

            // The profile id is sent as a string, e.g. id 42 becomes "42"; a JSONException here is
            // only printed, and the request still goes out with whatever fields were set.
            json.put("profileId", String.valueOf(new UserSession(this).getUser().getId()));
            json.put("status", selectedStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequest(this, "https://gateway.marketplace.example/complaint/searchComplaint",json, new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                ComplaintListResponse resp = (ComplaintListResponse) response;
                // Only a body status of 200 updates the list; any other status leaves both
                // complaints and the fragment unchanged.
                if (resp.status == 200) {
                  complaints = resp.getComplaints();
                  // Only the fragment currently held in statusFragment receives the new list;
                  // other pages keep whatever they last received.
                  statusFragment.updateList(complaints);
                }
            }

            @Override
            public void onError(VolleyError error) {

                VolleyLog.e("Error: ", error.getMessage());
                showToast(error.getMessage());
                onBackPressed();
            }

            @Override
            public void onFinish() {
                onBackPressed();
            }
        }).setResponseClass(ComplaintListResponse.class).executeForm();

    }

    /**
     * Builds a three-step sequence, one step per tab, each targeting that tab's view; the last
     * step has no skip text and uses the done label.
     */
    private void showTutorial()
    {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(200);
        config.setRenderOverNavigationBar(true);
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this);

        sequence.setConfig(config);
        sequence.setOnItemDismissedListener((view, position) -> onTutorialDismissed(view, position));
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setSkipText(getString(R.string.skip))
                .setTarget(((TabLayout) findViewById(R.id.tabLayout)).getTabAt(0).view)
                .setDismissText(getString(R.string.next))
                .setContentText(getString(R.string.tutorial_complaint_status_new))
                .setDismissOnTouch(true)
                .build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setSkipText(getString(R.string.skip))
                .setTarget(((TabLayout) findViewById(R.id.tabLayout)).getTabAt(1).view)
                .setDismissText(getString(R.string.next))
                .setContentText(getString(R.string.tutorial_complaint_status_in_progress))
                .withCircleShape()
                .build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(((TabLayout) findViewById(R.id.tabLayout)).getTabAt(2).view)
                .setDismissText(getString(R.string.done))
                .setContentText(getString(R.string.tutorial_complaint_status_completed))
                .withCircleShape()
                .build());

        sequence.start();
    }

    /**
     * Runs on every dismissed step, so the tutorial key is marked shown as soon as the first step
     * is dismissed; later steps repeat the same call.
     */
    private void onTutorialDismissed(MaterialShowcaseView itemView, int position)
    {
        TutorialPrefs.markShown("key_Complaint_screen");
    }
}
