/*
 * Runs each runnable on a fresh thread named "Async: " plus the name; any Throwable it throws is
 * caught there and logged as fatal.
 */
package app.diagnostics;

public abstract class AsyncRunner {
	private final static Logger2 LOG = LoggerFactory2.getLogger(AsyncRunner.class);
	
	public static void runAsync(final String name, final Runnable runnable) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					runnable.run();
				} catch (Throwable t) {
					LOG.fatal("UNCAUGTH EXCEPTION IN Async Thread <"+name+">:" + t.getMessage(), t);
				}
			}
		});
		t.setName("Async: " + name);
		t.start();
	}
}
