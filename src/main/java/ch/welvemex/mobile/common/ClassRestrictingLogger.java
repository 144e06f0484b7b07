/*
 * Wraps another LoggerProvider so that each returned Logger forwards calls only when its class has
 * been registered with addAllowedLogger, and silently drops them otherwise. The registry is one
 * static set shared by all instances. It is checked on every call, so registering a class later
 * enables loggers already handed out.
 */
package ch.welvemex.mobile.common;

import java.util.HashSet;
import java.util.Set;

public class ClassRestrictingLogger implements LoggerFactory.LoggerProvider
{
	private static final Set<Class<?>> classesAllowed = new HashSet<>();

	private final LoggerFactory.LoggerProvider targetProvider;

	public ClassRestrictingLogger(LoggerFactory.LoggerProvider provider)
	{
		this.targetProvider = provider;
	}

	@Override
	public Logger getLogger(Class<?> cls)
	{
		// The target logger is fetched even for classes that are not allowed, so the wrapped
		// provider sees every request.
		Logger target = targetProvider.getLogger(cls);
		return new Logger()
		{
			private boolean isAllowed()
			{
				// Requires an exact class match: registering a class does not enable its
				// subclasses or nested classes.
				return classesAllowed.contains(cls);
			}

			@Override
			public void warn(String s, Throwable t)
			{
				if (!isAllowed())
				{
					return;
				}
				target.warn(s, t);
			}

			@Override
			public void warn(String s)
			{
				if (!isAllowed())
				{
					return;
				}
				target.warn(s);
			}

			@Override
			public void info(String s, Throwable t)
			{
				if (!isAllowed())
				{
					return;
				}
				target.info(s, t);
			}

			@Override
			public void info(String s)
			{
				if (!isAllowed())
				{
					return;
				}
				target.info(s);
			}

			@Override
			public void fatal(String s, Throwable t)
			{
				if (!isAllowed())
				{
					return;
				}
				target.fatal(s, t);
			}

			@Override
			public void fatal(String s)
			{
				if (!isAllowed())
				{
					return;
				}
				target.fatal(s);
			}

			@Override
			public void error(String s, Throwable t)
			{
				if (!isAllowed())
				{
					return;
				}
				target.error(s, t);
			}

			@Override
			public void error(String s)
			{
				if (!isAllowed())
				{
					return;
				}
				target.error(s);
			}

			@Override
			public void debug(String s, Throwable t)
			{
				if (!isAllowed())
				{
					return;
				}
				target.debug(s, t);
			}

			@Override
			public void debug(String s)
			{
				if (!isAllowed())
				{
					return;
				}
				target.debug(s);
			}
		};
	}

	public static void addAllowedLogger(Class<?> cls)
	{
		classesAllowed.add(cls);
	}
}
