/*
 * Declares something that can be switched on or off and reports readiness apart from its on state.
 */
package connection;

public interface Switchable {

	boolean isOn();

	void setOn(boolean on);

	boolean isReady();

}
