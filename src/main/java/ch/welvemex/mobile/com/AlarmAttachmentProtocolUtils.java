/*
 * Encodes and decodes the key/value maps exchanged with the server when fetching alarm
 * attachments. The write methods put a fixed set of keys into a map and send it with
 * StreamUtils.writeMap. The get, is and parse methods each read one key from a response map and
 * return their own default when it is absent. InHouseMapPosition is the JSON-backed position
 * carried in IN_HOUSE_MAP_POS; it is parsed and printed with Gson and can be merged with another
 * position and its list of other positions. AttachmentType and LocalizationType turn the server's
 * numeric codes into enums.
 */
package ch.welvemex.mobile.com;

import ch.welvemex.mobile.com.xml.entities.BtleBeacon;
import ch.welvemex.mobile.com.xml.entities.WifiAccessPoint;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.io.StreamUtils;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ReportType;
import app.diagnostics.StringUtils;

/**
 * Utility class for the protocol to get alarm attachments
 */
@SuppressWarnings("WeakerAccess")
public abstract class AlarmAttachmentProtocolUtils {
    private static final Logger2 logger = LoggerFactory2.getLogger(AlarmAttachmentProtocolUtils.class);

    /**
     * Returns false and writes nothing unless ACCESS_HASH, ALARM_ID and ATTACHMENT_ID are all keys
     * of requestParams. The checks run in that order, so only the first missing key is logged.
     * Only those three keys plus DEVICE_TYPE are sent and other entries are dropped; a key present
     * with a null value still passes the check.
     */
    public static boolean writeAttachmentRequest(OutputStream os, Map<String, String> requestParams, String deviceType) throws IOException {
        if (!requestParams.containsKey("ACCESS_HASH")) {
            logger.debug("RequestAlertAttachment: Missing param ACCESS_HASH!");
            return false;
        }

        if (!requestParams.containsKey("ALARM_ID")) {
            logger.debug("RequestAlertAttachment: Missing param ALARM_ID!");
            return false;
        }

        if (!requestParams.containsKey("ATTACHMENT_ID")) {
            logger.debug("RequestAlertAttachment: Missing param ATTACHMENT_ID!");
            return false;
        }

        logger.debug("RequestAlertAttachment: Send file request");
        Map<String, String> protoMap = new HashMap<>();
        protoMap.put("ACCESS_HASH", requestParams.get("ACCESS_HASH"));
        protoMap.put("ALARM_ID", requestParams.get("ALARM_ID"));
        protoMap.put("ATTACHMENT_ID", requestParams.get("ATTACHMENT_ID"));
        protoMap.put("DEVICE_TYPE", deviceType);
        StreamUtils.writeMap(os, protoMap);

        return true;
    }

    public static boolean writeLocalizationRequest(OutputStream os, String name, String description, int nr) throws IOException {
        logger.debug("RequestAlertAttachment: Send localization request");
        Map<String, String> protoMap = new HashMap<>();
        protoMap.put("LOCATION", name);
        // A null or empty description falls back to the name, so LOCATION_DESCRIPTION is filled
        // whenever name is.
        protoMap.put("LOCATION_DESCRIPTION", StringUtils.isNullOrEmpty(description) ? name : description);
        // The number goes out as its decimal string; for example, nr 12 becomes 12.
        protoMap.put("LOCATION_NR", nr + "");
        StreamUtils.writeMap(os, protoMap);
        // The only result is true; write errors surface as IOException instead.
        return true;
    }

    /**
     * The entry's key says whether a valid type was read, and its value is the type, defaulting to
     * File. It is returned as a raw SimpleEntry, so callers cast both parts.
     */
    public static AbstractMap.SimpleEntry parseAttachmentType(final Map<String, String> responseParams) {
        if (!responseParams.containsKey("ATTACHMENT_TYPE")) {
            return new AbstractMap.SimpleEntry<>(false, AttachmentType.File);
        }

        try {
            //Server types are +1
            int serverType = Integer.parseInt(responseParams.get("ATTACHMENT_TYPE"));
            // Example: ATTACHMENT_TYPE 3 gives index 2, AlarmMessage. A value outside 1 to 5, or
            // one that is not a number, throws and lands in the catch, giving (false, File).
            return new AbstractMap.SimpleEntry<>(true, AttachmentType.values()[serverType - 1]);
        } catch (Exception e) {
            logger.error("RequestAlertAttachment: Failed to get RSP_PARAM_ATTACH_TYPE");
            return new AbstractMap.SimpleEntry<>(false, AttachmentType.File);
        }
    }

