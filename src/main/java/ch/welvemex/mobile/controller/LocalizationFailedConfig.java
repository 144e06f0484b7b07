/*
 * Builds an immutable LocalizationFailedConfig from an already split array of fields, reading
 * indexes 1 to 6 and ignoring index 0. Each absent or unparseable field keeps its default: NONE,
 * AbortAlert, "Localization Failed", "localization_failed", 15 and -1.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;

public class LocalizationFailedConfig {

	private static final Logger log = LoggerFactory.getLogger(LocalizationFailedConfig.class);
	
	private final ILocationCollector.ScanOnAlertType localizationType;
	private final LocalizationFailedBehavior behavior;
	private final String errorMessage;
	private final String soundFile;
	private final int voiceRecordTimeOut;
	private final int audioVolume;
	
	private LocalizationFailedConfig(ILocationCollector.ScanOnAlertType localizationType, LocalizationFailedBehavior behavior, String errorMessage, String soundFile, int voiceRecordTimeOut, int audioVolume) {
		
		this.localizationType = localizationType;
		this.behavior = behavior;
		this.errorMessage = errorMessage;
		this.soundFile = soundFile;
		this.voiceRecordTimeOut = voiceRecordTimeOut;
		this.audioVolume = audioVolume;
	}
	
	/**
	 * confs must not be null. For example, {"x","LCL","RecordVoiceAttachment"} gives LCL and
	 * RecordVoiceAttachment with the default message, sound file, timeout 15 and volume -1.
	 */
	public static LocalizationFailedConfig parseConfig(String[] confs) {
		var localizationType = ILocationCollector.ScanOnAlertType.NONE;
		String tmpU;
		// only LCL or NONE are accepted as localization type
		if(confs.length >= 2)
		{
			tmpU = confs[1];
			try {
				// A name that is not a constant throws and is logged. A valid constant other than
				// LCL or NONE is dropped silently and leaves NONE.
				var type = ILocationCollector.ScanOnAlertType.valueOf(tmpU);
				if(type == ILocationCollector.ScanOnAlertType.LCL || type == ILocationCollector.ScanOnAlertType.NONE)
				{
					localizationType = type;
				}
			} catch (Exception e) {
				log.error("LocalizationFailedConfig: Failed to parse LocalizationType " + e.getMessage(), e);
			}
		}

		var beh = LocalizationFailedBehavior.AbortAlert;

		if (confs.length >= 3) {
			tmpU = confs[2];

			try {
				// Requires an exact LocalizationFailedBehavior constant name; anything else is
				// logged and keeps AbortAlert.
				beh = LocalizationFailedBehavior.valueOf(tmpU);
			} catch (Exception e) {
				log.error("LocalizationFailedConfig: Failed to parse Behavior " + e.getMessage(), e);
			}
		}

		String msg = "Localization Failed";
		
		// Fields that isNullOrEmpty flags keep the default text, so an empty slot can sit between
		// set fields.
		if (confs.length >= 4 && !StringUtilities.isNullOrEmpty(confs[3])) {
			msg = confs[3];
		}
		
		String soundfile = "localization_failed";
		
		if (confs.length >= 5 && !StringUtilities.isNullOrEmpty(confs[4])) {
			soundfile = confs[4];
		}
		
		var voiceRecordTimeOut = 15;
		if (confs.length >= 6) {
			tmpU = confs[5];
			try {
				// Non-numeric text is logged and the timeout stays at 15.
				voiceRecordTimeOut = Integer.parseInt(tmpU);
			} catch (Exception e) {
				log.error("LocalizationFailedConfig: Failed to parse VoiceRecordTimeOut " + e.getMessage(), e);
			}
		}
		
		int audioVolume = -1;
		
		if (confs.length >= 7) {
			tmpU = confs[6];
			try {
				// Non-numeric text is logged and the volume stays at -1.
				audioVolume = Integer.parseInt(tmpU);
			} catch (Exception e) {
				log.error("LocalizationFailedConfig: Failed to parse AudioVolume " + e.getMessage(), e);
			}
		}
		
		return new LocalizationFailedConfig(localizationType, beh, msg, soundfile, voiceRecordTimeOut, audioVolume);
	}

	public ILocationCollector.ScanOnAlertType getLocalizationType() {
		return localizationType;
	}

	public LocalizationFailedBehavior getBehavior() {
		return behavior;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
	public String getSoundFile() {
		return soundFile;
	}
	
	public int getVoiceRecordTimeOut() {
		return voiceRecordTimeOut;
	}
	
	public int getAudioVolume() {
		return audioVolume;
	}
	
	public boolean isEnabled() {
		
		// Only the localization type decides this; behavior and the other fields do not.
		return this.localizationType != ILocationCollector.ScanOnAlertType.NONE;
	}
}
