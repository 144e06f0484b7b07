/*
 * A ResolvableError built from a type and a message that also stores an arbitrary payload object.
 */
package connection;

public class AlertEvent extends ResolvableError {

	private final Object payload;

	public AlertEvent(int type, String message, Object value) {
		super(type, message);
		this.payload = value;
	}

	@Override
	public void retry() {

	}

	@Override
	public void clearState() {

	}

}
