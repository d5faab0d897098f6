/*
 * Binds a grid of catalog rows of several kinds to a RecyclerView and lets the user add, increase,
 * decrease or clear cart quantities straight from each cell. onBindViewHolder reads each row map,
 * and bindRateCard looks up the matching cart entry and chooses between quantity controls and an
 * add button. Click listeners route to increaseQuantity, decreaseQuantity or the rate card picker
 * dialog, and increases are checked against the activity's maximum bill. Because cells are
 * recycled, binding resets visibility, text and listeners that a previous row may have left
 * behind.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.activities.ItemListActivity;
import com.solmevio.saraku.buyer.activities.ItemListFragment;
import com.solmevio.saraku.buyer.activities.item.ItemDetailActivity;
import com.solmevio.saraku.buyer.view.AutoResizeTextView;

import app.model3.OrderItem;

import app.stock.Inventory;
import app.stock.StockUpdate;

import app.catalog.Item;

import app.dialog.RateCardPickerFragment;

import app.util.AppUtils;

import app.business.HomeFragment;

import session.UserSession;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows come from maps: "view_type" picks the layout, "item" holds the Item and "rate_card" the
 * Inventory. The cart itself is the static list HomeFragment.orderItems, so every adapter instance
 * reads and changes the same cart.
 */
public class ItemListAdapter extends RecyclerView.Adapter {
    private ArrayList<HashMap<String, Object>> items;
    /**
     * Static, so the last value passed to the single-argument constructor is shared by every
     * instance of the adapter.
     */
    public static int selectedType;
    private ItemListActivity activity;
    private ItemListFragment fragment;
    private RecyclerView recyclerView;
    private View emptyView;
    private RateCardPickerFragment dialog;
    final int columnCount=3;
    private UserSession session;


    /**
     * Only records the type; activity, items and session stay null.
     */
    public ItemListAdapter(int type) {
        selectedType=type;
    }


    /**
     * Keeps the caller's list by reference. The session is created here because loadPicture reads
     * the image option from it.
     */
    public ItemListAdapter(ItemListActivity activity, ArrayList<HashMap<String, Object>> items, ItemListFragment itemListFragment) {
        this.activity=activity;
        this.items=items;
        this.fragment=itemListFragment;
        session=new UserSession(activity);
    }



    /**
     * Adds one unit to a cart entry. For a clearance-tracked rate card the count is clamped to the
     * stock update's available count: with 5 available and a count of 4.5, the next value of 5.5
     * would pass the limit, so the count becomes 5. A further tap at 5 stops with the toast.
     */
    private void increaseQuantity(OrderItem cartItem, ItemViewHolder holder){

        //if a clearance-tracked inventory has reached its available count, prevent user from adding more items
        if(cartItem.getRateCard().isTrackClearance() && cartItem.getCount() == cartItem.getStockUpdateHistory().getAvailableCount()){
            //show sorry message
            activity.showToast(activity.getString(R.string.sorry_only_)+" "+AppUtils.formatWithDecimals(cartItem.getCount(),cartItem.getRateCard().getDecimalLength())+" "+activity.getString(R.string._left_));
            return;
        }
        double prevCount=cartItem.getCount();
        double quantity =(cartItem.getCount()+1)>=cartItem.getStockUpdateHistory().getAvailableCount() && cartItem.getRateCard().isTrackClearance() ? cartItem.getStockUpdateHistory().getAvailableCount() : cartItem.getCount()+1;
        cartItem.setCount(quantity);

        // The count is set before the check because exceedsMaxBill judges the entry with its new
        // count. On failure the old count is restored, so the cart keeps its prior state.
        if (activity.exceedsMaxBill(cartItem)) {
            activity.showMaxAmtError();
            cartItem.setCount(prevCount); // revert to previous after showing error
            return;
        }

        // The animations are set only around this text change and cleared afterwards, so other
        // setText calls on the switcher, such as those made while binding, change the text without
        // sliding.
        holder.countSwitcher.setInAnimation(activity, R.anim.slide_in_text_bottom);
        holder.countSwitcher.setOutAnimation(activity, R.anim.slide_out_text_top);
        showCount(holder,cartItem.getRateCard(),cartItem.getCount());
        activity.refreshOrderSummary();
        String formatted = AppUtils.formatWithDecimals(cartItem.getCount(), cartItem.getRateCard().getDecimalLength());
        String countLabel = AppUtils.trimTrailingZeros(formatted);
        // Labels longer than three characters, such as 1000, do not fit the counter. The cell goes
        // back to the add button, and bindRateCard redraws it, marking it as added when the rate
        // card is in the cart.
        if(countLabel.length() > 3) {
            //show add button
            showAddButton(holder);
            bindRateCard(holder,cartItem.getRateCard());
        }

        holder.countSwitcher.setInAnimation(null);
        holder.countSwitcher.setOutAnimation(null);
    }


