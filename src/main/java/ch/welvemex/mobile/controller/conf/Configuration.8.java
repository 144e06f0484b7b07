package ch.welvemex.mobile.controller.conf;

import ch.welvemex.mobile.com.rspmd.ConnectionConfig;
import ch.welvemex.mobile.com.xml.entities.DeviceType;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.ImageSize;
import ch.welvemex.mobile.controller.Size;
import ch.welvemex.mobile.controller.valviRo.IValviroConformity;

/**
 * Every getter reads the store on each call and applies its own default, so nothing is cached
 * here. Subclasses must set store before any getter or setter is used.
 */
public abstract class Configuration implements ConnectionConfig, GPSConfig {

  private static Logger log = LoggerFactory.getLogger(Configuration.class);

  protected ConfigStore store;

  public String getServerCertificate() {
    return this.store.getString("TLS_SERVER_CERTIFICATE", "");
  }

  public void setServerCertificate(String cert) {
    this.store.setString("TLS_SERVER_CERTIFICATE", cert);
  }

  public String getClientCertificate() {
    return this.store.getString("TLS_CLIENT_CERTIFICATE", "");
  }

  public void setClientCertificate(String cert) {
    this.store.setString("TLS_CLIENT_CERTIFICATE", cert);
  }

  public String getInternalClientCertificateAlias() {
    return this.store.getString("__INTERNAL_TLS_CLIENT_CERTIFICATE_ALIAS__", "");
  }

  public void setInternalClientCertificateAlias(String clientCert) {
    this.store.setString("__INTERNAL_TLS_CLIENT_CERTIFICATE_ALIAS__", clientCert);
  }

  public boolean isStrictValviRoLocalizationTest() {
    return this.store.getBoolean("LONE_WORKER_STRICT_LOCALIZATION_TEST", true);
  }

  public int getAudioGain() {
    String settingsStr = this.store.getString("ANDROID_AUDIO_RECORD_SETTINGS", "6\u00a610");
    if(StringUtilities.isNullOrEmpty(settingsStr))
      return 10;

    final String[] parts = settingsStr.split("\u00a6");

    try {
      // The settings are "source¦gain" split on the broken bar (U+00A6). A value without a second
      // field throws an index exception, which is logged, and the gain falls back to 10. The
      // default "6¦10" gives gain 10.
      int gain = Integer.parseInt(parts[1]);
      if(gain < 0) {
        log.warn("AudioRecord: Invalid Audio Gain: "+gain);
        return 10;
      }
      return gain;
    } catch(Exception e) {
      log.error("AudioRecord: Failed to parse ANDROID_AUDIO_RECORD_SETTINGS "+settingsStr);
    }

	  return 10;
  }

  /**
   * Second value of BT_LOSS_DETECTION
   * @return The detection time, 8000 if the configuration can't be read
   */
  public int getBTLossDetectionTime() {
    int standardDuration = 8000;
    String btLossDetectionConf = this.store.getString("BT_LOSS_DETECTION", "-80;13000");
    if(StringUtilities.isNullOrEmpty(btLossDetectionConf))
      return standardDuration;

    // The format is "threshold;duration". The default "-80;13000" yields 13000, not the 8000
    // fallback. The 8000 applies only to an empty value, a value with one field, or a non-numeric
    // second field.
    final String[] parts = btLossDetectionConf.split(";");
    if(parts.length < 2)
      return standardDuration;

    int duration = standardDuration;
    try {
      duration = Integer.parseInt(parts[1]);
    } catch (Exception err) {
      duration = standardDuration;
    }

    return duration;
  }

  public abstract DeviceType getDeviceType();

  public abstract String getVersion();

  /**
   * Holds the current language code (ISO639-1 - e.g. de)
   */
  public abstract String getCurrentDeviceLanguageCode();

