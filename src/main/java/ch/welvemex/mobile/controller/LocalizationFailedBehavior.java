package ch.welvemex.mobile.controller;

/**
 * Parsed by exact name from config index 2. An unknown name falls back to AbortAlert.
 */
public enum LocalizationFailedBehavior {

	AbortAlert, // Alert abbrechen, mit Fehlermeldung
	RecordVoiceAttachment // Fehlermeldung aufsprechen und als Voice-Attachment senden
}
