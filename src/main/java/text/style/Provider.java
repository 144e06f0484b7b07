package text.style;

import androidx.compose.runtime.State;

/**
 * Provider for state interface
 *
 */
public interface Provider {
	
	/**
	 * Returns state object
	 * @return state object
	 */
	public State get();

}
