package ch.welvemex.mobile.com.xml.entities;

/**
 * Reasons why a client gets disconnected
 */
public enum LogoutReason {

	/**
	 * Unknown reason
	 */
	UNKNOWN,

	/**
	 * Config has changed
	 */
	CONFIG_CHANGED,

	/**
	 * User changed the credentials manually.
	 */
	CREDENTIALS_MANUALLY_CHANGED,

	/**
	 * Credentials changed by the MDM
	 */
	CREDENTIALS_CHANGED_BY_MDM,

	/**
	 * An unknown error occurred.
	 */
	UNKNOWN_ERROR,
	/**
	 * User has stopped the connection
	 */
	REGULAR_SHUTDOWN,

	/**
	 * User has been inactive for too long
	 */
	INACTIVITY_SHUTDOWN,

	/**
	 * The heartbeat messages were not acknowledged by the server
	 */
	HEARTBEAT_TIMEOUT,

	/**
	 * Messages were not acknowledged by the server
	 */
	ACKNOWLEDGE_TIMEOUT,

	/**
	 * Other user using the same credentials authenticated.
	 */
	OTHER_USER_STOLE_CONNECTION,

	/**
	 * Unparsable message received
	 */
	UNPARSABLE_MESSAGE_RECEIVED,

	/**
	 * Invalid start byte
	 */
	INVALID_START_BYTE,

	/**
	 * Authentication error
	 */
	AUTH_ERROR,

	/**
	 * The server signaled they are going to shutdown
	 */
	SHUTDOWN_RECEIVED,

	/**
	 * Manual Reconnect
	 */
	MANUAL_RECONNECT,

	/**
	 * Automatic Reconnect
	 */
	AUTOMATIC_RECONNECT,

	/**
	 * LW Mode Selftest
	 */
	VALVIRO_SELFTEST,

	/**
	 * Uncaught exception occurred
	 */
	UNCAUGHT_CLIENTSIDE_EXCEPTION,

	/**
	 * Connection got lost after config is sent
	 */
	LOST_AFTER_CONFIG_SENT,

	/**
	 * Crypto required
	 */
	CRYPTO_REQUIRED,

	/**
	 * Invalid credentials received (eg. non printable chars)
	 */
	INVALID_CREDENTIALS_CHARS,

	/**
	 * Current App Version must be updated.
	 */
	APP_VERSION_BLACKLISTED,
	/**
	 * Invalid Credentials
	 */
	INVALID_CREDENTIALS,

	/**
	 * A connection with higher priority was found.
	 */
	HIGHER_CONNECTION_PRIO_FOUND,

	/**
	 * Proactive handover to Wifi is going to be done.
	 */
	PROACTIVE_HANDOVER_TO_WIFI,

	/**
	 * Proactive handover to Cellular is going to be done.
	 */
	PROACTIVE_HANDOVER_TO_CELL,

	/**
	 * The user hasn't configured a biometric feature.
	 */
	NO_BIOMETRIC_AUTH_CONFIGURED,

	/**
	 * The user has reset the config.
	 */
	CONFIG_RESET
}
