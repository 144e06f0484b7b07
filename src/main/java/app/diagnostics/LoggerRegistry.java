/*
 * Collects registered classes in a static HashSet, so registering a class twice keeps one entry.
 */
package app.diagnostics;

import java.util.HashSet;
import java.util.Set;

public abstract class LoggerRegistry implements LoggerFactory2.LoggerProvider {

	private final static Set loggers = new HashSet();
	
	public static void register(Class clazz) {
		loggers.add(clazz);
	}
	
	
}
