/*
 * Stores one bank account record with private fields; from outside, only the account number and
 * bank name can be read.
 */
package app.model2;

import java.io.Serializable;

public class BankAccount implements Serializable {

    private Long id;
    private String accountName;
    private String bankName;
    private String accountNo;
    private String ifscCode;
    private String emailId;
    private String phoneNo;

    public String getAccountNo() {
        return accountNo;
    }

    public String getBankName() {
        return bankName;
    }

}
