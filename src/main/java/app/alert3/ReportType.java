/*
 * Names the five report kinds in a fixed declaration order.
 */
package app.alert3;

public enum ReportType {
	ALL,
	CRASHES,
	CURRENT,
	RTT,
	SYSINFO;
}
