/*
 * Declares five constants and nothing more: no fields, constructors or methods.
 */
package app.diagnostics;

public enum ReportType {
    ALARM_ATTACHMENT,
    ROUTE_REPORT,
    ERROR_REPORT,
    CHAT_ATTACHMENT,
    PTT_STREAM
}
