/*
 * Shows a fixed list of businesses instead of loading pages. onCreateView reads the serialized
 * list from the arguments, wraps it in the adapter that the inherited setBusinesses returns, and
 * gives that adapter to the RecyclerView. Pull-to-refresh repeats the same read and builds a new
 * adapter, so the list always equals what the arguments hold. Paging stays off because
 * loadFirstPage does nothing.
 */
package app.business;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solmevio.saraku.buyer.R;

import java.util.ArrayList;

import app.util.AppUtils;

/**
 * Shows a list handed in through the "business_list" argument instead of loading pages;
 * pull-to-refresh re-reads that same argument.
 */
public class FixedBusinessListFragment extends BusinessListFragment {

    protected RecyclerView recyclerView;
    protected TextView emptyText;
    protected SwipeRefreshLayout swipeRefresh;


    public FixedBusinessListFragment() {
        super();
        // Start with an empty list so setBusinesses has a list even when the fragment gets no
        // arguments.
        businesses = new ArrayList<>();
    }

    /**
     * Left empty: this list comes only from the arguments.
     */
    @Override
    public void loadFirstPage() {
        //not to implement
    }

    private void onRefresh() {
        if (getArguments() != null) {
            // Whatever Serializable was stored under "business_list" is taken as the list; if the
            // key is absent, getSerializable gives null.
            businesses = (ArrayList) getArguments().getSerializable("business_list");
            updateAdapter();
        }

        // Runs whether or not arguments exist, so the refresh spinner always stops.
        swipeRefresh.setRefreshing(false);
    }

    private void updateAdapter(){
        // Builds a new adapter from the current list on every call instead of updating the old
        // one.
        recyclerView.setAdapter(setBusinesses(businesses));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_business_list, container, false);
        AppUtils.applyFonts(getActivity(), rootView, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listView);
        emptyText = (TextView)rootView.findViewById(R.id.tv_emptyview);
        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.pullToRefresh);

        // Refresh is turned on here, and every pull runs onRefresh.
        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(() -> onRefresh());

        // Without arguments, the empty list made in the constructor stays in place.
        if (getArguments() != null) {
            businesses = (ArrayList) getArguments().getSerializable("business_list");
        }

        recyclerView.setAdapter(setBusinesses(businesses));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return rootView;
    }




}
