/*
 * Serializable order line with count, unit price, weight label, tax percentages and amounts, plus
 * links to an Inventory rate card and a StockUpdate history. The compute methods derive per-unit
 * tax and the line total from the stored values. The tax amount fields are set separately and
 * nothing here recomputes them. Setting the rate card or the stock history also records that
 * object's cloud id, so each id field follows its object.
 */
package app.model3;

import app.stock.Inventory;
import app.stock.StockUpdate;
import app.tax.TaxInfo;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OrderItem implements Serializable {
  public String name;
  public TaxInfo.GstType gstType;
  @Expose(serialize = false, deserialize = false)
  private Inventory rateCard;
  @Expose(serialize = false, deserialize = false)
  private StockUpdate stockUpdateHistory;
  /**
   * Filled only by setRateCard, from rateCard.getCloudId().
   */
  private String rateCardId;
  private double centralTaxAmount;        private String stockUpdateHistoryId;
  private String hsnCode;
  private double mrp;        private double integratedTaxAmount;
  private double count;
  private String itemId;
  private double centralTaxPercentage; private double stateTaxAmount;
  private double price;
  private double stateTaxPercentage;       private double taxAmount;
  private String weight;
  private double taxPercentage;
  /**
   * profitOrLoss is set by Order.setOrderItems through computeProfitOrLoss.
   */
  private double integratedTaxPercentage; private double profitOrLoss;

  /**
   * The tax percentages start at 0, so every compute tax method returns 0 until they are set, and
   * gstType starts null.
   */
  public OrderItem(double count, String weight, double price, String name, String itemId) {
    this.count = count;
    this.price = price;
    this.weight = weight;
    this.name = name;
    this.itemId = itemId;
  }

  /**
   * Calls getCloudId() on rateCard, so a null argument throws NullPointerException.
   */
  public void setRateCard(Inventory rateCard) {
    this.rateCard = rateCard;
    rateCardId = rateCard.getCloudId();
  }

  public void setStateTaxAmount(double stateTaxAmount) {
    this.stateTaxAmount = stateTaxAmount;
  }

  public void setStateTaxPercentage(double stateTaxPercentage) {
    this.stateTaxPercentage = stateTaxPercentage;
  }

  /**
   * Keeps the history object and its cloud id together; a null argument throws
   * NullPointerException.
   */
  public void setStockUpdateHistory(StockUpdate stockUpdateHistory) {
    this.stockUpdateHistory = stockUpdateHistory;
    stockUpdateHistoryId = stockUpdateHistory.getCloudId();
  }

  public void setTaxAmount(double taxAmount) {
    this.taxAmount = taxAmount;
  }

  public void setTaxPercentage(double taxPercentage) {
    this.taxPercentage = taxPercentage;
  }

  /**
   * This is tax on one unit's price and is not multiplied by count: a price of 200 at 9 percent
   * gives 18.
   */
  public double computeCentralTax() {
    return (price * centralTaxPercentage) / 100;
  }

  public double getCentralTaxPercentage() {
    return centralTaxPercentage;
  }

  public double getCount() {
    return count;
  }

  public TaxInfo.GstType getGstType() {
    return gstType;
  }

  public String getName() {
    return name;
  }

  public double getPrice() {
    return price;
  }

  /**
   * Uses the history passed in rather than the field. It returns 0 when the history is null or
   * nothing was bought, which avoids comparing against an empty average. Otherwise it returns the
   * per-unit selling price minus the average price, not scaled by count.
   */
  public double computeProfitOrLoss(StockUpdate stockUpdateHistory) {
    if (stockUpdateHistory == null || stockUpdateHistory.getTotalQuantityBought() == 0) {
      return 0;
    }
    return stockUpdateHistory.getSellingPrice() - stockUpdateHistory.getAveragePrice();
  }

  public Inventory getRateCard() {
    return rateCard;
  }

  public String getRateCardId() {
    return rateCardId;
  }

  /**
   * Same per-unit rule as computeCentralTax, using stateTaxPercentage.
   */
  public double computeStateTax() {
    return (price * stateTaxPercentage) / 100;
  }

  public double getStateTaxPercentage() {
    return stateTaxPercentage;
  }

  public StockUpdate getStockUpdateHistory() {
    return stockUpdateHistory;
  }

  public String getStockUpdateHistoryId() {
    return stockUpdateHistoryId;
  }

  /**
   * Same per-unit rule, using the combined taxPercentage.
   */
  public double computeTax() {
    return (price * taxPercentage) / 100;
  }

  public double getTaxPercentage() {
    return taxPercentage;
  }

  /**
   * count is a double, so fractional quantities work: 2.5 units at 40 gives 100.
   */
  public double computeTotalPrice() {
    return count * getPrice();
  }

  public String getWeight() {
    return weight;
  }

  public void setCentralTaxAmount(double centralTaxAmount) {
    this.centralTaxAmount = centralTaxAmount;
  }

  public void setCentralTaxPercentage(double centralTaxPercentage) {
    this.centralTaxPercentage = centralTaxPercentage;
  }

  public void setCount(double count) {
    this.count = count;
  }

  public void setGstType(TaxInfo.GstType gstType) {
    this.gstType = gstType;
  }

  public void setHsnCode(String hsnCode) {
    this.hsnCode = hsnCode;
  }

  public void setIntegratedTaxAmount(double integratedTaxAmount) {
    this.integratedTaxAmount = integratedTaxAmount;
  }

  public void setIntegratedTaxPercentage(double integratedTaxPercentage) {
    this.integratedTaxPercentage = integratedTaxPercentage;
  }

  public void setMrp(double mrp) {
    this.mrp = mrp;
  }

  public void setProfitOrLoss(double profitOrLoss) {
    this.profitOrLoss = profitOrLoss;
  }
}