    public static String getErrorCode(final Map<String, String> responseParams) {
        if (responseParams.containsKey("ERROR_CODE")) {
            return responseParams.get("ERROR_CODE");
        }
        // A missing code is reported as the empty string rather than null.
        return "";
    }

    public static int getFileSize(final Map<String, String> responseParams) {
        if (responseParams.containsKey("FILE_SIZE")) {
            // A present but non-numeric FILE_SIZE throws NumberFormatException out of this method;
            // -1 marks a missing size.
            return Integer.parseInt(responseParams.get("FILE_SIZE"));
        }
        return -1;
    }

    public static InHouseMapPosition getInHouseMapPosition(final Map<String, String> responseParams) {
        if (!responseParams.containsKey("IN_HOUSE_MAP_POS")) {
            return null;
        }

        // Returns null both for a missing key and for a value that fromString cannot parse.
        return InHouseMapPosition.fromString(responseParams.get("IN_HOUSE_MAP_POS"));
    }

    public static String getLocationDescription(final Map<String, String> responseParams) {
        if (responseParams.containsKey("LOC_DESCRIPTION")) {
            return responseParams.get("LOC_DESCRIPTION");
        }
        return null;
    }

    public static boolean isPending(final Map<String, String> responseParams) {
        if (responseParams.containsKey("IS_READY")) {
            // A missing IS_READY counts as pending; only a value equal to true, ignoring case,
            // makes the attachment not pending.
            return !Boolean.parseBoolean(responseParams.get("IS_READY"));
        }
        return true;
    }

    public static boolean isInHouseLocalization(final Map<String, String> responseParams) {
        if (responseParams.containsKey("IS_IN_HOUSE_LOCALIZATION")) {
            // Only the value true, in any case, gives true; any other value or a missing key gives
            // false.
            return Boolean.parseBoolean(responseParams.get("IS_IN_HOUSE_LOCALIZATION"));
        }
        return false;
    }

    public static boolean isUploadComplete(final InputStream is) throws IOException {
        // Consumes one map from the stream. Only UPLOAD_STATE equal to 1 means complete, a missing
        // key means not complete, and a non-numeric value throws NumberFormatException.
        final Map<String, String> protoMap = StreamUtils.readMap(is);
        return protoMap.containsKey("UPLOAD_STATE") && Integer.parseInt(protoMap.get("UPLOAD_STATE")) == 1;
    }

    public static void writeAnswerRequest(OutputStream os, String fileId, ReportType reportType) throws IOException {
        Map<String, String> protoMap = new HashMap<>();
        protoMap.put("FILE_ID", fileId);
        // ANSWER_REQUIRED is the string false for ERROR_REPORT and ROUTE_REPORT, and true for
        // every other report type, null included.
        protoMap.put("ANSWER_REQUIRED", "" + (reportType != ReportType.ERROR_REPORT && reportType != ReportType.ROUTE_REPORT));
        StreamUtils.writeMap(os, protoMap);
    }

    public interface PositionCallback {

        void onPosition(String tag, InHouseMapPosition position);

    }

    /**
     * Order matters: parseAttachmentType maps server value n to the constant at index n - 1, so
     * File is 1 and CameraPic is 5. Inserting or reordering constants changes that mapping.
     */
    public enum AttachmentType {
        File,
        DynLocalize,
        AlarmMessage,
        URL,
        CameraPic
    }

    /**
     * Produced from InHouseMapPosition.LocalizationTyp by getLocalizationType's switch, which maps
     * 1 to 7 to the first seven constants and every other value to UNKNOWN; the switch uses
     * explicit cases, not ordinals.
     */
    public enum LocalizationType {
        DECT_RBS,
        WIFI_AP,
        novaBEACON,
        POSITION,
        STATIC_POSITION,
        NFC_TAG,
        QR_CODE,
        UNKNOWN
    }

