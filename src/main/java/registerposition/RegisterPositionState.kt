package registerposition

import app.config.AppConfig

/**
 * Whether the manual position screen offers a free-text ("Custom") entry besides the predefined
 * locations: NONE when the settings allow the predefined locations only.
 */
enum class LocationTemplate {
    NONE,
    CUSTOM;

    fun isNone(): Boolean = this == NONE
}

/**
 * What the manual position screen shows, built by RegisterPositionFragment from its controller:
 * the current location (manual, QR code or NFC) with its time, the predefined location names,
 * the recently entered ones (offered for the custom entry) and whether a QR code may be scanned.
 */
class RegisterPositionState(
    config: AppConfig,
    hasLocationSource: Boolean,
    currentLocationName: String?,
    currentLocationTimestamp: Long,
    isLocationFeatureAvailable: Boolean,
    isQrCodeAvailable: Boolean,
    locationNames: List<*>?,
    recentLocations: List<*>?,
) {
    val hasLocation: Boolean = hasLocationSource
    val locationName: String = currentLocationName ?: ""
    val lastUpdateMillis: Long = currentLocationTimestamp
    val isEditable: Boolean = isLocationFeatureAvailable
    val canScan: Boolean = isQrCodeAvailable
    val template: LocationTemplate =
        if (config.isCombinationSaveForManual()) LocationTemplate.NONE else LocationTemplate.CUSTOM
    val predefinedLocations: List<String> = locationNames.orEmpty().map { it.toString() }
    val suggestedLocations: List<String> = recentLocations.orEmpty().map { it.toString() }
}
