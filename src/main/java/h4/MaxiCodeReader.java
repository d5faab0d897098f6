/*
 * Reads a MaxiCode from an image that holds only the code, unrotated and upright. decode binarizes
 * the bitmap and samples the black pixels into a fixed 30 x 33 grid with extractBitMatrix. It
 * hands that grid and the caller's hints to the Decoder, then wraps the decoder's text and raw
 * bytes in a MAXICODE Result with an empty point array. The reader keeps no state between calls
 * apart from its single Decoder, which is why reset does nothing.
 */
package h4;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import app.decode.Decoder;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

/**
 * Detects and decodes a MaxiCode in an image.
 */
public final class MaxiCodeReader implements Reader {

  /**
   * The result carries no corner points, because this reader samples the whole image and locates
   * none.
   */
  private static final ResultPoint[] NO_POINTS = new ResultPoint[0];
  /**
   * One Decoder is built per reader and reused by every decode call on it.
   */
  private final Decoder decoder = new Decoder();

  @Override
  public Result decode(BinaryBitmap image)
      throws NotFoundException, ChecksumException, FormatException {
    // Same as decode with no hints.
    return decode(image, null);
  }

  /**
   * Exceptions from binarizing, sampling or decoding are not caught here, so they reach the caller
   * unchanged.
   */
  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws NotFoundException, ChecksumException, FormatException {

    DecoderResult decoderResult;
    // getBlackMatrix binarizes the bitmap first; the sampled grid is the only image data the
    // decoder ever sees.
    decoderResult = decoder.decode(extractBitMatrix(image.getBlackMatrix()), hints);
    Result result = new Result(decoderResult.getText(),
        decoderResult.getRawBytes(),
        NO_POINTS,
        BarcodeFormat.MAXICODE);

    // The text, raw bytes and EC level all come from the same DecoderResult, so they describe one
    // decode.
    String ecLevel = decoderResult.getECLevel();
    // The error-correction level is attached only when the decoder reports one.
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }

    return result;
  }

  @Override
  public void reset() {
    // do nothing
  }

  /**
   * Samples a "pure" image -- an unrotated, unskewed monochrome code with some white border
   * around it -- into a 30 x 33 module grid. Odd rows are shifted by half a module.
   */
  private static BitMatrix extractBitMatrix(BitMatrix image)
    throws NotFoundException {
    // The rectangle is {left, top, width, height} around the set pixels, so the white border is
    // left out and sampling spans only the code.
    int[] enclosingRectangle = image.getEnclosingRectangle();
    // An image with no enclosing rectangle cannot be sampled, so it fails with NotFoundException.
    if (enclosingRectangle == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    int left = enclosingRectangle[0];
    int top = enclosingRectangle[1];
    int width = enclosingRectangle[2];
    int height = enclosingRectangle[3];
    // BitMatrix takes width then height, so x runs over 30 columns and y over 33 rows, matching
    // the two loops below.
    BitMatrix bits = new BitMatrix(30, 33);
    for (int y = 0; y < 33; y++) {
      // Each row samples the middle of its band. For example, with height 66, row 0 reads top+1
      // and row 1 reads top+3.
      int iy = top + (y * height + height / 2) / 33;
      for (int x = 0; x < 30; x++) {
        // Odd rows shift right by half a module. For example, with width 60, x 0 reads left+1 on
        // even rows and left+2 on odd rows.
        int ix = left + (x * width + width / 2 + (y & 0x01) * width / 2) / 30;
        if (image.get(ix, iy)) {
          bits.set(x, y);
        }
      }
    }
    return bits;
  }

}
