/*
 * Adapts a list of arbitrary items to a RecyclerView by handing view holder creation and binding
 * to a ViewDelegate. An optional ViewTypeProvider chooses the view type for each position. An
 * optional loading footer adds one extra position after the items. An optional empty view swaps
 * visibility with the list each time setItems runs. Delegates read rows back through getItem,
 * which yields null at the footer position.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class DelegatingAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<?> items;
    private ViewDelegate delegate;
    private boolean footerShown = false;
    private ViewTypeProvider viewTypeProvider;
    private View emptyView;
    private RecyclerView recyclerView;



    public interface ViewDelegate<T> {
        void bindViewHolder(RecyclerView.ViewHolder viewHolder, DelegatingAdapter<T> adapter, int position);

        RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType);
    }

    public interface ViewTypeProvider {
        int getViewType(int position);
    }

    /**
     * A null list becomes an empty one, so getItems and getItemCount never see null. No view type
     * provider is set, so every position gets the base adapter's view type.
     */
    public DelegatingAdapter(ArrayList<?> items, ViewDelegate delegate) {
        this.delegate = delegate;
        this.items = items == null ? new ArrayList<>(): items;
    }

    public DelegatingAdapter(ArrayList<?> items, ViewDelegate delegate, ViewTypeProvider viewTypeProvider) {
        this.delegate = delegate;
        this.items = items == null ? new ArrayList<>(): items;
        this.viewTypeProvider = viewTypeProvider;
    }

    /**
     * The footer's position is items.size(), just past the last item, which is where the insertion
     * is reported. A footer already shown is not inserted again.
     */
    public void showLoadingFooter() {
        if (footerShown) return;
        footerShown = true;
        notifyItemInserted(getItems().size());
    }

    public ArrayList<?> getItems() {
        return items;
    }

    public void setEmptyView(RecyclerView recyclerView, View emptyView){
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
    }

    public void setItems(ArrayList<?> items) {
        // The list is copied, so later changes to the caller's list do not reach the adapter until
        // setItems is called again.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
        if(emptyView != null && recyclerView != null) {
            emptyView.setVisibility(this.items.isEmpty() ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(this.items.isEmpty() ?  View.GONE : View.VISIBLE);
        }
    }

    public Object getItem(int position) {
        // Positions at or past the item count, such as the footer at items.size(), return null
        // instead of throwing.
        return position < items.size() ? items.get(position): null;
    }

    @Override
    public int getItemCount() {
        // With the footer shown, 5 items report 6 positions, and the last of them is the footer.
        return footerShown ? items.size() + 1: items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(viewTypeProvider != null) {
            return viewTypeProvider.getViewType(position);
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        this.delegate.bindViewHolder(holder, this, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return this.delegate.createViewHolder(parent, viewType);
    }
}
