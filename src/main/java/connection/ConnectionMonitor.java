/*
 * Keeps a reconnect timer running while the watched SocketService is not connected. onStateChanged
 * stores each state, then schedules a reconnect when disconnected or cancels it when connected. It
 * does neither when shut down, mid-reconnect or with a timer already pending. A failed timer run
 * bumps failedAttempts and reschedules with a longer delay; success resets the count. While
 * paused, timer runs only reschedule; resume also runs by itself after the maximum reconnect
 * timeout.
 */
package connection;

import app.config.AppConfig;
import ch.welvemex.mobile.com.xml.entities.DisconnectReason;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;

public class ConnectionMonitor implements StateListener

{
	private static final Logger2 log = LoggerFactory2.getLogger(ConnectionMonitor.class);

	private AppConfig config;
	private boolean shutDown;
	/**
	 * Null until the first state change, which isDisconnected treats as disconnected.
	 */
	protected ConnectionState state;
	protected int failedAttempts;
	/**
	 * Only when shutdown set this does resume lift the shutdown.
	 */
	private boolean configReset;
	protected Timing2.TimingTaskHandle reconnectTask;
	private Timing2.TimingTaskHandle pauseTask;
	
	private boolean paused;
	/**
	 * A plain flag, not a lock, so the reconnect runs without holding one.
	 */
	private boolean reconnecting;
	protected SocketService settings; // Service to monitor

	public ConnectionMonitor(AppConfig cfg, SocketService connection2) {
		this.settings = connection2;
		this.failedAttempts = 0;
		this.config = cfg;
		this.paused = false;
		this.reconnecting = false;
	}
	public void onStateChanged(ConnectionState newState) {
		log.debug("ConnectionMonitor: New ConnectionState: " + newState);

		if (shutDown) {
			log.debug("ConnectionMonitor: Ignore statuschange because we are shutdown!");
			return;
		}

		// Stored before the guards, so an ignored change is still seen by the next timer run.
		state = newState;

		// Wait until onReconnectTimer is done before scheduling a new task
		if (reconnecting) {
			log.debug("ConnectionMonitor: Ignore statuschange because reconnect is in progress...");
			return;
		}

		// There is already a reconnect Timer scheduled. Do not override
		if (reconnectTask != null) {
			log.debug("ConnectionMonitor: There is already a reconnect Task scheduled, no need to schedule a new task!");
			return;
		}

		if (isDisconnected()) {
			rescheduleReconnect();
		} else {
			cancelReconnectTask();
		}
	}

	public void pause() {
		paused = true;
		log.debug("ConnectionMonitor: Pause");

		if (pauseTask != null) {
			pauseTask.cancel();
		}

		// Replaces any earlier pause timer, so resume follows the latest pause, e.g. a 60 s
		// maximum gives 60000 ms.
		pauseTask = Timing2.runOnce(config.getMaxReconnectTimeout() * 1000, new Runnable() {
			public void run() {
				resume();
			}
		}, true);
	}

	public boolean tryReconnect(DisconnectReason disconnectAutomatic) {
		return doReconnect(disconnectAutomatic);
	}

	/**
	 * Cancels both timers; without a config reset the monitor stays shut down.
	 */
	public void shutdown(boolean isConfigReset) {
		shutDown = true;
		configReset = isConfigReset;

		log.debug("ConnectionMonitor: Cancel waiting task - IsShutDown: " + !isConfigReset);
		if (reconnectTask != null) {
			reconnectTask.cancel();
			reconnectTask = null;
		}
		log.debug("ConnectionMonitor: Waiting task cancelled");

		log.debug("ConnectionMonitor: Cancel reconnect after error task");
		if (pauseTask != null) {
			pauseTask.cancel();
			pauseTask = null;
		}
		log.debug("ConnectionMonitor: Reconnect after error task cancelled");
	}

