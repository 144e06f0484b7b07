/*
 * Runs the reconnect the user asked for and puts the outcome into the latch that tryReconnect is
 * waiting on. It shows a reconnecting message, calls service.reconnect and, whatever happens,
 * switches the connection manager to progress. A failed or throwing reconnect sets the latch from
 * a fresh tryReconnect when the manager is ready, which prompts the user again and so can repeat.
 */
package ch.welvemex.androidbase.controller;

import ch.welvemex.mobile.com.xml.entities.DisconnectReason;

class ReconnectTask implements Runnable
{
	final ReconnectCallback	callback;
	
	ReconnectTask(ReconnectCallback reconnectCallback){
		this.callback = reconnectCallback;
	}
	
	@Override
	public void run(){

		BackgroundServiceController.getConnectionManager(callback.controller).showMessage(callback.controller.messages.getReconnectingMessage());
		boolean reconnected = false;
		try{
			BackgroundServiceController.getLog().debug("reconnecting");
			reconnected = callback.controller.service.reconnect(DisconnectReason.MANUAL_RECONNECT);

			BackgroundServiceController.getLog().info("Reconnect done");
		}
		catch(Exception e){
			BackgroundServiceController.getLog().warn("Could not reconnect: ", e);
		}
		finally{
			BackgroundServiceController.getConnectionManager(callback.controller).showProgress();
		}
		if(reconnected){
			callback.latch.setValue(true);
		}
		else{
			callback.latch.setValue(BackgroundServiceController.getConnectionManager(callback.controller).isReady() && callback.controller.tryReconnect()); // Recursive
		}
	}
}
