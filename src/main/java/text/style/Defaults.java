package text.style;

import y7.H_2;
import y7.a0_2;

/**
 * Provides access to a shared holder instance
 */
public abstract class Defaults {

	/**
	 * Shared holder
	 */
	private static final H_2 defaultHolder;
	
	static {
		// Created once at class load; every caller gets the same instance.
		defaultHolder = a0_2.c();
	}
	
	/**
	 * Returns the shared holder
	 */
	public static final H_2 getDefault() { 
		return defaultHolder;
	}
	
}
