/*
 * Types into a quantity EditText key by key through either QuantityInputFilter or
 * utils.DecimalInputFilter and checks which text survives. quantityField first stores a business
 * whose country caps quantities at 3 digits in the UserSession, then builds an activity to serve
 * as the filter's context. typeKeys appends one character at a time, as a keyboard does, so the
 * filter accepts or refuses each key against the text already kept.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import com.google.gson.Gson;
import com.solmevio.saraku.buyer.activities.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model2.BuyerLocation;
import session.UserSession;

@RunWith(RobolectricTestRunner.class)
public class QuantityInputFilterTest {

    /** A quantity field of a screen whose country allows 3 digits, with the given decimals. */
    public static EditText quantityField(int decimals, boolean decimalFilter) {
        // The session is written before the activity and the filter exist, so the filter already
        // sees this country when it is created and consulted.
        new UserSession(RuntimeEnvironment.getApplication()).saveBusiness(new Gson().fromJson(
                "{\"country\":{\"code\":\"IN\",\"decimalLength\":2,\"validation\":{\"maxQuantityLength\":3}}}",
                BuyerLocation.class));
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
        EditText field = new EditText(activity);
        field.setFilters(new InputFilter[]{decimalFilter
                ? new utils.DecimalInputFilter(activity, decimals)
                : new QuantityInputFilter(activity, decimals)});
        return field;
    }

    public static String typeKeys(EditText field, String keys) {
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
        return field.getText().toString();
    }

    @Test
    public void keepsTheCountrysDigitsAndTheRateCardsDecimals() {
        // Trace: 1, 2 and 3 are kept and the fourth digit 4 is over the 3-digit cap. The point is
        // kept, 4 and 5 fill the two decimals, and the final 6 is refused.
        assertEquals("123.45", typeKeys(quantityField(2, false), "1234.456"));
    }

    @Test
    public void refusesLettersAndASecondPoint() {
        // Letters are refused anywhere and the first point is kept. The second point is refused,
        // and 5 is the one allowed decimal.
        assertEquals("1.5", typeKeys(quantityField(1, false), "1a.x.5"));
    }
}
