/*
 * Holds one stock entry's purchase totals, prices, remaining count and default flag, and builds a
 * single-unit order line from it.
 */
package app.stock;

import app.catalog.Item;

import app.model3.OrderItem;

import java.io.Serializable;
import java.util.Date;

public class StockUpdate implements Serializable {

    private double totalAmountPaid;
    private int totalQuantityBought;
    private double mrp;
    private double sellingPrice;
    private double availableCount;
    private String rateCard = "";
    private boolean availableForOnline;
    private String cloudId;
    private Date date;
    private boolean makeDefault;

    public double getAvailableCount() {
        return availableCount;
    }

    public String getCloudId() {
        return cloudId;
    }

    public double getMrp() {
        return mrp;
    }

    /**
     * Builds an order line for one unit at this entry's selling price, weighed by the inventory,
     * linked back to both this entry and the inventory; a missing GST type falls back to INCLUDE
     * and integrated tax is set to zero.
     */
    public OrderItem toOrderItem(Item product, Inventory inventory) {
        OrderItem orderItem = new OrderItem(1.0, inventory.getWeight(), sellingPrice, product.getName(), product.getItemId());
        orderItem.setRateCard(inventory);
        orderItem.setStockUpdateHistory(this);
        orderItem.setMrp(getMrp());
        orderItem.setGstType(product.getGstType() == null ? Item.GstType.INCLUDE : product.getGstType());
        orderItem.setCentralTaxPercentage(product.getCentralTaxPercentage());
        orderItem.setStateTaxPercentage(product.getStateTaxPercentage());
        orderItem.setTaxPercentage(product.getTaxPercentage());
        orderItem.setIntegratedTaxPercentage(0.0);

        // Each tax amount is percentage × 0.01 × count × price as read back from the order item;
        // with count 1 and price 200, a rate of 9 gives 18.0.
        orderItem.setCentralTaxAmount(product.getCentralTaxPercentage() * 0.01 * orderItem.getCount() * orderItem.getPrice());
        orderItem.setStateTaxAmount(product.getStateTaxPercentage() * 0.01 * orderItem.getCount() * orderItem.getPrice());
        orderItem.setIntegratedTaxAmount(0.0);
        orderItem.setTaxAmount(product.getTaxPercentage() * 0.01 * orderItem.getCount() * orderItem.getPrice());
        orderItem.setHsnCode(product.getHsnCode());
        return orderItem;
    }

    public double getSellingPrice() {
        return sellingPrice;
    }

    public int getTotalQuantityBought() {
        return totalQuantityBought;
    }

    /**
     * Floating-point division of total paid by quantity bought, so 500 over 4 gives 125.0; a zero
     * quantity yields infinity, or NaN when nothing was paid, instead of throwing.
     */
    public double getAveragePrice() {
        return totalAmountPaid / totalQuantityBought;
    }

    public boolean isMakeDefault() {
        return makeDefault;
    }
}
