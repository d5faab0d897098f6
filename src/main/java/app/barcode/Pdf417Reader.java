package app.barcode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.barcode.c_2;
import t3.d_2;
import t3.e_2;
import t3.f_2;
import t3.j_2;
import t3.l_2;
import t3.n_2;
import t3.o_2;
import t3.p_2;

public final class Pdf417Reader implements l_2 {
    private static final n_2[] emptyResults = new n_2[0];

    private static n_2[] decodeAll(t3.c_2 image, Map<e_2, ?> hints, boolean multiple) throws d_2, f_2, j_2 {
        List results = new ArrayList<>();
        q4.b_2 detectorResult = q4.a_2.c(image, hints, multiple);
        for (p_2[] points : detectorResult.b()) {
            a4.e_2 decoderResult = o4.j_2.i(detectorResult.a(), points[4], points[5], points[6], points[7], computeMinWidth(points), computeMaxWidth(points));
            n_2 result = new n_2(decoderResult.h(), decoderResult.e(), points, t3.a_2.PDF_417);
            result.h(o_2.ERROR_CORRECTION_LEVEL, decoderResult.b());
            c_2 pdf417ResultMetadata = (c_2) decoderResult.d();
            if (pdf417ResultMetadata != null) {
                result.h(o_2.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
            }
            results.add(result);
        }
        return (n_2[]) results.toArray(emptyResults);
    }

    private static int computeMaxWidth(p_2[] points) {
        return Math.max(Math.max(Pdf417Reader.distance(points[0], points[4]), Pdf417Reader.distance(points[6], points[2]) * 17 / 18), Math.max(Pdf417Reader.distance(points[1], points[5]), Pdf417Reader.distance(points[7], points[3]) * 17 / 18));
    }

    private static int distance(p_2 p1, p_2 p2) {
        if (p1 == null || p2 == null) {
            return 0;
        }
        return (int) Math.abs(p1.c() - p2.c());
    }

    private static int computeMinWidth(p_2[] points) {
        return Math.min(Math.min(Pdf417Reader.safeDistance(points[0], points[4]), Pdf417Reader.safeDistance(points[6], points[2]) * 17 / 18), Math.min(Pdf417Reader.safeDistance(points[1], points[5]), Pdf417Reader.safeDistance(points[7], points[3]) * 17 / 18));
    }

    private static int safeDistance(p_2 p1, p_2 p2) {
        if (p1 == null || p2 == null) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.abs(p1.c() - p2.c());
    }

    @Override
    public n_2 a(t3.c_2 image) throws d_2, f_2, j_2 {
        return b(image, null);
    }

    @Override
    public n_2 b(t3.c_2 image, Map<e_2, ?> hints) throws d_2, f_2, j_2 {
        n_2[] results = Pdf417Reader.decodeAll(image, hints, false);
        if (results.length != 0 && results[0] != null) {
            return results[0];
        }
        throw j_2.a();
    }

    @Override
    public void reset() {
    }
}
