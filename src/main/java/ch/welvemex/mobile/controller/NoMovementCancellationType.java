package ch.welvemex.mobile.controller;

/**
 * Chooses how a no-movement state is cancelled: by hand or by the motion sensor.
 */
public enum NoMovementCancellationType {

	MANUAL, // manuelle Bestätigung
	SENSOR // automatisch mit Bewegungssensor
}
