/*
 * Checks each edit to a quantity field by building the text the edit would leave and testing it
 * against the country's digit limit and the given decimals. The limit is read once, when the
 * filter is made.
 */
package app.util;

import android.text.InputFilter;
import android.text.Spanned;

import com.solmevio.saraku.buyer.activities.BaseActivity;

/**
 * Keeps a quantity field a plain number: at most the country's maxQuantityLength digits before the
 * point (no limit when it is not set) and at most decimalLength digits after it (no point at all
 * when decimalLength is 0). A change that would break this is refused; deletions are always
 * allowed.
 */
public class QuantityInputFilter implements InputFilter {

    private final int maxDigits;
    private final int decimalLength;

    public QuantityInputFilter(BaseActivity activity, int decimalLength) {
        this.maxDigits = activity.getValidationRules().getMaxQuantityLength();
        this.decimalLength = decimalLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // An empty source is a deletion, or a change that only removes text, which always passes.
        if (start == end) {
            return null;
        }
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        // Returning null keeps the edit as typed; returning the empty string drops the inserted
        // text and leaves the field as it was.
        return isValid(result) ? null : "";
    }

    private boolean isValid(String text) {
        // Only the first point splits the text, so a second point lands in the fraction and fails
        // the digit check. With maxDigits 5 and decimalLength 2, "123.45" passes, "123.456" and
        // "123456" do not, and an empty field passes.
        int point = text.indexOf('.');
        String whole = point < 0 ? text : text.substring(0, point);
        String fraction = point < 0 ? "" : text.substring(point + 1);
        if (!whole.matches("[0-9]*") || !fraction.matches("[0-9]*")) {
            return false;
        }
        if (maxDigits > 0 && whole.length() > maxDigits) {
            return false;
        }
        if (point >= 0 && decimalLength <= 0) {
            return false;
        }
        return fraction.length() <= decimalLength;
    }
}
