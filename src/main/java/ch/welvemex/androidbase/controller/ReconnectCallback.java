/*
 * Success callback of the reconnect prompt in BackgroundServiceController.tryReconnect; when the
 * user chooses to reconnect, it starts a ReconnectTask in the background with the controller and
 * latch it was given.
 */
package ch.welvemex.androidbase.controller;

import app.media.ResultFuture;

import app.diagnostics.AsyncRunner;
import app.diagnostics.ValueLatch;

class ReconnectCallback implements ResultFuture.Callback
{

	final BackgroundServiceController	controller;

	final ValueLatch					latch;

	ReconnectCallback(BackgroundServiceController controller, ValueLatch latch){
		this.controller = controller;
		this.latch = latch;
	}

	@Override
	public void onResult(Object result){

		AsyncRunner.runAsync("reconnecting", new ReconnectTask(this));
	}
}
