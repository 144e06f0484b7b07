/*
 * Turns raw beacon identifier bytes into BeaconData by trying an ordered list of parsers and
 * returning the first non-null result. Each PatternParser is built from a text pattern of byte
 * ranges, checks its fixed ranges in matches, then reads signal, battery, id, major and minor
 * ranges in parse and derives a numeric shortId whose layout depends on which BeaconType UUID the
 * id bytes spell. One battery remap configuration is handed to every parser, and only the parser
 * whose type name it names applies it.
 */
package app.beacon2;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.diagnostics.ByteUtils;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

public class BeaconParsers {

	private static final Logger2 log = LoggerFactory2.getLogger(BeaconParsers.class);

	/**
	 * Ordered: parse tries entries in insertion order, so the built-in parsers added first win
	 * over the caller's patterns when several match.
	 */
	private List parsers = new ArrayList();

	/**
	 * remapConfig has the form type:endianness:from,to,level;from,to,level. Each built-in parser
	 * is added in its own try block, so one that throws while being built is reported on stderr
	 * and skipped, while an invalid caller pattern throws IllegalArgumentException out of this
	 * constructor.
	 */
	public BeaconParsers(String remapConfig, String... patterns) {
		try {
			parsers.add(new BeaconLocationParser(BeaconType.welvemex));
		} catch (Exception e) {
			System.err.println("ERROR " + e.toString());
		}
		try {
			parsers.add(new BeaconLocationParser(BeaconType.locator));
		} catch (Exception e) {
			System.err.println("ERROR " + e.toString());
		}
		try {
			parsers.add(new BeaconLocationParser(BeaconType.locatorButton));
		} catch (Exception e) {
			System.err.println("ERROR " + e.toString());
		}
		try {
			// The two welvemex layouts differ only in where the name block sits. The
			// remap_name_start byte is always one before the fix(09) byte it is checked against.
			parsers.add(new PatternParser(BeaconType.welvemex.name() + ":[4-8]fix(166afe02),[11-12]bat,[18-19]fix(09),[17-18]remap_name_start", remapConfig));
		} catch (Exception e) {
			System.err.println("ERROR " + e.toString());
		}
		try {
			parsers.add(new PatternParser(BeaconType.welvemex.name() + ":[4-8]fix(166afe02),[11-12]bat,[22-23]fix(09),[21-22]remap_name_start", remapConfig));
		} catch (Exception e) {
			System.err.println("ERROR " + e.toString());
		}
		try {
			parsers.add(new BeaconLocationParser(BeaconType.curatechButton));
		} catch (Exception e) {
			System.err.println("ERROR " + e.toString());
		}
		try {
			parsers.add(new BeaconLocationParser(BeaconType.curatechBeacon));
		} catch (Exception e) {
			System.err.println("ERROR " + e.toString());
		}
		for (String pattern : patterns) {
			parsers.add(new PatternParser(pattern, remapConfig));
		}
	}

	public BeaconData parse(String address, int readSignalStrenght, byte[] identifier, long timestamp) {
		// Only reached when every built-in parser failed to build and no patterns were given; the
		// whole identifier then becomes the proximityUUID, and battery and reference signal are
		// -1.
		if (parsers.isEmpty()) {
			BeaconData bd = new BeaconData();
			bd.typeName = "default";
			bd.address = address;
			bd.readSignalStrenght = readSignalStrenght;
			bd.identifier = identifier;
			bd.proximityUUID = StringUtils.toHex(identifier);
			bd.referenceSignalStrenght = -1;
			bd.batteryLevel = -1;
			return bd;
		}
		// A parser that matches but returns null does not end the search; the loop moves on, and
		// null is returned only when no parser succeeds.
		for (PatternParser parser : (List<PatternParser>) parsers) {
			if (parser.matches(identifier)) {
				BeaconData bd = parser.parse(address, readSignalStrenght, identifier, timestamp);
				if (bd != null) {
					return bd;
				}
			}
		}
		log.info("no parser found! " + address);
		return null;
	}

