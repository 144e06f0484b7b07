/*
 * Decodes an Aztec symbol from a binary bitmap. It first tries detection on the image as is and,
 * if that fails, on its mirrored form, then decodes the detected symbol. A new Detector and
 * Decoder are made per call, so the reader keeps no state and reset has nothing to clear. The
 * result is reported as AZTEC with the detection points and optional metadata. If the hints supply
 * a point callback, each point is passed to it.
 */
package aztec.reader;

import java.util.List;
import java.util.Map;

import zxing.BarcodeFormat;
import zxing.BinaryBitmap;
import zxing.DecodeHintType;
import zxing.FormatException;
import zxing.NotFoundException;
import zxing.Reader;
import zxing.Result;
import zxing.ResultMetadataType;
import zxing.ResultPoint;
import zxing.ResultPointCallback;

import decoder.Decoder;

import detector.Detector;

import common.DecoderResult;

public final class AztecReader implements Reader {

	@Override
	public void reset() {
	}

	@Override
	public Result decode(final BinaryBitmap image)
			throws NotFoundException, FormatException {
		// Without hints, no point callback is invoked.
		return decode(image, null);
	}

	@Override
	public Result decode(final BinaryBitmap image, final Map hints)
			throws NotFoundException, FormatException {
		final Detector bitSource = new Detector(image.a());

		DecoderResult resultOut = null;
		ResultPoint[] points = null;
		NotFoundException notFound = null;
		FormatException format = null;
		try {
			final AztecResult rawResult = bitSource.detect(false);
			points = rawResult.b();
			resultOut = new Decoder().decode(rawResult);
		} catch (final NotFoundException e) {
			notFound = e;
		} catch (final FormatException e) {
			format = e;
		}

		// Retry with the mirrored image; the first failure wins
		if (resultOut == null) {
			try {
				final AztecResult rawResult = bitSource.detect(true);
				points = rawResult.b();
				resultOut = new Decoder().decode(rawResult);
			} catch (final NotFoundException | FormatException e) {
				// A NotFoundException from the first attempt takes precedence over any exception
				// from the retry.
				if (notFound != null) {
					throw notFound;
				}
				if (format != null) {
					throw format;
				}
				throw e;
			}
		}

		if (hints != null) {
			final ResultPointCallback rpcb = (ResultPointCallback) hints
					.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
			if (rpcb != null) {
				// The points come from whichever attempt succeeded.
				for (final ResultPoint point : points) {
					rpcb.foundPossibleResultPoint(point);
				}
			}
		}

		final Result result = new Result(resultOut.h(), resultOut.e(),
				resultOut.c(), points, BarcodeFormat.AZTEC,
				System.currentTimeMillis());

		final List byteSegments = resultOut.a();
		// Metadata is added only for values that are present.
		if (byteSegments != null) {
			result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
		}
		final String ecLevel = resultOut.b();
		if (ecLevel != null) {
			result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
		}

		return result;
	}
}
