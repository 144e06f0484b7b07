/*
 * Parses a bar-separated beacon setting of the form
 * advertisingMode|minScanTime|maxScanTime|broadcastMode|broadCastTime|broadCastTimeout into a
 * LocalinoConfig. Missing or unparseable later fields fall back to defaults with a logged error,
 * while a missing, unknown or Off advertising mode yields null instead of a config.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;

import java.util.regex.Pattern;

public class LocalinoConfig {

	private static Logger log = LoggerFactory.getLogger(LocalinoConfig.class);

	private LocalinoAdvertisingMode advertisingMode;
	private int maxScanTime;
	private int minScanTime;
	private LocalinoBroadcastMode broadcastMode;
	private int broadCastTime;
	private int broadCastTimeout;

	/**
	 * Defaults are min scan 5, max scan 30, OnDemand, broadcast time 10 and timeout 3. For
	 * example, "Uwb|8" gives Uwb, 8, 30, OnDemand, 10, 3, and "Bluetooth|x|60" logs the bad "x"
	 * and gives min 5, max 60. No check ties minScanTime to maxScanTime.
	 */
	public static LocalinoConfig parseConfig(String beaconType) {

		if (StringUtilities.isNullOrEmpty(beaconType)) {
			return null;
		}
		// Format: advertisingMode|minScanTime|maxScanTime|broadcastMode|broadCastTime|broadCastTimeout
		final String[] confs = beaconType.split(Pattern.quote("|"));

		// Pattern.quote makes split treat the bar literally instead of as regex alternation. The
		// first field must be an exact constant name such as Bluetooth or Uwb.
		String field = confs[0];

		if (StringUtilities.isNullOrEmpty(field)) {
			return null;
		}

		// Starting at Off means an unknown name is logged and then ends in the null return below,
		// the same as an explicit Off.
		var advertisingMode = LocalinoAdvertisingMode.Off;

		try {
			advertisingMode = LocalinoAdvertisingMode.valueOf(field);
		} catch (Exception e) {
			log.error("Failed to parse AdvertisingMode " + field);
		}

		if (advertisingMode == LocalinoAdvertisingMode.Off) {
			return null;
		}

		// Each numeric field repeats this pattern: set the default, overwrite it only if the field
		// exists and parses, and keep the default after logging otherwise.
		int value = 5;
		if (confs.length > 1) {
			field = confs[1];
			try {
				value = Integer.parseInt(field);
			} catch (Exception e) {
				log.error("Failed to parse minScanTime " + field);
			}
		}
		int minScanTime = value;

		value = 30;
		if(confs.length > 2)
		{
			field = confs[2];
			try {
				value = Integer.parseInt(field);
			} catch (Exception e) {
				log.error("Failed to parse maxScanTIme " + field);
			}
		}
		int maxScanTime = value;

		// An unknown broadcast mode name is logged and leaves OnDemand in place.
		var broadcastMode = LocalinoBroadcastMode.OnDemand;

		// BroadcastMode
		if(confs.length > 3)
		{
			field = confs[3];

			try {
				broadcastMode = LocalinoBroadcastMode.valueOf(field);
			} catch (Exception e) {
				log.error("Failed to get BroadcastMode " + field);
			}
		}

		value = 10;
		if(confs.length > 4)
		{
			field = confs[4];

			try {
				value = Integer.parseInt(field);
			} catch (Exception e) {
				log.error("Failed to parse broadCastTime " + field);
			}
		}

		int broadCastTime = value;

		value = 3;
		if (confs.length > 5) {

			field = confs[5];

			try
			{
				value = Integer.parseInt(field);
			}
			catch(Exception e)
			{
				log.error("Failed to parse broadCastTimeout " + field);
			}

		}
		int broadCastTimeout = value;

		// Fields are set directly because the class has no public constructor taking them.
		var config = new LocalinoConfig();
		config.advertisingMode = advertisingMode;

		config.maxScanTime = maxScanTime;
		config.minScanTime = minScanTime;
		config.broadcastMode = broadcastMode;
		config.broadCastTime = broadCastTime;
		config.broadCastTimeout = broadCastTimeout;

		return config;
	}

	public LocalinoAdvertisingMode getAdvertisingMode() {
		return advertisingMode;
	}

	/**
	 * Configs built by parseConfig always report true here, since an Off mode returns null before
	 * construction.
	 */
	public boolean isEnabled() {
		return advertisingMode != LocalinoAdvertisingMode.Off;
	}

	public int getMaxScanTime() {
		return maxScanTime;
	}

	public int getMinScanTime() {
		return minScanTime;
	}

	public LocalinoBroadcastMode getBroadcastMode() {
		return broadcastMode;
	}

	public int getBroadCastTime() {
		return broadCastTime;
	}

	public int getBroadCastTimeout() {
		return broadCastTimeout;
	}

	@Override
	public String toString() {
		return "LocalinoConfig{" + "advertisingMode=" + advertisingMode + ", maxScanTime=" + maxScanTime + ", minScanTime=" + minScanTime + ", broadcastMode=" + broadcastMode + ", broadCastTime=" + broadCastTime + ", broadCastTimeout=" + broadCastTimeout + '}';
	}
}
