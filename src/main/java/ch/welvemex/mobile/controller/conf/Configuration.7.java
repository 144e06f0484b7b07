package ch.welvemex.mobile.controller.conf;

import ch.welvemex.mobile.com.rspmd.ConnectionConfig;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.valviRo.IValviroConformity;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed accessors over the ConfigStore. Each getter passes its own default, so a missing key never
 * fails. Compound values are packed into one string and split on '¦', ';' or ','.
 */
public abstract class Configuration implements ConnectionConfig, GPSConfig {

	private static Logger log = LoggerFactory.getLogger(Configuration.class);
	private IValviroConformity valviRoCurrentConformity;

	protected ConfigStore store;

	public String getGpsPriority() {
		return this.store.getString("GPS_PRIORITY", "HIGH_ACCURACY");
	}

	public boolean isGPSPriorityBalanced() {
		return "BALANCED_POWER_ACCURACY".equals(this.getGpsPriority());
	}

	public int getPendingAlertsTimeout() {
		return this.store.getInteger("PENDING_ALERTS_TIMEOUT", -1);
	}

	public int getPanicButtonPressDuration() {
		return this.store.getInteger("PANIC_BUTTON_PRESS_DURATION", 0);
	}

	public boolean isSosInstallationAllowed() {
		return this.store.getBoolean("IS_SOS_INSTALLATION_ALLOWED", false);
	}

	public boolean canMuteNotificationWithPowerButton() {
		return this.store.getBoolean("MUTE_NOTIFICATION_WITH_POWER_BUTTON", false);
	}

	public String getAndroidPermissionCheck() {
		return this.store.getString("ANDROID_PERMISSION_CHECK", "60¦true¦android.resource://ch.welvemex.novaalert/raw/error");
	}

	/**
	 * The value is read as "interval¦vibrate¦ringtone". A missing or non-numeric first field is
	 * caught and leaves 60.
	 */
	public int getAndroidPermissionCheckInterval() {
		String p = this.getAndroidPermissionCheck();
		int value = 60;
		if (!StringUtilities.isNullOrEmpty(p)) {
			String[] cols = p.split("¦");
			try {
				value = Integer.parseInt(cols[0]);
			} catch (Exception e) {
				log.warn("Failed to parse value '" + p + "' for android permission check interval!  Fallback to default value: 60");
			}
		} else {
			log.warn("ANDROID_PERMISSION_CHECK is null or empty. Fallback to default");
		}
		return value;
	}

	/**
	 * Boolean.parseBoolean never throws, so any text other than a case-insensitive "true" gives
	 * false. Only a missing second column falls back to true.
	 */
	public boolean getAndroidPermissionCheckVibrate() {
		String p = this.getAndroidPermissionCheck();
		boolean value = true;
		if (!StringUtilities.isNullOrEmpty(p)) {
			String[] cols = p.split("¦");
			try {
				value = Boolean.parseBoolean(cols[1]);
			} catch (Exception e) {
				log.warn("Failed to parse value '" + p + "' for android permission check interval!  Fallback to default value: true");
			}
		} else {
			log.warn("ANDROID_PERMISSION_CHECK is null or empty. Fallback to default");
		}
		return value;
	}

	/**
	 * A missing third column raises ArrayIndexOutOfBoundsException, which is caught and leaves the
	 * default ringtone URI.
	 */
	public String getAndroidPermissionCheckRingtone() {
		String p = this.getAndroidPermissionCheck();
		String value = "android.resource://ch.welvemex.novaalert/raw/error";
		if (!StringUtilities.isNullOrEmpty(p)) {
			String[] cols = p.split("¦");
			try {
				value = cols[2];
			} catch (Exception e) {
				log.warn("Failed to parse value '" + p + "' for android permission check interval!  Fallback to default value: android.resource://ch.welvemex.novaalert/raw/error");
			}
		} else {
			log.warn("ANDROID_PERMISSION_CHECK is null or empty. Fallback to default");
		}
		return value;
	}

	@Override
	public boolean logTcpRTT() {
		return this.store.getBoolean("LOG_TCP_RTT", false);
	}

	public String getLocalisationTone() {
		return this.store.getString("LOCALISATION_TONE", "0¦0¦");
	}

