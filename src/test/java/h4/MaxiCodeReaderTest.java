/*
 * Builds a mode 4 MaxiCode symbol by hand and checks that MaxiCodeReader returns its text. The 94
 * data codewords are split into a primary block of 10 and two interleaved secondary halves of 42.
 * Each block gets Reed-Solomon check codewords over the MaxiCode field. The resulting 144 six-bit
 * codewords are then drawn module by module from the parser's own bit-position table, which is
 * read by reflection. The test therefore depends on that table's layout and on its field name.
 */
package h4;

import static org.junit.Assert.assertEquals;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

import java.lang.reflect.Field;

import org.junit.Test;

import app.barcode.Pdf417ReaderTest;

public class MaxiCodeReaderTest {

    @Test
    public void decodesAMode4Symbol() throws Exception {
        // Mode 4 message in code set A ("HELLO 42"), padded with PAD (33).
        int[] data = new int[94];
        java.util.Arrays.fill(data, 33);
        // The first codeword carries the mode number, and the message starts right after it.
        data[0] = 4;
        // In code set A, H, E, L and O are 8, 5, 12 and 15, 32 is the space, and 52 and 50 are the
        // digits 4 and 2.
        int[] message = {8, 5, 12, 12, 15, 32, 52, 50};
        System.arraycopy(message, 0, data, 1, message.length);

        int[] codewords = new int[144];
        ReedSolomonEncoder encoder = new ReedSolomonEncoder(GenericGF.MAXICODE_FIELD_64);
        int[] primary = new int[20];
        System.arraycopy(data, 0, primary, 0, 10);
        encoder.encode(primary, 10);
        System.arraycopy(primary, 0, codewords, 0, 20);
        // Data codewords 10 to 93 are split by parity: half 0 takes the even offsets and half 1
        // the odd ones, for example k = 0 of half 1 reads data[11]. Each half's 42 codewords plus
        // 20 check codewords go back to the same parity, from codewords[20 + half] up to
        // codewords[143].
        for (int half = 0; half < 2; half++) {
            int[] secondary = new int[62];
            for (int k = 0; k < 42; k++) secondary[k] = data[10 + half + 2 * k];
            encoder.encode(secondary, 20);
            for (int k = 0; k < 62; k++) codewords[20 + half + 2 * k] = secondary[k];
        }

        // Placed by the parser's own table: modules 2 x 2 pixels, odd rows shifted by one pixel.
        Field field = Class.forName("app.decode.BitMatrixParser").getDeclaredField("BITNR");
        field.setAccessible(true);
        int[][] bitnr = (int[][]) field.get(null);
        BitMatrix image = new BitMatrix(70, 76);
        for (int y = 0; y < 33; y++) {
            for (int x = 0; x < 30; x++) {
                int bit = bitnr[y][x];
                // A non-negative entry is a bit index, read most significant bit first within each
                // codeword: bit 7 is codewords[1] masked with 1 << 4. Of the negative entries,
                // only -2 is drawn black.
                boolean black = bit >= 0 ? (codewords[bit / 6] & (1 << (5 - bit % 6))) != 0 : bit == -2;
                // Odd rows sit one pixel to the right: y = 1, x = 0 fills the 2 by 2 block at left
                // 5, top 6. The widest row ends at 4 + 60 + 1 = 65, which stays inside the
                // 70-pixel width.
                if (black) image.setRegion(4 + 2 * x + (y & 1), 4 + 2 * y, 2, 2);
            }
        }
        assertEquals("HELLO 42", new MaxiCodeReader().decode(Pdf417ReaderTest.toBitmap(image)).getText());
    }
}
