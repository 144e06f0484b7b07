/*
 * Outcome of an ExtendedResponse, matched by exact constant name.
 */
package ch.welvemex.mobile.com.xml.entities;

public enum ExtendedResponseType {
	POSITIVE,
	NEGATIVE
}
