/*
 * Detector output for an Aztec symbol. The bit matrix and points go to DetectorResult, and this
 * class adds whether the symbol is compact, its layer count and its codeword count, all fixed at
 * construction.
 */
package aztec.reader;

import common.BitMatrix;
import common.DetectorResult;

import zxing.ResultPoint;

public final class AztecResult extends DetectorResult {

	private final boolean compact;
	private final int layers;
	private final int codewords;

	public AztecResult(final BitMatrix rawBytes,
			final ResultPoint[] resultPoints, final boolean compact,
			final int layers, final int codewords) {
		super(rawBytes, resultPoints);
		this.compact = compact;
		this.layers = layers;
		this.codewords = codewords;
	}

	public int getLayers() {
		return this.layers;
	}

	public int getCodewords() {
		return this.codewords;
	}

	/**
	 * True if compact instead of full Aztec code
	 */
	public boolean isCompact() {
		return this.compact;
	}
}
