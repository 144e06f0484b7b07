/*
 * Keeps the last ConnectionStatus and, whenever it is anything but CONNECTED, schedules one
 * reconnect attempt on a one-time Timing task. Each failed attempt raises
 * unsuccessfulReconnectsCounter, and with it the next delay, which rises linearly from the minimum
 * to the maximum reconnect timeout. A success, or finding the connection already up, resets the
 * counter. pause defers attempts until resume or until the maximum timeout passes. After shutdown,
 * state changes are ignored and pending tasks are cancelled.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.xml.entities.LogoutReason;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.conf.Configuration;

/** Implements the reconnect-behaviour */
public class ConnectionMonitor implements IConnectionMonitor {


	private static final Logger log = LoggerFactory.getLogger(ConnectionMonitor.class);
	/**
	 * Number of steps between minimum and maximum delay; from this many failures on, the maximum
	 * is used.
	 */
	protected static final int MAX_TIMEOUT_INCREMENTS = 10;
	protected int unsuccessfulReconnectsCounter; // zaehler fuer fehlversuche
	/**
	 * Non-null while a reconnect attempt is scheduled. At most one exists, since scheduling
	 * cancels the previous one.
	 */
	protected Timing.Task waitingTask;
	private Timing.Task reconnectAfterErrorTask;
	protected ICommunicationController controller;
	private boolean paused;
	protected ConnectionStatus lastState;
	private volatile boolean isShutdown;
	/**
	 * Guards reconnectTimeoutElapsed against overlapping runs, and makes stateChanged only record
	 * the state in the meantime.
	 */
	private boolean isReconnecting;
	private Configuration config;

	public ConnectionMonitor(Configuration config, ICommunicationController controller) {
		this.controller = controller;
		this.unsuccessfulReconnectsCounter = 0;
		this.config = config;
		this.paused = false;
		this.isReconnecting = false;
	}

	/** @return current waiting time until reconnection in milliseconds*/
	protected int getNextWaitTimeout() {
		// Example with a minimum of 5 s and a maximum of 60 s: 0 failures give 5000, 3 give 5000 +
		// 55000 / 10 * 3 = 21500, and 10 or more give 60000. The division happens before the
		// multiplication, so the step is rounded down.
		int minTimeout = config.getMinReconnectTimeout() * 1000;
		int maxTimeout = config.getMaxReconnectTimeout() * 1000;
		if(unsuccessfulReconnectsCounter >= MAX_TIMEOUT_INCREMENTS) {
			return maxTimeout;
		} else if(unsuccessfulReconnectsCounter <=0) {
			return minTimeout;
		} else {
			return minTimeout + (maxTimeout - minTimeout) /MAX_TIMEOUT_INCREMENTS * unsuccessfulReconnectsCounter;
		}
	}

	/** @return TRUE is successfull
	 * */
	protected boolean doReconnect(LogoutReason logoutReason) {
		try {
		    this.config.resetTimeDiff(); //Time maybe was reset. Renew Timediff here
			return controller.reconnect(logoutReason);
		} catch (Exception e) {
			log.info("Could not reconnect!", e);
			return false;
		}
	}

	/**
	 * @return true, if the monitor should try to create a new connection
	 */
	protected boolean needsReconnect() {
		return lastState != ConnectionStatus.CONNECTED;
	}

	@Override
	public void stateChanged(ConnectionStatus connectionState) {
		log.debug("New ConnectionState: " + connectionState);
		// isShutdown is volatile, so this check sees a shutdown without holding the lock.
		if (isShutdown) {
			log.debug("Ignore statuschange because we are shutdown!");
			return;
		}
		lastState = connectionState;
		// The state was still recorded above, and reconnectTimeoutElapsed checks it again when it
		// finishes.
		if (isReconnecting) {
			log.debug("Ignore statuschange because reconnect is in progres...");
			return;
		}
		// A pending task is left alone even when the state becomes CONNECTED. When it fires, it
		// finds no reconnect needed and clears itself.
		if (waitingTask!=null){
			log.debug("There is already a reconnect Task scedulled, no need to schedule a new task!");
			return;
		}

		if (needsReconnect()) {
			scheduleReconnectTimer();
		} else {
			cancelWaitingTask();
		}
	}

