/*
 * Decodes a symbol read from a BitMatrix. BitMatrixParser supplies the raw codewords, and
 * Reed-Solomon correction over the 64-element field runs in two stages: first on the leading
 * 20-codeword block, then on the even and odd interleaved halves of the rest. The low four bits of
 * the first corrected codeword choose how the second block splits into data and EC codewords; any
 * other value raises FormatException. The corrected data codewords then go to
 * DecodedBitStreamParser.
 */
package app.decode;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import java.util.Map;

public final class Decoder {

  private final ReedSolomonDecoder rsDecoder;

  public Decoder() {
    rsDecoder = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);
  }

  // mode 0 corrects all codewords; 1 and 2 correct the even and odd interleaved halves
  private void correctErrors(byte[] codewordBytes,
                             int start,
                             int dataCodewords,
                             int ecCodewords,
                             int mode) throws ChecksumException {
    int codewords = dataCodewords + ecCodewords;

    // Interleaved modes take every second codeword, so the array and the EC count both halve: mode
    // 1 with 84+40 codewords keeps the 62 even positions and corrects with 20 EC symbols.
    int divisor = mode == 0 ? 1 : 2;

    int[] codewordsInts = new int[codewords / divisor];
    for (int i = 0; i < codewords; i++) {
      if (mode == 0 || i % 2 == (mode - 1)) {
        codewordsInts[i / divisor] = codewordBytes[i + start] & 0xFF;
      }
    }
    try {
      rsDecoder.decode(codewordsInts, ecCodewords / divisor);
    } catch (ReedSolomonException ignored) {
      throw ChecksumException.getChecksumInstance();
    }

    // Only data positions are copied back; the corrected EC symbols stay in the local array.
    for (int i = 0; i < dataCodewords; i++) {
      if (mode == 0 || i % 2 == (mode - 1)) {
        codewordBytes[i + start] = (byte) codewordsInts[i / divisor];
      }
    }
  }

  public DecoderResult decode(BitMatrix bits, Map<DecodeHintType, ?> hints) throws ChecksumException, FormatException {
    BitMatrixParser parser = new BitMatrixParser(bits);
    byte[] codewords = parser.readCodewords();

    correctErrors(codewords, 0, 10, 10, 0);
    // This is read only after the primary block is corrected, because correctErrors repairs the
    // bytes in place.
    int generalAppID = codewords[0] & 0x0F;

    int dataCodewords;
    switch (generalAppID) {
      case 2:
      case 3:
      case 4:
        correctErrors(codewords, 20, 84, 40, 1);
        correctErrors(codewords, 20, 84, 40, 2);
        dataCodewords = 94;
        break;
      case 5:
        correctErrors(codewords, 20, 68, 56, 1);
        correctErrors(codewords, 20, 68, 56, 2
        );
        dataCodewords = 78;
        break;
      default:
        throw FormatException.getFormatInstance();
    }

    byte[] correctedData = new byte[dataCodewords];
    System.arraycopy(codewords, 0, correctedData, 0, 10);
    // Skips positions 10 to 19, the primary EC symbols, so the total is 94 = 10 + 84 or 78 = 10 +
    // 68.
    System.arraycopy(codewords, 20, correctedData, 10, correctedData.length - 10);

    return DecodedBitStreamParser.decode(correctedData, generalAppID);
  }

}
