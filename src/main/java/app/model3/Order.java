/*
 * Serializable order model combining amounts, tax parts, buyer and business ids, origin and
 * destination, promo, admin config, payment record, items and status history. Most fields have
 * plain getters and setters. setOrderItems also works out each item's profit or loss from that
 * item's stock update history when the list is assigned. Several fields, such as createdAt,
 * status, origin and orderStatusUpdates, have getters but no setter here.
 */
package app.model3;

import app.model2.BankAccount;
import app.model2.PaymentOption;
import app.model2.Wallet;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Order implements Serializable {

    private long announcementId;
    private BankAccount bankDetail;
    private double billAmount;
    private long businessId;
    private long buyerId;
    private double convenienceFees;
    private double deliveryCharge;
    private double discountAmount;
    private double distanceBetween;
    private double centralTaxAmount;
    /**
     * orderAmount shares this line with stateTaxAmount; it has a setter but no getter.
     */
    private double stateTaxAmount;       private double orderAmount;
    private double taxAmount;
    private double integratedTaxAmount;
    private long pronouncementId;
    private double totalAmount;
    private PaymentOption.PaymentMode transactionType;
    /**
     * One of the DeliveryMode values declared at the end of this class.
     */
    private DeliveryMode transit;
    private Wallet wallet;

    public double getBillAmount() {
        return billAmount;
    }

    private Rating businessRating;
    private Rating buyerRating;

    /**
     * createdAt is the timestamp that getFormattedCreatedAt renders.
     */
    private Date createdAt;
    private Date created_at;

    public Rating getBusinessRating() {
        return businessRating;
    }

    public Rating getBuyerRating() {
        return buyerRating;
    }

    public double getCentralTaxAmount() {
        return centralTaxAmount;
    }

    public double getConvenienceFees() {
        return convenienceFees;
    }

    /**
     * Builds a new formatter on every call, using day/month/year with a 12-hour clock and the
     * default locale's AM/PM marker; for example, 14:07:09 renders as 02:07:09 followed by the PM
     * marker. createdAt must be set first.
     */
    public String getFormattedCreatedAt() {
        final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.getDefault());
        return format.format(this.createdAt);
    }

    public double getDeliveryCharge() {
        return deliveryCharge;
    }

    public GeoAddress getDestination() {
        return destination;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public AppliedPromo getInAppOrderPromoCode() {
        return inAppOrderPromoCode;
    }

    public AdminConfig getOnlineOrderAdminConfig() {
        return onlineOrderAdminConfig;
    }

    public PaymentTransaction getOnlineOrderTransactionHistory() {
        return onlineOrderTransactionHistory;
    }

    /**
     * Unboxes the Long orderId, so calling this while orderId is null throws NullPointerException.
     */
    public long getOrderId() {
        return orderId;
    }

    /**
     * Returns the stored list itself, so changes made by callers change this order's items.
     */
    public ArrayList<OrderItem> getOrderItems() {
        return orderItems;
    }

    public ArrayList<OrderStatusUpdate> getOrderStatusUpdates() {
        return orderStatusUpdates;
    }

    public GeoAddress getOrigin() {
        return origin;
    }

    public double getStateTaxAmount() {
        return stateTaxAmount;
    }

    public OrderProgress getStatus() {
        return status;
    }

    public double getTaxAmount() {
        return taxAmount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public PaymentOption.PaymentMode getTransactionType() {
        return transactionType;
    }

    public DeliveryMode getTransit() {
        return transit;
    }

    private String transitType;

    private GeoAddress destination;
    private AppliedPromo inAppOrderPromoCode;
    private AdminConfig onlineOrderAdminConfig;
    private PaymentTransaction onlineOrderTransactionHistory;
    private Long orderId;
    private ArrayList<OrderItem> orderItems;
    private ArrayList<OrderStatusUpdate> orderStatusUpdates;
    /**
     * Set through setOrderStatus but has no getter; it is separate from the orderStatusUpdates
     * list.
     */
    private OrderStatusUpdate orderStatus;
    private GeoAddress origin;
    private OrderProgress status;

    private double latitude;
    private double longitude;

    public void setAnnouncementId(long announcementId) {
        this.announcementId = announcementId;
    }

    public void setBankDetail(BankAccount bankDetail) {
        this.bankDetail = bankDetail;
    }

    public void setBillAmount(double billAmount) {
        this.billAmount = billAmount;
    }

    public void setBusinessId(long businessId) {
        this.businessId = businessId;
    }

    public void setBuyerId(long buyerId) {
        this.buyerId = buyerId;
    }

    public void setCentralTaxAmount(double centralTaxAmount) {
        this.centralTaxAmount = centralTaxAmount;
    }

    public void setConvenienceFees(double convenienceFees) {
        this.convenienceFees = convenienceFees;
    }

    public void setDeliveryCharge(double deliveryCharge) {
        this.deliveryCharge = deliveryCharge;
    }

    public void setDestination(GeoAddress destination) {
        this.destination = destination;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setDistanceBetween(double distanceBetween) {
        this.distanceBetween = distanceBetween;
    }

    public void setInAppOrderPromoCode(AppliedPromo inAppOrderPromoCode) {
        this.inAppOrderPromoCode = inAppOrderPromoCode;
    }

    public void setIntegratedTaxAmount(double integratedTaxAmount) {
        this.integratedTaxAmount = integratedTaxAmount;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    /**
     * Each item gets its profit or loss computed from its own getStockUpdateHistory(). An item
     * with a null history, or with zero total quantity bought, gets 0. Otherwise it gets selling
     * price minus average price, so a selling price of 150 and an average of 120 give 30.
     */
    public void setOrderItems(ArrayList<OrderItem> orderItems) {
        this.orderItems = orderItems;
        // The field is assigned before the loop, so a null list is stored first and the loop then
        // throws NullPointerException.
        for (OrderItem orderItem: orderItems)
        {
            orderItem.setProfitOrLoss(orderItem.computeProfitOrLoss(orderItem.getStockUpdateHistory()));
        }
    }

    public void setOrderStatus(OrderStatusUpdate orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setPronouncementId(long pronouncementId) {
        this.pronouncementId = pronouncementId;
    }

    public void setStateTaxAmount(double stateTaxAmount) {
        this.stateTaxAmount = stateTaxAmount;
    }

    public void setTaxAmount(double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTransactionType(PaymentOption.PaymentMode transactionType) {
        this.transactionType = transactionType;
    }

    public void setTransit(DeliveryMode transit) {
        this.transit = transit;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }

    /**
     * Coarse order stage returned by getStatus; it is separate from the finer StatusTitle values
     * in OrderStatusUpdate.
     */
    public enum OrderProgress implements Serializable {
        NEW,
        IN_PROGRESS,
        COMPLETED
    }

    public enum DeliveryMode implements Serializable {
        DOOR_DELIVERY,
        SELF_PICKUP
    }
}