	/**
	 * The value is read as "durationTillMax¦delay¦ringtone". It is -1 when the stored string is
	 * empty or its first field is not a number. The built-in default "0¦0¦" gives 0.
	 */
	public int getLocalisationToneDurationTillMax() {
		// When a lone-worker conformity is set and forbids delaying the tone, this returns -1
		// whatever is stored.
		if (this.valviRoCurrentConformity != null
            && !this.valviRoCurrentConformity.canDelayLocalizationTone()) {
            // delays of tone are not allowed in this valviro state
            return -1;
        }
		int value = -1;
		String tone = this.getLocalisationTone();
		if (!StringUtilities.isNullOrEmpty(tone)) {
			try {
				String[] tokens = tone.split("¦");
				value = Integer.valueOf(tokens[0]);
			} catch (Exception e) {
				log.error("Failed to parse LOCALISATION_TONE key '" + tone + "'");
			}
		}
		return value;
	}

	public int getLocalisationToneDelay() {
		// When the conformity forbids delays, this returns 0 whatever is stored.
		if (this.valviRoCurrentConformity != null
            && !this.valviRoCurrentConformity.canDelayLocalizationTone()) {
            // delays of tone are not allowed in this valviro state
            return 0;
        }
		int value = 0;
		String tone = this.getLocalisationTone();
		if (!StringUtilities.isNullOrEmpty(tone)) {
			try {
				String[] tokens = tone.split("¦");
				value = Integer.valueOf(tokens[1]);
			} catch (Exception e) {
				log.error("Failed to parse LOCALISATION_TONE key '" + tone + "'");
			}
		}
		return value;
	}

	public String getLocalisationRingTone() {
		// When the conformity forbids a custom tone, this returns "" whatever is stored.
		if (this.valviRoCurrentConformity != null
            && !this.valviRoCurrentConformity.isCustomLocalizationToneAllowed()) {
            // user selected ringtone is not allowed in this valviro state
            return "";
        }
		String value = "";
		String tone = this.getLocalisationTone();
		if (!StringUtilities.isNullOrEmpty(tone)) {
			try {
				// String.split drops trailing empty strings, so the default "0¦0¦" yields only two
				// tokens. That is why the length is checked before reading index 2.
				String[] tokens = tone.split("¦");
				if (tokens.length >= 3) {
					value = tokens[2];
				}
			} catch (Exception e) {
				log.error("Failed to parse LOCALISATION_TONE key '" + tone + "'");
			}
		}
		return value;
	}

	public String getRTTMonitor() {
		return this.store.getString("RTT_MONITOR", "");
	}

	/**
	 * RTT_MONITOR is "interval¦threshold". With the empty default, both the interval and the
	 * threshold are 0.
	 */
	public int getRTTMonitorInterval() {
		int value = 0;
		String rtt = this.getRTTMonitor();
		if (!StringUtilities.isNullOrEmpty(rtt)) {
			try {
				String[] tokens = rtt.split("¦");
				value = Integer.valueOf(tokens[0]);
			} catch (Exception e) {
				log.error("Failed to parse RTT_MONITOR key '" + rtt + "'");
			}
		}
		return value;
	}

	public int getRTTMonitorThreshold() {
		String rtt = this.getRTTMonitor();
		if (!StringUtilities.isNullOrEmpty(rtt)) {
			try {
				String[] tokens = rtt.split("¦");
				return Integer.valueOf(tokens[1]);
			} catch (Exception e) {
				log.error("Failed to parse RTT_MONITOR key '" + rtt + "'");
			}
		}
		return 0;
	}

	public String getSMSFallbackNumber() {
		return this.store.getString("SMS_FALLBACK_NUMBER", "");
	}

	public int getPushToTalkDebounceTime() {
		return this.store.getInteger("PTT_DEBOUNCE_TIME", 250);
	}

	public int getPttLastMsgTimeout() {
		return this.store.getInteger("PTT_LAST_MSG_TIMEOUT", 300);
	}

	public int getPttMissedMsgTimeout() {
		return this.store.getInteger("PTT_MISSED_MSG_TIMEOUT", 10);
	}

	public boolean isResourceTestActivated() {
		return this.store.getBoolean("RESOURCE_TEST_ACTIVATED", false);
	}

	public int getPushNotificationSynchronizeTimeout() {
		return this.store.getInteger("PUSH_NOTIFICATION_SYNCHRONIZE_TIMEOUT", 20);
	}

