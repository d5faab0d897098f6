/*
 * Groups a business's identity text with nested payment, delivery, address, category, admin and
 * device objects, all exposed through getters. No constructor or setter here assigns a field, so
 * each value stays at its default unless something outside this class fills it in. The image,
 * emailId, businessAdminConfig and deviceInfo fields have no getter.
 */
package app.model2;

import java.io.Serializable;
import java.util.List;

public class Business implements Serializable {

  private Long id;
  private String name;
  private String slogan;
  private String image;
  private String mobileNumber;
  private String emailId;
  /**
   * Reuses CategoryList.Category, whose selected flag is transient, so Java serialization of a
   * business does not keep which categories were selected.
   */
  private List<CategoryList.Category> categories;
  private PaymentOption paymentOption;
  private String pictureUrl;
  private BusinessAdminConfig businessAdminConfig;
  private AddressInfo addressInfo;
  private DeliveryInfo deliveryInfo;
  private DeviceInfo deviceInfo;

  public AddressInfo getAddressInfo() {
    return addressInfo;
  }

  public List<CategoryList.Category> getCategories() {
    return categories;
  }

  public DeliveryInfo getDeliveryInfo() {
    return deliveryInfo;
  }

  public Long getId() {
    return id;
  }

  public String getMobileNumber() {
    return mobileNumber;
  }

  public String getName() {
    return name;
  }

  public PaymentOption getPaymentOption() {
    return paymentOption;
  }

  public String getPictureUrl() {
    return pictureUrl;
  }

  public String getSlogan() {
    return slogan;
  }
}
