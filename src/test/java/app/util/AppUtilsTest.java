/*
 * Checks that rounding to the configured currency's decimal places still gives the right number
 * when the device's default locale writes a decimal comma. The locale is switched only for the
 * assertion and then restored.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import com.solmevio.saraku.buyer.activities.BaseActivity;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void roundsToTheCurrencysPlacesOnADeviceThatWritesADecimalComma() {
        AppUtils.getInstance(Robolectric.buildActivity(BaseActivity.class).create().get()); // the default country: 2 places
        Locale before = Locale.getDefault();
        // The German locale writes decimals with a comma. The finally block restores the previous
        // default even when the assertion fails, so later tests keep their own locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            // With two places, 1.236 rounds up to 1.24, and a delta of 0 demands exactly that
            // double.
            assertEquals(1.24, AppUtils.roundToConfiguredDecimals(1.236), 0);
        } finally {
            Locale.setDefault(before);
        }
    }
}
