/*
 * Checks a condition and, when it is false, prints "ASSERT(note)" to standard error and throws an
 * AssertionError with the note and, optionally, a cause.
 */
package ch.welvemex.mobile.common;

public class AssertUtils
{
    public static void ASSERT(boolean condition, String note)
    {
        if (!condition)
        {
			System.err.println("ASSERT(" + note + ")");
			throw new AssertionError(note);
        }
    }

	public static void ASSERT(boolean condition, String note, Throwable cause)
	{
		if (!condition)
		{
			System.err.println("ASSERT(" + note + ")");
			throw new AssertionError(note, cause);
		}
	}
}