    /**
     * Removes one unit. At zero or below, the entry is taken out of the shared cart and the cell
     * returns to the add button; otherwise the new count is shown. In both cases the order summary
     * is refreshed.
     */
    private void decreaseQuantity(OrderItem cartItem, ItemViewHolder holder){
        holder.countSwitcher.setInAnimation(activity, R.anim.slide_in_text_top);
        holder.countSwitcher.setOutAnimation(activity, R.anim.slide_out_text_bottom);
        //decrement quantity by 1
        cartItem.setCount(cartItem.getCount()-1);
        if(cartItem.getCount()<=0) {
            HomeFragment.orderItems.remove(cartItem);
            holder.countSwitcher.setText("0");
            showAddButton(holder);

        }else
            showCount(holder,cartItem.getRateCard(),cartItem.getCount());
        activity.refreshOrderSummary();

        holder.countSwitcher.setInAnimation(null);
        holder.countSwitcher.setOutAnimation(null);

    }


    /**
     * Formats the count with the rate card's decimal length, then trims trailing zeros before
     * showing the result in the counter.
     */
    private void showCount(ItemViewHolder holder, Inventory inventory, double count){
        String formatted = AppUtils.formatWithDecimals(count, inventory.getDecimalLength());
        String quantity = AppUtils.trimTrailingZeros(formatted);
        holder.countSwitcher.setText(quantity);

    }


    /**
     * Returns the first cart entry, in cart order, whose stock update history id equals the cloud
     * id of any of this inventory's stock updates. An inventory with no stock updates never
     * matches.
     */
    private OrderItem findCartItem(Inventory inventory){
        if(inventory.getStockUpdateHistories().isEmpty())
            return null;
        for (OrderItem businessItem:HomeFragment.orderItems){
            for(StockUpdate stockUpdate:inventory.getStockUpdateHistories()){
                if(businessItem.getStockUpdateHistoryId().equals(stockUpdate.getCloudId())){
                    return businessItem;
                }
            }
        }
        return null;}



    /**
     * Serves both the compact grid cell (view type 2) and the rate card cell (other types). Only
     * the views of its own layout are looked up, so the other group's fields stay null, and the
     * binding code checks them before use. cartItem holds the cart entry this cell currently
     * shows, or null.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView priceText;
        private TextSwitcher countSwitcher;
        private Button addButton;
        private View minusButton;
        private View buttonsLayout;
        private OrderItem cartItem;
        private TextView nameText;
        private ImageView productImage;
        private AutoResizeTextView startingLetter;
        private View offerLabel;
        private TextView weightText;
        private View cardView;
        private View layout;

        public ItemViewHolder(@NonNull View itemView,int viewType ) {
            super(itemView);
            priceText=itemView.findViewById(R.id.tv_item_price);
            countSwitcher=itemView.findViewById(R.id.tv_count);
            addButton=itemView.findViewById(R.id.btn_add);
            minusButton=itemView.findViewById(R.id.view_minus);
            buttonsLayout=itemView.findViewById(R.id.ll_buttons);
            if(viewType==2){
                nameText=itemView.findViewById(R.id.tv_product_name);
                productImage=itemView.findViewById(R.id.product_img);
                startingLetter=itemView.findViewById(R.id.product_starting_letter);
                offerLabel=itemView.findViewById(R.id.label_offer);
            }
            else{
                weightText=itemView.findViewById(R.id.tv_item_weight);
                cardView=itemView.findViewById(R.id.cardv_cell);
                layout=itemView.findViewById(R.id.constraint_layout);
            }



            AppUtils.applyFonts(activity,itemView,false);

        }
    }


    /**
     * Holder for the view type 1 detail row, which shows an item's name, thumbnail and offer
     * label.
     */
    class DetailsViewHolder extends RecyclerView.ViewHolder{
        private TextView nameText;
        private RecyclerView priceGrid;
        private CardView cardView;
        private ImageView thumbnail;
        private View rowView;
        private View offerLabel;

