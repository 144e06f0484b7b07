package ch.welvemex.mobile.controller.localisation;

import ch.welvemex.mobile.common.ArrayUtils;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for Beacon data.
 *
 */
public class BeaconDataParser {

	private static final Logger log = LoggerFactory.getLogger(BeaconDataParser.class);
	/**
	 * A List containing all parsers used to parse the beacon data
	 */
	private List<BeaconParser> parsers;

	/**
	 * Constructor
	 *
	 * @param remappings battery remapping definition of beacons
	 * @param customPatterns additional patterns appended to the default parsers
	 */
	public BeaconDataParser(String remappings, String... customPatterns) {
		// The insertion order here is the matching order in parseBeaconData. The first parser
		// whose fixed parts match and whose parse returns non-null wins. Specified types are
		// therefore tried before the generic welvemex patterns, and custom patterns are tried
		// last.
		parsers = new ArrayList<>();
		// Each default parser is built in its own try block. A definition that fails only drops
		// that parser, and the others are still registered.
		try {
			parsers.add(new SpecifiedBeaconParser(BeaconTypes.welvemex));
		} catch (Exception ex) {
			System.err.println("ERROR " + ex.toString());
		}
		try {
			parsers.add(new SpecifiedBeaconParser(BeaconTypes.locator));
		} catch (Exception ex) {
			System.err.println("ERROR " + ex.toString());
		}
		try {
			parsers.add(new SpecifiedBeaconParser(BeaconTypes.locatorButton));
		} catch (Exception ex) {
			System.err.println("ERROR " + ex.toString());
		}
		try {
			// The fix(09) marker sits directly after the remap_name_start byte ([17-18] then
			// [18-19]). The next pattern is the same layout shifted four bytes later ([21-22] then
			// [22-23]).
			parsers.add(
					new BeaconParser(BeaconTypes.welvemex.name() + ":[4-8]fix(166afe02),[11-12]bat,[18-19]fix(09),[17-18]remap_name_start", remappings));
		} catch (Exception ex) {
			System.err.println("ERROR " + ex.toString());
		}
		try {
			parsers.add(
					new BeaconParser(BeaconTypes.welvemex.name() + ":[4-8]fix(166afe02),[11-12]bat,[22-23]fix(09),[21-22]remap_name_start", remappings));
		} catch (Exception ex) {
			System.err.println("ERROR " + ex.toString());
		}
		try {
			parsers.add(new SpecifiedBeaconParser(BeaconTypes.curatechButton));
		} catch (Exception ex) {
			System.err.println("ERROR " + ex.toString());
		}
		try {
			parsers.add(new SpecifiedBeaconParser(BeaconTypes.curatechBeacon));
		} catch (Exception ex) {
			System.err.println("ERROR " + ex.toString());
		}
		// Custom patterns have no try block around them, so an invalid pattern throws
		// IllegalArgumentException out of this constructor.
		for (String pattern : customPatterns) {
			parsers.add(new BeaconParser(pattern, remappings));
		}
	}

	/**
	 * Parse the given address and beacon data into a Beacon object.
	 *
	 * @param address of beacon
	 * @param readSignalStrenght beacon
	 * @param data of beacon
	 * @param timestamp beacon scanned
	 * @return Beacon parsed data
	 */
	public Beacon parseBeaconData(String address, int readSignalStrenght, byte[] data, long timestamp) {
		// This is reached only when no parser was registered. The raw data becomes both identifier
		// and hex proximityUUID, and -1 marks the unknown signal and battery values.
		if (parsers.isEmpty()) {
			Beacon b = new Beacon();
			b.typeName = "default";
			b.address = address;
			b.readSignalStrenght = readSignalStrenght;
			b.identifier = data;
			b.proximityUUID = StringUtilities.byteArrayToHexString(data);
			b.referenceSignalStrenght = -1;
			b.batteryLevel = -1;
			return b;
		}
		// Null from parse means parsing threw; the next matching parser is then tried.
		for (BeaconParser beaconParser : parsers) {
			if (beaconParser.canParse(data)) {
				Beacon beacon = beaconParser.parse(address, readSignalStrenght, data, timestamp);
				if (beacon != null) {
					return beacon;
				}
			}
		}
		log.info("no parser found! " + address);
		// Callers get null when no parser both matches and parses.
		return null;
	}

