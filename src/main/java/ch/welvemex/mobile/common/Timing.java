/*
 * Static front door that forwards every scheduling and clock call to one swappable TimingProvider,
 * which is the default provider unless setProvider replaces it. Task, TimingProvider and Condition
 * define the contracts: a task reports PENDING, RUNNING or DONE and can be cancelled, and a
 * condition tells a blocking call when to resume.
 */
package ch.welvemex.mobile.common;

import java.util.Date;

public class Timing {
	
	public static interface Task
	{
		/**
		 * Values a Task reports through getStatus.
		 */
		public final static int PENDING=0;
		public final static int RUNNING=1;
		public final static int DONE=2;
		
		public int getStatus();
		
		public void cancel();
		
		public void perform();
	}
	
	public static interface TimingProvider
	{
		public final static TimingProvider DEFAULT = new DefaultTimingProvider();

		public Timing.Task createTask(boolean repeating,int initialDelay, int interval, Runnable action, boolean longTask);
		
		public void cancelAllTasks();
		
		public void blockUntil(Timing.Condition condition);
		
		public void blockUntilOrTimeout(long ms,Timing.Condition condition) throws TimeoutException;
		
		public long currentMilliseconds();

		public long currentMillisSinceJanuary1970();
		
		public void sleep(long millis) throws InterruptedException;
		
		public Date getNow();

		public void yield();
	}	
	
	public static interface Condition
	{
		public boolean shouldResume();
	}
	
	/**
	 * Shared by all callers; setProvider swaps it for every later static call, with no locking.
	 */
	protected static TimingProvider provider = TimingProvider.DEFAULT;
	
	/**
	 * Note the order: interval comes before initialDelay here but after it in createTask, so (500,
	 * 100, ...) waits 100 ms and then repeats every 500 ms.
	 */
	public static Timing.Task createRepetitiveTask(int interval,int initialDelay,Runnable action, boolean longTask)
	{
		return provider.createTask(true, initialDelay, interval, action, longTask);
	}

	public static Timing.Task createRepetitiveTask(int interval,Runnable action, boolean longTask)
	{
		// Repeats with no initial delay.
		return provider.createTask(true, 0, interval, action, longTask);
	}
	
	public static Timing.Task createOnetimeTask(int delay,Runnable action, boolean longTask)
	{
		// delay is passed as the initial delay and, raised to at least 1 ms, as the interval. With
		// repeating false, only the initial delay is used.
		return provider.createTask(false, delay, Math.max(delay, 1), action, longTask);
	}

	public static void cancelAllTasks()
	{
		provider.cancelAllTasks();
	}

	public static void blockUntil(Timing.Condition condition)
	{
		provider.blockUntil(condition);
	}

	public static void blockUntilOrTimeout(long ms,Timing.Condition condition) throws TimeoutException
	{
		provider.blockUntilOrTimeout(ms, condition);
	}

	public static void setProvider(TimingProvider provider)
	{
		Timing.provider = provider;
	}
	
	public static void resetToDefaultProvider()
	{
		Timing.provider = TimingProvider.DEFAULT;
	}
	public static long currentMilliseconds()
	{
		return provider.currentMilliseconds();
	}

	public static long currentMillisSinceJanuary1970()
	{
		return provider.currentMillisSinceJanuary1970();
	}
	
	public static void sleep(long millis) throws InterruptedException
	{
		provider.sleep(millis);
	}
	
	public static Date getNow()
	{
		return provider.getNow();
	}

	public static TimingProvider getProvider()
	{
		return provider;
	}
	
	public static void yield()
	{
		provider.yield();
	}
}
