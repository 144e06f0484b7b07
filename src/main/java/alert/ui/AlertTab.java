/*
 * Declares three constants, NewAlerts, ContinuingAlerts and History, with no behaviour.
 */
package alert.ui;

public enum AlertTab {
    NewAlerts,
    ContinuingAlerts,
    History;
}
