/*
 * Checked exception without message or cause, so only its type carries meaning.
 */
package ch.welvemex.mobile.com;

public class NoPrivateKeyAliasException extends Exception {
    public NoPrivateKeyAliasException ()
    {
    }
}
