/*
 * Checked exception whose message embeds the rejected version number, e.g. 3 gives text ending in
 * Version 3.
 */
package ch.welvemex.mobile.com.xml.entities;

public class UnsupportedVersionException extends Exception {

    public UnsupportedVersionException(int aVersion)
    {
        super("Cannot handle RSPMD Version " + aVersion);
    }
}