	// Internal: last known push token
	public String getPushToken() {
		return this.store.getString("__INTERNAL_PUSH_TOKEN", "");
	}

	/**
	 * This is the only writer of the internal push token. getPushToken returns "" until it is
	 * called.
	 */
	public void setPushToken(String token) {
		this.store.setString("__INTERNAL_PUSH_TOKEN", token);
	}

	public int getCloseIfInactiveTimeout() {
		return this.store.getInteger("CLOSE_IF_INACTIVE_TIMEOUT", -1);
	}

	public int getUserInactivityCheckerInterval() {
		return this.store.getInteger("USER_INACTIVITY_CHECKER_INTERVAL", 60);
	}

	/**
	 * STATISTICS_COLLECTION_CONFIG is "interval,opportunistic,immediate,maxKeep". A non-numeric
	 * token here is not caught, so NumberFormatException reaches the caller.
	 */
	public int getStatisticsCollectionInterval() {
		String stripped = this.store.getString("STATISTICS_COLLECTION_CONFIG", "");
		if (!StringUtilities.isNullOrEmpty(stripped)) {
			String[] tokens = StringUtilities.split(stripped, ",");
			if (tokens.length >= 1) {
				return Integer.parseInt(tokens[0]);
			}
		}
		return -1;
	}

	/**
	 * A missing second field is derived from the interval. For example, "30" gives 30 * 10 = 300.
	 */
	public int getStatisticsSendOpportunisticAfter() {
		String stripped = this.store.getString("STATISTICS_COLLECTION_CONFIG", "");
		if (!StringUtilities.isNullOrEmpty(stripped)) {
			String[] tokens = StringUtilities.split(stripped, ",");
			if (tokens.length >= 2) {
				return Integer.parseInt(tokens[1]);
			}
			// default is 10 times the interval
			return this.getStatisticsCollectionInterval() * 10;
		}
		return -1;
	}

	/**
	 * A missing third field chains through the opportunistic value. For example, "30" gives 300 *
	 * 5 = 1500, while "30,120" gives 600.
	 */
	public int getStatisticsSendImmediateAfter() {
		String stripped = this.store.getString("STATISTICS_COLLECTION_CONFIG", "");
		if (!StringUtilities.isNullOrEmpty(stripped)) {
			String[] tokens = StringUtilities.split(stripped, ",");
			if (tokens.length >= 3) {
				return Integer.parseInt(tokens[2]);
			}
			// default is 5 times the interval of OPPORTUNISTIC sending
			return this.getStatisticsSendOpportunisticAfter() * 5;
		}
		return -1;
	}

	/**
	 * The default is 20 even when the config is empty, unlike the -1 returned by the other
	 * statistics getters.
	 */
	public int getMaxStatisticsToKeep() {
		String stripped = this.store.getString("STATISTICS_COLLECTION_CONFIG", "");
		if (!StringUtilities.isNullOrEmpty(stripped)) {
			String[] tokens = StringUtilities.split(stripped, ",");
			if (tokens.length >= 4) {
				return Integer.parseInt(tokens[3]);
			}
		}
		return 20;
	}

	public boolean showNotificationInteractions() {
		return this.store.getBoolean("SHOW_NOTIFICATION_INTERACTIONS", true);
	}

	public boolean canBreakThroughDnD() {
		return this.store.getBoolean("CAN_BREAK_THROUGH_DND", true);
	}

	public void setBreakThroughDnD(boolean enabled) {
		this.store.setBoolean("CAN_BREAK_THROUGH_DND", enabled);
	}

	public boolean canWhitelistAutoRevokePermissions() {
		return this.store.getBoolean("CAN_WHITELIST_AUTO_REVOKE_PERMISSIONS", true);
	}

	public void setCanWhitelistAutoRevokePermissions(boolean canWhitelistAutoRevokePermissions) {
		this.store.setBoolean("CAN_WHITELIST_AUTO_REVOKE_PERMISSIONS", canWhitelistAutoRevokePermissions);
	}

	public boolean isStatusBarVisible() {
		return this.store.getBoolean("SHOW_STATUSBAR", false);
	}

	public String getPanicButtonBehavior() {
		return this.store.getString("BT_ACTIVE_PANIC_BUTTON_BEHAVIOR", "STEALTH");
	}

