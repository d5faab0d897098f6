/*
 * Price data with a text, an int value and a double amount.
 */
package app.model;

public class PriceInfo {

    private String text;
    private int value;
    private double amount;

    public double getAmount() {
        return amount;
    }
}
