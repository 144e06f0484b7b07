/*
 * An error with an id and message that subclasses can retry or clear through the abstract retry
 * and clearState.
 */
package connection;

public abstract class ResolvableError {

	protected int id;
	protected String message;
	
	
	public ResolvableError(int id, String message) {
		super();
		this.id = id;
		this.message = message;
	}


	public int getId() {
		return id;
	}


	public String getMessage() {
		return message;
	}


	@Override
	public String toString() {
		return "ResolvableError [id=" + id + ", message=" + message + "]";
	}

	public abstract void retry();
	public abstract void clearState();
}
