package app.diagnostics;

/**
 * Simple assertions.
 * A failed assertion is printed to stderr and thrown as AssertionError.
 *
 */
public abstract class Asserts {
	
	/**
	 * Assert something is true.
	 * @param exp expression that must be true
	 * @param message message of the assertion
	 */
	public static void assertTrue(boolean exp, String message) {
		// The check runs regardless of the JVM's -ea setting. The message is printed before the
		// throw.
		if (!exp) {
            System.err.println("ASSERT("+ message + ")");
            throw new AssertionError(message);
        }
	}

    /**
     * Assert something is true with a cause
     * @param exp expression that must be true
     * @param message message of the assertion
     * @param cause cause attached to the assertion error
     */
    public static void assertTrueWithCause(boolean exp, String message, Throwable cause) {
        // The check runs regardless of the JVM's -ea setting. The message is printed before the
        // throw.
        if (!exp) {
            System.err.println("ASSERT("+ message + ")");
            throw new AssertionError(message, cause);
        }
    }
}
