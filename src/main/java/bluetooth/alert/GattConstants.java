/*
 * Gathers a descriptor UUID, vendor service and characteristic UUIDs, and the small byte payloads
 * written to them, as static constants. Several entries repeat a value under another name, such as
 * the one-byte arrays holding 0, 1 and 3 and the FFF4 characteristic UUID.
 */
package bluetooth.alert;

import java.util.UUID;

public abstract class GattConstants {

    /**
     * Descriptor through which a client turns characteristic notifications on or off.
     * ENABLE_NOTIFY_BYTES and DISABLE_NOTIFY_BYTES are its two-byte little-endian values 1 and 0.
     */
    public static UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final byte[] ENABLE_NOTIFY_BYTES = new byte[]{1, 0};
    public static final byte[] DISABLE_NOTIFY_BYTES = new byte[]{0, 0};

    /**
     * These vendor UUIDs are not on the Bluetooth base form. They share the suffix
     * -00f7-4000-b000-000000000000 and differ only in their first group.
     */
    public static final UUID SERVICE_FFF0_UUID = UUID.fromString("fffffff0-00f7-4000-b000-000000000000");
    public static final UUID CHAR_FFF4_UUID = UUID.fromString("fffffff4-00f7-4000-b000-000000000000");

    public static final UUID CHAR_FFF3_UUID = UUID.fromString("fffffff3-00f7-4000-b000-000000000000");
    public static final byte[] ONE_BYTE_VALUE = new byte[]{1};
    public static final byte[] ZERO_BYTE_VALUE = new byte[]{0};
    public static final byte[] THREE_BYTE_VALUE = new byte[]{3};

    public static final byte[] ZERO_BYTE_VALUE_ALT = new byte[]{0};
    public static final byte[] ONE_BYTE_VALUE_ALT = new byte[]{1};


    public static final UUID CHAR_FFF5_UUID = UUID.fromString("fffffff5-00f7-4000-b000-000000000000");

    public static final byte[] MAGIC_BYTES = new byte[]{-128, -66, -11, -84, -1};


    public static final UUID SERVICE_FFF1_UUID = UUID.fromString("FFFFFFF1-00F7-4000-B000-000000000000");
    public static final byte[] ZERO_BYTE_VALUE_ALT2 = new byte[]{0};
    public static final byte[] THREE_BYTE_VALUE_ALT = new byte[]{3};
    public static final byte[] TWO_BYTE_VALUE = new byte[]{2};
    public static final byte[] ONE_BYTE_VALUE_ALT2 = new byte[]{1};


    /**
     * Holds the same UUID as BleUuids.ALERT_LEVEL_UUID. The three arrays after it hold the single
     * bytes 0, 1 and 2.
     */
    public static final UUID ALERT_LEVEL_UUID_ALT = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
    public static final byte[] ZERO_BYTE_VALUE_ALT3 = new byte[]{0};
    public static final byte[] ONE_BYTE_VALUE_ALT3 = new byte[]{1};
    public static final byte[] TWO_BYTE_VALUE_ALT = new byte[]{2};

    public static final UUID CCC1_UUID = UUID.fromString("FFFFCCC1-00F7-4000-B000-000000000000");
    public static final UUID CCC2_UUID = UUID.fromString("FFFFCCC2-00F7-4000-B000-000000000000");
    public static final UUID CCC0_UUID = UUID.fromString("FFFFCCC0-00F7-4000-B000-000000000000");
    public static final UUID SERVICE_FFF2_UUID = UUID.fromString("fffffff2-00f7-4000-b000-000000000000");
    /**
     * Holds the same UUID value as CHAR_FFF4_UUID.
     */
    public static final UUID CHAR_FFF4_UUID_ALT = UUID.fromString("fffffff4-00f7-4000-b000-000000000000");
}
