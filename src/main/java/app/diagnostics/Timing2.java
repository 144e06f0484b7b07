package app.diagnostics;

import java.util.Date;

/**
 * Abstraction for timing and scheduling of runnables.
 */
public abstract class Timing2 {
	
	/**
	 * Every static method delegates to whichever provider is current at call time.
	 */
	protected static TimingProvider provider = TimingProvider.DEFAULT;
	
	
	/**
	 * Schedules a Method Callback in the future
	 * @param timeout timeout in ms. 0 means will happen at next possible moment
	 * @param cb the Callback
	 */
	public static void scheduleCallback(long timeout, Callback cb) {
		provider.schedule(timeout, cb);
	}
	
	/**
	 * Schedules a Runnable in the future
	 * @param timeout timeout in ms. 0 means will happen at next possible moment
	 * @param r the Runnable
	 */
	public static TimingTaskHandle runOnce(int timeout, Runnable r, boolean longTask) {
		// timeout is passed as the delay and, raised to at least 1 ms, as the interval, with repeating set to false.
		return provider.createTask(false, timeout, Math.max(timeout, 1), r, longTask);
	}
	
	/**
	 * Run the given Runnable repeatingly.
	 * @param initialDelay Delay in ms. 0 means will happen at next possible moment
	 * @param r the Runnable
	 */
	public static TimingTaskHandle runRepeating(int interval, int initialDelay, Runnable r, boolean longTask) {
		// The parameter order is interval, then delay, which is the reverse of createTask's order.
		return provider.createTask(true, initialDelay, interval, r, longTask);
	}
	
	/**
	 * Run the given Runnable repeatingly, starting at the next possible moment.
	 * @param interval interval in ms
	 * @param r the Runnable
	 */
	public static TimingTaskHandle runRepeatingNow(int interval, Runnable r, boolean longTask) {
		// The initial delay is fixed at 0.
		return provider.createTask(true, 0, interval, r, longTask);
	}

	
	/**
	 * Returns the current nano time of the system.
	 * He starting point of the nano time clock is arbitrary
	 * and only makes sense in relation to t1-t2
	 * 
	 * @return nano time
	 */
	public static long nanoTime() {
		return provider.nanoTime();
	}
	
	/**
	 * Returns the current time in milliseconds.
	 * 
	 * This is the number of milliseconds
	 * since 1.1.1970 similar to {@link System#currentTimeMillis()}. 
	 * 
	 * @return current time in milli seconds
	 */
	public static long currentTimeMillis() {
		return provider.currentTimeMillis();
	}
	
	public static Date currentDate() {
		return provider.currentDate();
	}
	
	/**
	 * Set a new timing provider.
	 * 
	 * This function is not thread safe! So it is safer to set a new provider
	 * before any other threads have started working with the Timing2 class.
	 */
	public static void setProvider(TimingProvider tp) {
		provider = tp;
	}
	
	/**
	 * Sleep at least the given amount of time.
	 * @param time sleep time in ms
	 * @throws InterruptedException
	 */
	public static void sleep(long time) throws InterruptedException {
		// The provider decides how long beyond the requested time the sleep may last.
		provider.sleep(time);
	}
	
	/**
	 * Stops the current timing provider.
	 * Everything must stop as it was in the very beginning.
	 */
	public static void stopProvider() {
		provider.stop();
	}

	public interface TimingProvider {
		public final static TimingProvider DEFAULT = new TimerClock();
		
		public void stop();
		
		public void schedule(long timeout, Callback cb);
		
		public long nanoTime();
		
		public long currentTimeMillis();
		
		public Date currentDate();
		
		public TimingTaskHandle createTask(boolean repeating, int initialDelay, int interval, Runnable runnable, boolean longTask);
		
		public void sleep(long time) throws InterruptedException;
		
	}
	
	public interface TimingTaskHandle {
		/**
		 * Status codes returned by getStatus.
		 */
		final static int WAITING=0;
		final static int RUNNING=1;
		final static int ENDED=2;
		
		public void cancel();

		public int getStatus();
	}
	
	public static interface Callback {
		boolean run();
	}

}
