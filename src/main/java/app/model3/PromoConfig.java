/*
 * Serializable promo definition. It holds a code, a discount percentage with a minimum order and a
 * maximum deduction, usage limits, a validity window, targeted business and buyer profiles, and a
 * PromoType. AppliedPromo copies the code, dates and limits from here through the getters.
 */
package app.model3;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PromoConfig implements Serializable {

    private int availableLimit;
    private List<ProfileInfo> businessInfos;
    private List<ProfileInfo> buyerInfos;
    private String code;
    private boolean deliveryPartner;
    /**
     * Discount percentage, minimum order amount and maximum deduction are ints, so they cannot
     * hold fractional values, unlike the double commission bounds.
     */
    private int discountPercentage;
    private double distanceCoverage;
    private boolean enabled;
    private long id;
    private GeoAddress location;
    private double maximumBusinessCommissionPercentage;
    private int maximumDeduction;
    private double minimumBusinessCommissionPercentage;
    private int minimumOrderAmount;
    private String origin;
    private int purchaseLimit;
    private PromoType type;
    private Date validFrom;
    private Date validUpto;
    /**
     * Defaults to true for objects made through the implicit constructor.
     */
    private boolean visible = true;

    public int getAvailableLimit() {
        return availableLimit;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<ProfileInfo> getBusinessInfos() {
        return businessInfos;
    }

    public String getCode() {
        return code;
    }

    public int getDiscountPercentage() {
        return discountPercentage;
    }

    public int getMaximumDeduction() {
        return maximumDeduction;
    }

    public int getMinimumOrderAmount() {
        return minimumOrderAmount;
    }

    public int getPurchaseLimit() {
        return purchaseLimit;
    }

    public PromoType getType() {
        return type;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public Date getValidUpto() {
        return validUpto;
    }

    /**
     * The two promo kinds returned by getType.
     */
    public enum PromoType implements Serializable {
        DELIVERY,
        ORDER
    }
}
