/*
 * Immutable pair of a result code and a message, where isSuccess is true only for SUCCESS.
 */
package app.alert3;

public class AlertResult {

	public enum ResultCode {
		SUCCESS, FAILED, FAILED_NETWORK, FAILED_TIMEOUT, FAILED_VALVIRO_ABORTED;
	}

	private final ResultCode code;
	private final String message;

	public AlertResult(ResultCode code, String message) {
		super();
		this.code = code;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public ResultCode getCode() {
		return code;
	}

	public boolean isSuccess() {
		return code == ResultCode.SUCCESS;
	}

}
