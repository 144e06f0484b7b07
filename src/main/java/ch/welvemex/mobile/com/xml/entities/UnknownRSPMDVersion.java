/*
 * Checked exception whose message carries the RSPMD version number it was given.
 */
package ch.welvemex.mobile.com.xml.entities;

@SuppressWarnings("serial")
public class UnknownRSPMDVersion extends Exception {

	public UnknownRSPMDVersion(int rspmdVersion) {
		super("Cannot handle RSPMD Version "+rspmdVersion);
	}

}
