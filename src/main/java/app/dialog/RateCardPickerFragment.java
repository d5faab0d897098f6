/*
 * Shows an item's rate cards as swipeable tabs, one StockPickerFragment page per stock entry of
 * the given Inventory, headed by the item name and weight. Each page gets its StockUpdate through
 * the "stock_update_history" argument. As their StockPickerHost, this fragment gives pages the
 * item, inventory, host activity and ItemSelectionListener. Only one host-activity field is set,
 * depending on the constructor used. With a null stockModel, onCreate, onCreateView and
 * onActivityCreated all back out; when no page qualifies, an empty hint shows for a second before
 * the dialog closes.
 */
package app.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import adapter.FragmentTabAdapter;

import com.google.android.material.tabs.TabLayout;
import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.ItemListActivity;
import com.solmevio.saraku.buyer.activities.item.ItemDetailActivity;

import app.model3.OrderItem;

import app.stock.Inventory;
import app.stock.StockUpdate;

import app.catalog.Item;

import app.util.AppUtils;

public class RateCardPickerFragment extends DialogFragment implements StockPickerHost {

    private ViewPager viewPager;
    private ItemSelectionListener listener;
    private Item item;
    private Inventory stockModel;
    private ItemListActivity itemListActivity;
    private ItemDetailActivity itemDetailActivity;

    /**
     * Used by the system to re-create the picker (rotation, process restore). The item, rate card
     * and listener are not kept, so the re-created picker closes.
     */
    public RateCardPickerFragment() {
    }

    /**
     * Used from the item list; the detail-activity field stays null.
     */
    public RateCardPickerFragment(ItemListActivity itemListActivity, ItemSelectionListener itemSelectionListener, Item item, Inventory stockModel) {
        this.itemListActivity = itemListActivity;
        listener = itemSelectionListener;
        this.item = item;
        this.stockModel = stockModel;
    }

    /**
     * Used from the item detail screen; getItemListActivity then returns null, and fonts use this
     * activity instead.
     */
    public RateCardPickerFragment(ItemDetailActivity itemDetailActivity, ItemSelectionListener itemSelectionListener, Item item, Inventory stockModel) {
        this.itemDetailActivity = itemDetailActivity;
        listener = itemSelectionListener;
        this.item = item;
        this.stockModel = stockModel;
    }

    // One page per stock entry; when clearance is tracked, entries with nothing available are skipped.
    private FragmentTabAdapter createPagerAdapter() {
        // The child fragment manager ties the pages to this dialog rather than to the host
        // activity.
        FragmentTabAdapter pagerAdapter = new FragmentTabAdapter(getChildFragmentManager());
        for (StockUpdate stockUpdateHistory : stockModel.getStockUpdateHistories()) {
            Fragment fragment = new StockPickerFragment(this);
            // With clearance tracked, entries with an available count of 0 or below get no page
            // and 0.5 gets one. Without tracking, the count is left at 0 and ignored, so every
            // entry gets a page.
            double availableCount = stockModel.isTrackClearance() ? stockUpdateHistory.getAvailableCount() : 0;
            if (!stockModel.isTrackClearance() || availableCount > 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("stock_update_history", stockUpdateHistory);
                fragment.setArguments(bundle);
                // Pages are added in history order, which is the tab order.
                pagerAdapter.addFragment(fragment, null);
            }
        }
        return pagerAdapter;
    }

    public ItemSelectionListener getListener() {
        return listener;
    }

    public Item getItem() {
        return item;
    }

    public ItemListActivity getItemListActivity() {
        return itemListActivity;
    }

    public String getItemName() {
        return item.getName();
    }

    public Inventory getStockModel() { return stockModel; }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView returned null in this case, so viewPager was never bound.
        if (stockModel == null) return;
        viewPager.setAdapter(createPagerAdapter());
        // A count of 0 means the history was empty or every entry was filtered out.
        if (viewPager.getAdapter().getCount() == 0) {
            getView().findViewById(R.id.tv_empty_stocks).setVisibility(View.VISIBLE);
            // Nothing to pick: show the empty hint briefly, then close.
            new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    // One second after the hint appears; getDialog may be null by then, and the
                    // check skips dismissing in that case.
                    if (getDialog() != null) getDialog().dismiss();
                }
            }.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Re-created without its content: its pages are not restored, nothing is shown, and it is
        // removed.
        super.onCreate(stockModel == null ? null : savedInstanceState);
        if (stockModel == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (stockModel == null) return null;
        View view = inflater.inflate(R.layout.dialog_ratecard_picker, container);
        viewPager = view.findViewById(R.id.view_pager);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // The adapter arrives only in onActivityCreated; passing true makes the tabs rebuild when
        // it is set.
        tabLayout.setupWithViewPager(viewPager, true);
        // Whichever host activity was supplied serves as the context for fonts.
        AppUtils.applyFonts(itemListActivity == null ? itemDetailActivity : itemListActivity, view.findViewById(R.id.layout_parent), false);

        TextView itemNameText = view.findViewById(R.id.tv_itemName);
        // Name "Rice" with weight "5 kg" shows "Rice - 5 kg"; an empty weight shows just "Rice".
        itemNameText.setText(!stockModel.getWeight().isEmpty() ? item.getName() + " - " + stockModel.getWeight() : item.getName());

        return view;
    }

    public interface ItemSelectionListener {
        /**
         * Handed to pages through getListener; this fragment never calls it itself.
         */
        void onItemSelected(OrderItem rateCardItem);
    }
}