        public DetailsViewHolder(@NonNull View itemView) {
            super(itemView);
             nameText=itemView.findViewById(R.id.tv_itemname);
             priceGrid=itemView.findViewById(R.id.gridv_pricelist);
             cardView=itemView.findViewById(R.id.cardv_item);
             thumbnail=itemView.findViewById(R.id.imgv_thumbnail);
             rowView=itemView.findViewById(R.id.row_maintablelist);
             offerLabel=itemView.findViewById(R.id.label_offer);
            AppUtils.applyFonts(activity,itemView,false);
        }
    }


    /**
     * Returns the cell to its not-in-cart look: the add button is visible in green with the add
     * label, and the buttons row and the minus button's container are hidden. Callers that need
     * the added look change the text and background afterwards.
     */
    private void showAddButton(@NonNull ItemViewHolder holder){
        holder.addButton.setVisibility(View.VISIBLE);
        holder.buttonsLayout.setVisibility(View.GONE);
        holder.addButton.setText(R.string.add);
        holder.addButton.setBackgroundResource(R.drawable.bg_rounded_corner_green);
        View parentView = (View)holder.minusButton.getParent();
        parentView.setVisibility(View.GONE);
    }


    /**
     * Matches by rate card id against the inventory's cloud id, unlike findCartItem, which matches
     * by stock update.
     */
    private boolean isInCart(Inventory inventory){
        for(OrderItem orderItem:HomeFragment.orderItems){
            if(orderItem.getRateCardId().equals(inventory.getCloudId())){
                return true;
            }
        }
        return false;
    }


    private void onMinusClick(ItemViewHolder holder, View view){
        decreaseQuantity(holder.cartItem,holder);
    }

    /**
     * Returns true to consume the long press, so no click follows it.
     */
    private boolean onItemLongClick(Item item, Inventory inventory, ItemViewHolder holder, View view){
        //show the item's rate cards
        showRateDialog(item,inventory,holder);
        return true;
    }

    /**
     * A tap on a cell whose quantity buttons are hidden either adds the first stock update
     * straight to the cart or opens the picker. A tap on a cell already showing its buttons adds
     * one more unit.
     */
    private void onItemClick(ItemViewHolder holder, Inventory inventory, Item item, View view){
        boolean addToCart;
        if(holder.buttonsLayout.getVisibility()==View.GONE) {
            // first time tapping this product and user has multiple stock updates or an amount(e.g. chicken), show rate dialog
            addToCart = inventory.getStockUpdateHistories() == null || inventory.getStockUpdateHistories().size() <= 1;
            boolean decimalRate = inventory.getDecimalLength() > 0;
            String countStr = String.valueOf(holder.cartItem != null ? holder.cartItem.getCount() : "");
            addToCart = addToCart && !decimalRate && countStr.length() <= 3;
            if (!addToCart) {
                //user has a price list, show him a dialog to choose which price to add
                showRateDialog(item, inventory, holder);
            }
            else {
                // The new entry is built from the first stock update. If it would break the
                // maximum bill, the holder is left with no cart entry and nothing is added.
                holder.cartItem = inventory.getStockUpdateHistories().get(0).toOrderItem(item, inventory);
                if (activity.exceedsMaxBill(holder.cartItem)) {
                    activity.showMaxAmtError();
                    holder.cartItem = null;
                    return;
                }
                //show buttons
                holder.addButton.setVisibility(View.GONE);
                holder.buttonsLayout.setVisibility(View.VISIBLE);
                holder.countSwitcher.setInAnimation(activity, R.anim.slide_in_text_bottom);
                holder.countSwitcher.setOutAnimation(activity, R.anim.slide_out_text_top);
                activity.updateOrderItem(holder.cartItem);
                String formatted=AppUtils.formatWithDecimals(holder.cartItem.getCount(),holder.cartItem.getRateCard().getDecimalLength());
                String countLabel=AppUtils.trimTrailingZeros(formatted);
                holder.countSwitcher.setText(countLabel);
                showQuantityControls(holder);
                holder.countSwitcher.setInAnimation(null);
                holder.countSwitcher.setOutAnimation(null);

            }
        } else {
            increaseQuantity(holder.cartItem, holder);
        }

    }

