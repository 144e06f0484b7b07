/*
 * Duplicates logging across two providers. getLogger asks both for a logger for the same class and
 * returns a CombinedLogger, which forwards each call with the same message and throwable to the
 * first logger and then to the second.
 */
package ch.welvemex.mobile.common;

public class CombinedLoggingProvider implements LoggerFactory.LoggerProvider
{
	private LoggerFactory.LoggerProvider provider1;
	private LoggerFactory.LoggerProvider provider2;

	public CombinedLoggingProvider(LoggerFactory.LoggerProvider provider1, LoggerFactory.LoggerProvider provider2)
	{
		this.provider1 = provider1;
		this.provider2 = provider2;
	}

	@Override
	public Logger getLogger(Class<?> cls)
	{
		// Both providers are queried on every getLogger call; nothing is cached. Either provider
		// may itself be a CombinedLoggingProvider, which gives more than two targets.
		return new CombinedLogger(provider1.getLogger(cls), provider2.getLogger(cls));
	}

	/**
	 * The order is fixed: logger1 before logger2. If logger1 throws, the exception propagates and
	 * logger2 never receives that message.
	 */
	static class CombinedLogger implements Logger
	{
		private Logger logger1;
		private Logger logger2;

		public CombinedLogger(Logger logger1, Logger logger2)
		{
			this.logger1 = logger1;
			this.logger2 = logger2;
		}

		@Override
		public void debug(String s)
		{
			logger1.debug(s);
			logger2.debug(s);
		}

		@Override
		public void debug(String s, Throwable throwable)
		{
			logger1.debug(s, throwable);
			logger2.debug(s, throwable);
		}

		@Override
		public void info(String s)
		{
			logger1.info(s);
			logger2.info(s);
		}

		@Override
		public void info(String s, Throwable throwable)
		{
			logger1.info(s, throwable);
			logger2.info(s, throwable);
		}

		@Override
		public void warn(String s)
		{
			logger1.warn(s);
			logger2.warn(s);
		}

		@Override
		public void warn(String s, Throwable throwable)
		{
			logger1.warn(s, throwable);
			logger2.warn(s, throwable);
		}

		@Override
		public void error(String s)
		{
			logger1.error(s);
			logger2.error(s);
		}

		@Override
		public void error(String s, Throwable throwable)
		{
			logger1.error(s, throwable);
			logger2.error(s, throwable);
		}

		@Override
		public void fatal(String s)
		{
			logger1.fatal(s);
			logger2.fatal(s);
		}

		@Override
		public void fatal(String s, Throwable throwable)
		{
			logger1.fatal(s, throwable);
			logger2.fatal(s, throwable);
		}
	}
}
