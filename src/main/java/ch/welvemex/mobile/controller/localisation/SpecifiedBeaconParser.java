/*
 * Recognises and parses beacon advertisements of one given beacon type. canParse checks fixed
 * bytes and the superclass layout, then reads the length-prefixed local name, for one type
 * compares it with the minor id, and finally checks further fixed bytes and a battery level
 * between 1 and 100. parse relies on the same offsets to fill in the battery level and name.
 */
package ch.welvemex.mobile.controller.localisation;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;

public class SpecifiedBeaconParser extends BeaconDataParser.BeaconParser {

    private static final Logger log = LoggerFactory.getLogger(SpecifiedBeaconParser.class);

    private BeaconTypes beaconType;

    public SpecifiedBeaconParser(BeaconTypes beaconType) {
        // The layout string is built from the type's name and proximity UUID, so the fixed prefix
        // differs per type.
        super(
                beaconType.name() + ":[4-25]fix(ff4c000215" + beaconType.getProximityUUID() + "),[9-25]id,[25-27]major,[27-29]minor,[29-30]sig,[31-32]fix(09)",
                "");
        this.beaconType = beaconType;
    }

    @Override
    public boolean canParse(byte[] data) {
        try {
            if (data[31] != 0x09) {// Local name that appears in every Beacon
                return false;
            }

            if (super.canParse(data)) {
                // Index 30 holds the name length, which counts one more than the name's
                // characters: the loop below copies nameLength - 1 bytes starting at index 32.
                byte nameLength = data[29 + 1];
                if (nameLength <= 0 || nameLength > 15) {
                    return false;
                }
                String beaconName = "";
                for (int i = 0; i < nameLength - 1; i++) {
                    beaconName += (char) data[i + 32];
                }

                // The minor bytes are read as one hex number. For example, 0x01 0x2C gives 300, so
                // the name must be "welvemex-300".
                byte[] minorData = new byte[] { data[27], data[28] };
                long beaconId = Long.parseLong(StringUtilities.byteArrayToHexString(minorData), 16);
                log.debug("The beacon name is " + beaconName + " with shortId " + beaconId);
                if (this.beaconType == BeaconTypes.welvemex) {
                    String expectedName = "welvemex-" + beaconId;
                    if (!expectedName.equals(beaconName)) {
                        log.debug("The name was not correctly set!");
                        return false;
                    }
                }

                // Later offsets shift with the name length; for a 12-character name, nameLength is
                // 13 and remaining is 43, the fixed bytes sit at 44, 45 and 47 to 50, and the
                // battery level at 57.
                int remaining = 29 + 1 + nameLength;
                // Next should be (02), (0a)
                if (data[remaining + 1] != 0x02 || data[remaining + 2] != 0x0a) {
                    return false;
                }

                boolean isServiceDataCorrect = data[remaining + 4] == 0x0a && data[remaining + 5] == 0x16 && data[remaining + 6] == 0x0d && data[remaining + 7] == (byte) 0xd0;
                if (!isServiceDataCorrect) {
                    return false;
                }

                byte batteryLevel = data[29 + 1 + nameLength + 14];
                if (batteryLevel <= 0 || batteryLevel > 100) {
                    return false;
                }

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Short arrays throw ArrayIndexOutOfBoundsException at one of the indexed reads, and
            // any exception counts as not parseable.
            log.debug("Could not determine ");
            return false;
        }
    }

    @Override
    public Beacon parse(String macAddress, int rssi, byte[] data, long timestamp) {
        // Indexes data without bounds checks, so it throws on arrays that canParse would reject
        // for their length.
        Beacon beacon = super.parse(macAddress, rssi, data, timestamp);
        byte nameLength = data[29 + 1];
        beacon.batteryLevel = data[29 + 1 + nameLength + 14];
        String beaconName = "";
        for (int i = 0; i < nameLength - 1; i++) {
            beaconName += (char) data[i + 32];
        }
        beacon.beaconName = beaconName;
        return beacon;
    }
}
