/*
 * Builds the rate card tab from the host ItemDetailActivity's rateCards list. Each card gets one
 * row with its weight, the selling price of the entry findBestHistory picks and, for
 * clearance-tracked cards, the available count. A row's views are looked up and given fonts once,
 * when the row is created; binding only sets texts and visibility.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.DelegatingAdapter;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.item.ItemDetailActivity;

import app.res.BaseFragment;
import app.stock.Inventory;
import app.stock.StockUpdate;
import app.util.AppUtils;

/**
 * The rate card tab of ItemDetailActivity: one row per rate card (ItemDetailActivity.rateCards) with
 * its pack size, best selling price and, when clearance is tracked, the available count.
 */
public class RateCardFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_detail_list, container, false);
        // The host must be ItemDetailActivity, or the cast throws.
        ItemDetailActivity activity = (ItemDetailActivity) getActivity();
        RecyclerView listView = view.findViewById(R.id.recycler_view);
        TextView emptyView = view.findViewById(R.id.tv_emptyview);
        emptyView.setText(R.string.no_stock_available);
        // The empty-state text and the list share the layout; the text shows only when there are
        // no cards.
        emptyView.setVisibility(activity.rateCards.isEmpty() ? View.VISIBLE : View.GONE);

        // Unlike the images tab, the adapter is given activity.rateCards itself rather than a
        // copy, so it shares that list.
        listView.setAdapter(new DelegatingAdapter<Inventory>(activity.rateCards, new DelegatingAdapter.ViewDelegate<Inventory>() {
            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                return new RateCardViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.rowview_rate_card, parent, false));
            }

            @Override
            public void bindViewHolder(RecyclerView.ViewHolder holder, DelegatingAdapter<Inventory> adapter, int position) {
                RateCardViewHolder rateHolder = (RateCardViewHolder) holder;
                Inventory rateCard = (Inventory) adapter.getItem(position);
                rateHolder.weightText.setText(rateCard.getWeight());
                StockUpdate best = rateCard.findBestHistory();
                // A missing entry, or a price of 0 or less, shows "-" instead of an amount.
                rateHolder.priceText.setText(best != null && best.getSellingPrice() > 0 ? formatAmount(best.getSellingPrice()) : "-");
                // The count shows only when clearance is tracked and an entry exists. Its text is
                // set whenever an entry exists, even while hidden, using the card's own decimal
                // length.
                rateHolder.availableText.setVisibility(rateCard.isTrackClearance() && best != null ? View.VISIBLE : View.GONE);
                if (best != null)
                    rateHolder.availableText.setText(getString(R.string.available) + ": " + AppUtils.formatWithDecimals(best.getAvailableCount(), rateCard.getDecimalLength()));
            }

            class RateCardViewHolder extends RecyclerView.ViewHolder {
                private final TextView weightText;
                private final TextView priceText;
                private final TextView availableText;

                /**
                 * Runs once per created row; the recycler reuses rows, so fonts are not applied
                 * again on each bind.
                 */
                RateCardViewHolder(@NonNull View itemView) {
                    super(itemView);
                    weightText = itemView.findViewById(R.id.tv_item_weight);
                    priceText = itemView.findViewById(R.id.tv_item_price);
                    availableText = itemView.findViewById(R.id.tv_available);
                    AppUtils.applyFonts(getContext(), itemView, false);
                }
            }
        }));
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }
}
