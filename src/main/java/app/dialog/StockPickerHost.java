/*
 * Lets a StockPickerFragment reach the item, its stock, the selection listener and the dialog to
 * close, all through the dialog that holds it and without depending on that dialog's class.
 */
package app.dialog;

import android.app.Dialog;

import com.solmevio.saraku.buyer.activities.ItemListActivity;

import app.catalog.Item;
import app.stock.Inventory;

/**
 * What a StockPickerFragment (one page per stock batch) needs from the dialog that holds it:
 * the item and its stock, where the picked rate card goes, and the dialog to close.
 */
public interface StockPickerHost {

    /**
     * Receives the rate card the buyer picks.
     */
    RateCardPickerFragment.ItemSelectionListener getListener();

    Dialog getDialog();

    Item getItem();

    String getItemName();

    ItemListActivity getItemListActivity();

    Inventory getStockModel();
}
