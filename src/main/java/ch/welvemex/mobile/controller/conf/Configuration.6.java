package ch.welvemex.mobile.controller.conf;

import ch.welvemex.mobile.com.rspmd.ConnectionConfig;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.BackgroundAlertType;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.controller.valviRo.IValviroConformity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public abstract class Configuration implements ConnectionConfig, GPSConfig {
	/**
	 * This is mutable and read on every isStationMode() call. Changing it changes the default for
	 * every instance that has no stored STATION_MODE.
	 */
	public static boolean DEF_STATION_MODE = false;

	private static Logger log = LoggerFactory.getLogger(Configuration.class);

	protected ConfigStore store;

	/**
	 * This is held in memory only and never written to the store, so it resets with each new
	 * instance.
	 */
	private boolean beaconLocationTooOld;

	private IValviroConformity valviRoCurrentConformity;

	
	public String getBackgroundAlertConfig(BackgroundAlertType backgroundAlertType) {
		return store.getString(backgroundAlertType.name() + "_ALERT_CONFIG", "");
	}

	public boolean isValviRoGPSOptional() {
		return store.getBoolean("LONE_WORKER_GPS_OPTIONAL", false);
	}

	public EnumSet<ILocationCollector.LocationType> getEnabledLocationCollectors() {
		// A fresh set is built on each call, so callers may modify it.
		EnumSet<ILocationCollector.LocationType> output = EnumSet.noneOf(ILocationCollector.LocationType.class);
		if (isWifiScanEnabled()) {
			output.add(ILocationCollector.LocationType.WIFI);
		}
		if (isGPSEnabled()) {
			output.add(ILocationCollector.LocationType.GPS);
		}
		if (isBTScanEnabled()) {
			output.add(ILocationCollector.LocationType.BTLE);
		}
		return output;
	}

	/**
	 * The default holds two beacon formats separated by '¦'. Each is a name, a colon, then
	 * comma-separated fields.
	 */
	public String getBTBeaconFormats() {
		return store.getString(
				"BT_BEACON_FORMAT",
				"ecom:[5-25]fix(4c0002152673daf8e45e4d85a91d6df91d9bcd79),[9-25]id,[25-27]major,[27-29]minor,[29-30]sig,[42-45]fix(ffffff),[45-47]bat"
						+ '\u00A6' + "generic-iBeacon:[5-9]fix(4c000215),[9-25]id,[25-27]major,[27-29]minor,[29-30]sig");
	}

	public boolean isBTScanEnabled() {
		return store.getBoolean("BT_SCAN_ENABLED", false);
	}

	public int getBTScanInterval() {
		return store.getInteger("BT_SCAN_INTERVAL", 4);
	}

	public int getBTScanTimeout() {
		return store.getInteger("BT_SCAN_TIMEOUT", 2);
	}

	public int getUnsupervisedTime() {
		return store.getInteger("UNSUPERVISED_TIME", -1);
	}

	public int getUnsupervisedPreAlert() {
		return store.getInteger("UNSUPERVISED_PRE_ALERT", 120);
	}

	/**
	 * Returns whether a) the location entry is enabled at all b) if the enabled entry is restricted to specific locations
	 */
	public boolean hasManualLocationEntry(String selectedCheckIn) {
		String manualLoc = store.getString("MANUAL_LOCATION_ENTRY", "");
		// Both empty counts as allowed. If only one of the two is empty, the result is false.
		if (StringUtilities.isNullOrEmpty(manualLoc) && StringUtilities.isNullOrEmpty(selectedCheckIn)) {
			return true;
		} else if (StringUtilities.isNullOrEmpty(manualLoc) == false && StringUtilities.isNullOrEmpty(selectedCheckIn) == false) {
			// This is a substring match on the raw setting, so a check-in name that is part of a
			// longer configured name also matches.
			return manualLoc.contains(selectedCheckIn);
		} else {
			return false;
		}
	}

	public String getManualLocations() {
		return store.getString("MANUAL_LOCATIONS", "");
	}

	/**
	 * Returns wether a locationCheckin can be done using a QRCode
	 */
	public boolean isQRCodeLocalisationEnabled() {
		// Unlike hasManualLocationEntry, this needs an exact list element equal to QR_CODE.
		return Arrays.asList(store.getString("MANUAL_LOCATIONS", "").split("¦")).contains("QR_CODE");
	}

	/**
	 * @return whether only predefined locations can be chosen or if new locations can be entered for manual locations.
	 */
	public boolean isOnlyPredefinedManualLocations() {
		return store.getBoolean("ONLY_PREDEFINED_MANUAL_LOCATIONS", false);
	}

	/**
	 * @return How many manual locations are stored to offer an easy access for the user
	 */
	public int getMaxRecentManualLocations() {
		return store.getInteger("MAX_RECENT_MANUAL_LOCATIONS", 5);
	}

	public boolean isAndroidWatchEnabled() {
		return store.getBoolean("ANDROID_WATCH_ENABLED", false);
	}

	public String getNfcScanMimeType() {
		return store.getString("NFC_SCAN_MIME_TYPE", "text/plain");
	}

	public boolean isNfcScanEnabled() {
		return store.getBoolean("NFC_SCAN_ENABLED", false);
	}

	public int getConnectionPrioCheckInterval() {
		return store.getInteger("CONNECTION_PRIO_CHECK_TIME", -1);
	}

	public float[] getAccelerometerConfigMatrix() {
		String matrixStr = store.getString("ACCELEROMETER_CONFIG_MATRIX", "1,0,0,0,1,0,0,0,1");
		try {
			float[] i = new float[9];
			// Fewer than 9 fields throws ArrayIndexOutOfBoundsException, which the catch turns
			// into the identity matrix. Fields past the ninth are ignored.
			String[] str = StringUtilities.split(matrixStr, ",");
			for (int j = 0; j < 9; j++) {
				i[j] = Float.parseFloat(str[j]);
			}
			return i;
		} catch (Exception e) {
			log.error("Could not parse accelerometer config (" + matrixStr + ")");
			return new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
		}
	}

	public void setAccelerometerConfigMatrix(float[] i) {
		if (i.length != 9) {
			log.error("Accelerometer Matrix must have exactly 9 entries");
		} else {
			// Floats print as e.g. "1.0,0.0,...", which the getter parses back with
			// Float.parseFloat.
			String s = i[0] + "," + i[1] + "," + i[2] + "," + i[3] + "," + i[4] + "," + i[5] + "," + i[6] + "," + i[7] + "," + i[8];
			store.setString("ACCELEROMETER_CONFIG_MATRIX", s);
		}
	}

	public boolean hasWatchEmergencyButtonAlertConfig() {
		return !StringUtilities.isNullOrEmpty(store.getString("WATCH_EMERGENCY_BUTTON_ALERT_CONFIG", ""));
	}

	/**
	 * @return True if the user should be able to search routes in the client, false otherwise.
	 */
	public boolean canSeeRoutes() {
		return store.getBoolean("CAN_SEE_ROUTES", false);
	}

	public boolean getRouteProtocolUpdatesEnabled() {
		return store.getBoolean("ROUTE_PROTOCOL_UPDATES", false);
	}

	/**
	 * @return True if resuming a route should be possible, false if this should not be possible
	 */
	public boolean canResumeRoute() {
		return store.getBoolean("CAN_RESUME_ROUTE", true);
	}

	public boolean isPlayLocalisationToneOnMissedCheckpoint() {
		return store.getBoolean("PLAY_TONE_ON_ROUTE_MISSED", true);
	}

	/**
	 * @return true if stopping a route is allowed, false otherwise
	 */
	public boolean isRouteStopAllowed() {
		return store.getBoolean("ROUTE_STOP_ALLOWED", true);
	}

	public int getRoutePrewarnTime() {
		return store.getInteger("ROUTE_PRE_WARN_TIME", 60);
	}

	public String getDirectAlerts() {
		return store.getString("DIRECT_ALERTS", "");
	}

	public double getBeaconStrongThreshold() {
		String tmp = store.getString("BT_NOTIFY_IMMEDIATELY_IF_CLOSE_DISTANCE", "");
		if (StringUtilities.isNullOrEmpty(tmp)) {
			// Returns -1 when the key is unset or not a number.
			return -1;
		} else {
			try {
				return Double.parseDouble(tmp);
			} catch (Exception e) {
				return -1;
			}
		}
	}

	public boolean isCallInMessageEnabled() {
		return store.getBoolean("CALL_IN_MESSAGE_ENABLED", false);
	}

	public boolean isStationMode() {
		return store.getBoolean("STATION_MODE", DEF_STATION_MODE);
	}

	public boolean startValviRoIfPowerDiconnected() {
		return store.getBoolean("LONE_WORKER_START_IF_POWER_DISCONNECTED", false);
	}

	public int getBeaconHistorySize() {
		return store.getInteger("BT_SCAN_HISTORY_SIZE", 3);
	}

	public int getBeaconHistorySizeAdvanced() {
		return store.getInteger("BT_SCAN_HISTORY_SIZE_ADVANCED", 0);
	}

	public boolean getBtAllowExternalPanicButton() {
		return store.getBoolean("BT_ALLOW_EXTERNAL_PANIC_BUTTON", false);
	}

	/**
	 * Checks, if it is possible to add an external device, which is usually tiggering alerts, to the paired devices of the app. This can also mean an (external) panic button
	 */
	public boolean isExternalAlarmDeviceAllowed() {
		// The older BT_ALLOW_EXTERNAL_PANIC_BUTTON key also enables this.
		return store.getBoolean("ALLOW_EXTERNAL_ALARM_DEVICE", false) || getBtAllowExternalPanicButton();
	}

	@Deprecated
	private String getBtActivePanicButtonNotConnectedAcousticNotificationConfig() {
		return store.getString("BT_ACTIVE_PANIC_BUTTON_NOT_CONNECTED_ACOUSTIC_NOTIFICATION", "5;__NORMAL__;30");
	}

	@Deprecated
	private String getBtActivePanicButtonCriticalBatteryConfig() {
		return store.getString("BT_ACTIVE_PANIC_BUTTON_CRITICAL_BATTERY_CONFIG", "60;__NORMAL__;30;10");
	}

	/**
	 * @return default is false
	 */
	@Deprecated
	private boolean getBtButtonManualActivationAllowed() {
		return store.getBoolean("BT_ACTIVE_PANIC_BUTTON_MANUAL_ACTIVATION", false);
	}

	public int getExternalPanicButtonDefinitionNumber() {
		return store.getInteger("EXTERNAL_PANIC_BUTTON_DEFINITION_NUMBER", 1);
	}

	public String getBTBeaconAcceptedId() {
		String acceptedId = store.getString("BT_BEACON_ACCEPTED_ID", "f7826da64fa24e988024bc5b71e0893e");
		return acceptedId;
	}

	private String getPanicButtonResponsiveness(int deviceNumber) {
		String responsiveness;
		// Device 1 reads the unsuffixed key with default "2¦1000". Other devices read
		// PANIC_BUTTON_RESPONSIVENESS_<n> with no default, so they yield -1 unless configured.
		if (deviceNumber == 1) {
			responsiveness = store.getString("PANIC_BUTTON_RESPONSIVENESS", "2" + '\u00A6' + "1000");
		} else {
			responsiveness = store.getString("PANIC_BUTTON_RESPONSIVENESS_" + deviceNumber, "");
		}
		return responsiveness;
	}

	public int getPanicButtonsResponsivenessCount() {
		return getPanicButtonsResponsivenessCount(1);
	}

	public int getPanicButtonsResponsivenessCount(int deviceNumber) {
		String panicButtonResponsivness = getPanicButtonResponsiveness(deviceNumber);

		if (StringUtilities.isNullOrEmpty(panicButtonResponsivness)) {
			return -1;
		}
		// String.split drops trailing empty strings, so a value of just "¦" gives length 0. A
		// value of "3" alone gives length 1, which is accepted here without a duration. With the
		// default "2¦1000" the count is 2.
		String[] div = panicButtonResponsivness.split("¦");
		if (div.length <= 0 || div.length > 2) {
			log.error("Wrong Format for PANIC_BUTTON_RESPONSIVENESS. Format: <Press count>¦<duration>");
			return -1;
		}
		try {
			return Integer.parseInt(div[0]);
		} catch (NumberFormatException e) {
			log.error(div[0] + " can not be parsed into integer " + e.getMessage(), e);
			return -1;
		}
	}

	public boolean isPanicButtonStealthBehaviorSet() {
		return "STEALTH".equals(getPanicButtonBehavior());
	}

	public int getPanicButtonsResponsivenessDuration() {
		return getPanicButtonsResponsivenessDuration(1);
	}

	public int getPanicButtonsResponsivenessDuration(int deviceNumber) {
		String panicButtonResponsivness = getPanicButtonResponsiveness(deviceNumber);

		if (StringUtilities.isNullOrEmpty(panicButtonResponsivness)) {
			return -1;
		}
		String[] div = panicButtonResponsivness.split("¦");
		// A value with only the count part ("3") ends here with -1. With the default "2¦1000" this
		// returns 1000.
		if (div.length == 2) {
			try {
				return Integer.parseInt(div[1]);
			} catch (NumberFormatException e) {
				log.error(div[1] + " can not be parsed into integer " + e.getMessage(), e);
				return -1;
			}
		}
		
		log.debug("Second parameter not found");
		return -1;
	}

	public boolean isPanicButtonPressOnce() {
		// Single-press mode is on if the flag is set or device 1 is configured for exactly one
		// press.
		return store.getBoolean("LONE_WORKER_PRESS_ONCE", false) || getPanicButtonsResponsivenessCount() == 1;
	}

	public boolean isHideGPSLocation() {
		return store.getBoolean("HIDE_GPS_LOCATION", false);
	}
	
	public boolean requiresAdminForShutdown() {
		return store.getBoolean("REQUIRES_PASSWORD_FOR_SHUTDOWN", false);
	}

	public boolean isBeaconLocationTooOld() {
		return beaconLocationTooOld;
	}

	public void setBeaconLocationTooOld(boolean beaconLocationTooOld) {
		this.beaconLocationTooOld = beaconLocationTooOld;
	}

	public int getNotifyIfBTBatteryBelow() {
		return store.getInteger("BT_NOTIFY_IF_LOW_BATTERY", 101);
	}

	public int getNotifyIfBTBatteryBelowCooldown() {
		// 14 * 24 = 336.
		return store.getInteger("BT_NOTIFY_IF_LOW_BATTERY_COOLDOWN", 14 * 24);
	}

	public List<String> getVisibleBeaconAlertConfigs() {
		List<String> result = new ArrayList<>();
		// Any key starting with the prefix is collected, so several suffixed keys can each
		// contribute one config. Their order follows the map returned by getAllOptions().
		for (Map.Entry<String, String> entry : store.getAllOptions().entrySet()) {
			if (!StringUtilities.isNullOrEmpty(entry.getKey())) {
				if (entry.getKey().startsWith("BT_VISIBLE_BEACON_ALERT_CONFIG")) {
					result.add(entry.getValue());
				}
			}
		}
		return result;
	}

	public int getVisibleBeaconAlertTimeout() {
		return store.getInteger("BT_VISIBLE_BEACON_ALERT_TIMEOUT", 60);
	}

	public int getAlertWindowTimeout() {
		return store.getInteger("INCOMING_ALERT_WINDOW_TIMEOUT", -1);
	}

	public boolean hasValviRoManualLifecheckAlertConfig() {
		return !StringUtilities.isNullOrEmpty(store.getString("MANUAL_LIFECHECK_ALERT_CONFIG", ""));
	}

	public int getManualLifecheckInterval() {
		return store.getInteger("LONE_WORKER_MANUAL_LIFECHECK_INTERVAL", 0);
	}

	public String getManualLifecheckConfirmButtons() {
		return store.getString("LONE_WORKER_MANUAL_LIFECHECK_CONFIRM_BUTTONS", "");
	}

	/**
	 * @return the empty string if no PIN is required, otherwise the PIN code
	 */
	public String getValviRoAlertPIN() {
		return store.getString("LONE_WORKER_ALERT_PIN", "");
	}

	public String getValviRoConformity() {
		return store.getString("LONE_WORKER_CONFORMITY", "OFF");
	}

	public void setValviroConfirmityViolations(List<String> violations) {
		// An empty list is stored as "". The getter strips the resulting "" element, so a round
		// trip gives an empty list.
		store.setString("__INTERNAL_LONE_WORKER_CONFORMITY_VIOLATIONS__", StringUtilities.join(violations, "¦¦¦"));
	}

	public List<String> getValviroConfirmityViolations() {
		List<String> ret = new ArrayList<>(Arrays.asList(store.getString("__INTERNAL_LONE_WORKER_CONFORMITY_VIOLATIONS__", "").split("¦¦¦")));
		ret.removeAll(Collections.singleton(""));
		return ret;
	}

	/**
	 * Getter and setter are synchronized on this instance, so the reference is handed between
	 * threads under the same lock.
	 */
	public synchronized void setValviRoCurrentConformity(IValviroConformity valviRoCurrentConformity) {
		this.valviRoCurrentConformity = valviRoCurrentConformity;
	}

	public synchronized IValviroConformity getValviRoCurrentConformity() {
		return this.valviRoCurrentConformity;
	}

	public int getValviRoNotConnectedTimeout() {
		return store.getInteger("LONE_WORKER_NOT_CONNECTED_TIMEOUT", 0);
	}

	/***
	 * Returns the delay before a notification after the last known location is reported, or 0 if it can't be read
	 */
	public int getValviRoNoLocationNotificationDelay() {
		// Format is <delay>¦<interval>, default "0¦10" (delay 0, interval 10). A value like "5¦"
		// splits to one element because trailing empties are dropped, so it yields 0.
		String value = store.getString("LONE_WORKER_NO_LOCATION_NOTIFICATION", "0" + '\u00A6' + "10");
		String[] split = value.split("¦");
		if (split.length != 2) {
			return 0;
		} else {
			try {
				return Integer.parseInt(split[0]);
			} catch (NumberFormatException e) {
				log.error("Failed to Parse LONE_WORKER_NO_LOCATION_NOTIFICATION", e);
				return 0;
			}
		}
	}

	/***
	 * Returns the interval for the notifications, when the last know location is reported
	 */
	public int getValviRoNoLocationNotificationInterval() {
		// Reads the same key as the delay getter and uses the second field. Any malformed value
		// gives 10.
		String value = store.getString("LONE_WORKER_NO_LOCATION_NOTIFICATION", "0" + '\u00A6' + "10");
		String[] split = value.split("¦");
		if (split.length != 2) {
			return 10;
		} else {
			try {
				return Integer.parseInt(split[1]);
			} catch (NumberFormatException e) {
				log.error("Failed to Parse LONE_WORKER_NO_LOCATION_NOTIFICATION", e);
				return 10;
			}
		}
	}

	/***
	 * Returns how much history for alert conditions needs to be stored.
	 */
	public int getDetectionHistoryTime(BackgroundAlertType connectionAlertType) {
		switch (connectionAlertType) {
			case ESCAPE:
			case NO_MOVEMENT:
				// Only the first ';'-separated field is used. A non-numeric field throws
				// NumberFormatException to the caller, since nothing here catches it.
				return Integer.valueOf(getMovementDetectionConfig().split(";")[0]);
			case MAN_DOWN:
				return Integer.valueOf(getManDownDetectionConfig().split(";")[0]);
		}
		// Alert types not listed above need no history and get 0.
		return 0;
	}

	public void setMobileIdentity(String mobileIdentity) {
		store.setString("__MOBILE_IDENTITY__", mobileIdentity);
	}

	public String getMobileIdentity() {
		return store.getString("__MOBILE_IDENTITY__", "");
	}

	public String getDisplayName() {
		// Falls back to the server user name while no mobile identity has been stored.
		return (!StringUtilities.isNullOrEmpty(getMobileIdentity()) ? getMobileIdentity() : getServerUsername());
	}

	public boolean isHideSoftwarePanicButton() {
		return store.getBoolean("HIDE_SOFTWARE_PANIC_BUTTON", false);
	}

	public boolean isHideValviRoResetAlertButton() {
		return store.getBoolean("HIDE_LONE_WORKER_RESET_ALERT_BUTTON", true);
	}

	public boolean isHideValviRoEndAlertButton() {
		return store.getBoolean("HIDE_LONE_WORKER_END_ALERT_BUTTON", false);
	}

	public String getBTBatteryRemappingConfig() {
		return store.getString("BT_BEACON_BATTERY_REMAPPING", "ecom:LittleEndian:0,0,-1;0,0x7500,1;0x7500,0x7600,80;0x7600,0xffff,100");
	}

	public String getBTScanMode() {
		return store.getString("BT_SCAN_MODE", "BEST_QUALITY");
	}

	public boolean isNovaChatEnabled() {
		return store.getBoolean("NOVA_CHAT_ENABLED", false);
	}

	public String getChatChannels() {
		return store.getString("CHAT_CHANNELS", "");
	}

	public boolean getChatAttachmentsEnabled() {
		return store.getBoolean("NOVA_CHAT_ATTACHMENTS_ENABLED", false);
	}

	public boolean getVoiceMsgEnabled() {
		return store.getBoolean("NOVA_CHAT_VOICE_MSG_ENABLED", true);
	}

	public String getValviroSelfCheckMode() {
		return store.getString("VALVIRO_SELF_CHECK_MODE", "REQUIRED");
	}

	public int getValviroSelfCheckTimeout() {
		// 24 * 60 = 1440.
		return store.getInteger("VALVIRO_SELF_CHECK_TIMEOUT", 24 * 60);
	}

	public void setLastSuccessfulValviroSelftest(long ts) {
		store.setString("__INTERNAL_LAST_SELFCHECK_TIMESTAMP__", "" + ts);
	}

	public long getLastSuccessfulValviroSelftest() {
		// Throws NumberFormatException if the stored value is not a decimal long. The setter
		// always writes one.
		return Long.parseLong(store.getString("__INTERNAL_LAST_SELFCHECK_TIMESTAMP__", "0"));
	}

	public String getAndroidAudioStream() {
		return store.getString("ANDROID_AUDIO_STREAM", "");
	}

	/**
	 * Returns the config in the format <Types>¦<duration>
	 * 
	 * @return the current ScanOnAlert Configuration
	 */
	public String getScanOnAlert() {
		return store.getString("SCAN_ON_ALERT", "NONE" + '\u00A6' + "10");
	}

	public int getScanOnAlertTimeout() {
		return store.getInteger("SCAN_ON_ALERT_TIMEOUT", 90);
	}

	/**
	 * Checks whether scan on alert is activated and returns the corresponding value. Returns false on every parsing error
	 * 
	 * @return true if scan on alerts is activated
	 */
	public boolean shouldScanOnAlert() {
		String cfg = getScanOnAlert();
		if (StringUtilities.isNullOrEmpty(cfg)) {
			return false;
		}
		String[] divided = cfg.split("¦");
		if (divided.length != 2) {
			return false;
		}
		// NONE anywhere in the types part disables scanning, even when listed with other types.
		// The default "NONE¦10" therefore returns false.
		if (StringUtilities.isNullOrEmpty(divided[0]) || divided[0].contains(ILocationCollector.ScanOnAlertType.NONE.toString())) {
			return false;
		}
		if (StringUtilities.isNullOrEmpty(divided[1])) {
			return false;
		}
		int duration = -1;
		try {
			duration = Integer.parseInt(divided[1]);
		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
			return false;
		}
		// A parsed duration of 0 or less counts as disabled. For example, "GPS¦0" gives false.
		if (duration < 1) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the ScanOnAlertTypes defined in the configuration
	 */
	public EnumSet<ILocationCollector.ScanOnAlertType> GetScanOnAlertTypes() {
		EnumSet<ILocationCollector.ScanOnAlertType> scanOnAlertTypes = EnumSet.noneOf(ILocationCollector.ScanOnAlertType.class);

		String cfg = getScanOnAlert();
		if (StringUtilities.isNullOrEmpty(cfg)) {
			// Empty or malformed config gives an empty set, not a set containing NONE.
			return scanOnAlertTypes;
		}
		String[] divided = cfg.split("¦");
		if (divided.length != 2) {
			return scanOnAlertTypes;
		}
		// NONE is checked before ALL, so "ALL,NONE" yields only NONE.
		if (StringUtilities.isNullOrEmpty(divided[0]) || divided[0].contains(ILocationCollector.ScanOnAlertType.NONE.toString())) {
			scanOnAlertTypes.add(ILocationCollector.ScanOnAlertType.NONE);
			return scanOnAlertTypes;
		}

		if (divided[0].contains(ILocationCollector.ScanOnAlertType.ALL.toString())) {
			// ScanOnAlertType.All will override other scanOnAlertTypes
			scanOnAlertTypes.add(ILocationCollector.ScanOnAlertType.ALL);
			return scanOnAlertTypes;
		}

		// Matching is by substring, so separators between type names are not checked.
		if (divided[0].contains(ILocationCollector.ScanOnAlertType.BTLE.toString())) {
			scanOnAlertTypes.add(ILocationCollector.ScanOnAlertType.BTLE);
		}
		if (divided[0].contains(ILocationCollector.ScanOnAlertType.WIFI.toString())) {
			scanOnAlertTypes.add(ILocationCollector.ScanOnAlertType.WIFI);
		}
		if (divided[0].contains(ILocationCollector.ScanOnAlertType.GPS.toString())) {
			scanOnAlertTypes.add(ILocationCollector.ScanOnAlertType.GPS);
		}

		return scanOnAlertTypes;
	}

	/**
	 * Returns the Duration of of the scanning if scan on alert is activated. Returns -1 on every parsing error.
	 * 
	 * @return int of the time
	 */
	public int getScanOnAlertDuration() {
		String cfg = getScanOnAlert();
		if (StringUtilities.isNullOrEmpty(cfg)) {
			return -1;
		}
		String[] divided = cfg.split("¦");
		if (divided.length != 2) {
			return -1;
		}
		if (StringUtilities.isNullOrEmpty(divided[0]) || divided[0].contains(ILocationCollector.ScanOnAlertType.NONE.toString())) {
			return -1;
		}
		if (StringUtilities.isNullOrEmpty(divided[1])) {
			return -1;
		}
		int duration = -1;
		try {
			duration = Integer.parseInt(divided[1]);
		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
			return -1;
		}
		// Unlike shouldScanOnAlert, 0 or negative durations are returned as parsed. For example,
		// "GPS¦0" gives 0.
		return duration;
	}

	public int getGpsBtThreshold() {
		return store.getInteger("GPS_BT_THRESHOLD", -80);
	}
}
