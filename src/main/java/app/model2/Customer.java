/*
 * Holds a customer profile: identity and contact fields, referral codes, an email verification
 * flag, a creation time, saved addresses, an identity document and device details. Most fields
 * have both a getter and a setter, but referredByCode and deviceInfo can only be written,
 * referralCode can only be read, and createdAt and image have no accessor.
 */
package app.model2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Customer implements Serializable {

    private Long id;
    private String name;
    private String emailId;
    private String referralCode;
    private String referredByCode;
    private String pictureUrl;
    private String image;
    private String mobileNumber;
    private String origin;
    private boolean emailIdVerified;
    private Date createdAt;

    /**
     * Has no default value, so it stays null until setAddressInfoList is called.
     */
    private ArrayList<AddressInfo> addressInfoList;
    /**
     * Starts as an empty document, so getProfileDocument returns non-null on a new customer unless
     * setProfileDocument is later given null.
     */
    private ProfileDocument profileDocument = new ProfileDocument();
    private DeviceInfo deviceInfo;

    /**
     * Returns the stored list itself, so callers that add or remove addresses change this
     * customer.
     */
    public ArrayList<AddressInfo> getAddressInfoList() {
        return addressInfoList;
    }

    public String getEmailId() {
        return emailId;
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

    public String getOrigin() {
        return origin;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public ProfileDocument getProfileDocument() {
        return profileDocument;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public boolean isEmailIdVerified() {
        return emailIdVerified;
    }

    public void setAddressInfoList(ArrayList<AddressInfo> addressInfoList) {
        this.addressInfoList = addressInfoList;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setEmailIdVerified(boolean emailIdVerified) {
        this.emailIdVerified = emailIdVerified;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    /**
     * Keeps the caller's object, so later changes to it show through here; ProfileDocument has a
     * copy constructor that gives a separate object.
     */
    public void setProfileDocument(ProfileDocument profileDocument) {
        this.profileDocument = profileDocument;
    }

    public void setReferredByCode(String referredByCode) {
        this.referredByCode = referredByCode;
    }
}
