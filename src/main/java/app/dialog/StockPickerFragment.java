/*
 * A fragment shown inside a host dialog for entering a quantity from one stock batch. onCreateView
 * reads the StockUpdate from the "stock_update_history" argument and looks in the shared static
 * HomeFragment.orderItems for an entry with the batch's cloud id. That lookup selects add mode or
 * update/remove mode. Two text watchers keep the total price current and, for clearance-tracked
 * stock, flag quantities above what is available. Confirming builds a new OrderItem with tax
 * amounts and hands it to the host's listener, and removing hands over the existing item with
 * count 0. The host supplies the stock model, item, name, listener, dialog and item list activity.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solmevio.saraku.buyer.R;
import com.solmevio.saraku.buyer.SarakuApplication;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import app.business.HomeFragment;
import app.model3.OrderItem;
import app.res.BaseFragment;
import app.stock.Inventory;
import app.stock.StockUpdate;
import app.util.AppUtils;
import utils.DecimalInputFilter;
import app.catalog.Item;
import session.UserSession;

/**
 * Lets the user pick a quantity from one stock batch (StockUpdate). It adds a new OrderItem, or
 * updates or removes the one already in HomeFragment.orderItems for that batch.
 */
public class StockPickerFragment extends BaseFragment {



    /**
     * The source of everything outside this batch; it must be able to answer by the time
     * onCreateView runs.
     */
    private StockPickerHost host;
    /**
     * The argument must be present, because onCreateView reads its selling price right after
     * fetching it.
     */
    private StockUpdate stockUpdate;//highlighted StockUpdate
    /**
     * Null means add mode; non-null means update/remove mode for an item already in the order.
     */
    private OrderItem selectedItem;//existing item

    public StockPickerFragment(StockPickerHost host) {
        this.host = host;
    }

    /**
     * Linear scan of the shared order list that returns the first entry whose batch id equals
     * cloudId, or null if none matches.
     */
    private OrderItem findItem(String cloudId) {
        for (OrderItem orderItem : HomeFragment.orderItems) {
            if (orderItem.getStockUpdateHistoryId().equals(cloudId)) return orderItem;
        }
        return null;
    }

