/*
 * Lists the four kinds of account a profile can have.
 */
package app.util;

/**
 * The kind of account a profile belongs to, as the backend names it.
 */
public enum AccountType {
    BUYER, BUSINESS, ADMIN, DELIVERY_PARTNER
}
