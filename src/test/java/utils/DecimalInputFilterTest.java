/*
 * Robolectric tests of a quantity field built by QuantityInputFilterTest helpers. With zero
 * decimal places a typed point is dropped, so "2.5" becomes "25". Deleting the point from "123.45"
 * is still accepted, leaving "12345".
 */
package utils;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.QuantityInputFilterTest;

@RunWith(RobolectricTestRunner.class)
public class DecimalInputFilterTest {

    @Test
    public void aRateCardWithoutDecimalsTakesNoPoint() {
        EditText field = QuantityInputFilterTest.quantityField(0, true);
        assertEquals("25", QuantityInputFilterTest.typeKeys(field, "2.5"));
    }

    @Test
    public void deletingIsAlwaysAllowed() {
        EditText field = QuantityInputFilterTest.quantityField(2, true);
        QuantityInputFilterTest.typeKeys(field, "123.45");
        field.getText().delete(3, 4);
        assertEquals("12345", field.getText().toString());
    }
}
