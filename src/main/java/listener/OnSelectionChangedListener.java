/*
 * A Fragment that lists category subscriptions, each in a single-line platform list row. When its
 * view is created, it takes the list from the host activity if that is a SubscriptionsActivity. It
 * then shows either the list or the empty view and gives the list to a DelegatingAdapter. That
 * adapter calls back into createViewHolder and bindViewHolder here to make and fill rows. The list
 * is read only while the view is created, so later changes in the activity appear only after the
 * view is rebuilt.
 */
package listener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.subscriptions.SubscriptionsActivity;

import java.util.ArrayList;

import adapter.DelegatingAdapter;

import model.SubscriptionItem;

/**
 * The "Categories" tab of SubscriptionsActivity: lists the category subscriptions the activity
 * split out of its last load, with an empty view when there are none.
 */
public class OnSelectionChangedListener extends Fragment implements DelegatingAdapter.ViewDelegate {

	/**
	 * Starts empty, so a host other than SubscriptionsActivity leads to the empty view instead of
	 * a failure.
	 */
	private ArrayList<SubscriptionItem> categories = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subscription_business, container, false);
		RecyclerView recyclerView = view.findViewById(R.id.listView);
		TextView emptyView = view.findViewById(R.id.tv_emptyview);

		// The list is fetched before the adapter is built, so the adapter and bindViewHolder index
		// the same list object.
		if (getActivity() instanceof SubscriptionsActivity)
			categories = ((SubscriptionsActivity) getActivity()).getCategorySubscriptions();

		emptyView.setText(getString(R.string.category_list_empty));
		// The empty view and the list always get opposite visibilities, so exactly one of them
		// shows.
		emptyView.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
		recyclerView.setVisibility(categories.isEmpty() ? View.GONE : View.VISIBLE);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(new DelegatingAdapter<>(categories, this));
		return view;
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
		// An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the row
		// view is a plain TextView, with no extra fields.
		return new RecyclerView.ViewHolder(view) { };
	}

	/**
	 * Casts itemView to TextView because simple_list_item_1 inflates a single TextView. position
	 * indexes the list that was passed to the adapter.
	 */
	@Override
	public void bindViewHolder(RecyclerView.ViewHolder viewHolder, DelegatingAdapter adapter, int position) {
		((TextView) viewHolder.itemView).setText(categories.get(position).getCategoryName());
	}
}
