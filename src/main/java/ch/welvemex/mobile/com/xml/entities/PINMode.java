/*
 * Five constants naming PIN modes; no logic here acts on them.
 */
package ch.welvemex.mobile.com.xml.entities;

public enum PINMode {
    ALWAYS_PIN,

    NEGATIVE_ONLY,

    POSITIVE_ONLY,

    NEVER,

    NO_RESPONSE_REQUIRED
}