  /**
   * First value of BT_LOSS_DETECTION
   * @return The signal strength threshold, -80 if the configuration can't be read
   */
  public int getBTLossDetectionThreshold() {
    int standardThreshold = -80;
    String btLossDetectionConf = this.store.getString("BT_LOSS_DETECTION", "-80;13000");
    if(StringUtilities.isNullOrEmpty(btLossDetectionConf))
      return standardThreshold;

    // The first field of "-80;13000" gives -80. A single field with no ';' also falls back to -80,
    // even when that field is numeric.
    final String[] parts = btLossDetectionConf.split(";");
    if(parts.length < 2)
      return standardThreshold;

    int threshold = standardThreshold;
    try {
      threshold = Integer.parseInt(parts[0]);
    } catch (Exception err) {
      threshold = standardThreshold;
    }

    return threshold;
  }

  public int getNovaChatAudioVolume() {
    return this.store.getInteger("NOVA_CHAT_AUDIO_VOLUME", -1);
  }

  /**
   * Am connection URIs könnte man einfach noch weitere Endpunkte konfigurieren. Diese URIs sind mit "¦" getrennt
   * Ist das Feld CONNECTION_URIS leer, so wird null zurückgegeben
   */
  public String[] getConnectionURIs() {
    String uris = this.store.getString("CONNECTION_URIS", "");

    if(StringUtilities.isNullOrEmpty(uris))
      return null;

    // A value with no separator returns a one-element array.
    return uris.split("\u00a6");

  }

  /**
   * Clears the configured ConnectionURIs from the configuration
   */
  public void resetConnectionURIs() {
    this.store.setString("CONNECTION_URIS", "");
  }

  /**
   * Wenn aktiviert erhält der User von einem anderen User einer Gruppe permanent alle X Sekundenupdates
   * über dessen aktuelle Postion
   */
  public boolean canSeeDynamicLocation() {
    return this.store.getBoolean("CAN_SEE_DYNAMIC_LOCATION", false);
  }

  public boolean isPushToTalkEnabled() {
	  return this.store.getBoolean("PUSH_TO_TALK_ENABLED", false);
  }

  public boolean getPushToTalkFloatEnabled() {
	  // Float mode is only reported when push-to-talk itself is enabled.
	  return this.store.getBoolean("PUSH_TO_TALK_FLOAT_ENABLED", true) && isPushToTalkEnabled();
  }

  public boolean forceBiometricAuthentication() {
    return this.store.getBoolean("BIOMETRIC_AUTHENTICATION_REQUIRED", false);
  }

  /**
   * TLS is used from the start if a client or a server certificate is configured
   */
  public boolean isTlsFromStart() {
    // Either certificate being non-empty is enough. Both getters return "" when unset.
    return !StringUtilities.isNullOrEmpty(getClientCertificate()) || !StringUtilities.isNullOrEmpty(getServerCertificate());
  }

  public enum BioAuthType {
      AlertTriggeringWhenPinNeeded,
      AlertTriggering,
      AlertAcknowledge,
      AlertAcknowledgeWhenPinNeeded,
      Macros,
      ValviRo,
      Route,
      Shutdown,
      None
  }


  // Feature Toggles to enable certain new features
  public static enum BetaFeatures {
    MOBILE_QR_CONFIG,
    ALERT_ATTACHMENTS
	}

  /**
   * Entries are ';'-separated and matched case-insensitively against the enum name. The
   * *WhenPinNeeded entries count only for AlertTriggering and AlertAcknowledge, and only when a
   * PIN login is configured. For example, "AlertTriggeringWhenPinNeeded;Macros" requires
   * biometrics for Macros always and for AlertTriggering only with a PIN.
   */
  public boolean isBiometricAuthenticationNeeded(BioAuthType bioAuthType, boolean isPinLoginConfigured) {
    String functions = this.store.getString("BIOMETRIC_AUTHENTICATION", "");

    try {
      if (!StringUtilities.isNullOrEmpty(functions)) {
        final String[] parts = functions.split(";");

        for(String part : parts) {
          if(part.equalsIgnoreCase(bioAuthType.name()))
            return true;

          if(isPinLoginConfigured) {
            switch (bioAuthType) {
              case AlertTriggering:
                if(part.equalsIgnoreCase(BioAuthType.AlertTriggeringWhenPinNeeded.name()))
                  return true;
                break;

              case AlertAcknowledge:
                if(part.equalsIgnoreCase(BioAuthType.AlertAcknowledgeWhenPinNeeded.name()))
                  return true;
                break;

              default:
                break;
            }
          }
        }
      }
    } catch (Exception e) {
      log.error("Unable to parse BIOMETRIC_AUTHENTICATION_TYPE " + functions + ". - " + e.toString());
    }
    return false;
  }

