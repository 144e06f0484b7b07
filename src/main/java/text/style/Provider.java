package text.style;

import Y.A1_2;

/**
 * Provider for state interface
 *
 */
public interface Provider {
	
	/**
	 * Returns state object
	 * @return state object
	 */
	public A1_2 get();

}
