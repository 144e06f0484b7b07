/*
 * Checked exception with no data, signalling that the user aborted.
 */
package ch.welvemex.mobile.controller;

public class UserAbort extends Exception {}