	/**
	 * Parses one pattern of the form type:[from-to]tag(hex),... where from is inclusive and to
	 * exclusive, so [2-4]fix(abcd) requires bytes 2 and 3 to equal ab and cd.
	 */
	static class PatternParser {

		/**
		 * Groups 1 and 2 are the range bounds, 3 the tag, 5 the optional hex data that only fix
		 * uses.
		 */
		private static final Pattern PATTERN = Pattern.compile("\\[(\\d+)\\-(\\d+)\\](fix|id|sig|bat|major|minor|remap_name_start)(\\(([0-9a-fA-F]+)\\))?");

		private final String typeName;
		// fixed
		List fixedParts = new ArrayList();
		// sig
		SigPart sigPart = null;
		/**
		 * Major and minor parts are also held in idParts; these fields let parse tell them apart
		 * by identity.
		 */
		MajorPart majorPart = null;
		MinorPart minorPart = null;
		BatPart batPart = null;
		RemapNamePart remapPart = null;
		// ids
		List idParts = new ArrayList();
		/**
		 * Sum of the lengths of all id, major and minor parts, which sizes the identifier array
		 * parse builds.
		 */
		private int idLength = 0;
		// remapping
		private boolean batteryRemapEnabled;
		private boolean littleEndian;
		private List batteryRemaps;