	public void resume() {
		paused = false;

		if (configReset) {
			shutDown = configReset = false;

			log.debug("ConnectionMonitor: Resume after config reset");
		} else {
			log.debug("ConnectionMonitor: Resume");
		}
	}

	public boolean isConnected()
	{
	  return ConnectionState.CONNECTED.equals(this.state);
	}

	protected synchronized void cancelReconnectTask() {
		// Fall back to initial state
		failedAttempts = 0;

		if (reconnectTask != null) {
			reconnectTask.cancel();
			reconnectTask = null;
		}
	}

	protected boolean doReconnect(DisconnectReason reason) {
		log.debug("ConnectionMonitor: Do reconnect: " + reason);

		try {
			config.resetConnection();

			// Exceptions from the config reset or the reconnect count as failure and return false.
			return settings.reconnect(reason);
		} catch (Exception e) {
			log.info("ConnectionMonitor: Could not reconnect!", e);
		}

		return false;
	}

	/*
	 * Grows linearly from the minimum to the maximum timeout over the first
	 * ten failed attempts.
	 */
	protected int computeReconnectDelay()
	{
		// With a 5 s minimum and a 65 s maximum, the step is (65000 - 5000) / 10 = 6000. After 3
		// failures count is 7, giving 6000 * 3 + 5000 = 23000 ms; 10 or more failures give 65000.
		int min_sec = config.getMinReconnectTimeout();
		int max_sec = config.getMaxReconnectTimeout();
		int min_msec = min_sec * 1000;
		int max_msec = max_sec * 1000;

		int max = 10;
		int maxDelay = (max_msec - min_msec) / max;
		int count = max - failedAttempts;

		if (failedAttempts >= max) return max_msec;

  		if (failedAttempts <= 0) return min_msec;

		return (maxDelay * (max - count)) + min_msec;
	}

	protected boolean isDisconnected() {
		return state != ConnectionState.CONNECTED;
	}

	protected void onReconnectTimer() {
		// Avoid racing conditions; Do not hold a lock while reconnect!!!
		if (reconnecting) {
			log.debug("ConnectionMonitor: There is already a reconnect in progress, so ignore elapsed reconnectTimer");
			return;
		}

		reconnecting = true;

		log.debug("ConnectionMonitor: Reconnect timer elapsed after " + computeReconnectDelay() / 1000 + " seconds.");

		// If the connectionMonitor is paused, simply reschedule the
		// reconnectTimer and wait for the resume
		if (paused) {
			log.debug("ConnectionMonitor: Reschedule reconnect timer immediately because monitor is paused!");
			rescheduleReconnect();

			reconnecting = false;
			return;
		}

		if (isDisconnected() && !tryReconnect(DisconnectReason.AUTOMATIC_RECONNECT)) {

			// Incremented before rescheduling, so each consecutive failure waits one step longer.
			this.failedAttempts++;

			// we are still not connected, reschedule timer
			rescheduleReconnect();

			log.debug("ConnectionMonitor: Unsuccessful reconnects count: " + failedAttempts);
		} else {
			cancelReconnectTask();

			// The state may have dropped again while the reconnect was running.
			if (isDisconnected()) {
				rescheduleReconnect();
			}

			log.debug("ConnectionMonitor: Either the connection was already OK or the reconnect was successful!");
		}

		reconnecting = false;
	}

	/**
	 * Runs onReconnectTimer once after the delay; the handle allows cancelling.
	 */
	protected Timing2.TimingTaskHandle scheduleReconnect(int timeOutMsec) {
		log.debug("ConnectionMonitor: Scheduled reconnect timer!");
		return Timing2.runOnce(timeOutMsec, new Runnable() {
			public void run() {
				onReconnectTimer();
			}
		}, true);
	}

	/**
	 * Reschedules the reconnectTimer with the current reconnect delay
	 */
	protected synchronized void rescheduleReconnect() {
		if (reconnectTask != null) {
			reconnectTask.cancel();
		}

		reconnectTask = scheduleReconnect(computeReconnectDelay());
	}
}
