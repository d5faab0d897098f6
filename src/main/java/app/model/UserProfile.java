/*
 * Serializable user profile with id, name, mobile number, language, account type and designation,
 * all exposed through getters.
 */
package app.model;

import app.util.AccountType;
import java.io.Serializable;

public class UserProfile implements Serializable {

    private long id;
    private String name;
    private String mobileNumber;
    private String language;
    private AccountType accountType;
    /**
     * May be null when the data has no designation.
     */
    private String designation;

    public AccountType getAccountType() {
        return accountType;
    }

    public long getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getName() {
        return name;
    }

    public String getDesignation() {
        return designation;
    }
}
