/*
 * Runs a staged pre-alert before a background alert: an optional silent wait, then an audible
 * phase using the inherited attention notification, then the listener's background alert. Each
 * stage is scheduled on its own java.util.Timer, and stopPreAlert cancels both timers and the
 * notification. The running flag, start time and total duration let callers refuse a new alert
 * while one is in progress, unless it has outlasted its expected length. Durations come from the
 * configuration, in seconds, per alert type.
 */
package ch.welvemex.androidbase.background;

import android.content.Context;
import android.os.Handler;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.BackgroundAlertType;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles the pre alert: an optional silent delay, then the attention notification (sound, vibration)
 * and finally the background alert.
 *
 */
public class PanicAlertAndroidUI extends BaseAndroidUI {

	private static final Logger log = LoggerFactory.getLogger(PanicAlertAndroidUI.class);

	/**
	 * Volatile because timer threads write it and caller threads read it.
	 */
	private volatile boolean isPreAlertRunning;
	private int lastPreAlertDuration;
	private long lastPreAlertStarted;
	private BackgroundAlertType lastPreAlertType;
	private Timer silentPreAlertTimer;
	private Timer preAlertTimer;

	/**
	 * Tells the owner when the audible phase starts and when the background alert must fire.
	 */
	public interface IPreAlertAndroidUI {
		void fireBackgroundAlert(BackgroundAlertType type, int alertType);
		void startPreAlert(BackgroundAlertType type, int alertType);
	}

	private IPreAlertAndroidUI listener;

	public PanicAlertAndroidUI(Handler gui, Context context, IPreAlertAndroidUI listener) {
		super(context, gui, "PreAlertWakeLock");
		isPreAlertRunning = false;
		this.listener = listener;
	}

	/**
	 * Returns whether a silent or audible pre alert time is configured for this alert.
	 */
	public boolean isPreAlertRequired(BackgroundAlertType type, int alertType) {
		return config.getValviRoSilentPreAlertTime(type, alertType) > 0 || config.getValviRoPreAlertTime(type, alertType) > 0;
	}

	public void startPreAlert(final BackgroundAlertType type, final int alertType) {
		final int toBackgroundAlertDelay = config.getValviRoSilentPreAlertTime(type, alertType);
		final int preAlarmTime = config.getValviRoPreAlertTime(type, alertType);
		log.debug("PreAlert: Starting pre alert with delay of " + toBackgroundAlertDelay + "s and pre alert time of " + preAlarmTime + "s ");

		// Expected total length in milliseconds, for example 10 s silent plus 20 s audible gives
		// 30000; isPreAlertTimedOut compares against it.
		lastPreAlertDuration = (toBackgroundAlertDelay + preAlarmTime) * 1000;
		lastPreAlertStarted = Timing.currentMilliseconds();
		isPreAlertRunning = true;
		lastPreAlertType = type;

		if (toBackgroundAlertDelay > 0) {
			log.debug("PreAlert: Start silence pre alert for " + toBackgroundAlertDelay + "ms");
			final Timer silentTimer = new Timer();
			silentPreAlertTimer = silentTimer;
			silentPreAlertTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Each Timer serves one task; cancelling it inside the task lets its thread
					// end once the task returns.
					silentTimer.cancel();
					firePreAlert(type, alertType, preAlarmTime);
				}
			}, toBackgroundAlertDelay * 1000);
		} else {
			log.debug("PreAlert: No silent pre alert needed");
			firePreAlert(type, alertType, preAlarmTime);
		}
	}

	/**
	 * Returns false only while a pre-alert runs and has not timed out; a running pre-alert past
	 * its duration is logged and no longer blocks.
	 */
	public boolean canStartPreAlert() {
		if (isPreAlertRunning) {
			if (isPreAlertTimedOut()) {
				log.warn("PreAlert: That wasn't supposed to happen: Pre alert is \"running\" but is also timed out. Last started at: " + lastPreAlertStarted + ", last duration: "
						+ lastPreAlertDuration + "ms");

			} else {
				log.warn("PreAlert: Suppress Alarm triggering because pre alert is in progress!");
				return false;
			}
		}
		return true;
	}

	/**
	 * Only a pre-alert of the most recently started type can be stopped.
	 */
	public boolean canStopPreAlert(BackgroundAlertType type) {
		return isPreAlertRunning && lastPreAlertType == type;
	}

	public boolean isPreAlertTimedOut() {
		return Timing.currentMilliseconds() - lastPreAlertStarted > lastPreAlertDuration;
	}

	/**
	 * Starts the attention notification; when preAlarmTime is 0 the background alert fires at
	 * once, which stops that notification again.
	 */
	private void firePreAlert(final BackgroundAlertType type, final int alertType, final int preAlarmTime) {
		startAttentionNotification(false);

		if (preAlarmTime > 0) {
			log.debug("PreAlert: Start pre alert for " + preAlarmTime + "ms");
			listener.startPreAlert(type, alertType);
			final Timer audibleTimer = new Timer();
			preAlertTimer = audibleTimer;
			preAlertTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					audibleTimer.cancel();
					fireBackgroundAlert(type, alertType);
				}
			}, preAlarmTime * 1000);
		} else {
			log.debug("PreAlert: No pre alert needed");
			fireBackgroundAlert(type, alertType);
		}
	}

	/**
	 * The running flag is cleared in finally so a failed stop still lets new pre-alerts start; the
	 * listener is notified afterwards.
	 */
	private void fireBackgroundAlert(BackgroundAlertType type, int alertType) {
		log.debug("PreAlert: Stop pre alert");
		try {
			stopAttentionNotification();
		} catch (Exception e) {
			log.error("PreAlert: Unexpected exception while stopping pre alert", e);
		} finally {
			isPreAlertRunning = false;
		}
		log.debug("PreAlert: Fire background alert after pre alert");
		listener.fireBackgroundAlert(type, alertType);

	}

	/**
	 * Cancels whichever timers exist so neither stage fires later, then stops the notification.
	 * Timers left from earlier runs are cancelled again, which Timer ignores.
	 */
	public void stopPreAlert() {

		try {
			if (silentPreAlertTimer != null) {
				silentPreAlertTimer.cancel();
			}
			if (preAlertTimer != null) {
				preAlertTimer.cancel();
			}

			stopAttentionNotification();
			log.debug("PreAlert: Pre alert stopped");
		} catch (Exception e) {
			log.error("PreAlert: Unexpected exception while stopping pre alert", e);
		} finally {
			isPreAlertRunning = false;
		}
	}


	public boolean isPerAlertActive() {
		return isPreAlertRunning;
	}

	public BackgroundAlertType getLastPreAlertType() {
		return lastPreAlertType;
	}
}