  public boolean hasFeature(BetaFeatures feature) {
    String features = this.store.getString("BETA_FEATURES", "");
    // The match is exact and case-sensitive. An empty setting splits to a single "" that matches
    // no feature.
    String[] allFeatures = features.split(";");
    for (String availableFeature : allFeatures) {
      if(availableFeature.equals(feature.name()))
        return true;
    }
    return false;
  }

  public String getKpeManagedModeConfig() {
    return this.store.getString("KPE_MANAGED_MODE", "DEACTIVATED");
  }

  public boolean isKpeManagedModeDeactivated() {
    String mode = this.store.getString("KPE_MANAGED_MODE", "DEACTIVATED");
    // An empty mode counts as deactivated, the same as "DEACTIVATED". The two checks below compare
    // the mode exactly and case-sensitively.
    if(StringUtilities.isNullOrEmpty(mode))
      return true;

    return "DEACTIVATED".equals(mode);
  }

  public boolean canSwitchKioskMode() {
    if(isKpeManagedModeDeactivated())
      return false;

    return "MANUAL_KIOSK".equals(getKpeManagedModeConfig());
  }

  public boolean enableKioskMode() {
    if(isKpeManagedModeDeactivated())
      return false;

    return "KIOSK".equals(getKpeManagedModeConfig());
  }

  public String[] getKpeManagedModeRestrictions() {
    String[] restrictions = new String[0];
    String conf = this.store.getString("KPE_MANAGED_MODE_RESTRICTIONS", "");
    if(StringUtilities.isNullOrEmpty(conf))
      return restrictions;

    try {
      restrictions = conf.split(";");
    } catch (Exception e) {}

    return restrictions;
  }

  public String[] getKioskModeShortcuts() {
    String[] shortcuts = new String[0];
    String conf = this.store.getString("KPE_KIOSK_MODE_SHORTCUTS", "NOVAALERT;DIALER");
    if(StringUtilities.isNullOrEmpty(conf))
      return shortcuts;

    try {
      shortcuts = conf.split(";");
    } catch (Exception e) {}

    return shortcuts;
  }

  private int getKpeManagedModeConfigHash() {
    return (this.store.getString("KPE_KIOSK_MODE_SHORTCUTS", "NOVAALERT;DIALER")
        + this.store.getString("KPE_MANAGED_MODE_RESTRICTIONS", "")
        + this.store.getString("KPE_MANAGED_MODE", "DEACTIVATED")).hashCode();
  }

  public boolean isKpeManagedModeUpdateRequired() {
    int currentHash = getKpeManagedModeConfigHash();
    // The hash is built from the shortcuts, then the restrictions, then the mode, joined with no
    // separators. Changing that order or adding a key changes every hash, so the check below
    // reports an update until updateLastKpeManagedModeConfigHash stores the new value.
    int lastHash = getLastKioskModeConfigHash();

    // nothing stored yet and the current configuration hashes to 160750536: no update
    if(lastHash == 0 && currentHash == 160750536)
      return false;

    return currentHash != lastHash;
  }

  /**
   * Call this only after the managed-mode settings have been applied. Until it runs,
   * isKpeManagedModeUpdateRequired keeps returning true for the changed configuration.
   */
  public void updateLastKpeManagedModeConfigHash() {
    this.store.setInteger("__LAST_KPE_MANAGED_MODE_CONFIG_HASH__", getKpeManagedModeConfigHash());
  }

  private int getLastKioskModeConfigHash() {
    return this.store.getInteger("__LAST_KPE_MANAGED_MODE_CONFIG_HASH__", 0);
  }

  /**
   * The dynamic location will be updated every X seconds with the configured value
   */
  public int getDynamicLocationRefreshInterval() {
    return this.store.getInteger("DYNAMIC_LOCATION_REFRESH_INTERVAL", 15);
  }

