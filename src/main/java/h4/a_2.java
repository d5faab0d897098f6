package h4;

import a4.b_2;

import app.decode.c_2;

import java.util.Map;

import t3.d_2;
import t3.e_2;
import t3.f_2;
import t3.j_2;
import t3.l_2;
import t3.n_2;
import t3.o_2;
import t3.p_2;

/**
 * Detects and decodes a MaxiCode in an image.
 */
public final class a_2 implements l_2 {

  /**
   * The result carries no corner points, because this reader samples the whole image and locates
   * none.
   */
  private static final p_2[] NO_POINTS = new p_2[0];
  private final c_2 decoder = new c_2();

  @Override
  public n_2 a(t3.c_2 image)
      throws d_2, f_2, j_2 {
    // Same as b with no hints.
    return b(image, null);
  }

  @Override
  public n_2 b(t3.c_2 image, Map<e_2,?> hints)
      throws d_2, f_2, j_2 {

    a4.e_2 decoderResult;
    decoderResult = decoder.b(extractBitMatrix(image.a()), hints);
    n_2 result = new n_2(decoderResult.h(),
        decoderResult.e(),
        NO_POINTS,
        t3.a_2.MAXICODE);

    String ecLevel = decoderResult.b();
    // The error-correction level is attached only when the decoder reports one.
    if (ecLevel != null) {
      result.h(o_2.ERROR_CORRECTION_LEVEL, ecLevel);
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
  private static b_2 extractBitMatrix(b_2 image)
    throws j_2 {
    int[] enclosingRectangle = image.f();
    // An image with no enclosing rectangle cannot be sampled, so it fails with j_2.
    if (enclosingRectangle == null) {
      throw j_2.a();
    }

    int left = enclosingRectangle[0];
    int top = enclosingRectangle[1];
    int width = enclosingRectangle[2];
    int height = enclosingRectangle[3];
    b_2 bits = new b_2(30, 33);
    for (int y = 0; y < 33; y++) {
      // Each row samples the middle of its band. For example, with height 66, row 0 reads top+1
      // and row 1 reads top+3.
      int iy = top + (y * height + height / 2) / 33;
      for (int x = 0; x < 30; x++) {
        // Odd rows shift right by half a module. For example, with width 60, x 0 reads left+1 on
        // even rows and left+2 on odd rows.
        int ix = left + (x * width + width / 2 + (y & 0x01) * width / 2) / 30;
        if (image.d(ix, iy)) {
          bits.l(x, y);
        }
      }
    }
    return bits;
  }

}