	/**
	 * BeaconParser.
	 */
	static class BeaconParser {

		/**
		 * Regex to parse beacon definition
		 */
		private static final Pattern DEFINITION_PATTERN = Pattern.compile(
				"\\[(\\d+)\\-(\\d+)\\](fix|id|sig|bat|major|minor|remap_name_start)(\\(([0-9a-fA-F]+)\\))?");

		/**
		 * The type of beacon
		 */
		private final String typeName;

		/**
		 * The length of the id part
		 */
		private int idLength = 0;

		/**
		 * Fixed parts of the beacon
		 */
		List<Fixed> fixedParts = new ArrayList<>();

		/**
		 * Signal strenght of the beacon
		 */
		SignalStrenght strenghtPart = null;

		/**
		 * Major part of beacon id
		 */
		Major majorPart = null;

		/**
		 * Minor part of beacon id
		 */
		Minor minorPart = null;

		/**
		 * Battery level
		 */
		BatteryLevel batteryLevelPart = null;

		RemapName remapName = null;

		List<Id> idParts = new ArrayList<>();

		/**
		 * Whethe battery remapping is available on this beacon type.
		 */
		private boolean hasBatteryRemapping;

		/**
		 * Whehter Battery bytes needs to be reversed before parsing them (for example
		 * for ESL battery remapping)
		 */
		private boolean batteryNeedsReversing;

		private List<BatteryRemapping> remappings;

		/**
		 * Accepts a "0x"/"0X" prefixed hex value or a decimal one, e.g. "0x1F" -> 31. It is used
		 * only for remapping bounds; the percentage is always decimal.
		 */
		private int parseInteger(String value) {
			if( value.toLowerCase().startsWith("0x")) {
				return Integer.parseInt(value.substring(2), 16);
			}
			return Integer.parseInt(value);
		}

