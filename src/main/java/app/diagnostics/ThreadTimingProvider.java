/*
 * Runs timed tasks, each on its own daemon thread, and keeps the live ones in a list guarded by
 * taskLock. createTask starts the provider on first use and builds a TimingTask, whose constructor
 * adds it to the list and starts its thread; that thread waits, runs the runnable once or
 * repeatedly, then removes itself. A separate daemon thread logs the list every hour while running
 * is set, and stop2 clears that flag and cancels each task in the list.
 */
package app.diagnostics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.diagnostics.Timing2.TimingTaskHandle;

public class ThreadTimingProvider extends TimerClock {
	private final static Logger2 LOG = LoggerFactory2.getLogger(ThreadTimingProvider.class);
	private final List tasks2 = new ArrayList();
	private final Object taskLock = new Object();
	private volatile boolean running;
	private volatile Thread statusThread;

	private void startThread () {
		Thread t = new Thread(() -> runStatusLoop());
		t.setDaemon(true);
		this.statusThread = t;
		t.start();
	}
	
	@SuppressWarnings("synthetic-access")
	private void runStatusLoop () {
		// The identity check ends an older loop once start has installed a newer thread, so after
		// a repeated start only one loop keeps logging, once the old one wakes.
		while (this.running && Thread.currentThread() == this.statusThread) {
			StringBuilder s = new StringBuilder();
			synchronized (this.taskLock) {
				s.append("RunningTasks (");
				s.append(this.tasks2.size());
				s.append("): \n");
				for (Iterator iterator = this.tasks2.iterator(); iterator.hasNext();) {
					TimingTask task = (TimingTask)iterator.next();
					s.append("Task=");
					s.append(task.runnable);
					s.append(" status=");
					s.append(task.status);
					s.append(" repeating=");
					s.append(task.repeating);
					s.append(" initialDelay=");
					s.append(task.initialDelay);
					s.append(" interval=");
					s.append(task.interval);
					s.append(" cancelled=");
					s.append(task.cancelled);
					s.append("\n");
				}
			}
			LOG.debug(s.toString());
			try {
				// 3600000 ms is one hour between dumps; an interrupt is only logged and the loop
				// carries on.
				Thread.sleep(3600000L);
			} catch (InterruptedException e) {
				LOG.error("Unexpected exception while waiting");
			}
		}
	}
	
	@SuppressWarnings("synthetic-access")
	public TimingTaskHandle createTask(boolean repeating, int initialDelay, int interval, Runnable runnable, boolean longTask) {
		// Checking and starting under taskLock keeps two concurrent first calls to createTask from
		// both starting the provider.
		synchronized (this.taskLock) {
			if (!this.running) {
				this.start();
			}
		}
		LOG.debug("Creating Task repeating=" + repeating + " initialDelay=" + initialDelay + " interval=" + interval + " longTask=" + longTask + " runnable=" + runnable);
		return new TimingTask(repeating, initialDelay, interval, runnable);
	}
	
	public void cancelAll() {
		super.cancelAll();
		synchronized (this.taskLock) {
			for (Iterator iterator = this.tasks2.iterator(); iterator.hasNext();) {
				TimingTask t = (TimingTask)iterator.next();
				// cancel only sets a flag: a task notices it after its current sleep or runnable
				// finishes, so nothing is interrupted here.
				t.cancel();
			}
		}
		LOG.info("Cancelled all tasks");
	}
	
	@SuppressWarnings("synthetic-access")
	public void stop2() {
		LOG.debug("stop timing provider");
		this.running = false;
		this.cancelAll();
	}
	
	@SuppressWarnings("synthetic-access")
	public void start() {
		this.running = true;
		this.startThread();
		LOG.debug("started timing provider");
	}

	
	class TimingTask implements TimingTaskHandle, Runnable {
		protected int initialDelay;
		protected int interval;
		protected boolean repeating;
		protected Runnable runnable;
		protected int status;
		protected volatile boolean cancelled;
		
		public TimingTask(boolean repeating, int initialDelay, int interval, Runnable runnable) {
			this.repeating = repeating;
			this.initialDelay = initialDelay;
			this.interval = interval;
			this.runnable = runnable;
			this.cancelled = false;
			// register runs last, after every field is set, because it starts the thread that
			// reads them.
			this.register();
		}
		
		@SuppressWarnings("synthetic-access")
		public void execute() {
			this.status = TimingTaskHandle.RUNNING;
			this.runnable.run();
			this.status = TimingTaskHandle.ENDED;
		}
		
		@SuppressWarnings("synthetic-access")
		protected void register() {
			int size;
			synchronized (ThreadTimingProvider.this.taskLock) {
				ThreadTimingProvider.this.tasks2.add(this);
				size = ThreadTimingProvider.this.tasks2.size();
			}
			LOG.debug("New task count: " + size);
			this.status = TimingTaskHandle.WAITING;
			Thread t = new Thread(this);
			t.setDaemon(true);
			t.start();
		}
		
		public void cancel() {
			this.cancelled = true;
		}

		public int getStatus() {
			return this.status;
		}

		@SuppressWarnings("synthetic-access")
		public void run() {
			try {
				LOG.debug("Starting Task " + this.runnable);
				this.status = TimingTaskHandle.RUNNING;
				// Sleeps go through Timing2's current provider, which need not be this instance.
				Timing2.sleep(this.initialDelay);
				if (!this.cancelled) {
					this.execute();
					while (this.repeating && !this.cancelled) {
						this.status = TimingTaskHandle.WAITING;
						Timing2.sleep(this.interval);
						// Rechecked after each sleep so a cancel during the interval skips the
						// next run.
						if (this.cancelled) break;
						this.execute();
					}					
					this.status = TimingTaskHandle.ENDED;
					LOG.debug("Task " + this.runnable + " ended with cancelled=" + this.cancelled);
				} else {
					LOG.info("Cancelled task " + this.runnable + " during initialDelay!");
					this.status = TimingTaskHandle.ENDED;
				}
			}
			catch (Throwable t) {
				// A throw from the runnable skips the ENDED assignments, so status keeps its last
				// value; the task is still removed from the list below.
				LOG.fatal("Uncaught Exception in TimingThread caused it to end!", t);
			}
			int size;
			synchronized (ThreadTimingProvider.this.taskLock) {
				ThreadTimingProvider.this.tasks2.remove(this);
				size = ThreadTimingProvider.this.tasks2.size();
			}
			LOG.debug("New task count: " + size);
		}
	}
}
