package connection;

/**
 * Outcome of an operation, separating denied access and aborts from ERROR.
 */
public enum OperationResult {
    SUCCESS,
    ERROR,
    ACCESS_DENIED,
    ABORTED
}