		/**
		 * Creates a BeaconParser from the given pattern
		 *
		 * @param pattern to parse
		 * @param batteryRemapping battery remapping definition
		 */
		public BeaconParser(String pattern, String batteryRemapping) {
			// The expected form is "typeName:part,part,...". Any extra colon gives more than two
			// pieces and the pattern is rejected.
			String[] mainParts = pattern.split(":");
			if (mainParts.length != 2) {
				throw new IllegalArgumentException("Invalid BeaconParserPattern: " + pattern + "!");
			}

			// parse typeName
			String tmpTypeName = mainParts[0];

			typeName = tmpTypeName;

			// The remapping format is "typeName:byteOrder:lower,upper,percent;...". It applies
			// only when its type name equals this parser's. Any error disables remapping rather
			// than failing the parser.
			try {
				if (!StringUtilities.isNullOrEmpty(batteryRemapping)) {
					String[] mapping = batteryRemapping.split(":");
					if (mapping[0].equals(tmpTypeName)) {
						// this parser has battery remapping enabled.
						log.debug("Found battery remapping for " + tmpTypeName);
						this.hasBatteryRemapping = true;
						// Any byte order other than "LittleEndian" keeps the bytes as read. With
						// LittleEndian, bytes 34 12 are read as 0x1234 = 4660.
						this.batteryNeedsReversing = "LittleEndian".equalsIgnoreCase(mapping[1]);
						String[] remappings = mapping[2].split(";");
						this.remappings = new ArrayList<>(remappings.length);
						for (String remapping : remappings) {
							BatteryRemapping rem = new BatteryRemapping();
							String[] parts = remapping.split(",");
							rem.lowerBound = parseInteger(parts[0]);
							rem.upperBound = parseInteger(parts[1]);
							rem.percentage = Integer.parseInt(parts[2]);
							this.remappings.add(rem);
						}
					}
				}
			} catch (Exception e) {
				log.error("Error parsing Battery Remapping", e);
				this.hasBatteryRemapping = false;
			}

			String tmpPattern = mainParts[1];

			String[] parts = tmpPattern.split(",");
			// Ranges are half-open byte offsets: [4-8] covers bytes 4, 5, 6 and 7.
			for (String part : parts) {
				Matcher matcher = DEFINITION_PATTERN.matcher(part.trim());
				if (!matcher.matches()) {
					throw new IllegalArgumentException("The given pattern " + part + " is not valid!");
				}
				String type = matcher.group(3);
				int from = Integer.parseInt(matcher.group(1));
				int to = Integer.parseInt(matcher.group(2));
				// Because to must exceed from, every part spans at least one byte.
				if (to <= from) {
					throw new IllegalArgumentException("Invalid pattern " + part + ", to cannot be less than or equal to from!");
				}
				if (type.equals("fix")) {
					Fixed f = new Fixed();
					f.from = from;
					f.to = to;
					String hexData = matcher.group(5);
					if (hexData == null) {
						throw new IllegalArgumentException("Missing data of fixed part!");
					}
					f.data = StringUtilities.hexStringToByteArray(hexData);
					// The hex data must fill the range exactly: [4-8] needs 8 hex digits, that is
					// 4 bytes.
					if (f.data.length != (to - from)) {
						throw new IllegalArgumentException("Expected " + (to - from) + " bytes in fixed part but got " + f.data.length);
					}
					fixedParts.add(f);
				} else if (type.equals("id")) {
					Id id = new Id();
					id.from = from;
					id.to = to;
					idParts.add(id);
					// idLength sums the id, major and minor ranges in pattern order and sizes the
					// identifier array built in parse.
					idLength += (id.to - id.from);
				} else if (type.equals("major")) {
					Major id = new Major();
					id.from = from;
					id.to = to;
					idParts.add(id);
					idLength += (id.to - id.from);
					this.majorPart = id;
					// Major and minor must be exactly 2 bytes because parse copies them into
					// shortId slots 0-1 and 2-3.
					if ((majorPart.to - majorPart.from) != 2) {
						throw new IllegalArgumentException("The major field must be exactly 2 bytes long!");
					}
				} else if (type.equals("minor")) {
					Minor id = new Minor();
					id.from = from;
					id.to = to;
					idParts.add(id);
					idLength += (id.to - id.from);
					this.minorPart = id;
					if ((minorPart.to - minorPart.from) != 2) {
						throw new IllegalArgumentException("The minor field must be exactly 2 bytes long!");
					}
				} else if (type.equals("sig")) {
					SignalStrenght str = new SignalStrenght();
					str.from = from;
					str.to = to;
					if ((str.to - str.from) != 1) {
						throw new IllegalArgumentException("The sig field must be exactly 1 byte long!");
					}
					if (this.strenghtPart != null) {
						throw new IllegalArgumentException("There can only be one sig part in a given pattern: " + part);
					}
					this.strenghtPart = str;
				} else if (type.equals("bat")) {
					BatteryLevel bt = new BatteryLevel();
					bt.from = from;
					bt.to = to;
					if ((bt.to - bt.from) < 1) {
						throw new IllegalArgumentException("The bat field must be more than 0 bytes long!");
					}
					if (this.batteryLevelPart != null) {
						throw new IllegalArgumentException("There can only be one bat part in a given pattern: " + part);
					}
					this.batteryLevelPart = bt;
				} else if (type.equals("remap_name_start")) {
					RemapName remapName = new RemapName();
					remapName.from = from;
					remapName.to = to;
					if ((remapName.to - remapName.from) != 1) {
						throw new IllegalArgumentException("The bat field must be excaclty 1 bytes long! was " + (remapName.to - remapName.from));
					}
					// A later remap_name_start replaces an earlier one, whereas duplicate sig and
					// bat parts are rejected.
					this.remapName = remapName;
				} else {
					throw new IllegalArgumentException("Unknown tagType " + type + " in <" + pattern + ">");
				}
			}
			// A remap_name_start part lifts the id, major and minor requirements, which lets the
			// two welvemex patterns above omit them.
			if (this.fixedParts.isEmpty()) {
				throw new IllegalArgumentException("Pattern " + pattern + " must contain at least one fixed part!");
			}
			if ((this.idParts.isEmpty() && (this.remapName == null))) {
				throw new IllegalArgumentException("Pattern " + pattern + " must contain at least one id part!");
			}
			if ((this.majorPart == null) && (this.remapName == null)) {
				throw new IllegalArgumentException("Pattern " + pattern + " must contain exactly one major part!");
			}
			if ((this.minorPart == null) && (this.remapName == null)) {
				throw new IllegalArgumentException("Pattern " + pattern + " must contain exactly one minor part!");
			}
		}

