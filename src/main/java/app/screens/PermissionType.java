/*
 * Enumerates sixteen permission and device-setting kinds by name, with a Kotlin EnumEntries list
 * built from them.
 */
package app.screens;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PermissionType {
    Location,
    BackgroundLocation,
    DeniedBackgroundLocation,
    Phone,
    Storage,
    RecordAudio,
    NearbyDevices,
    DoNotDisturb,
    NfcAdapter,
    GpsAdapter,
    OverlayPermission,
    BatteryWhitelist,
    DeviceAdmin,
    WhitelistAutoRevokePermission,
    PostNotifications,
    DataSaverWhitelist;

    /**
     * Built once at class initialization from values(), in declaration order.
     */
    private static final EnumEntries<PermissionType> entries = EnumEntriesKt.enumEntries(values());
}
