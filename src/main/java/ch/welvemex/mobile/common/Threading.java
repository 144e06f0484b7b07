/*
 * Starts an action on a new thread named after the debug label, and logs anything it throws at
 * fatal level so that nothing escapes the thread.
 */
package ch.welvemex.mobile.common;

public class Threading
{
	private final static Logger log = LoggerFactory.getLogger(Threading.class);

	public static void executeAsync(final String debug, final Runnable action)
	{
		Thread thread = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{
					action.run();
				}
				catch (Throwable t)
				{
					log.fatal("UNCAUGTH EXCEPTION IN Async Thread <"+debug+">:"+t.getMessage(),t);
				}
			}
		});
		// Daemon status is inherited from the calling thread.
		thread.setName("Async: "+debug);
		thread.start();
	}

}