    private void hideKeyboard(EditText quantity) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(quantity.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * In update mode, a count of 0 is how the listener is told to drop the item. In add mode, this
     * button only closes the dialog.
     */
    private void onRemoveClick(EditText quantity, View v) {
        if (selectedItem != null) {
            selectedItem.setCount(0);
            host.getListener().onItemSelected(selectedItem);
        }
        hideKeyboard(quantity);
        host.getDialog().cancel();
    }

    private void onAddClick(EditText quantity, Inventory stockModel, TextView singlePrice, View v) {
        SarakuApplication.logItemSelected("Item_Add", "ItemListScreen");
        try {
            double sellingPrice = stockUpdate.getSellingPrice();
            // An error left by the quantity watcher, such as exceeding the available stock, blocks
            // adding.
            if (quantity.getError() != null) return;
            // Prices below 1 are rejected before the quantity is read.
            if (sellingPrice < 1) {
                Toast.makeText(getActivity(), R.string.price_should_not_be_equal_to_rs_000, Toast.LENGTH_SHORT).show();
                return;
            }

            // Empty or zero quantity does nothing and keeps the dialog open. Non-numeric text
            // throws NumberFormatException, which the catch below turns into the invalid-input
            // toast.
            if (quantity.getText().toString().length() > 0 && Double.parseDouble(quantity.getText().toString()) > 0) {
                String itemName = host.getItemName();
                // The unit price is parsed from the displayed price text, not read from the batch.
                OrderItem orderItem = new OrderItem(Double.parseDouble(quantity.getText().toString()), stockModel.getWeight(), Double.parseDouble(singlePrice.getText().toString()), itemName, host.getItem().getItemId());
                orderItem.setRateCard(stockModel);
                orderItem.setStockUpdateHistory(stockUpdate);
                orderItem.setMrp(stockUpdate.getMrp());
                // A missing GST type defaults to INCLUDE.
                orderItem.setGstType(host.getItem().getGstType() == null ? Item.GstType.INCLUDE: host.getItem().getGstType());
                orderItem.setCentralTaxPercentage(host.getItem().getCentralTaxPercentage());
                orderItem.setStateTaxPercentage(host.getItem().getStateTaxPercentage());
                orderItem.setTaxPercentage(host.getItem().getTaxPercentage());
                orderItem.setIntegratedTaxPercentage(0);
                // Each tax amount is percent times 0.01 times count times price. For example, 9%
                // on 2 units at 50 gives 9.0. Integrated tax is fixed at 0.
                orderItem.setCentralTaxAmount(host.getItem().getCentralTaxPercentage() * 0.01 * orderItem.getCount() * orderItem.getPrice());
                orderItem.setStateTaxAmount(host.getItem().getStateTaxPercentage() * 0.01 * orderItem.getCount() * orderItem.getPrice());
                orderItem.setIntegratedTaxAmount(0);
                orderItem.setTaxAmount(host.getItem().getTaxPercentage() * 0.01 * orderItem.getCount() * orderItem.getPrice());
                orderItem.setHsnCode(host.getItem().getHsnCode());
                //check this view for clearance item
                Inventory rateCard = orderItem.getRateCard();
                // This local shadows the field but refers to the batch just attached to the order
                // item.
                StockUpdate stockUpdate = orderItem.getStockUpdateHistory();
                if (rateCard.isTrackClearance()) {

                    // Only checked when some stock is recorded as available. For example, with 3
                    // available and 5 requested, it toasts that only 3 are left and keeps the
                    // dialog open.
                    if (stockUpdate.getAvailableCount() > 0 && orderItem.getCount() > stockUpdate.getAvailableCount()) {
                        showToast(getString(R.string.sorry_only_) + " " + AppUtils.formatPrice(stockUpdate.getAvailableCount()) + " " + getString(R.string._left_));
                        return;
                    }
                }

                // If the item list already holds an equal item, the duplicate dialog is shown and
                // the picker stays open.
                if (host.getItemListActivity().containsItem(orderItem)) {
                    host.getItemListActivity().showDuplicateDialog();
                } else {
                    host.getListener().onItemSelected(orderItem);
                    hideKeyboard(quantity);
                    host.getDialog().cancel();
                }
            }
        } catch (Exception ex) {
            // Any failure in the steps above ends in the same generic invalid-input toast.
            Toast.makeText(getActivity(), R.string.invalid_input, Toast.LENGTH_SHORT).show();
        }
    }

    private void showKeyboard(EditText quantity) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(quantity, 0);
    }

