/*
 * Records one call between a dialer and a receiver: each side's id, mobile number, name and
 * account type, plus the call's own id and an invoice id. Only setters are defined, and nothing
 * here reads the fields back.
 */
package app.model;

import app.util.AccountType;

public class CallLog {

    /**
     * Caller infos
     */
    private long dialerId;
    private String dialerMobileNumber;
    private String dialerName;
    /**
     * Uses the same AccountType as the receiver side, so both parties are classified the same way.
     */
    private AccountType dialerProfileType;

    /**
     * Receiver infos
     */
    private long receiverId;
    private String receiverMobileNumber;
    private String receiverName;
    private AccountType receiverProfileType;

    /**
     * Has no setter, so in an instance filled through the setters it stays 0.
     */
    private long id;
    /**
     * Ties the call to an invoice; it stays 0 until setInvoiceId is called.
     */
    private long invoiceId;

    public void setDialerId(long dialerId) {
        this.dialerId = dialerId;
    }

    public void setDialerMobileNumber(String dialerMobileNumber) {
        this.dialerMobileNumber = dialerMobileNumber;
    }

    public void setDialerName(String dialerName) {
        this.dialerName = dialerName;
    }

    public void setDialerProfileType(AccountType dialerProfileType) {
        this.dialerProfileType = dialerProfileType;
    }

    public void setInvoiceId(long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public void setReceiverMobileNumber(String receiverMobileNumber) {
        this.receiverMobileNumber = receiverMobileNumber;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setReceiverProfileType(AccountType receiverProfileType) {
        this.receiverProfileType = receiverProfileType;
    }
}