  /**
   * Ob und wie die eigene Position auf der Alarmkarte angezeigt wird ("Automatically" oder "Manually")
   */
  public String getShowOwnPositionOnAlarmMap(){
	  return this.store.getString("SHOW_OWN_POSITION_ON_ALARM_MAP","Manually");
  }

  /**
   * Always or if requested manually of the user
   */
  public boolean canShowOwnPositionOnAlarmMap(){
	  String ownPosition = getShowOwnPositionOnAlarmMap();
	  // Any value other than the two known modes hides the own position.
	  return "Automatically".equals(ownPosition)
			  || "Manually".equals(ownPosition);
  }

  /**
   * Show own position on map always
   */
  public boolean updateOwnPositionOnAlarmMapAutomatically(){
	  return "Automatically".equals(getShowOwnPositionOnAlarmMap());
  }

  /**
   * Show own position on map only if requested by the user
   */
  public boolean updateOwnPositionOnAlarmMapManually(){
	  return "Manually".equals(getShowOwnPositionOnAlarmMap());
  }

  public int getCurrentPttChannel() {
    return this.store.getInteger("__CURENT_PTT_CHANNEL__", -1);
  }

  public void setCurrentPttChannel(int channel) {
    this.store.setInteger("__CURENT_PTT_CHANNEL__", channel);
  }

  /**
   * Returns if the ALARM button can be used to send an alert
   */
  public boolean triggerAlarmForAlarmButton(){
	  // Any value other than "PTT", including an empty one, lets the button send an alert.
	  return !"PTT".equals(this.store.getString("ALARM_BUTTON", "ALARM"));
  }

  /**
   * Returns if the PTT button can be used to send an alert
   */
  public boolean triggerAlarmForPttButton(){
	  return !"PTT".equals(this.store.getString("PTT_BUTTON", "ALARM"));
  }

  /**
   * Returns if the PTT works like a toggle button
   */
  public boolean toggleButtonForPtt() {
	  return this.store.getString("PUSH_TO_TALK_BUTTON_MODE", "HOLD").equals("TOGGLE");
  }

  /**
   * Returns if the connected external alarm device can be used to trigger a manual alarm
   */
  public boolean isExternalAlarmDeviceManualActivationAllowed() {
	 return this.store.getBoolean("EXTERNAL_ALARM_DEVICE_MANUAL_ACTIVATION", false) ||
        this.getBtButtonManualActivationAllowed();
  }

  public String getExternalAlarmDeviceNotConnectedAcousticNotificationConfig() {
    String conf = this.store.getString("EXTERNAL_ALARM_DEVICE_NOT_CONNECTED_ACOUSTIC_NOTIFICATION", "5;__NORMAL__;30");
    // Only a value equal to the literal default defers to the BT panic-button setting. An
    // explicitly configured value that matches the default defers as well.
    if(!"5;__NORMAL__;30".equals(conf))
        return conf;

    return this.getBtActivePanicButtonNotConnectedAcousticNotificationConfig();
  }

  public String getExternalAlarmDeviceCriticalBatteryConfig() {
    // The same fallback rule applies here: only the exact default string defers to the BT
    // panic-button critical-battery setting.
    String conf = this.store.getString("EXTERNAL_ALARM_DEVICE_CRITICAL_BATTERY_CONFIG", "60;__NORMAL__;30;10");
    if(!"60;__NORMAL__;30;10".equals(conf))
        return conf;

    return this.getBtActivePanicButtonCriticalBatteryConfig();
  }

  /**
   * Returns if the disclaimer should be hidden
   */
  public boolean shouldHideDisclaimer() {
	  return this.store.getBoolean("HIDE_DISCLAIMER",false);
  }

  /**
   * Battery check interval of the external alarm device in seconds (configured in hours), 0 if disabled
   */
  public int getExternalAlarmDeviceBatteryCheckInterval() {
    int interval = this.store.getInteger("EXTERNAL_ALARM_DEVICE_BATTERY_CHECK_INTERVAL", 0);
    // The value is configured in hours and returned in seconds, for example 2 becomes 7200. Zero
    // or negative values disable the check.
    return (interval<=0)?0:(interval*60*60);
  }
  public boolean isAnonymizationEnabled() {
	  return this.store.getBoolean("ANONYMIZATION_ENABLED",false);
  }

