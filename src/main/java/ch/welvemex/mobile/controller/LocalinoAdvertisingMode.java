package ch.welvemex.mobile.controller;

/**
 * Parsed by exact name from the config text. Off or an unknown name disables Localino completely.
 */
public enum LocalinoAdvertisingMode {

	Off, // Localino deaktiviert
	Bluetooth, // Nur Bluetooth scannen
	Uwb // UWB und Bluetooth scannen
}