    private void showKeyboardWhenReady(EditText quantity) {
        UserSession userSession = new UserSession(getActivity());
        if (userSession.isKeyboardEnabled()) {
            quantity.requestFocus();
            // The delay gives the field time to take focus in an attached window before the soft
            // keyboard is requested. This only happens when the keyboard preference is on.
            quantity.postDelayed(() -> showKeyboard(quantity), 200);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stock_picker, container, false);

        AppUtils.applyFonts(getActivity(), view, false);

        Inventory stockModel = host.getStockModel();
        // Reads the batch only when arguments exist and contain the key; otherwise it stays null.
        stockUpdate = getArguments() != null && getArguments().containsKey("stock_update_history") ? (StockUpdate) getArguments().getSerializable("stock_update_history") : null;
        final TextView totalPrice = view.findViewById(R.id.tv_totalprice);
        final TextView available = view.findViewById(R.id.tv_available);
        final EditText quantity = view.findViewById(R.id.get_quantity);
        final TextView singlePrice = view.findViewById(R.id.tv_single_price);
        singlePrice.setText(AppUtils.formatPrice(stockUpdate.getSellingPrice()));
        final double availableCount = stockUpdate.getAvailableCount();
        selectedItem = findItem(stockUpdate.getCloudId());
        if (!stockModel.isTrackClearance()) {
            view.findViewById(R.id.ll_available_count).setVisibility(View.GONE);
        } else {
            // An existing item shows the raw double, for example 3.0, while a new one uses the
            // stock model's decimal length.
            available.setText(
                    selectedItem != null
                            ? String.valueOf(availableCount)
                            : AppUtils.formatWithDecimals(availableCount, stockModel.getDecimalLength())
            );
        }

        // Limits how many decimal places the quantity field accepts, according to the stock model.
        quantity.setFilters(new InputFilter[]{new DecimalInputFilter((BaseActivity) getActivity(), stockModel.getDecimalLength())});
        // singlePrice was filled before this watcher was added, so it runs only on later price
        // changes. It recomputes the total from the displayed price and flags prices above the
        // MRP.
        singlePrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (singlePrice.getText().toString().length() > 0 && Float.parseFloat(singlePrice.getText().toString()) > 0 && quantity.getText().toString().length() > 0 && Double.parseDouble(quantity.getText().toString()) > 0) {
                        totalPrice.setText("" + formatAmount(Double.parseDouble(quantity.getText().toString()) * Double.valueOf(singlePrice.getText().toString())));

                        if (Double.valueOf(singlePrice.getText().toString()) > stockUpdate.getMrp()) {
                            singlePrice.setError("Selling price is more than MRP");
                        } else {
                            singlePrice.setError(null);
                        }
                    } else {
                        totalPrice.setText("0");
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), R.string.invalid_input, Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Recomputes the total from the batch's selling price. For clearance stock, it sets an
        // error when the quantity exceeds availableCount; for example, 3 against 2.5 available.
        quantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (singlePrice.getText().toString().length() > 0 && Float.parseFloat(singlePrice.getText().toString()) > 0 && quantity.getText().toString().length() > 0 && Double.parseDouble(quantity.getText().toString()) > 0) {
                        totalPrice.setText("" + formatAmount(Double.parseDouble(quantity.getText().toString()) * stockUpdate.getSellingPrice()));
                        if (stockModel.isTrackClearance()) {
                            if (Double.parseDouble(quantity.getText().toString()) > availableCount) {
                                quantity.setError(getString(R.string.sorry_only_) + " " + AppUtils.formatWithDecimals(availableCount, stockModel.getDecimalLength()) + " " + getString(R.string._left_));
                            } else {
                                quantity.setError(null);
                            }
                        }
                    } else {
                        totalPrice.setText("0");
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), R.string.invalid_input, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Runs after both watchers are registered, so the prefilled quantity immediately computes
        // the total and any stock error.
        if (selectedItem != null) {
            quantity.setText(AppUtils.formatWithDecimals(selectedItem.getCount(), selectedItem.getRateCard().getDecimalLength()));
            ((Button) view.findViewById(R.id.btn_add)).setText(R.string.update);
            ((Button) view.findViewById(R.id.btn_cancel)).setText(R.string.remove);
            ((Button) view.findViewById(R.id.btn_cancel)).setBackgroundResource(R.drawable.sel_btn_delete_bg);
        } else {
            ((Button) view.findViewById(R.id.btn_add)).setText(R.string.add);
            // New items start at "1". The exception is a clearance batch with a fraction of a unit
            // left, such as 0.75, which prefills that amount instead.
            quantity.setText(stockModel.isTrackClearance() && stockUpdate.getAvailableCount() > 0 && stockUpdate.getAvailableCount() < 1 ? AppUtils.formatWithDecimals(availableCount, stockModel.getDecimalLength()) : "1");
        }

        ((Button) view.findViewById(R.id.btn_cancel)).setOnClickListener((b) -> this.onRemoveClick(quantity, b));
        ((Button) view.findViewById(R.id.btn_add)).setOnClickListener((b) -> this.onAddClick(quantity, stockModel, singlePrice, b));

        // Called last, so the field has its prefilled text and listeners before it takes focus.
        showKeyboardWhenReady(quantity);

        return view;
    }
}