	protected synchronized void scheduleReconnectTimer() {
		// Replacing any pending task keeps only one reconnect scheduled.
		if(waitingTask!=null){
			waitingTask.cancel();
		}
		if (isShutdown) {
			waitingTask = null;
			return;
		}
		waitingTask = scheduleReconnectAction(getNextWaitTimeout());
	}

	protected Timing.Task scheduleReconnectAction(int timeout) {
		log.debug("schedulled reconnect timer!");
		Runnable timerTask = new Runnable()  {

			@Override
			public void run() {
				reconnectTimeoutElapsed();
			}

		};
		return Timing.createOnetimeTask(timeout, timerTask, true);
	}

	protected void reconnectTimeoutElapsed() {
		if (isReconnecting) {
			log.debug("There is already a reconnect in progress, so ignore elapsed reconnectTimer");
			return;
		}
		isReconnecting = true;
		log.debug("reconnect timer elapsed after " + (getNextWaitTimeout() / 1000) + " seconds.");
		// While paused, the attempt is simply rescheduled with the same delay, without counting a
		// failure.
		if (paused) {
			log.debug("reschedulle reconnect timer immediately because monitor is paused!");
			scheduleReconnectTimer();
			isReconnecting = false;
			return;
		}

		// Success, or no need to reconnect, clears the task and resets the failure counter, so a
		// new drop starts again at the minimum delay.
		if (!needsReconnect() || reconnectNow(LogoutReason.AUTOMATIC_RECONNECT)) {
			cancelWaitingTask();
			// The state may have dropped again while the reconnect was running.
			if (needsReconnect()) {
				scheduleReconnectTimer();
			}
			log.debug("either the connection was already OK or the reconnect was successful!");
		} else {
			// falls verbindungsaufbau nicht moeglich, wird er erneut
			// in die pipe geschossen
			unsuccessfulReconnectsCounter++;
			// Scheduled after the increment, so this retry already waits one step longer.
			scheduleReconnectTimer();
			log.debug("unsuccessful reconnects count: " + unsuccessfulReconnectsCounter);
		}
		isReconnecting = false;
	}

	protected synchronized void cancelWaitingTask() {
		// Resetting here is what brings the delay back to the minimum after a success.
		unsuccessfulReconnectsCounter = 0;
		if (waitingTask!=null){
			waitingTask.cancel();
			waitingTask = null;
		}
	}

	/**
	 * perform a reconnect
	 *
	 * @return true, if the connection was created successfully
	 */
	@Override
	public boolean reconnectNow(LogoutReason logoutReason) {
		return doReconnect(logoutReason);
	}

	@Override
	public synchronized void shutdown() {
		isShutdown = true;
		log.debug("ConnectionMonitor: Cancel waiting task");
		if (waitingTask != null) {
			waitingTask.cancel();
			waitingTask = null;
		}
		log.debug("ConnectionMonitor: Waiting task cancelled");
		log.debug("ConnectionMonitor: Cancel reconnect after error task");
		if (reconnectAfterErrorTask != null) {
			reconnectAfterErrorTask.cancel();
			reconnectAfterErrorTask = null;
		}
		log.debug("ConnectionMonitor: Reconnect after error task cancelled");
	}

	/**
	 * False while no status has been received yet.
	 */
	@Override
	public boolean hasActiveConnection() {
		return ConnectionStatus.CONNECTED.equals(lastState);
	}

	/**
	 * Also schedules an automatic resume after the maximum reconnect timeout, replacing any
	 * earlier resume task, so a pause cannot outlast that time.
	 */
	@Override
	public void pause() {
		paused = true;
		if (reconnectAfterErrorTask != null) {
			reconnectAfterErrorTask.cancel();
		}
		reconnectAfterErrorTask = Timing.createOnetimeTask(config.getMaxReconnectTimeout() * 1000, new Runnable() {

            @Override
            public void run() {
                resume();
            }
        }, true);
	}

	@Override
	public void resume() {
		paused = false;
	}
}
