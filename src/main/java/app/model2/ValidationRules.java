/*
 * Holds per-country input limits and a tax format, reached through
 * CountryList.Country.getValidation. That method substitutes a default instance when none is
 * stored, and a default instance reports every limit as 0 and the tax format as null.
 */
package app.model2;

public class ValidationRules {
    private long Id;
    private int maxMobileNumberLength;
    private int minMobileNumberLength;
    private int maxMailLength;
    private int minMailLength;
    private int minBuyerNameLength;
    private int maxBuyerNameLength;
    private int maxQuantityLength;
    private int maxbuyerAddressCountLimit;
    private double minOrderAmount;
    private double maxDeductionAmount;
    private int maxInputLength;
    private int mixGstNumberLength;
    private int minGstNumberLength;
    private int minPanCardLength;
    private int mixPanCardLength;
    private int mixAadharcardLength;
    private int minAadharcardLength;
    private int minRegistrationNumberLength;
    private int mixRegistrationNumberLength;
    private int minBusinessNameLength;
    private int maxBusinessNameLength;
    private int maxWeightLength;
    private int maxDiscountPercentage;
    private int minDiscountPercentage;
    private int maxPrizeLength;
    private int maxDelivaryKm;
    private int minDelivaryKm;
    private int maxFeedBackTextLength;
    private int promoCodeLength;
    private String origin;
    private TaxFormat taxFormat;


    /**
     * Either TAX or GST; getTaxFormat returns null when no format was set.
     */
    public enum TaxFormat {TAX, GST}


    /**
     * Only these five limits and the tax format are readable. The other fields have no getters
     * here.
     */
    public int getMaxBuyerNameLength() {
        return maxBuyerNameLength;
    }

    public int getMaxInputLength() {
        return maxInputLength;
    }

    /**
     * Together with getMinMobileNumberLength, this bounds the length of a mobile number; both are
     * 0 on a default instance.
     */
    public int getMaxMobileNumberLength() {
        return maxMobileNumberLength;
    }

    /**
     * Read as a limit on the length of a quantity, not on the quantity's value.
     */
    public int getMaxQuantityLength() {
        return maxQuantityLength;
    }

    public int getMinMobileNumberLength() {
        return minMobileNumberLength;
    }

    public TaxFormat getTaxFormat() {
        return taxFormat;
    }
}
