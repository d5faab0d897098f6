/*
 * Holds a business's delivery terms: an option index, a time window, distance and bill ranges, a
 * per-km cost, a smart minimum bill and a free-delivery limit.
 */
package app.model2;

import java.io.Serializable;

public class DeliveryInfo implements Serializable {

    public int deliveryOption;
    public String fromTime;
    public String untilTime;
    public int minimumKM;
    public int maximumKM;
    private int minimumBill;
    public int maximumBill;
    public int costPerKM;
    public int smartMinimumBillAmount;
    public int freeDeliveryUpto;
    public String deliveryHint;
    public boolean serviceAvailable;
    /**
     * Indexed by deliveryOption: 0 is Free, 1 Partial, 2 Paid and 3 Others. The array is static
     * and not final, so reassigning it affects every instance.
     */
    public static String[] OPTIONS = new String[]{"Free", "Partial", "Paid", "Others"};

    public static String getOptionName(int id) {
        // There is no bounds check, so an id outside 0..3 throws ArrayIndexOutOfBoundsException.
        return OPTIONS[id];
    }

    public int getDeliveryOption() {
        return deliveryOption;
    }

    public int getEffectiveMinimumBill() {
        // Returns the larger of the two minimums; for example, a smart amount of 300 and a minimum
        // of 200 give 300.
        return smartMinimumBillAmount > minimumBill ? smartMinimumBillAmount : minimumBill;
    }

    @Override
    public String toString() {
        // Prints minimumBill rather than the effective minimum; when serviceAvailable is false,
        // only "No Service" is returned.
        return serviceAvailable ? "Distance : " + minimumKM + " KM <-> " + maximumKM + "KM\n"
                + "Bill Amount : ₹" + minimumBill + "  <-> ₹" + maximumBill : "No Service";
    }
}
