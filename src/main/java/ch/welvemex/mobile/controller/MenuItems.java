/*
 * Fixed string identifiers for menu entries, "1" through "11", one distinct value per constant.
 * They are text rather than ints, so "10" and "11" are two-character strings.
 */
package ch.welvemex.mobile.controller;

public class MenuItems {
	
	public static final String NEW_ALERTS = "1";
	public static final String CONTINUING_ALERTS = "2";
	public static final String TRIGGERABLE_ALERTS = "3";
	public static final String HISTORY = "4";
	public static final String MACROS = "5";
	public static final String CHAT = "6";
	public static final String PTT = "7";
	public static final String LOCALIZATION = "8";
	public static final String LONE_WORKER = "9";
	public static final String ROUTES = "10";
	public static final String MANUAL_POSITION = "11";
}