		public PatternParser(String pattern, String remapConfig) {
			String[] mainParts = pattern.split(":");
			if (mainParts.length != 2) {
				throw new IllegalArgumentException("Invalid BeaconParserPattern: " + pattern + "!");
			}
			typeName = mainParts[0];
			try {
				// Applied only when the first segment equals this parser's type name. For example
				// welvemex:LittleEndian:0x00,0x7f,10;0x80,0xff,100 maps raw levels 0 to 127 to 10
				// and 128 to 255 to 100. Any error while reading it is logged and turns remapping
				// off, but pattern parsing still goes on.
				if (!StringUtils.isEmpty(remapConfig)) {
					String[] remapParts = remapConfig.split(":");
					if (remapParts[0].equals(typeName)) {
						log.debug("Found battery remapping for " + typeName);
						batteryRemapEnabled = true;
						littleEndian = "LittleEndian".equalsIgnoreCase(remapParts[1]);
						String[] remaps = remapParts[2].split(";");
						batteryRemaps = new ArrayList(remaps.length);
						for (String remapping : remaps) {
							BatteryRemap remap = new BatteryRemap();
							String[] remapPair = remapping.split(",");
							remap.fromLevel = parseNumber(remapPair[0]);
							remap.toLevel = parseNumber(remapPair[1]);
							remap.remappedLevel = Integer.parseInt(remapPair[2]);
							batteryRemaps.add(remap);
						}
					}
				}
			} catch (Exception e) {
				log.error("Error parsing Battery Remapping", e);
				batteryRemapEnabled = false;
			}
			// now parse the patterns
			String[] parts = mainParts[1].split(",");
			// Each comma-separated part must match PATTERN in full after trimming, otherwise the
			// constructor throws; a range whose to is not above from also throws.
			for (String part : parts) {
				Matcher m = PATTERN.matcher(part.trim());
				if (!m.matches()) {
					throw new IllegalArgumentException("The given pattern " + part + " is not valid!");
				}
				String tagType = m.group(3);
				int from = Integer.parseInt(m.group(1));
				int to = Integer.parseInt(m.group(2));
				if (to <= from) {
					throw new IllegalArgumentException("Invalid pattern " + part + ", to cannot be less than or equal to from!");
				}
				if (tagType.equals("fix")) {
					FixedPart fixed = new FixedPart();
					fixed.start = from;
					fixed.end = to;
					String data = m.group(5);
					if (data == null) {
						throw new IllegalArgumentException("Missing data of fixed part!");
					}
					fixed.expectedBytes = StringUtils.fromHex(data);
					// The hex data must be exactly as long as the range, so [4-8] needs 8 hex
					// digits.
					if (fixed.expectedBytes.length != (to - from)) {
						throw new IllegalArgumentException("Expected " + (to - from) + " bytes in fixed part but got " + fixed.expectedBytes.length);
					}
					fixedParts.add(fixed);
				} else if (tagType.equals("id")) {
					IdPart id = new IdPart();
					id.start = from;
					id.end = to;
					idParts.add(id);
					// Id, major and minor parts are kept in pattern order, which is the order
					// their bytes take in the identifier array parse builds.
					idLength += (to - from);

				} else if (tagType.equals("major")) {
					MajorPart id = new MajorPart();
					id.start = from;
					id.end = to;
					idParts.add(id);
					idLength += (to - from);
					majorPart = id;
					if ((id.end - id.start) != 2) {
						throw new IllegalArgumentException("The major field must be exactly 2 bytes long!");
					}
				} else if (tagType.equals("minor")) {
					MinorPart id = new MinorPart();
					id.start = from;
					id.end = to;
					idParts.add(id);
					idLength += (to - from);
					minorPart = id;
					if ((id.end - id.start) != 2) {
						throw new IllegalArgumentException("The minor field must be exactly 2 bytes long!");
					}
				} else if (tagType.equals("sig")) {
					// sig and remap_name_start must span one byte, major and minor two; a second
					// sig or bat part throws, while a later remap_name_start part replaces an
					// earlier one.
					SigPart sig = new SigPart();
					sig.start = from;
					sig.end = to;
					if ((to - from) != 1) {
						throw new IllegalArgumentException("The sig field must be exactly 1 byte long!");
					}
					if (sigPart != null) {
						throw new IllegalArgumentException("There can only be one sig part in a given pattern: " + part);
					}
					sigPart = sig;
				} else if (tagType.equals("bat")) {
					BatPart bat = new BatPart();
					bat.start = from;
					bat.end = to;
					if ((to - from) < 1) {
						throw new IllegalArgumentException("The bat field must be more than 0 bytes long!");
					}
					if (batPart != null) {
						throw new IllegalArgumentException("There can only be one bat part in a given pattern: " + part);
					}
					batPart = bat;
				} else if (tagType.equals("remap_name_start")) {
					RemapNamePart part2 = new RemapNamePart();
					part2.start = from;
					part2.end = to;
					if ((to - from) != 1) {
						throw new IllegalArgumentException("The bat field must be excaclty 1 bytes long! was " + (part2.end - part2.start));
					}
					remapPart = part2;
				} else {
					throw new IllegalArgumentException("Unknown tagType " + tagType + " in <" + pattern + ">");
				}
			}
			if (fixedParts.isEmpty()) {
				throw new IllegalArgumentException("Pattern " + pattern + " must contain at least one fixed part!");
			}
			// With a remap_name_start part the id, major and minor parts may be left out, as
			// shortId can come from the beacon name; without one, a major and a minor part are
			// required.
			if (idParts.isEmpty() && remapPart == null) {
				throw new IllegalArgumentException("Pattern " + pattern + " must contain at least one id part!");
			}
			if (majorPart == null && remapPart == null) {
				throw new IllegalArgumentException("Pattern " + pattern + " must contain exactly one major part!");
			}
			if (minorPart == null && remapPart == null) {
				throw new IllegalArgumentException("Pattern " + pattern + " must contain exactly one minor part!");
			}
		}

		/**
		 * Accepts decimal or 0x-prefixed hex in either case: 0x1F and 31 both give 31; anything
		 * else throws and disables remapping.
		 */
		private int parseNumber(String numberAsString) {
			if (numberAsString.toLowerCase().startsWith("0x")) {
				return Integer.parseInt(numberAsString.substring(2), 16);
			} else {
				return Integer.parseInt(numberAsString);
			}
		}

