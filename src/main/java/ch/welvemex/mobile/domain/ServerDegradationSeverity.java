/*
 * Severity levels of a server degradation, matched to server severities by constant name.
 */
package ch.welvemex.mobile.domain;

public enum ServerDegradationSeverity {

    INFO, WARN, ERROR, FATAL
}
