/*
 * Describes one hardware button by its intent action and kind (push-to-talk, alarm or external
 * panic). It decides from the configuration whether a press triggers push-to-talk. It delegates
 * long-press detection to an optional listener.
 */
package ch.welvemex.novaalert.background;

import android.content.Intent;
import android.os.Bundle;

import ch.welvemex.mobile.controller.conf.Configuration;

public class HardwareButton {

	private final boolean isPttButton;
	private ILongPressListener longPressListener;

	private final String action;

	private final boolean isExternalPanicButton;

	public HardwareButton(String action, final boolean isAscPtt) {
		this.isPttButton = isAscPtt;
		this.action = action;
		isExternalPanicButton = false;
	}

	/**
	 * Only this constructor marks the button as an external panic button; it is never a PTT
	 * button.
	 */
	public HardwareButton(String action) {
		this.isPttButton = false;
		this.action = action;
		isExternalPanicButton = true;
	}

	public HardwareButton(String action, final boolean isAscPtt, ILongPressListener longPressListener) {
		this.isPttButton = isAscPtt;
		this.action = action;
		this.longPressListener = longPressListener;
		isExternalPanicButton = false;
	}

	public boolean isPttButton() {
		return isPttButton;
	}

	public String getAction() {
		return action;
	}

	public boolean isLongPressSupported() {
		return longPressListener != null;
	}

	/**
	 * Call only when isLongPressSupported is true; without a listener this dereferences null.
	 */
	public boolean isLongPressDown(Bundle bundle) {
		return longPressListener.isLongPressDown(bundle);
	}

	public boolean isExternalPanicButton() {
		return isExternalPanicButton;
	}

	/**
	 * PTT is triggered only if push-to-talk is enabled and the matching alarm setting is off. For
	 * a PTT button with triggerAlarmForPttButton true, the result is false. For an alarm button
	 * with triggerAlarmForAlarmButton false, it is true.
	 */
	public boolean shouldTriggerPtt(Configuration configuration) {
		if (!configuration.isPushToTalkEnabled()) {
			return false;
		}

		if (isPttButton) {
			return !configuration.triggerAlarmForPttButton();
		}
		else {
			// trigger ptt if alarm button is not configured for alarm only
			return !configuration.triggerAlarmForAlarmButton();
		}
	}

	/**
	 * Matches only the platform media button action string.
	 */
	public boolean isMediaButton() {
		return Intent.ACTION_MEDIA_BUTTON.equals(action);
	}

	public interface ILongPressListener {
		boolean isLongPressDown(Bundle bundle);
	}

}
