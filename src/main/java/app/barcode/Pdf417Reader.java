/*
 * Implements ZXing's Reader for PDF417 barcodes. Detector finds symbols in the binary image, and
 * for each one PDF417ScanningDecoder decodes the bits bounded by its corner points and by codeword
 * widths estimated from them. decode asks for a single symbol and returns the first result or
 * throws NotFoundException. No state is kept, so reset has nothing to clear.
 */
package app.barcode;

import java.util.ArrayList;
import java.util.List;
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
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

public final class Pdf417Reader implements Reader {
    private static final Result[] emptyResults = new Result[0];

    /**
     * Each detected symbol yields eight points: indexes 4 to 7 go to the decoder, and pairs with 0
     * to 3 give the width bounds. Each Result carries the text, the raw bytes, the points, the
     * error correction level, and the extra PDF417 metadata when present.
     */
    private static Result[] decodeAll(BinaryBitmap image, Map<DecodeHintType, ?> hints, boolean multiple) throws NotFoundException, FormatException, ChecksumException {
        List results = new ArrayList<>();
        PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
        for (ResultPoint[] points : detectorResult.getPoints()) {
            DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectorResult.getBits(), points[4], points[5], points[6], points[7], computeMinWidth(points), computeMaxWidth(points));
            Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
            PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata) decoderResult.getOther();
            if (pdf417ResultMetadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
            }
            results.add(result);
        }
        return (Result[]) results.toArray(emptyResults);
    }

    private static int computeMaxWidth(ResultPoint[] points) {
        // Takes the largest horizontal span of four point pairs, with the 6–2 and 7–3 spans scaled
        // by 17/18 in integer math. For spans 34, 36, 30 and 40 the result is max(34, 612/18=34,
        // 30, 680/18=37) = 37. A missing point gives 0, so it never wins.
        return Math.max(Math.max(Pdf417Reader.distance(points[0], points[4]), Pdf417Reader.distance(points[6], points[2]) * 17 / 18), Math.max(Pdf417Reader.distance(points[1], points[5]), Pdf417Reader.distance(points[7], points[3]) * 17 / 18));
    }

    private static int distance(ResultPoint p1, ResultPoint p2) {
        if (p1 == null || p2 == null) {
            return 0;
        }
        // Only x differences count, and the int cast truncates the fraction.
        return (int) Math.abs(p1.getX() - p2.getX());
    }

    private static int computeMinWidth(ResultPoint[] points) {
        // Mirrors computeMaxWidth with min instead of max. With the same spans 34, 36, 30 and 40,
        // the result is min(34, 34, 30, 37) = 30.
        return Math.min(Math.min(Pdf417Reader.safeDistance(points[0], points[4]), Pdf417Reader.safeDistance(points[6], points[2]) * 17 / 18), Math.min(Pdf417Reader.safeDistance(points[1], points[5]), Pdf417Reader.safeDistance(points[7], points[3]) * 17 / 18));
    }

    private static int safeDistance(ResultPoint p1, ResultPoint p2) {
        if (p1 == null || p2 == null) {
            // Where distance gives 0 for a missing point, this gives Integer.MAX_VALUE, so the
            // unscaled pairs 0–4 and 1–5 never win the minimum.
            return Integer.MAX_VALUE;
        }
        return (int) Math.abs(p1.getX() - p2.getX());
    }

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, FormatException, ChecksumException {
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException, FormatException, ChecksumException {
        // multiple=false asks the detector for one symbol, and an empty result array becomes
        // NotFoundException.
        Result[] results = Pdf417Reader.decodeAll(image, hints, false);
        if (results.length != 0 && results[0] != null) {
            return results[0];
        }
        throw NotFoundException.getNotFoundInstance();
    }

    @Override
    public void reset() {
    }
}