		public boolean matches(byte[] identifier) {
			for (FixedPart part : (List<FixedPart>) fixedParts) {
				// Offsets past the end of identifier read as zero. A start past the end does not match.
				if (part.start > identifier.length) {
					return false;
				}
				byte[] data = Arrays.copyOfRange(identifier, part.start, part.end);
				if (!Arrays.equals(part.expectedBytes, data)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Any exception, such as an id or name offset past the end of identifier, is caught and
		 * yields null, letting BeaconParsers.parse try the next parser.
		 */
		public BeaconData parse(String address, int readSignalStrenght, byte[] identifier, long timestamp) {
			String remapBeaconName = "";
			try {
				byte[] shortId = new byte[4];
				BeaconData bd = new BeaconData();
				bd.address = address;
				bd.proximityUUID = "";
				bd.readSignalStrenght = readSignalStrenght;
				bd.typeName = typeName;
				bd.timestamp = timestamp;
				// sig
				byte refSig = (sigPart == null) ? (byte) -1 : (byte) Integer.parseInt(StringUtils.toHex(Arrays.copyOfRange(identifier, sigPart.start, sigPart.end)), 16);
				// The sig byte is kept signed, so a raw 0xC5 reads as 197 and is stored as -59;
				// without a sig part the value is -1.
				bd.referenceSignalStrenght = refSig;
				int batteryLevel = -1;
				// bat
				if (batteryRemapEnabled && batPart != null) {
					// Battery bytes are read as one big-endian unsigned number, 01 02 giving 258,
					// or 513 when littleEndian reverses them; the first remap range containing the
					// value, bounds inclusive, sets the percentage.
					byte[] requestedRange = Arrays.copyOfRange(identifier, batPart.start, batPart.end);
					if (littleEndian) {
						ByteUtils.reverse(requestedRange);
					}
					batteryLevel = Integer.parseInt(StringUtils.toHex(requestedRange), 16);
					bd.batteryLevel = -1;
					log.debug("BatteryLevel is " + batteryLevel + " from " + StringUtils.toHex(requestedRange));
					// remap; stays -1 if no range matches
					Iterator<BatteryRemap> iterator = batteryRemaps.iterator();
					while (iterator.hasNext()) {
						BatteryRemap remap = iterator.next();
						if ((batteryLevel >= remap.fromLevel) && (batteryLevel <= remap.toLevel)) {
							log.debug("Found remapping " + remap.fromLevel + ";" + remap.toLevel + " to " + remap.remappedLevel + "%");
							bd.batteryLevel = remap.remappedLevel;
							break;
						}
					}
				} else {
					// Without remapping the raw value is stored directly, and -1 when the pattern
					// has no bat part.
					batteryLevel = batPart == null ? -1 : Integer.parseInt(StringUtils.toHex(Arrays.copyOfRange(identifier, batPart.start, batPart.end)), 16);
					bd.batteryLevel = batteryLevel;
				}

				// ids
				byte[] ids = new byte[idLength];
				// Copies every id part into ids back to back; the two major bytes also go to
				// shortId[0..1] and the two minor bytes to shortId[2..3], while plain id parts are
				// appended as hex to proximityUUID.
				int index = 0;
				Iterator it = idParts.iterator();
				while (it.hasNext()) {
					IdPart part = (IdPart) it.next();
					int partLength = part.end - part.start;
					for (int i = 0; i < partLength; i++) {
						ids[index + i] = identifier[part.start + i];
						if (part == majorPart) {
							shortId[i] = identifier[part.start + i];
						}
						if (part == minorPart) {
							shortId[i + 2] = identifier[part.start + i];
						}
					}
					if (part != majorPart && part != minorPart) {
						bd.proximityUUID = bd.proximityUUID + StringUtils.toHex(Arrays.copyOfRange(identifier, part.start, part.end));

					}
					index = index + partLength;
				}
				bd.identifier = ids;

				// The proximityUUID decides how shortId is finished: these types keep only the
				// minor, giving a value from 0 to 65535.
				if (BeaconType.welvemex.getUuid().equals(bd.proximityUUID) || BeaconType.locator.getUuid().equals(bd.proximityUUID) || BeaconType.locatorButton.getUuid().equals(bd.proximityUUID)) {
					shortId[0] = 0;
					shortId[1] = 0;
				} else if (BeaconType.curatechBeacon.getUuid().equals(bd.proximityUUID) || BeaconType.curatechButton.getUuid().equals(bd.proximityUUID)) {
					// These types ignore major and minor and take the low three bytes of the
					// address, so address 00:11:22:33:44:55 gives shortId 0x334455.
					shortId[0] = (byte) 0;
					// extract mac address from address string
					// e.g. 00:11:22:33:44:55
					String[] split = address.split(":");

					// short id takes the last three segments of the mac
					// address : 33:44:55
					String string = split[split.length - 3] + split[split.length - 2] + split[split.length - 1];
					// parse hex string to 3 byte array
					BigInteger val = new BigInteger(string, 16);
					// "00:44:55" gives two bytes and "AA:BB:CC" gives four (with a sign byte), so
					// the last three bytes are copied, zero where missing. An address with fewer
					// than three segments throws.
					byte[] convertedMacBytes = val.toByteArray();

					// copy right-aligned (3 byte size, no extra sign byte)
					for (int i = 1; i <= 3; i++) {
						shortId[4 - i] = i <= convertedMacBytes.length ? convertedMacBytes[convertedMacBytes.length - i] : 0;
					}
				} else if (BeaconType.ecomLocEx.getUuid().equalsIgnoreCase(bd.proximityUUID)) {

					// Here shortId becomes the 8-byte big-endian form of the decimal join of major
					// and minor, so reading it as hex later gives that joined number back.
					bd.typeName = "ecom Loc-Ex 01";
					StringUtils.toHex(identifier);

					// major and minor are joined as decimal digits
					String sId = "";
					// For example, major 12 and minor 345 give "12345", which becomes the int
					// 12345. Major 65535 and minor 65535 give "6553565535", which is kept as a
					// long.
					sId += ((long) Byte.toUnsignedInt(shortId[0]) << 8) | Byte.toUnsignedInt(shortId[1]);
					sId += ((long) Byte.toUnsignedInt(shortId[2]) << 8) | Byte.toUnsignedInt(shortId[3]);
					byte[] array = ByteBuffer.allocate(8).putLong(Long.parseLong(sId + "")).array();

					shortId = array;
				}
				if (BeaconType.locator.getUuid().equals(bd.proximityUUID)) {
					bd.typeName = "novaLOCATOR";
				} else if (BeaconType.locatorButton.getUuid().equals(bd.proximityUUID)) {
					bd.typeName = "novaLOCATOR Button";
				}
				String id = StringUtils.toHex(shortId);
				// Four bytes read as unsigned hex always fit in a long, and the joined decimal id
				// is positive, so the result is never negative.
				bd.shortId = Long.parseLong(id, 16);

				if (remapPart != null) {
					// Name block: a length byte, then 0x09, then length minus one characters, so
					// 5, 0x09 and the characters a, b, c, d give abcd. The length byte is signed,
					// so values from 0x80 up are negative and skipped.
					byte nameLength = identifier[remapPart.start];
					if (nameLength > 1 && identifier[remapPart.start + 1] == 0x09) {
						for (int i = 1; i < nameLength; i++) {
							remapBeaconName += (char) identifier[remapPart.start + 1 + i];
						}
						bd.beaconName = remapBeaconName;
						if (remapBeaconName.startsWith("welvemex-")) {
							// The rest of the name must be decimal. "welvemex-42" gives shortId
							// 42, while a non-numeric suffix makes this parse return null.
							bd.shortId = Long.parseLong(remapBeaconName.substring(9)); // remove
																						// prefix
							bd.isRemap = true;
							log.info("BEACON: The name to remap is " + remapBeaconName);
						}
					}
				}

				return bd;
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * expectedBytes holds the decoded hex of a fix part, its length checked against end minus
		 * start at construction.
		 */
		static class FixedPart extends Part {
			byte[] expectedBytes;
		}

		static class IdPart extends Part {

		}

		static class SigPart extends Part {

		}

		/**
		 * Major and minor extend IdPart so they are copied into the identifier like any plain id
		 * part.
		 */
		static class MajorPart extends IdPart {

		}

		static class MinorPart extends IdPart {

		}

		static class BatPart extends Part {

		}

		static class RemapNamePart extends Part {

		}

		/**
		 * One remap range: raw levels from fromLevel to toLevel, both inclusive, report
		 * remappedLevel.
		 */
		static class BatteryRemap {
			int fromLevel;
			int toLevel;
			int remappedLevel;
		}

		static abstract class Part {
			int start;
			// exclusive
			int end;
		}
	}
}
