/*
 * A round-trip test. It encodes a text with the library's PDF417Writer, turns the symbol into
 * pixels and then a BinaryBitmap, and checks that Pdf417Reader gives back the same text. toBitmap
 * writes one pixel per module: opaque black where the matrix is set and opaque white elsewhere.
 */
package app.barcode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Writer;

import org.junit.Test;

public class Pdf417ReaderTest {

    @Test
    public void decodesASymbolMadeByZxingsWriter() throws Exception {
        // 400 by 150 is the requested size; the writer scales the symbol to fit it, and the reader
        // gets the whole image.
        BitMatrix symbol = new PDF417Writer().encode("SARAKU-SHOP-42", BarcodeFormat.PDF_417, 400, 150);
        assertEquals("SARAKU-SHOP-42", new Pdf417Reader().decode(toBitmap(symbol)).getText());
    }

    public static BinaryBitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row, as RGBLuminanceSource expects. Pure black and pure
                // white leave the HybridBinarizer no doubtful pixels.
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
    }
}