	public String getMasterURI(int index) {
		return this.store.getString("MASTER_URI" + index, "");
	}

	public String getSlaveURI(int index) {
		return this.store.getString("SLAVE_URI" + index, "");
	}

	public boolean canSendProblemReport() {
		// This is true whenever isDebugEnabled() is true, regardless of the stored flag.
		return this.store.getBoolean("CAN_SEND_PROBLEM_REPORT", false) || this.isDebugEnabled();
    }

	public String getSmsAlertConfiguration() {
		return this.store.getString("SMS_ALERT_CONFIG",
			"SMS Alert;10;30;#ff0000;__ALARM__");
	}

	public String getSmsAlertTitle() {
		return this.getPartFromSmsAlertConfig(0, "SMS Alert");
	}

	public int getSmsAlertIcon() {
		String icon = this.getPartFromSmsAlertConfig(1, null);
		if (!StringUtilities.isNullOrEmpty(icon)) {
			try {
				return Integer.parseInt(icon);
			} catch (Exception e) {
				log.error("Failed to parse SMS_ALERT_CONFIG" + getSmsAlertConfiguration(), e);
			}
		}
		return 10;
	}

	public int getSmsAlertTimeout() {
		String timeout = this.getPartFromSmsAlertConfig(2, null);
		if (!StringUtilities.isNullOrEmpty(timeout)) {
			try {
				return Integer.parseInt(timeout);
			} catch (Exception e) {
				log.error("Failed to parse SMS_ALERT_CONFIG" + getSmsAlertConfiguration(), e);
			}
		}
		return 30;
	}

	/**
	 * @return the smsAlert color in the config value as this format: "#FF0000"
	 */
	public String getSmsAlertColor() {
		return this.getPartFromSmsAlertConfig(3, "#ff0000");
	}

	/**
	 * Provides the notification type to display this SMS Alert
	 */
	public String getSmsAlertNotificationType() {
		return this.getPartFromSmsAlertConfig(4, "__ALARM__");
	}

	/**
	 * The split is all or nothing. With fewer than five ';' parts every field falls back to its
	 * default, so "Title;12;60" still yields the title "SMS Alert" and timeout 30.
	 */
	private String getPartFromSmsAlertConfig(int i, String defaultValue) {
		String config = this.getSmsAlertConfiguration();
		if (StringUtilities.isNullOrEmpty(config)) {
			return defaultValue;
		}

		String[] parts = config.split(";");
		if (parts.length >= 5 && i <= 4) {
			return parts[i];
		}
		return defaultValue;
	}

	public String getBtButtonConnectionParams() {
		return this.store.getString("BT_ACTIVE_PANIC_BUTTON_CONN_PARAMS",
				"375;399;4;6000");
	}

	@Override
	public boolean isProactiveHandoverEnabled() {
		return this.store.getBoolean("PROACTIVE_HANDOVER_ENABLED", false);
	}

	/**
	 * Internal method to remember whether the panic button is enabled
	 */
	public void setIsPanicButtonEnabled(boolean enabled) {
		this.store.setBoolean("INTERNAL_IS_PANIC_BUTTON_ENABLED", enabled);
	}

    /**
	 * @return true if the panic button is enabled in this app.
	 */
	public boolean isPanicButtonEnabled() {
		return this.store.getBoolean("INTERNAL_IS_PANIC_BUTTON_ENABLED", true);
	}

	public void setDisclaimerVersionRead() {
		this.store.setInteger("INTERNAL_DISCLAIMER_VERSION", 2);
	}

	/**
	 * Only the exact value 2 counts as read. Any other stored number reads as unread until
	 * setDisclaimerVersionRead writes 2.
	 */
	public boolean isDisclaimerRead() {
		return this.store.getInteger("INTERNAL_DISCLAIMER_VERSION", 0) == 2;
	}

	/**
	 * The stored value is in seconds and is returned in milliseconds, so the default 5 becomes
	 * 5000.
	 */
	public int getProactiveHandoverCheckIntervalMs() {
		return this.store.getInteger("PROACTIVE_HANDOVER_CHECK_INTERVAL", 5) * 1000;
	}

	@Override
	public boolean isConnectionDebugEnabled() {
		return this.store.getBoolean("CONNECTION_DEBUG_ENABLED", false);
	}