  public String getFlicTriggerMode() {
	  return this.store.getString("FLIC_TRIGGER_MODE","Click");
  }

  public boolean canExtendAlertList(){
      return canAddNewUserToAlertList() || canSearchForUsers();
  }

  /**
   * The mode is a bit mask. Phone is 2, SMS is 4 and mail is 8, and any of these allows adding a
   * new entry. Bits 1, 16 and 32 are only checked by canSearchForUsers. For example, mode 6 allows
   * phone and SMS but no search.
   */
  public boolean canAddNewUserToAlertList(){
      int mode = canAddUserToAlertList();

      return ((mode & 2) != 0 || (mode & 8) != 0 || (mode & 4) != 0);
  }

  public boolean canSearchForUsers(){
      int mode = canAddUserToAlertList();

      return ((mode & 1) != 0 || (mode & 16) != 0 || (mode & 32) != 0);
  }

  public boolean canAddPhoneNumber(){
      int mode = canAddUserToAlertList();

      return (mode & 2) != 0;
  }

  public boolean canAddSms(){
      int mode = canAddUserToAlertList();

      return (mode & 4) != 0;
  }

  public boolean canAddMail(){
      int mode = canAddUserToAlertList();

      return (mode & 8) != 0;
  }

  /**
   * User can add Number, Sms, Mail besides selecting existing users
   * Looks in the server configuration if the user is allowed to add
   * a phone-number, an sms or an e-mail to an alert-list
   */
  public int canAddUserToAlertList(){
	  return this.store.getInteger("CAN_ADD_USER_TO_ALERT_LIST", 0);
  }

  public static enum AllowedAttachmentType {
    None, Picture, Voice, All
  }

