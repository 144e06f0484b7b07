/*
 * Lists five log file categories for selection.
 */
package ch.welvemex.mobile.domain;

public enum LogFileType {
    ALL,
    CRASHES,
    CURRENT,
    RTT,
    SYSINFO
}
