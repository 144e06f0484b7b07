/*
 * Base for controllers that bind to a DeviceCallbacks service and receive its events as a
 * listener. attachService loads settings and messages, registers the controller and then calls the
 * subclass hook onAttached; detachService runs onDetaching and then unregisters. tryReconnect
 * blocks its caller while the connection manager asks the user to reconnect, and ReconnectCallback
 * and ReconnectTask fill the shared latch from a background task. The connection manager and
 * handler are injected by setters, and the connection manager must be set before tryReconnect runs
 * against an unregistered service.
 */
package ch.welvemex.androidbase.controller;

import android.os.Handler;
import android.util.Pair;

import app.alarm.BaseView;

import app.alert.AlertApplication;

import app.config.AppConfig;

import ch.welvemex.mobile.controller.routeControl.AvailableRoutesState;
import ch.welvemex.mobile.controller.routeControl.RoutesUIState;

import java.util.ArrayList;
import java.util.List;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ValueLatch;

import connection.DeviceCallbacks;
import connection.EmptyDeviceListener;
import connection.StringResources;

public abstract class BackgroundServiceController extends EmptyDeviceListener
{

	private final static Logger2	log			= LoggerFactory2.getLogger(BackgroundServiceController.class);

	private BaseView				connectionManager;

	private Handler					handler;

	protected DeviceCallbacks		service;

	protected StringResources		messages;

	protected AppConfig				store;

	/**
	 * Package-level accessor so ReconnectTask can reach the private connection manager.
	 */
	static BaseView getConnectionManager(BackgroundServiceController controller){
		return controller.connectionManager;
	}

	static Logger2 getLog(){
		return log;
	}

	public void attachService(DeviceCallbacks service) {
		log.debug("Attaching backgroundService to " + this);

		// Settings and messages are set before onAttached runs, so subclasses can use store and
		// messages there.
		this.store = AlertApplication.getInstance().getAppSettings();
		this.messages = AlertApplication.getInstance().getMessages();

		this.service = service;
		service.addListener(this);
		onAttached();
	}

	/**
	 * Returns true at once when the service is registered with the server. Otherwise it shows a
	 * reconnect prompt and blocks the calling thread until the latch is set: false on cancel or
	 * failure, or the result of ReconnectTask after the user picks reconnect. An interrupt while
	 * waiting yields false.
	 */
	protected boolean tryReconnect(){
		final ValueLatch latch = new ValueLatch(false);
		if(this.service.isRegisteredWithServer()){
			return true;
		}

		this.connectionManager.createSubItem(this.messages.getConnectionLostMessage(),
			this.messages.getReconnectLabel(), this.messages.getCancel())
			.addFailureCallback(new Runnable() {

				@Override
				public void run(){
					latch.setValue(false);
				}
			}).addSuccessCallback(new ReconnectCallback(this, latch));

		try{
			return (boolean)latch.awaitValue();
		}
		catch(InterruptedException e){
			return false;
		}
	}

	public void detachService(){
		if(this.service == null) return;
		onDetaching();
		this.service.removeListener(this);
		RoutesUIState state = this.service.getRouteState();
		// Only an available-routes state is read.
		if(state instanceof AvailableRoutesState) ((AvailableRoutesState)state).getRoutes();
	}

	public Handler getHandler(){
		return this.handler;
	}

	/**
	 * Turns ascending slot values up to maxTime into (value, formatted text) pairs, each formatted
	 * from the value times 60, and always ends with maxTime. Example: maxTime 30 and slots {5, 15,
	 * 60} give 5 and 15, stop at 60, and since last is 15 append 30. timeSlots must hold at least
	 * one entry because the first one is read before the loop.
	 */
	protected List buildTimeSlots(int maxTime, int[] timeSlots){
		List<Pair> times = new ArrayList<Pair>();
		int last = timeSlots[0];
		for(int slot : timeSlots){
			if(slot > maxTime) break;

			last = slot;
			times.add(new Pair(slot, this.messages.formatDuration(slot * 60)));

		}
		// If maxTime was itself the last slot added, it is not added a second time.
		if(last != maxTime || times.isEmpty()) times.add(new Pair(maxTime, this.messages.formatDuration(maxTime * 60)));
		return times;
	}

	/**
	 * detachService leaves service set, so this still reports true after detaching.
	 */
	public boolean isAttached(){
		return this.service != null;
	}

	@Override
	public void onRouteState(RoutesUIState routeState){

	}

	protected abstract void onAttached();

	protected void onDetaching(){

	}

	public void setConnectionManager(BaseView connectionManager){
		this.connectionManager = connectionManager;
	}

	public void setHandler(Handler handler){
		this.handler = handler;
	}

}