  /**
   * Returns the maximum size for any new uploaded document (e.g. with camera)
   */
  public ImageSize getMaxUploadImageSize() {
    String imageSizeConf = this.store.getString("MAX_UPLOAD_IMAGE_SIZE", "1024x1024;70");
    if(StringUtilities.isNullOrEmpty(imageSizeConf))
      return new ImageSize(null, 100);

    final String[] parts = imageSizeConf.split(";");

    // The default "1024x1024;70" gives a parsed size and quality 70. A value without ';' gives no
    // size limit and quality 100. An empty or unparsable size part leaves the size null but still
    // uses the quality.
    if(parts.length < 2)
      return new ImageSize(null, 100);

    String sizeStr = parts[0];
    String quality = parts[1];

    Size size = null;
    if(!StringUtilities.isNullOrEmpty(sizeStr)) {
      try {
        size = Size.parseSize(parts[0]);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    int qualityPercent = 100;
    if(!StringUtilities.isNullOrEmpty(quality)) {
      try {
        qualityPercent = Integer.parseInt(quality);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return new ImageSize(size, qualityPercent);
  }

  /**
   * Sort the alerts inverted
   */
  public boolean sortAlertsInverted() {
	  return this.store.getBoolean("SORT_ALERTS_INVERTED", false);
  }

  /**
   * What the alerts are sorted by (default: Date)
   */
  public String getAlertSortDescription(){
	  return this.store.getString("SORT_ALERTS_BY", "Date");
  }

  /**
   * Sort Macros by title?
   */
  public boolean sortMacrosByTitle(){
	  return "Title".equalsIgnoreCase(this.store.getString("SORT_MACROS_BY", "ID"));
  }

  /**
   * Cancel the pre-alert by a hardware button
   */
  public boolean cancelPreAlertByHardwareButton(){
	  return this.store.getBoolean("CANCEL_PRE_ALERT_BY_HARDWARE_BUTTON", false);
  }

  private IValviroConformity valviRoCurrentConformity;

  public int getPermissionCheckState() {
    return this.store.getInteger("__INTERNAL_PERMISSION_CHECK_STATE__", 0);
  }

  public void setPermissionCheckState(int state) {
    this.store.setInteger("__INTERNAL_PERMISSION_CHECK_STATE__", state);
  }
  

	public AlertTriggerMode getAlertTriggerMode(){
		AlertTriggerMode alertTriggerMode = AlertTriggerMode.Slide;

		String str = this.store.getString("ALERT_TRIGGER_MODE", "Slide");
		if(StringUtilities.isNullOrEmpty(str))
			return alertTriggerMode;

		try {
            // valueOf is case-sensitive, so "hold" falls back to Slide.
            alertTriggerMode = AlertTriggerMode.valueOf(str);
		} catch (Exception e){
			e.printStackTrace();
		}

		return alertTriggerMode;
	}

    public int getAlertTriggerHoldDuration(){
        return this.store.getInteger("ALERT_TRIGGER_HOLD_DURATION", 1300);
    }

    public int getPttAudioVolume() {
	  return this.store.getInteger("PTT_AUDIO_VOLUME", -1);
	}
	
	public static enum AlertTriggerMode {
	   Slide,Hold,Tap
	}

  public String getPreAlertTone() {
    // A lone-worker conformity that forbids custom tones overrides PRE_ALERT_TONE with an empty
    // string.
    if(this.valviRoCurrentConformity != null && !this.valviRoCurrentConformity.isCustomPreAlertToneAllowed()){
      return "";
    }

    return this.store.getString("PRE_ALERT_TONE", "");
  }

  public int getAudioSource() {
  	String settingsStr = this.store.getString("ANDROID_AUDIO_RECORD_SETTINGS", "6\u00a610");
  	if(StringUtilities.isNullOrEmpty(settingsStr))
        return 6;

  	final String[] parts = settingsStr.split("\u00a6");

  	try {
	    // The first field is the source. Values outside 0..10, or values that cannot be parsed,
	    // fall back to 6. "6¦10" gives source 6.
	    int audioSource = Integer.parseInt(parts[0]);
	    if(audioSource < 0 || audioSource > 10) {
	      log.warn("AudioRecord: Invalid Audio Source: "+audioSource);
	      return 6;
      }
  		return audioSource;
	} catch(Exception e) {
  		log.error("AudioRecord: Failed to parse ANDROID_AUDIO_RECORD_SETTINGS "+settingsStr);
	}

  	return 6;
  }

  public boolean ignoreLocalization(int localizationSource) {
    String sources = this.store.getString("IGNORE_LOCALIZATION", "");
    if(StringUtilities.isNullOrEmpty(sources))
      return false;

    // Non-numeric entries are skipped, so one bad entry does not stop the remaining sources from
    // matching.
    String[] sourceParts = sources.split(";");
    for(String sourceStr : sourceParts) {
      try {
        int source = Integer.parseInt(sourceStr);
        if(source == localizationSource)
          return true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return false;
  }

  public boolean isFormattedAlertMessageAllowed() {
    return this.store.getBoolean("FORMATTED_ALERT_MESSAGE", false);
  }

    public String getLogFileConfig() {
        return this.store.getString("LOG_CONFIGURATION", "4;10");
    }

  public int getMaxLogFiles() {
    return getMaxLogFiles(getLogFileConfig());
  }

  public int getMaxLogArchives() {
    return getMaxLogArchives(getLogFileConfig());
  }

  /**
   * logConfig must not be null. The format is "files;archives", and the default "4;10" gives 10
   * archives. A single field makes both getters return their defaults.
   */
  public static int getMaxLogArchives(String logConfig) {
    String[] parts = logConfig.split(";");
    if(parts.length < 2)
      return 10;

    try {
      return Integer.parseInt(parts[1]);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return 10;
  }

  public static int getMaxLogFiles(String logConfig) {
    String[] parts = logConfig.split(";");
    if(parts.length < 2)
      return 4;

    try {
      // The first field is the file count. "4;10" gives 4.
      return Integer.parseInt(parts[0]);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return 4;
  }

  /**
   * Ruft ab, ob Fused-Locations für GPS genutzt werden sollen oder nicht.
   */
  public boolean useFusedGpsLocations() {
    return this.store.getBoolean("GPS_USE_FUSED_LOCATIONS", true);
  }

  /**
   * should notification be sent to user about app-updates?
   * reads from APP_UPDATE_CONFIGURATION
   *
   * example:
   * true;90;true;android.resource://ch.welvemex.novaalert/raw/error;5
   * true => allow update info
   * 90 => days until notified about app update (first notification)
   * true => vibrate when notification created
   * R.raw.error name => ringbell raw resource name
   * 5 => notification interval (in minutes)
   */
  public boolean showUpdateInfo() {
    String conf = this.store.getString("APP_UPDATE_CONFIGURATION", "true;-1;true;android.resource://ch.welvemex.novaalert/raw/error;5");
    if(StringUtilities.isNullOrEmpty(conf))
      return true;

    final String[] parts = conf.split(";");
    // split drops trailing empty strings, so this is true only for a value made solely of ';'
    // characters.
    if(parts.length == 0)
      return true;

    try {
      // Boolean.parseBoolean never throws. Anything other than "true", ignoring case, turns the
      // info off, so "yes" counts as false.
      return Boolean.parseBoolean(parts[0]);
    } catch (Exception e) {
      log.error("Failed to parse APP_UPDATE_CONFIGURATION "+e.getMessage(), e);
    }

    return true;
  }

  public static class UpdateInfoNotification {
    private int daysTillNotification = 90;
    private boolean vibrate = true;
    private String ringtone = "android.resource://ch.welvemex.novaalert/raw/error";
    private int interval = 5;

    /**
     * Fields are days;vibrate;ringtone;interval after the leading show flag. Unparsable numeric
     * fields keep the field defaults of 90 days and 5 minutes.
     */
    public static UpdateInfoNotification fromConfig(String conf) {
      final String[] parts = conf.split(";");
      // Fewer than four fields gives null. Callers then get no notification even though
      // showUpdateInfo may be true.
      if(parts.length < 4)
        return null;

      UpdateInfoNotification notification = new UpdateInfoNotification();
      try {
        notification.daysTillNotification = Integer.parseInt(parts[1]);
      } catch (Exception e) {
        log.error("Failed to parse APP_UPDATE_CONFIGURATION! - "+e.getMessage(), e);
      }
      try {
        notification.vibrate = Boolean.parseBoolean(parts[2]);
      } catch (Exception e) {
        log.error("Failed to parse APP_UPDATE_CONFIGURATION! - "+e.getMessage(), e);
      }
      notification.ringtone = parts[3];

      try {
        // With exactly four fields, parts[4] throws an index exception. The catch handles it, so
        // the interval stays at 5 minutes.
        notification.interval = Integer.parseInt(parts[4]);
      } catch (Exception e) {
        log.error("Failed to parse APP_UPDATE_CONFIGURATION! - "+e.getMessage(), e);
      }

      return notification;
    }

    /**
     * @return the daysTillNotification
     */
    public int getDaysTillNotification() {
      return daysTillNotification;
    }

    /**
     * @return the vibrate
     */
    public boolean shouldVibrate() {
      return vibrate;
    }

    /**
     * @return the ringtone
     */
    public String getRingtone() {
      return ringtone;
    }

    /**
     * @return the interval (minutes)
     */
    public int getInterval() {
      return interval;
    }

    /**
     * @return the interval (ms)
     */
    public long getIntervalMs() {
      // The long literals keep the multiplication out of int range. 5 minutes becomes 300000 ms.
      return interval*60L*1000L;
    }
  }

  /**
   * Liefert die Konfiguration der Update-Benachrichtigung, null wenn keine angezeigt werden soll
   */
  public UpdateInfoNotification getUpdateInfoNotification() {
    String conf = this.store.getString("APP_UPDATE_CONFIGURATION", "true;-1;true;android.resource://ch.welvemex.novaalert/raw/error;5");
    if(StringUtilities.isNullOrEmpty(conf))
      return null;

    final String[] parts = conf.split(";");
    if(parts.length == 0)
      return null;

    // The default configuration has -1 days but still shows the info. Only a false first field
    // returns null here.
    boolean showUpdateInfo = true;
    try {
      showUpdateInfo = Boolean.parseBoolean(parts[0]);
    } catch (Exception e) {
      log.error("Failed to parse APP_UPDATE_CONFIGURATION "+e.getMessage(), e);
    }

    if(!showUpdateInfo)
      return null;

    return UpdateInfoNotification.fromConfig(conf);
  }

}
