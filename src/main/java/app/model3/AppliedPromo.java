/*
 * Serializable snapshot of a PromoConfig's code, validity window and discount limits, made by
 * copying values from that config at construction.
 */
package app.model3;

import java.io.Serializable;
import java.util.Date;

public class AppliedPromo implements Serializable {

    private Long businessId;
    private long id;
    private boolean visible = true;
    private String code;
    private Date validUpto;
    private int minimumOrderAmount;
    private int maximumDeduction;
    private int discountPercentage;
    private int purchaseLimit;
    private Date validFrom;

    /**
     * Copies seven values from promoConfig, which must not be null; businessId stays null, id
     * stays 0 and visible keeps its default of true.
     */
    public AppliedPromo(PromoConfig promoConfig) {
        this.code = promoConfig.getCode();
        this.validUpto = promoConfig.getValidUpto();
        this.minimumOrderAmount = promoConfig.getMinimumOrderAmount();
        this.maximumDeduction = promoConfig.getMaximumDeduction();
        this.discountPercentage = promoConfig.getDiscountPercentage();
        this.purchaseLimit = promoConfig.getPurchaseLimit();
        this.validFrom = promoConfig.getValidFrom();
    }

    public String getCode() {
        return code;
    }
}