    /**
     * Zero is set first, so decreaseQuantity brings the count to -1. That falls under its
     * zero-or-below branch and removes the whole entry in one step.
     */
    private boolean onMinusLongClick(ItemViewHolder holder, View view){
        //set quantity to 0
        holder.cartItem.setCount(0);
        this.decreaseQuantity(holder.cartItem, holder);
        return true;
    }


    /**
     * Bound as the only tap action for cells whose best selling price is not above 0, so every tap
     * on such a cell goes through the picker.
     */
    private void onItemClickNoRate(Item item, Inventory inventory, ItemViewHolder holder, View view){
        //item has no selling price, show the rate dialog
        showRateDialog(item, inventory, holder);
    }


    /**
     * The opposite of showAddButton: hides the add button and shows the buttons row, the minus
     * button and its container.
     */
    private void showQuantityControls(ItemViewHolder holder){
        holder.addButton.setVisibility(View.GONE);
        holder.buttonsLayout.setVisibility(View.VISIBLE);
        holder.minusButton.setVisibility(View.VISIBLE);
        View parentView = (View)holder.minusButton.getParent();
        parentView.setVisibility(View.VISIBLE);
    }


    /**
     * Opens the picker through a tagged fragment transaction. When the user picks, the choice goes
     * to activity.updateOrderItem and the dialog held in the field is dismissed. A zero count
     * clears the holder's cart entry, and the cell is rebound so it shows the cart's new state.
     */
    private void showRateDialog(Item item, Inventory inventory, ItemViewHolder holder){
        RateCardPickerFragment.ItemSelectionListener listener=new RateCardPickerFragment.ItemSelectionListener() {
            @Override
            public void onItemSelected(OrderItem item) {
                activity.updateOrderItem(item);
                dialog.dismiss();
                if(item.getCount()==0)
                    holder.cartItem=null;
                bindRateCard(holder,inventory);

            }
        };
        dialog=new RateCardPickerFragment(activity,listener,item,inventory);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fm.beginTransaction();
        fragmentTransaction.add(dialog,"fragment_dialog");
        fragmentTransaction.commit();

    }

    /**
     * Draws a rate card cell from the inventory and the shared cart. A priced inventory, whose
     * best history selling price is above 0, looks up its cart entry. With a positive count, it
     * shows quantity controls only when there is exactly one stock update, no decimals and a label
     * of at most 3 characters. Otherwise it shows the add button, in its orange added look when
     * the rate card is in the cart. Unpriced inventories show "-" and a gray add button.
     */
    private void bindRateCard(ItemViewHolder holder, Inventory inventory){
        //show pricelist
        holder.priceText.setVisibility(View.VISIBLE);
        // Only rate card cells have a weight view; the grid layout leaves it null.
        if (holder.weightText != null)
            holder.weightText.setText(inventory.getWeight() != null && !inventory.getWeight().isEmpty()? inventory.getWeight() : "");
        if (holder.weightText != null)
            holder.weightText.setVisibility(inventory.getWeight() != null && !inventory.getWeight().isEmpty()? View.VISIBLE : View.GONE);

        if (inventory.findBestHistory().getSellingPrice() > 0) {
            holder.priceText.setText(activity.formatAmount(inventory.findBestHistory().getSellingPrice()));
            holder.cartItem = findCartItem(inventory);
            if (holder.cartItem != null && holder.cartItem.getCount() > 0) {
                String formatted = AppUtils.formatWithDecimals(holder.cartItem.getCount(), holder.cartItem.getRateCard().getDecimalLength());
                String countLabel = AppUtils.trimTrailingZeros(formatted);
                boolean showQuantity = (inventory.getStockUpdateHistories() != null && inventory.getStockUpdateHistories().size() == 1) && inventory.getDecimalLength() == 0;
                showQuantity = showQuantity && countLabel.length() <= 3;
                //show quantity controls
                if (showQuantity) {
                    showQuantityControls(holder);
                    holder.countSwitcher.setText(countLabel);
                } else {
                    boolean isInCart = isInCart(inventory);
                    if (isInCart) {
                        showAddButton(holder);
                        holder.addButton.setText(R.string.added);
                        holder.addButton.setBackgroundResource(R.drawable.bg_rounded_corner_orange);
                    } else {
                        showAddButton(holder);
                    }
                }


            } else {//make sure the ui shows add button
                showAddButton(holder);
            }
        } else {
            holder.priceText.setText("-");
            showAddButton(holder);
            holder.addButton.setBackgroundResource(R.drawable.bg_rounded_corner_light_gray);
        }
    }

