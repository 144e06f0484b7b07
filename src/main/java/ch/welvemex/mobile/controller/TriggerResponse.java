/*
 * Outcomes a trigger can report: success, error, access denied or aborted.
 */
package ch.welvemex.mobile.controller;

public enum TriggerResponse {
  SUCCESS,
  ERROR,
  ACCESS_DENIED,
  ABORTED
}
