/*
 * Two outcomes; ConfirmationResponse stores one by its constant name.
 */
package ch.welvemex.mobile.com.xml.entities;

public enum ResponseType {
    POSITIVE,
    NEGATIVE
}
