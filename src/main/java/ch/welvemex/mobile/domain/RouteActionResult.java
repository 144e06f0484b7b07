/*
 * RouteActionResult is an immutable outcome holding a single Result code and a message; only
 * SUCCESS counts as successful, and every FAILED variant does not.
 */
package ch.welvemex.mobile.domain;

public class RouteActionResult {
	public static enum Result {
		SUCCESS, FAILED, FAILED_NETWORK, FAILED_TIMEOUT, FAILED_VALVIRO_ABORTED;
	}
	private final Result result;
	private final String message;

	public RouteActionResult(Result result, String message) {
		this.result = result;
		this.message = message;
	}

	public boolean wasSuccessful() {
		return result == Result.SUCCESS;
	}

	public Result getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}
}
