/*
 * Describes the device the app runs on, with every field set by its single constructor.
 */
package app.model2;

import java.io.Serializable;

public class DeviceInfo  implements Serializable {
  public String brand;
  public String model;
  public String deviceId;
  public String firebaseToken;
  public String platform;
  public String platformVersion;

  public DeviceInfo(String brand, String model, String installationId, String firebaseToken, String os) {
    super();
    this.brand = brand;
    this.model = model;
    this.deviceId = installationId;
    // The platform is fixed to Android; installationId goes into deviceId and the os argument into
    // platformVersion.
    this.platform = "Android";
    this.firebaseToken = firebaseToken;
    this.platformVersion = os;
  }

}
