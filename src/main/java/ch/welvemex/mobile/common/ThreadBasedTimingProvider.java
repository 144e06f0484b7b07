/*
 * Runs each timed task on its own daemon thread, which sleeps through Timing and then runs the
 * action once, or repeatedly until cancelled. startup must run first, because it builds the shared
 * list that each ThreadTask joins when created and leaves when its thread ends. Every access to
 * that list holds scheduledThreadAlarmsLock. Cancelling only sets a flag, which a task checks
 * after each sleep.
 */
package ch.welvemex.mobile.common;

import java.util.ArrayList;
import java.util.List;

public class ThreadBasedTimingProvider extends DefaultTimingProvider
{
	private final static Logger log = LoggerFactory.getLogger(ThreadBasedTimingProvider.class);
	
	//The object is only meant as a Lock, do not change it.
	//The list is mutable. Use it only while holding a lock on the object!
	private List<ThreadTask> scheduledTasks;
	private final Object scheduledThreadAlarmsLock = new Object();

	public void startup() 
	{
		scheduledTasks = new ArrayList<>();
		log.debug("started timing provider");
	}

	public void shutdown() 
	{
		log.debug("stop timing provider");
		// Does not wait for the threads; each one removes itself from the list when it exits.
		this.cancelAllTasks();
	}

	@Override
	public void cancelAllTasks()
	{
		super.cancelAllTasks();
		synchronized (scheduledThreadAlarmsLock) 
		{
			for(ThreadTask task:scheduledTasks) task.cancel();
		}
		log.info("Cancelled all tasks");
	}

	@Override
	public Timing.Task createTask(boolean repeating, int initialDelay, int interval, Runnable action, boolean longTask) 
	{
		log.debug("Creating Task repeating="+repeating+" initialDelay="+initialDelay+" interval="+interval+" longTask="+longTask+" runnable="+action);
		// The constructor already starts the thread, so the returned task is live.
		return new ThreadTask(repeating, initialDelay, interval, action);
	}

	class ThreadTask implements Timing.Task, Runnable
	{
		protected int status;
		protected boolean repeating;
		protected int initialDelay;
		protected int interval;
		protected Runnable action;
		protected boolean cancelled;
		
		public ThreadTask(boolean repeating, int initialDelay, int interval, Runnable action)
		{
			this.repeating = repeating;
			this.initialDelay = initialDelay;
			this.interval = interval;
			this.action = action;
			this.cancelled = false;
			this.scheduleTask();
		}

		protected void scheduleTask()
		{
			int size;
			synchronized (scheduledThreadAlarmsLock) 
			{
				scheduledTasks.add(this);
				size=scheduledTasks.size();
			}		
			log.debug("New task count: "+size);
			this.status = Timing.Task.PENDING;
			Thread t = new Thread(this);
			// Daemon, so a sleeping task does not keep the JVM alive.
			t.setDaemon(true);
			t.start();
		}
		
		@Override
		public void cancel()
		{
			cancelled = true;
		}
		
		@Override
		public int getStatus()
		{
			return status;
		}

		@Override
		public void perform() 
		{
			this.status = Timing.Task.RUNNING;
			this.action.run();
			this.status = Timing.Task.DONE;
		}
		
		@Override
		public void run() 
		{
			try
			{
				log.debug("Starting Task "+action);
				// Status reads RUNNING through the initial delay and PENDING between repeats.
				this.status = Timing.Task.RUNNING;
				Timing.sleep(initialDelay);
				if (this.cancelled)
				{
					log.info("Cancelled task "+action+" during initialDelay!");
					this.status = Timing.Task.DONE;
					synchronized (scheduledThreadAlarmsLock) 
					{
						scheduledTasks.remove(this);
					}
					return;
				}
				this.perform();
				while (repeating && !cancelled)
				{
					this.status = Timing.Task.PENDING;
					Timing.sleep(interval);
					// A cancel during the sleep skips the next run, e.g. interval 1000 cancelled
					// at 400 ms ends at 1000 ms without running again.
					if (cancelled) break;
					perform();
				}
				this.status = Timing.Task.DONE;
				log.debug("Task "+action+" ended with cancelled="+cancelled);
			}
			catch (Throwable e) 
			{
				// Status keeps its last value, e.g. RUNNING if the action threw, and the task is
				// still removed below.
				log.fatal("Uncaught Exception in TimingThread caused it to end!",e);
			}
			int size;
			synchronized (scheduledThreadAlarmsLock) 
			{
				scheduledTasks.remove(this);
				size=scheduledTasks.size();
			}	
			log.debug("New task count: "+size);
		}	
	}
}
