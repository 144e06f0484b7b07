/*
 * Records a QR code's text and type, with both trimmed, stamped with the Timing2 time when it was
 * created. unpersist() overwrites the three fields from a stream.
 */
package app.beacon2;

import java.io.DataInputStream;
import java.io.IOException;

import app.diagnostics.Timing2;

/**
 * Represents a location read from a QR code.
 */
public class QrCodeLocation implements LocationCollector.Location2 {
	private String code;
	private String type;
	private long timestamp;

	public QrCodeLocation(String code, String type) {
		this.code = code;
		this.type = type;
		// Trimming runs only on non-null values, so a null code or type stays null and the
		// location is invalid.
		if (code != null)
			this.code = code.trim();
		if (this.type != null)
			this.type = this.type.trim();
		// The timestamp is taken from Timing2.nanoTime() at construction.
		this.timestamp = Timing2.nanoTime();
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	public String getCode() {
		return code;
	}

	public String getType() {
		return type;
	}

	/**
	 * Generates a String describing this qr code.
	 */
	@Override
	public String describe() {
		return "QrCode(time=" + timestamp + ",code=" + code + ")";
	}

	@Override
	public boolean isValid() {
		// Code and type must both be set, and the timestamp must be positive.
		return code != null && type != null && timestamp > 0;
	}

	@Override
	public void unpersist(DataInputStream in) throws IOException {
		// Values read here are not trimmed again. The order is timestamp, code, then type.
		timestamp = in.readLong();
		code = in.readUTF();
		type = in.readUTF();
	}
}
