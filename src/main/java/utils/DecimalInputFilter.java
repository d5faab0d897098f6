/*
 * Passes the activity and the decimal count straight to QuantityInputFilter and adds nothing, so
 * all of its filtering comes from that class.
 */
package utils;

import com.solmevio.saraku.buyer.activities.BaseActivity;

import app.util.QuantityInputFilter;

/**
 * Limits a quantity field to the country's digit count and the rate card's number of decimals;
 * the same rule as QuantityInputFilter.
 */
public class DecimalInputFilter extends QuantityInputFilter {

    public DecimalInputFilter(BaseActivity activity, int decimalLength) {
        super(activity, decimalLength);
    }
}
