/*
 * Holds one rate card's settings and its list of stock update histories, and chooses which
 * histories to offer. With clearance tracking on, only histories whose available count is above
 * zero qualify; with it off, every history qualifies. Both getSortedHistories and findBestHistory
 * put histories marked default ahead of the rest.
 */
package app.stock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class Inventory implements Serializable {

    /**
     * This is the cloud id of the rate card
     */

    private String cloudId;
    private int decimalLength;
    private String weight;
    private boolean trackClearance;

    private ArrayList<StockUpdate> stockUpdateHistories;

    /**
     * The count is a double, so a fraction such as 0.5 still counts as available, while zero or a
     * negative count does not.
     */
    private static boolean hasAvailable(StockUpdate stockUpdateHistory) {
        return stockUpdateHistory.getAvailableCount() > 0;
    }

    public List<StockUpdate> getSortedHistories() {
        if (!isTrackClearance()) {
            // Sorts the stored list in place, default ones first, so getStockUpdateHistories sees
            // the new order too.
            ArrayList<StockUpdate> result = this.stockUpdateHistories;
            Collections.sort(result, new Comparator<StockUpdate>() {
                @Override
                public int compare(StockUpdate lhs, StockUpdate rhs) {
                    // Reversing the argument order puts true before false; the sort is stable, so
                    // entries keep their original order within each group.
                    return Boolean.compare(rhs.isMakeDefault(), lhs.isMakeDefault());
                }
            });
            return result;
        }
        // Only histories with stock left, default ones first
        Comparator<StockUpdate> comparator = Comparator.comparing(StockUpdate::isMakeDefault).reversed();
        // Builds and returns a new list, leaving the stored list in its original order.
        return this.stockUpdateHistories.stream().filter(Inventory::hasAvailable).sorted(comparator).collect(Collectors.toList());
    }

    public String getCloudId() {
        return cloudId;
    }

    public int getDecimalLength() {
        return decimalLength;
    }

    /**
     * With tracking off, returns the first default history, or else the first history. With
     * tracking on, returns the first stocked default, or else the last stocked history; for
     * example [A plain 3, B default 0, C plain 2] gives C.
     */
    public StockUpdate findBestHistory() {
        // Returned unchanged, as an empty entry, when nothing qualifies, including when the list
        // is empty.
        StockUpdate stockUpdateHistory = new StockUpdate();

        for (int i = 0; i < stockUpdateHistories.size(); i++) {

            if (stockUpdateHistories.get(i).isMakeDefault()) {
                if (trackClearance) {
                    if (stockUpdateHistories.get(i).getAvailableCount() > 0) {
                        stockUpdateHistory = stockUpdateHistories.get(i);
                        break;
                    }
                } else {
                    return stockUpdateHistories.get(i);
                }
            } else {
                if (trackClearance) {
                    if (stockUpdateHistories.get(i).getAvailableCount() > 0) {
                        // Each later stocked entry overwrites this one, so the last one wins
                        // unless a stocked default is reached and the loop breaks.
                        stockUpdateHistory = stockUpdateHistories.get(i);
                    }
                }
            }
        }
        // Without tracking, getting here means no default exists, so the first entry is used.
        if (!stockUpdateHistories.isEmpty()) {
            if (!trackClearance) {
                stockUpdateHistory = stockUpdateHistories.get(0);
            }
        }

        return stockUpdateHistory;
    }

    /**
     * Returns the stored list itself, so any changes a caller makes show up in this inventory.
     */
    public ArrayList<StockUpdate> getStockUpdateHistories() {
        return stockUpdateHistories;
    }

    public String getWeight() {
        return weight;
    }

    public boolean isTrackClearance() {
        return trackClearance;
    }
}
