/*
 * Supplies the debounce delay HeadphonesReceiver uses and receives its cord events.
 */
package ch.welvemex.novaalert.background;

public interface IHeadphonesReceiver {
	int getCordDebounceTime();

	void eventCordIn();

	void eventCordOut();
}
