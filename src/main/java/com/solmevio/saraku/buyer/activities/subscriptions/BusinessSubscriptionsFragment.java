/*
 * Shows the business subscriptions as a vertical list, or an empty-state text when there are none.
 * onCreate builds a DelegatingAdapter from the list passed under the business_subscriptions
 * argument, with BusinessSubscriptionAdapter drawing the rows, and onCreateView attaches that
 * adapter to the RecyclerView. updateList swaps in a new list and toggles the same two views, so
 * it needs onCreateView to have run first.
 */
package com.solmevio.saraku.buyer.activities.subscriptions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmevio.saraku.buyer.R;

import java.util.ArrayList;

import adapter.DelegatingAdapter;

import model.SubscriptionItem;

public class BusinessSubscriptionsFragment extends Fragment {

	protected TextView emptyView;
	protected RecyclerView recyclerView;
	RecyclerView.LayoutManager layoutManager;
    private DelegatingAdapter adapter;
	/**
	 * Star image ids in display order. The row binder fills them from the first up to the rating,
	 * so the array length sets the maximum number of stars.
	 */
	int []starIds = new int[] { R.id.imgv_star_1, R.id.imgv_star_2, R.id.imgv_star_3, R.id.imgv_star_4 , R.id.imgv_star_5};
	
	public void updateList(ArrayList<SubscriptionItem> businesses) {
		// The adapter is given the new list before visibility is chosen from that list's size.
		adapter.setItems(businesses);
		
		if (businesses.size() == 0) {
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		ArrayList<SubscriptionItem> businessSubscriptions;
		// Arguments must be set before creation, as the activity does; without the key the list
		// starts empty.
		if(getArguments().containsKey("business_subscriptions")){
			businessSubscriptions = (ArrayList<SubscriptionItem>) getArguments().getSerializable("business_subscriptions");
		}else{
			businessSubscriptions = new ArrayList<SubscriptionItem>();
		}

		adapter = new DelegatingAdapter<>(businessSubscriptions, new BusinessSubscriptionAdapter(this));
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStateOnCreateView) {
		super.onCreateView(inflater, container, savedInstanceStateOnCreateView);
		View view = inflater.inflate(R.layout.fragment_subscription_business, container, false);
        recyclerView = view.findViewById(R.id.listView);
        emptyView = view.findViewById(R.id.tv_emptyview);
		layoutManager = new LinearLayoutManager(getContext());
        emptyView.setOnClickListener(null);

		if (adapter.getItemCount() == 0) {
			recyclerView.setVisibility(View.GONE);
			// The empty-state text is set only here; updateList shows the view with whatever text
			// it already holds.
			emptyView.setText(getString(R.string.business_list_empty));
			emptyView.setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		return view;
	}
}