    @SuppressWarnings("CanBeFinal")
    public static class InHouseMapPosition {
        public int PosNr;
        public int MapNr;
        public String MapName;
        public String Address;
        public String LocationDescription;
        public int LocalizationTyp;
        public int ZoomF;
        public int PosX;
        public int PosY;
        public int MapWidth;
        public int MapHeight;
        public int PosRadius;
        public int PosRadiusVisible;
        public boolean ShowOtherPositions;
        public List<InHouseMapPosition> OtherPositions;
        private BtleBeacon mappedBeacon;
        private WifiAccessPoint visibleAccessPoint;

        public InHouseMapPosition() {
        }

        public static InHouseMapPosition fromString(String inHouseMapPositionString) {
            // Null or empty input, and any JSON that Gson fails on, both give null instead of an
            // exception.
            if (StringUtils.isNullOrEmpty(inHouseMapPositionString)) {
                return null;
            }
            logger.debug("InHouseMapPosition: From " + inHouseMapPositionString);
            try {
                Gson gson = new Gson();
                return gson.fromJson(inHouseMapPositionString, InHouseMapPosition.class);
            } catch (Exception e) {
                logger.error("Failed to parse in house map position! " + e.getMessage(), e);
                return null;
            }
        }

        public LocalizationType getLocalizationType() {
            // Unknown codes map to UNKNOWN, including 0, which is what LocalizationTyp holds when
            // the JSON lacks it.
            switch (LocalizationTyp) {
                case 1:
                    return LocalizationType.DECT_RBS;
                case 2:
                    return LocalizationType.WIFI_AP;
                case 3:
                    return LocalizationType.novaBEACON;
                case 4:
                    return LocalizationType.POSITION;
                case 5:
                    return LocalizationType.STATIC_POSITION;
                case 6:
                    return LocalizationType.NFC_TAG;
                case 7:
                    return LocalizationType.QR_CODE;
                default:
                    return LocalizationType.UNKNOWN;
            }
        }

        public BtleBeacon getMappedBeacon() {
            return mappedBeacon;
        }

        public WifiAccessPoint getVisibleAccessPoint() {
            return visibleAccessPoint;
        }

        public boolean hasPosition() {
            // Both coordinates must be non-zero, so a point on either axis, such as PosX 0 and
            // PosY 40, counts as having no position.
            return PosX != 0 && PosY != 0;
        }

        public void setMappedAccessPoint(final WifiAccessPoint accessPoint) {
            // Stores the access point that getVisibleAccessPoint returns.
            visibleAccessPoint = accessPoint;
        }

        public void setMappedBeacon(final BtleBeacon beacon) {
            mappedBeacon = beacon;
        }

        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        public void update(InHouseMapPosition position, boolean includeOthers) {
            // Copies the position data but not MapName or ShowOtherPositions. mappedBeacon is
            // cleared while visibleAccessPoint is kept, and with includeOthers the other-positions
            // list is taken over by reference, not copied.
            PosNr = position.PosNr;
            MapNr = position.MapNr;
            ZoomF = position.ZoomF;
            PosX = position.PosX;
            PosY = position.PosY;
            MapWidth = position.MapWidth;
            MapHeight = position.MapHeight;
            PosRadius = position.PosRadius;
            PosRadiusVisible = position.PosRadiusVisible;
            Address = position.Address;
            LocationDescription = position.LocationDescription;
            mappedBeacon = null;
            LocalizationTyp = position.LocalizationTyp;
            if (includeOthers) {
                OtherPositions = position.OtherPositions;
            }
        }

        public void updateOtherPositions(InHouseMapPosition owner) {
            // Rebuilds the list from owner on each call and drops whatever it held. Requires
            // non-null owner.Address and owner.OtherPositions, and an Address on each of those
            // entries, or a NullPointerException follows.
            OtherPositions = new ArrayList<>();

            if (StringUtils.isNullOrEmpty(MapName)) {
                MapName = owner.MapName;
            }

            // The owner is added as a copy without its own other positions, unless it is at this
            // position's address. Example: this Address B and owner A with others B and C give
            // [copy of A, C].
            if (!owner.Address.equalsIgnoreCase(Address)) {
                InHouseMapPosition pos = new InHouseMapPosition();
                pos.update(owner, false);
                OtherPositions.add(pos);
            }

            // Entries at this position's address, ignoring case, are skipped; the rest are added
            // as the same objects, not copies.
            for (InHouseMapPosition position : owner.OtherPositions) {
                if (position.Address.equalsIgnoreCase(Address)) {
                    continue;
                }
                OtherPositions.add(position);
            }
        }
    }
}
