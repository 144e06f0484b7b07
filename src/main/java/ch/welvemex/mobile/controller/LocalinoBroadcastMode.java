package ch.welvemex.mobile.controller;

/**
 * Parsed by exact name. OnDemand is the default when the field is missing or unknown.
 */
public enum LocalinoBroadcastMode {

	OnDemand, // BeaconInfo nur auf Aufforderung senden
	Periodically // Info wird periodisch versendet
}
