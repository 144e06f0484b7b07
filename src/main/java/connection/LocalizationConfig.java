/*
 * Holds one immutable localization setting, built only through parse, because the constructor is
 * private. parse reads a positional string array: index 1 is the location source, 2 the
 * AlertAction, 3 and 4 the failure text and key, 5 the voice record timeout and 6 the audio
 * volume; index 0 is not read. A field keeps its default when the array is too short, when its
 * text is empty, or when parsing it throws, which is logged.
 */
package connection;

import app.beacon2.LocationCollector.LocationSource;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

public class LocalizationConfig {
	private static final Logger2 log = LoggerFactory2.getLogger(LocalizationConfig.class);

	private final LocationSource localizationType;
	private final AlertAction behavior;
	private final String failureMessage, failureKey;
	private final int voiceRecordTimeout;
	private final int audioVolume; // -1 if not configured

	private LocalizationConfig(LocationSource localizationType, AlertAction behavior, String failureMessage,
        String failureKey, int voiceRecordTimeout, int audioVolume) {
		this.localizationType = localizationType;
		this.behavior = behavior;
		this.failureMessage = failureMessage;
		this.failureKey = failureKey;
		this.voiceRecordTimeout = voiceRecordTimeout;
		this.audioVolume = audioVolume;
	}

	public int getAudioVolume() {
		return audioVolume;
	}

	public AlertAction getBehavior() {
		return behavior;
	}

	public String getFailureMessage() {
		return failureMessage;
	}

	public String getFailureKey() {
		return failureKey;
	}

	public int getVoiceRecordTimeout() {
		return voiceRecordTimeout;
	}

	/**
	 * Because parse keeps only LCL or NONE, a parsed config is enabled exactly when index 1 named
	 * LCL.
	 */
	public boolean isLocalizationEnabled() {
		return localizationType != LocationSource.NONE;
	}

	public static LocalizationConfig parse(final String[] data) {
		LocationSource localizationType = LocationSource.NONE;
		AlertAction behavior = AlertAction.AbortAlert;
		// data itself must not be null, because its length is read here.
		if (data.length >= 2) {
			try {
				// valueOf throws for a name that is not a constant. The catch below then leaves
				// the type at NONE.
				LocationSource lt = LocationSource.valueOf(data[1]);
				// A valid source other than LCL or NONE is dropped without a log entry, so the
				// type stays NONE.
				if (lt == LocationSource.LCL || lt == LocationSource.NONE)
					localizationType = lt;
			} catch (Exception e) {
				log.error("LocalizationFailedConfig: Failed to parse LocalizationType " + e.getMessage(), e);
			}
		}

		if (data.length >= 3) {
			try {
				// An unknown name keeps the default AbortAlert.
				behavior = AlertAction.valueOf(data[2]);
			} catch (Exception e) {
				log.error("LocalizationFailedConfig: Failed to parse Behavior " + e.getMessage(), e);
			}
		}

		final String failureMessage;
		if (data.length >= 4 && !StringUtils.isEmpty(data[3])) {
			failureMessage = data[3];
		} else {
			failureMessage = "Localization Failed";
		}

		final String failureKey;
		if (data.length >= 5 && !StringUtils.isEmpty(data[4])) {
			failureKey = data[4];
		} else {
			failureKey = "localization_failed";
		}

		// Stays 15 when index 5 is absent or not an integer, e.g. "abc".
		int voiceRecordTimeout = 15;
		if (data.length >= 6) {
			try {
				voiceRecordTimeout = Integer.parseInt(data[5]);
			} catch (Exception e) {
				log.error("LocalizationFailedConfig: Failed to parse VoiceRecordTimeOut " + e.getMessage(), e);
			}
		}

		int audioVolume = -1;
		if (data.length >= 7) {
			try {
				audioVolume = Integer.parseInt(data[6]);
			} catch (Exception e) {
				log.error("LocalizationFailedConfig: Failed to parse AudioVolume " + e.getMessage(), e);
			}
		}

		return new LocalizationConfig(localizationType, behavior, failureMessage, failureKey, voiceRecordTimeout, audioVolume);
	}

}