		/**
		 * Decide whether the given beacon data is parseable using the given parser
		 *
		 * @param b byte array of beacon identfier
		 */
		public boolean canParse(byte[] b) {
			// Only the fixed parts decide whether data is parseable, and all of them must match
			// byte for byte. Arrays.copyOfRange zero-pads past the end of b and throws when from
			// exceeds its length.
			for (Fixed f : fixedParts) {
				if (f.from > b.length) {
					return false;
				}
				byte[] tmp = Arrays.copyOfRange(b, f.from, f.to);
				if (!Arrays.equals(f.data, tmp)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Parse the given beacon data into a Beacon object
		 *
		 * @param address of beacon
		 * @param readSignalStrenght beacon
		 * @param data of beacon
		 * @param timestamp beacon scanned
		 * @return Beacon parsed data
		 */
		public Beacon parse(String address, int readSignalStrenght, byte[] data, long timestamp) {
			// Any exception is swallowed and reported as null, so parseBeaconData moves on to the
			// next parser.
			try {
				Beacon beacon = new Beacon();
				beacon.address = address;
				beacon.proximityUUID = "";
				beacon.readSignalStrenght = readSignalStrenght;
				beacon.typeName = typeName;
				beacon.timestamp = timestamp;

				// parse reference signal strength
				beacon.referenceSignalStrenght = (strenghtPart == null) ? -1
						: (byte) Integer.parseInt(
								StringUtilities.byteArrayToHexString(Arrays.copyOfRange(data, strenghtPart.from, strenghtPart.to)), 16);
				// parse battery
				if (this.hasBatteryRemapping && batteryLevelPart != null) {
					BatteryRemapping remapping = null;
					byte[] batteryBytes = Arrays.copyOfRange(data, batteryLevelPart.from, batteryLevelPart.to);
					if (this.batteryNeedsReversing) {
						ArrayUtils.reverseInplace(batteryBytes);
					}
					// The battery bytes are read as an unsigned big-endian number, e.g. 01 2C ->
					// 300. A value above Integer.MAX_VALUE throws, and parse then returns null.
					int bl = Integer.parseInt(StringUtilities.byteArrayToHexString(batteryBytes), 16);
					beacon.batteryLevel = -1;
					log.debug("BatteryLevel is " + bl + " from " + StringUtilities.byteArrayToHexString(batteryBytes) );
					// Bounds are inclusive and the first matching range wins. Without a match the
					// level stays -1.
					for (BatteryRemapping remap : remappings) {
						if (bl >= remap.lowerBound && bl <= remap.upperBound) {
							remapping = remap;
							break;
						}
					}
					// without a matching range the battery level stays unknown
					if (remapping != null) {
						log.debug("Found remapping " + remapping.lowerBound + ";" + remapping.upperBound+ " to " + remapping.percentage +  "%");
						beacon.batteryLevel = remapping.percentage;
					}
				} else {
					// Without remapping, the raw value is the battery level.
					beacon.batteryLevel = (batteryLevelPart != null)
							? Integer.parseInt(
									StringUtilities.byteArrayToHexString(Arrays.copyOfRange(data, batteryLevelPart.from, batteryLevelPart.to)), 16)
							: -1;
				}

				String name = "";

				// parse id
				int pos = 0;
				byte[] id = new byte[idLength];
				// Major goes into shortId slots 0-1 and minor into slots 2-3. The type checks
				// below may then overwrite some of these slots.
				byte[] shortId = new byte[4];
				for (Id partId : idParts) {
					int size = (partId.to - partId.from);
					for (int i = 0; i < size; i++) {
						id[pos + i] = data[partId.from + i];

						// Here i is the offset inside the part, which is always 0 or 1 for major
						// and minor.
						if (partId == this.majorPart) shortId[i] = data[partId.from + i];
						if (partId == this.minorPart) shortId[i + 2] = data[partId.from + i];
					}
					// proximityUUID is the hex of every id part except major and minor,
					// concatenated in pattern order.
					if ((partId != majorPart) && (partId != minorPart)) {
						beacon.proximityUUID += StringUtilities.byteArrayToHexString(Arrays.copyOfRange(data, partId.from, partId.to));
					}
					pos += size;
				}
				beacon.identifier = id;

				// For these types the short ID keeps only the minor value.
				if (BeaconTypes.welvemex.getProximityUUID().equals(beacon.proximityUUID)
						|| BeaconTypes.locator.getProximityUUID().equals(beacon.proximityUUID)
						|| BeaconTypes.locatorButton.getProximityUUID().equals(beacon.proximityUUID)) {
					shortId[0] = 0;
					shortId[1] = 0;
				} else if (BeaconTypes.curatechBeacon.getProximityUUID().equals(beacon.proximityUUID)
						|| BeaconTypes.curatechButton.getProximityUUID().equals(beacon.proximityUUID)) {
					// For these types slot 0 is cleared and slots 1-3 are taken from the MAC
					// address.
					shortId[0] = 0;

					// Fill the last three bytes of the short ID with
					// the last 3 bytes of the bluetooth MAC address.
					String[] mac = address.split(":");
					String shortAddress = mac[mac.length - 3]+ mac[mac.length - 2] + mac[mac.length - 1];
					BigInteger bi = new BigInteger(shortAddress, 16);
					byte[] bytes = bi.toByteArray();
					// BigInteger.toByteArray adds a leading zero byte when the top bit is set and
					// drops leading zero bytes, so its last three bytes are copied, zero where
					// missing: "A1:B2:C3" gives 00 A1 B2 C3 and "00:00:C3" gives 00 00 00 C3.
					for (int i = 1; i <= 3; i++) {
						shortId[4 - i] = i <= bytes.length ? bytes[bytes.length - i] : 0;
					}

				}

				if (BeaconTypes.locator.getProximityUUID().equals(beacon.proximityUUID)) {
					beacon.typeName = "novaLOCATOR";
				} else if (BeaconTypes.locatorButton.getProximityUUID().equals(beacon.proximityUUID)) {
					beacon.typeName = "novaLOCATOR Button";
				}

				// Example: shortId 00 00 12 34 -> 4660. Four bytes always fit in a long.
				beacon.shortId = Long.parseLong(StringUtilities.byteArrayToHexString(shortId), 16);

				if (remapName != null) {
					// The size byte counts the marker byte plus the name characters. The loop
					// below therefore reads nameSize - 1 characters starting two bytes after
					// remapName.from.
					byte nameSize = data[remapName.from];
					// The byte is signed, so a size byte above 0x7F is negative and never remaps.
					boolean remap = nameSize > 1 && data[remapName.from + 1] == 0x09;

					if (remap) {
						for (int i = 1; i < nameSize; i++) {
							// Each byte becomes one char directly, with no charset decoding.
							name = name + (char) data[remapName.from + 1 + i];
						}
						beacon.beaconName = name;

						if (name.startsWith("welvemex-")) {
							// "welvemex-" is 9 characters, so "welvemex-1234" sets shortId to
							// 1234. A non-numeric suffix throws, and parse returns null.
							beacon.shortId = Long.parseLong(name.substring(9));
							beacon.isRemap = true;
							log.info("BEACON: The name to remap is " + name);
						}
					}
				}
				return beacon;
			} catch (Exception ex) {
				return null;
			}

		}

		/**
		 * Part
		 */
		static abstract class Part {

			/**
			 * From
			 */
			int from;

			/**
			 * To
			 */
			int to;

		}

		/**
		 * Fixed
		 */
		static class Fixed extends Part {

			/**
			 * Data
			 */
			byte[] data;

		}

		/**
		 * Id
		 */
		static class Id extends Part {

		}

		/**
		 * parse recognises major and minor parts by identity with majorPart and minorPart, not by
		 * class.
		 */
		static class Major extends Id {
		}

		static class Minor extends Id {
		}

		/**
		 * Raw battery values in lowerBound..upperBound, both inclusive, are reported as
		 * percentage.
		 */
		static class BatteryRemapping {
			int lowerBound;
			int upperBound;
			int percentage;
		}

		/**
		 * SignalStrenght
		 */
		static class SignalStrenght extends Part {
		}

		/**
		 * Battery level
		 */
		static class BatteryLevel extends Part {
		}

		/**
		 * This is the single byte holding the name size, which the 0x09 marker and the name
		 * characters follow.
		 */
		static class RemapName extends Part {

		}

	}

}