	public int getConnectionDebugHistoryInSecs() {
		return this.store.getInteger("CONNECTION_DEBUG_HISTORY", 300);
	}

	public int getProactiveHandoverWifiStableCount() {
		return this.store.getInteger("PROACTIVE_HANDOVER_TO_WIFI_COUNT", 3);
	}

	public int getProactiveHandoverCellStableCount() {
		return this.store.getInteger("PROACTIVE_HANDOVER_TO_CELL_COUNT", 3);
	}

	public boolean isHandoverDefaultWifi() {
		return this.store.getBoolean("PROACTIVE_HANDOVER_DEFAULT_WIFI", true);
	}

	public String getProactiveHandoverSwitchCellExpr(String cellType) {
		// An unlisted cell type gets the built-in expression without a store lookup. A null
		// cellType throws NullPointerException in the String switch.
		String key;
		switch (cellType) {
			case "GSM":
				key = "PROACTIVE_HANDOVER_TO_CELL_CONDITION_GSM";
				break;
			case "WCDMA":
				key = "PROACTIVE_HANDOVER_TO_CELL_CONDITION_WCDMA";
				break;
			case "LTE":
				key = "PROACTIVE_HANDOVER_TO_CELL_CONDITION_LTE";
				break;
			case "CDMA":
				key = "PROACTIVE_HANDOVER_TO_CELL_CONDITION_CDMA";
				break;
			default:
				return "(cellLevel >= 3) & (wifiDbm < -85)";
		}
		return this.store.getString(key, "(cellLevel >= 3) & (wifiDbm < -85)");
	}

	public String getProactiveHandoverSwitchWifiExpr(String cellType) {
		String key;
		switch (cellType) {
			case "GSM":
				key = "PROACTIVE_HANDOVER_TO_WIFI_CONDITION_GSM";
				break;
			case "WCDMA":
				key = "PROACTIVE_HANDOVER_TO_WIFI_CONDITION_WCDMA";
				break;
			case "LTE":
				key = "PROACTIVE_HANDOVER_TO_WIFI_CONDITION_LTE";
				break;
			case "CDMA":
				key = "PROACTIVE_HANDOVER_TO_WIFI_CONDITION_CDMA";
				break;
			default:
				return "((wifiDbm > -70) & (cellLevel <= 2)) | (wifiDbm > -60)";
		}
		return this.store.getString(key, "((wifiDbm > -70) & (cellLevel <= 2)) | (wifiDbm > -60)");
	}

	public boolean hasPreferredNetworkType() {
		// This uses a null default so that only an actual stored value counts, whatever it says.
		// isHandoverDefaultWifi, by contrast, reports true when the key is absent.
		return this.store.getString("PROACTIVE_HANDOVER_DEFAULT_WIFI", null) != null;
	}

	public boolean canSeeKpeSettings() {
		return this.store.getBoolean("CAN_SEE_KPE_SETTINGS", false);
	}

	public String getKpeLicense() {
		return this.store.getString("KPE_LICENSE", "");
	}

	public boolean isSamsungButtonEnabled() {
		return this.store.getBoolean("__SAMSUNG_BUTON_ENABLED__", false);
	}

	public void setSamsungButtonEnabled(boolean enabled) {
		this.store.setBoolean("__SAMSUNG_BUTON_ENABLED__", enabled);
	}

