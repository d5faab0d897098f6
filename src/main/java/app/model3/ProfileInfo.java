/*
 * Serializable profile reference holding an id and an AccountType; promoStocks is transient, so
 * Java serialization skips it.
 */
package app.model3;

import app.util.AccountType;

import java.io.Serializable;
import java.util.List;

public class ProfileInfo implements Serializable {
    private long profileId;
    private AccountType profileType;
    private transient List<Object> promoStocks;

    public long getProfileId() {
        return profileId;
    }
}
