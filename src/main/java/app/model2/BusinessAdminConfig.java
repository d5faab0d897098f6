/*
 * Stores a business's admin settings, linking business and admin ids with a commission percentage,
 * a delivery-partner flag and minimum-bill options; no field has an accessor.
 */
package app.model2;

import java.io.Serializable;

public class BusinessAdminConfig implements Serializable {

    private long id;
    private boolean isActivated;
    private long businessId;
    private long adminId;
    private int commissionPercentage;
    private boolean hasDeliveryPartner;
    private boolean smartMinimumBillAmountEnabled;
    private double smartMinimumBillAmountPercentage;

}
