/*
 * Implements Timing.TimingProvider with Thread.sleep, the system clock and a single
 * java.util.Timer shared by all tasks. Each TaskWrapper registers itself in the synchronized tasks
 * list when it is built and removes itself when cancelled, which is how cancelAllTasks reaches
 * every live task.
 */
package ch.welvemex.mobile.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DefaultTimingProvider implements Timing.TimingProvider
{
	private Timer timer = new Timer();
	private List<Timing.Task> tasks = Collections.synchronizedList(new ArrayList<>());

	public void sleep(long time) throws InterruptedException
	{
		Thread.sleep(time);
	}

	public long currentMilliseconds()
	{
		return System.currentTimeMillis();
	}

	public Timing.Task createTask(boolean repeating, int startDelay, int period, Runnable action, boolean longTask)
	{
		// Every task runs on the one Timer thread, so a slow action delays the others.
		return new TaskWrapper(timer, repeating, startDelay, period, action);
	}

	public void blockUntil(Timing.Condition condition)
	{
		// Polls every 250 ms; an interrupt is printed and the wait continues.
		while (!condition.shouldResume())
		{
			try
			{
				Thread.sleep(250);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	public Date getNow()
    {
        return new Date();
    }

	public void blockUntilOrTimeout(long millis, Timing.Condition condition) throws TimeoutException
    {
        // Polling every 100 ms can overshoot the deadline by up to one sleep.
        long deadline = Timing.currentMilliseconds() + millis;
        // Spins with Thread.yield between checks. The TimeoutException names the condition through
        // its toString.
        while (!condition.shouldResume())
        {
            if(Timing.currentMilliseconds() > deadline)
            {
                throw new TimeoutException("Timed out while waiting " + millis + "ms for " + condition);
            }
            Thread.yield();
        }
    }

	public void cancelAllTasks()
	{
		// cancelling a task removes it from the list, so iterate over a copy
		for (Timing.Task task : new ArrayList<>(tasks))
		{
			task.cancel();
		}
	}

	public long currentMillisSinceJanuary1970()
	{
		return new Date().getTime();
	}

    public void yield()
    {
        try
        {
            Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    class TaskWrapper implements Timing.Task
	{
		private TimerTask timerTask;
		private int status = PENDING;

		public TaskWrapper(Timer timer, boolean repeating, int startDelay, int period, final Runnable action)
		{
			this.timerTask = new TimerTask()
			{
				public void run()
				{
					// status is written on the Timer thread and read by getStatus from other
					// threads. A non-repeating task cancels itself after its first run, which also
					// marks it DONE.
					status = RUNNING;
					action.run();
					status = PENDING;
					if (!repeating)
					{
						this.cancel();
					}
				}

				@Override
				public boolean cancel()
				{
					tasks.remove(TaskWrapper.this);
					status = DONE;
					return super.cancel();
				}
			};
			tasks.add(this);
			// Timer requires a positive period even for one-shot tasks; otherwise
			// scheduleAtFixedRate throws IllegalArgumentException.
			timer.scheduleAtFixedRate(this.timerTask, startDelay, period);
		}

		public void perform()
		{
			// Runs the action on the caller's thread, with the same status changes and the same
			// self-cancel for a non-repeating task.
			this.timerTask.run();
		}

		public int getStatus()
		{
			return status;
		}

		public void cancel()
		{
			this.timerTask.cancel();
		}
	}
}
