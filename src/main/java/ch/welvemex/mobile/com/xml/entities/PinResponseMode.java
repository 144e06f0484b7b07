/*
 * Five PIN response modes; valueOf accepts only these exact upper-case names.
 */
package ch.welvemex.mobile.com.xml.entities;

public enum PinResponseMode {

    ALWAYS_PIN,
    NEGATIVE_ONLY,
    POSITIVE_ONLY,
    NEVER,
    NO_RESPONSE_REQUIRED
}
