/*
 * Checks and decodes Bluetooth beacon advertisement packets for one BeaconType by combining a byte
 * pattern built from the vendor UUID with fixed offset checks. matches() validates a raw packet,
 * and parse() then fills the extra fields of the BeaconData produced by the pattern parser. Both
 * read the local name length from packet[30] and derive the name and battery offsets from it.
 */
package app.beacon2;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

/**
 * This class parses Bluetooth beacon advertisement packets
 */
public class BeaconLocationParser extends BeaconParsers.PatternParser {
	private static final Logger2 LOG = LoggerFactory2
			.getLogger(BeaconLocationParser.class);
	private BeaconType vendor;

	/**
	 * The pattern string joins the vendor's name and UUID with byte ranges that name fields such
	 * as major, minor and sig, so each vendor gets its own parser.
	 */
	public BeaconLocationParser(BeaconType vendor) {
		super(
				vendor.name()
						+ ":"
						+ "[4-25]fix(" + ("ff4c000215" + vendor.getUuid())
						+
						// device id
						"),[9-25]id,"
						+ "[25-27]major,"
						+ "[27-29]minor,"
						+ "[29-30]sig,"
						+ "[31-32]fix(09)", "");
		this.vendor = vendor;
	}

	@Override
	public boolean matches(byte[] packet) {
		try {
			// packet[31] must equal 9 before the pattern is tried at all.
			if (packet[31] != (byte) 9) {
				return false;
			} else if (super.matches(packet)) {
				// This byte is the name length plus one, because the loop below reads one byte
				// fewer. For example, 7 gives a six-character name from packet[32] to packet[37].
				int localNodeNameLength = packet[30];
				// Validate whether the length of local node name is valid
				if (localNodeNameLength <= 0 || localNodeNameLength > 15) {
					return false;
				} else {
					String localNodeName = "";
					for (int i = 0; i < localNodeNameLength - 1; i++) {
						localNodeName += (char) packet[i + 32];
					}

					// packet[27] and packet[28] are read as an unsigned big-endian number through
					// hex. For example, bytes 0x01 and 0x2c give "012c", which is 300, so the
					// expected name is "acme-300".
					long shortId = Long
							.parseLong(StringUtils.toHex(new byte[] {
									packet[27], packet[28] }), 16);
					LOG.debug("The beacon name is " + localNodeName
							+ " with shortId " + shortId);

					if (vendor == BeaconType.welvemex) {
						if (!("acme-" + shortId).equals(localNodeName)) {
							LOG.debug("The name was not correctly set!");
							return false;
						}
					}

					// These offsets shift with the name length. With length 7 the checks cover
					// packet[38] to packet[44], and the battery byte is packet[51].
					if (packet[localNodeNameLength + 31] != (byte) 0x02
							|| packet[localNodeNameLength + 32] != (byte) 0x0a
							|| packet[localNodeNameLength + 34] != (byte) 0x0a
							|| packet[localNodeNameLength + 35] != (byte) 0x16
							|| packet[localNodeNameLength + 36] != (byte) 0x0d
							|| packet[localNodeNameLength + 37] != (byte) 0xd0) {
						return false;
					} else {
						int batteryLevel = packet[localNodeNameLength + 44];
						// Only battery values from 1 to 100 are accepted. A packet too short for
						// any of the indexes above throws, which lands in the catch and gives
						// false.
						if (batteryLevel > 0 && batteryLevel <= 100) {
							return true;
						} else {
							return false;
						}
					}
				}
			}
		} catch (Exception ex) {
			LOG.debug("Could not determine ");
		}
		return false;
	}

	@Override
	public BeaconData parse(String deviceName, int rssi, byte[] packet,
			long timestampInNanos) {
		BeaconData result;
		int nodeNameLength;
		String localNodeName;
		// This reads the same offsets that matches() validated, but it checks nothing itself.
		result = super.parse(deviceName, rssi, packet, timestampInNanos);

		nodeNameLength = packet[30];
		result.batteryLevel = packet[nodeNameLength + 44];

		localNodeName = "";
		for (int i = 0; i < nodeNameLength - 1; i++)
			localNodeName += (char) packet[i + 32];

		result.beaconName = localNodeName;

		return result;
	}
}
