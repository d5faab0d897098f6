/*
 * Plain user record with name, mobile number, picture URL and id; it is not Serializable, and the
 * nullable Double rating has no getter.
 */
package app.model3;

public class UserInfo {
    private String mobileNumber;
    private String name;
    private String pictureUrl;
    private Double rating;
    private long id;


    public long getId() {
        return id;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