    /**
     * Shows a product picture as the saved image option says: 0 none hides it, 1 full width tags it
     * "CELL" so that the loaded picture fills the whole cell, 2 center crop crops it to the cell.
     */
    private void loadPicture(ImageView imageView, String imageId) {
        int option = session.getImageOption();
        imageView.setVisibility(option == 0 ? View.GONE : View.VISIBLE);
        imageView.setTag(option == 1 ? "CELL" : null);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (option != 0)
            AppUtils.loadImage("https://files.example/fileManager/downloadFile/" + imageId, imageView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }







    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Each row map must hold an Integer under "view_type"; the cast unboxes it, so a missing key
     * throws here.
     */
    @Override
    public int getItemViewType(int position) {
        HashMap<String, Object> map=items.get(position);
        return (int)(map.get("view_type"));
    }

    @SuppressLint({"SetTextI18n", "SuspiciousIndentation"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType=getItemViewType(position);
        if(viewType==1){
            DetailsViewHolder detailsViewHolder=(DetailsViewHolder)holder;
            Item item = (Item)items.get(position).get("item");
            if(item!=null) {
                detailsViewHolder.nameText.setText(item.getName());
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so item colors must be in a form it accepts.
                detailsViewHolder.itemView.setBackgroundColor(Color.parseColor(item.getColor()));
                detailsViewHolder.nameText.setBackgroundColor(Color.parseColor(item.getColor()));
                detailsViewHolder.cardView.setBackgroundColor(Color.parseColor(item.getColor()));
                if (item.getImageId() != null) {
                    loadPicture(detailsViewHolder.thumbnail, item.getImageId());
                } else {
                    detailsViewHolder.thumbnail.setVisibility(View.GONE);
                }

                //offer
                boolean hasAPromo=activity.hasAnnouncement() && activity.getAnnouncementItems().contains(item);
                detailsViewHolder.offerLabel.setVisibility(hasAPromo ? View.VISIBLE : View.GONE);

                // ItemDetailActivity reads the item from its static handoff.
                detailsViewHolder.itemView.setOnClickListener(v -> {
                    ItemDetailActivity.selectedItem = item;
                    activity.startActivity(new Intent(activity, ItemDetailActivity.class));
                });

            }
                    }

        else if(getItemViewType(position)==4){
            Item item = (Item)items.get(position).get("item");
            if(item==null){
                return;
            }
            ItemViewHolder itemViewHolder=(ItemViewHolder)holder;
            if(itemViewHolder.cardView!=null) {
                // The card is hidden with INVISIBLE rather than GONE, so the placeholder keeps its
                // space in the grid.
                itemViewHolder.cardView.setVisibility(View.INVISIBLE);
            }
            if(itemViewHolder.layout==null){
                return;
            }
            itemViewHolder.layout.setBackgroundColor(Color.parseColor(item.getColor()));

        }
        else{
            //bind cell
            //get rate_card corresponding to item row
            Inventory inventory=(Inventory) items.get(position).get("rate_card");
            Item item=(Item) items.get(position).get("item");
            ItemViewHolder itemViewHolder=(ItemViewHolder)holder;
            if(item!=null) {
                //show header
                if(itemViewHolder.nameText!=null) {
                    String name = item.getName() + "\n";
                    itemViewHolder.nameText.setText(name);
                }
                if(itemViewHolder.startingLetter!=null) {
                    itemViewHolder.startingLetter.setText(item.getInitials());
                    itemViewHolder.startingLetter.setBackgroundColor(Color.parseColor(item.getColor()));
                    itemViewHolder.startingLetter.setVisibility(View.VISIBLE);
                }
                if(item.getImageId()!=null&&itemViewHolder.productImage!=null){
                    loadPicture(itemViewHolder.productImage, item.getImageId());
                } else if (itemViewHolder.productImage != null) {
                    // Hidden so a recycled cell does not keep a previous item's picture.
                    itemViewHolder.productImage.setVisibility(View.GONE);
                }
                if(itemViewHolder.offerLabel!=null) {
                    boolean hasAPromo=activity.hasAnnouncement() && activity.getAnnouncementItems().contains(item);
                    itemViewHolder.offerLabel.setVisibility(hasAPromo ? View.VISIBLE : View.GONE);
                }
            }


            // Without a rate card, the cell keeps its header but hides its card and returns before
            // any listeners are set.
            if(inventory==null){
                if(itemViewHolder.cardView!=null){
                    itemViewHolder.cardView.setVisibility(View.INVISIBLE);
                }
                return;
            }

            //bind inventory
            bindRateCard(itemViewHolder,inventory);

            // Priced cells get tap, long press and minus listeners. They are set on every bind
            // because a recycled holder may have served an unpriced item.
            if (inventory.findBestHistory().getSellingPrice() > 0) {
                //listener for Long Click
                itemViewHolder.itemView.setOnLongClickListener((v)->onItemLongClick(item,inventory,itemViewHolder,v));
                //listener for Click
                itemViewHolder.itemView.setOnClickListener((v)->onItemClick(itemViewHolder,inventory,item,v));
                //listener for minus clicks
                itemViewHolder.minusButton.setOnClickListener((v)->onMinusClick(itemViewHolder,v));
                itemViewHolder.minusButton.setOnLongClickListener((v)->onMinusLongClick(itemViewHolder,v));

            } else {
                itemViewHolder.itemView.setOnClickListener((v)->onItemClickNoRate(item,inventory,itemViewHolder,v));
                // A recycled cell drops the long press it had for a priced item.
                itemViewHolder.itemView.setOnLongClickListener(null);
            }

            // Made visible again because a recycled holder may have been hidden by a placeholder
            // row or a row without a rate card.
            if(itemViewHolder.cardView!=null){
                itemViewHolder.cardView.setVisibility(View.VISIBLE);
            }

            if(itemViewHolder.layout!=null && item!=null){
                itemViewHolder.layout.setBackgroundColor(Color.parseColor(item.getColor()));
            }

        }

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Type 1 inflates the detail row and type 2 the compact grid cell. Type 3 falls
            // through to the default rate card cell, as does any other type.
            switch (viewType){
                case 1:
                    View rowView1=activity.getLayoutInflater().inflate(R.layout.rowview_item_details,parent,false);
                    return new DetailsViewHolder(rowView1);
                case 2:
                    View rowView2=activity.getLayoutInflater().inflate(R.layout.fast_mode_grid_items,parent,false);
                    return new ItemViewHolder(rowView2,viewType);

                case 3:

                default:
                    View rowView3=activity.getLayoutInflater().inflate(R.layout.cell_rate_card,parent,false);
                    return new ItemViewHolder(rowView3,viewType);

            }

        }
    /**
     * Unlike setItems, this updates the visibility right away from the current list.
     */
    public void setEmptyView(RecyclerView recyclerView, View emptyView){
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
        if(emptyView != null && recyclerView != null) {
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            this.recyclerView.setVisibility(items.isEmpty() ?  View.GONE : View.VISIBLE);
        }
    }

    /**
     * The list is kept by reference and the empty view is not updated here. notifyDataSetChanged
     * makes every visible cell rebind.
     */
    public void setItems(ArrayList<HashMap<String, Object>> items){
        this.items = items;
        notifyDataSetChanged();
    }
}
