/*
 * Holds an OTP record with its target mobile number, retry count, expiry, and the account it
 * belongs to.
 */
package app.model;

import app.util.AccountType;
import java.util.Date;

public class OtpInfo {

    private long id;
    private String mobileNumber;
    /**
     * Held as a long number.
     */
    private long otp;
    private int retryCount;
    private Date validUpto;
    private long accountId;
    private AccountType accountType;

    public long getId() {
        return id;
    }
}
