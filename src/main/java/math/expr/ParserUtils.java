/*
 * Static helpers and shared settings: whole-string regex matching, list-to-array conversion, a
 * console logger that also keeps everything it prints in a buffer, and sampling an expression over
 * a range by setting one argument and recalculating each time. The settings are volatile static
 * fields, so every caller in the process shares one copy.
 */
package math.expr;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class ParserUtils {

	/**
	 * Holds all logged text so far, prefix included; while it is empty, the next log call writes
	 * the prefix first.
	 */
	private static volatile String logBuffer = "";

	private static volatile String logPrefix = "[mXparser-v.4.4.2 bin JDK 8] ";

	private static volatile int logLevel = 1;
	
	public static final int DISABLED = 0;
	
	private static volatile String currentPrefix = logPrefix;

	/**
	 * Read once, when the class loads.
	 */
	private static int cpuCount = Runtime.getRuntime().availableProcessors();

	static volatile Expression defaultExpression = new Expression();
	static volatile boolean quietMode = false;
	static volatile boolean degreesMode = true;
	static volatile boolean implicitMultiply = true;
	static volatile int maxIterations = 200;
	static volatile List pendingList = new ArrayList();
	static volatile List history = new ArrayList();
	static volatile boolean initialized = false;
	static volatile boolean stopped = false;
	static volatile int errorCount = 0;
	private static volatile boolean debugEnabled = false;

	/**
	 * Unboxes each element as a Double; a null list gives null, and a null or non-Double element
	 * throws.
	 */
	public static final double[] toDoubleArray(final List vector) {
		if (vector == null) return null;
		int size = vector.size();
		double[] a = new double[size]; 
		for (int i = 0; i < size; i++) {
			a[i] = (Double) vector.get(i);
		}
		return a;
	}

	public static final boolean isDegreesMode() {
		return degreesMode;
	}

	public static final boolean isInitialized() {
		return initialized;
	}

	/**
	 * Locking on the class keeps the printed text and logBuffer in the same order across threads.
	 */
	public static final void log(final Object loggingObject) {
		synchronized(ParserUtils.class) {
			if ((logLevel == 1) && (logBuffer.equals(""))) {
				System.out.print(logPrefix);
				logBuffer = logPrefix;
			}
			System.out.print(loggingObject);
			logBuffer = logBuffer + loggingObject;
		}
	}

	/**
	 * Leaves the argument holding argValue afterwards; for a formula argument, setValue also turns
	 * it into a pure value.
	 */
	public static final double evaluateAt(final Expression expression, final Argument argument, double argValue) {
		argument.setValue(argValue);
		return expression.calculate();
	}

	/**
	 * Returns null for a NaN bound or step, a zero step, or a step pointing away from end.
	 * Example: start 0, end 1, step 0.5 counts 2 steps and allocates 3 slots, then fills f(0),
	 * f(0.5) and finally f(1).
	 */
	public static final double[] rangeValues(final Expression expression, final Argument argument, double start, double end, double step) {
		double a[] = null;
		if ( (Double.isNaN(step)) || (Double.isNaN(start)) || (Double.isNaN(end)) || (step == 0)) return a;		
		int cnt = 0, i = 0;
		double v = start;	
		if ( (end >= start) && (step > 0) ) {	
			while (v < end) {
				v += step;
				cnt++;
			}
			a = new double[cnt+1];
			while (start < end) {
				a[i] = evaluateAt(expression, argument, start);
				start += step;
				i++;
			}
			// The end point is always evaluated last, even when the stepped values overshoot it.
			a[i] = evaluateAt(expression, argument, end);
		} else if ( (end <= start) && (step < 0) ) {
			while (v > end) {
				v += step;				
				cnt++;
			} 
			a = new double[cnt+1];
			while (start > end) {
				a[i] = evaluateAt(expression, argument, start);
				start += step;
				i++;
			}
			a[i] = evaluateAt(expression, argument, end);
		} else if (start == end) {
			a = new double[1];
			a[0] = evaluateAt(expression, argument, start);
		} 
		return a;
	}	
	
	
	public static final boolean isDebugEnabled() {
		return debugEnabled;
	}

	/**
	 * The pattern must match the whole input, not just a substring.
	 */
	public static final boolean matches(final String inputString, final String regularExpression) {		
		return Pattern.matches(regularExpression, inputString);
	}

}