	/**
	 * The argument is a '¦'-separated record whose sixth field (index 5) is the threshold. Fewer
	 * than six fields or a non-numeric value give 0.
	 */
	public int getThresholdForBeaconAlert(String macOfBeacon) {
		if (StringUtilities.isNullOrEmpty(macOfBeacon)) {
			return 0;
		}
		String[] macs = StringUtilities.split(macOfBeacon, "¦");
		// we want the index 5
		if (macs.length >= 6) {
			try {
				return Integer.valueOf(macs[5]);
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Entries are ';'-separated integers. A bad entry is logged and skipped alone, while order and
	 * duplicates are kept. An empty config returns an empty, mutable list.
	 */
	public List<Integer> getAlertShortcuts() {
		String config = this.store.getString("ALERT_SHORTCUTS", "");
		List<Integer> shortcuts = new ArrayList<Integer>();
		if (StringUtilities.isNullOrEmpty(config)) {
			return shortcuts;
		}
		String[] elements = config.split(";");
		for (String element : elements) {
			try {
				shortcuts.add(Integer.parseInt(element));
			} catch (Exception e) {
				log.error("ALERT_SHORTCUTS: " + element + "could not be parsed!");
			}
		}

		return shortcuts;
	}

	public int getAlertShortcutPressDuration() {
		return this.store.getInteger("ALERT_SHORTCUT_PRESS_DURATION", 1300);
	}

	public int getMaxLogFileSize() {
		return this.store.getInteger("MAX_LOG_FILE_SIZE", 10);
	}

	public boolean isQuickMsgTemplateEnabled() {
		return this.store.getBoolean("QUICK_MSG_TEMPLATE_ENABLED", true);
	}

	public boolean selectFirstMsgTemplate() {
		return this.store.getBoolean("SELECT_FIRST_ALERT_MESSAGE_TEMPLATE", false);
	}

	public String getValviroActiveState() {
		return this.store.getString("__VALVIRO_STATE__", "");
	}

	public boolean isForceTls() {
		return this.store.getBoolean("FORCE_TLS", false);
	}

	/**
	 * Matching is exact and case-sensitive. An empty id or an empty host list gives false.
	 */
	public boolean isRSPMDoverTLS(String ctxInstanceID) {
        /*
          Hosts are saved as a ';'-separated string
         */
		String hosts = this.store.getString("INTERNAL_RSPMD_OVER_TLS_HOSTS", "");
		if (!StringUtilities.isNullOrEmpty(hosts) && !StringUtilities.isNullOrEmpty(ctxInstanceID)) {
			String[] knownHosts = StringUtilities.split(";", hosts);
			for (String knownRegion : knownHosts) {
				if (ctxInstanceID.equals(knownRegion)) {
					return true;
				}
			}
		}
		return false;
	}

	public void ensureRspmdOverTlsHostRegistered(String ctxInstanceID) {
		if (StringUtilities.isNullOrEmpty(ctxInstanceID)) {
			return;
		}

		// This check keeps an id from being appended twice.
		if (isRSPMDoverTLS(ctxInstanceID)) {
			return;
		}

		String prevString = this.store.getString("INTERNAL_RSPMD_OVER_TLS_HOSTS", "");
		String newString;
		if (!StringUtilities.isNullOrEmpty(prevString)) {
			newString = prevString + ";" + ctxInstanceID;
		} else {
			newString = ctxInstanceID;
		}
		this.store.setString("INTERNAL_RSPMD_OVER_TLS_HOSTS", newString);
	}

	public void ensureRspmdOverTlsHostNotRegistered(String ctxInstanceID) {
		if (StringUtilities.isNullOrEmpty(ctxInstanceID)) {
			return;
		}

		if (!isRSPMDoverTLS(ctxInstanceID)) {
			return;
		}

		String prevString = this.store.getString("INTERNAL_RSPMD_OVER_TLS_HOSTS", "");
		String newString = "";
		// Each kept entry is prefixed with ';', so the rebuilt string starts with one extra
		// separator, which is removed below. For example, removing "b" from "a;b;c" builds ";a;c"
		// and stores "a;c".
		for (String knownRegion : StringUtilities.split(";", prevString)) {
			if (!ctxInstanceID.equals(knownRegion)) {
				newString = newString + ";" + knownRegion;
			}
		}
		if (newString.startsWith(";")) {
			newString = newString.substring(1);
		}

		this.store.setString("INTERNAL_RSPMD_OVER_TLS_HOSTS", newString);
	}

	public String getTlsCertificates () {
		return this.store.getString("TLS_CERTIFICATES", "");
	}

	public String getExtendedAndroidPermissions () {
		return this.store.getString("EXTENDED_ANDROID_PERMISSIONS", "");
	}

	/**
	 * Matching is exact per ';' entry. A null permission throws NullPointerException once the list
	 * is non-empty.
	 */
	public boolean hasExtendedAndroidPermissions (String permission) {
		String permissionString = getExtendedAndroidPermissions();
		if (StringUtilities.isNullOrEmpty(permissionString)) {
			return false;
		}
		for (String permissionEntry : permissionString.split(";")) {
			if (permission.equals(permissionEntry)) {
				return true;
			}
		}
		return false;
	}

	public int getBtButtonCooldownTime() {
		return this.store.getInteger("BT_BUTTON_COOLDOWN_TIME", 5000);
	}
}
