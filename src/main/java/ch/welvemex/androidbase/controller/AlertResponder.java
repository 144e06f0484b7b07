package ch.welvemex.androidbase.controller;

import app.media.ResultFuture;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Asserts;

import connection.ChainedException;

/**
 * Tries an alert response on a background thread and reports success or failure through the
 * returned future.
 */
public class AlertResponder
{

	private final int			attempts;

	public interface RetryCallback
	{
		boolean tryOnce() throws ChainedException;

		void cleanUp();

		/**
		 * Returns whether one attempt should be done once more.
		 * @return whether one attempt should be done once more.
		 */
		boolean shouldRetry();

		void setStatus(String status);

		boolean isActive();
	}

	private final String		label	= "respond to alert";

	private RetryCallback	actions;

	/**
	 * @param attempts How often one should try to respond to an alert.
	 */
	public AlertResponder(int attempts, RetryCallback actions){
		this.attempts = attempts;
		this.actions = actions;
		// attempts must be at least 1.
		Asserts.assertTrue(attempts > 0, "cannot try something " + attempts);
	}

	public ResultFuture respondToAlert(){

		final ResultFuture future = new ResultFuture();
		AsyncRunner.runAsync(this.label, new Runnable() {

			@Override
			public void run(){

				// Each round first checks isActive and fails at once if inactive. A round makes up
				// to attempts tries: true from tryOnce succeeds, while false or an exception moves
				// on. shouldRetry then decides whether a new round starts.
				do{
					if(!AlertResponder.this.actions.isActive()){
						future.setFailure(); // just getting out
						return;
					}
					for(int i = 0; i < AlertResponder.this.attempts; i++){
						// Empty for the first two tries. Example: the third of five shows "3/5".
						AlertResponder.this.actions.setStatus(i > 1 ? i + 1 + "/" + AlertResponder.this.attempts : "");
						try{
							if(!AlertResponder.this.actions.tryOnce()) continue;
							future.setSuccess(null);
							return;
						}
						catch(Exception e){
							e.printStackTrace();
						}
						finally{
							// Runs after every try, including the successful one.
							AlertResponder.this.actions.cleanUp();
						}
					}
				}
				while(AlertResponder.this.actions.shouldRetry());
				future.setFailure();
			}
		});
		return future;
	}
}
