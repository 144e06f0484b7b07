/*
 * Holds the UUIDs and raw byte payloads used to talk to the alert button over GATT. These cover
 * the service and characteristic identifiers and the values for notifications, acknowledgements,
 * stealth modes and alert levels.
 */
package ch.welvemex.novaalert.background.ActiveBluetoothAlertButton;

import java.util.UUID;

public class ValrtConstants {

  /**
   * The standard client characteristic configuration descriptor in Bluetooth base-UUID form. The
   * notification enable and disable values below are the payloads written to it.
   */
  public static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

  public static final byte   ENABLE_KEY_DETECTION_VALUE      = 0x01;
  public static final byte   ENABLE_LONG_PRESS_DETECTION_VALUE   = 0x02;
  public static final byte[] ENABLE_NOTIFICATION_VALUE       = new byte[]{0x01, 0x00};
  public static final byte[] DISABLE_NOTIFICATION_VALUE      = new byte[]{0x00, 0x00};

  /**
   * Basic identification
   */
  public static final UUID  SERVICE_VSN_SIMPLE_SERVICE = UUID.fromString("fffffff0-00f7-4000-b000-000000000000");
  /**
   * This is the same UUID as CHAR_DETECTION_NOTIFY, so both constants identify the same
   * characteristic.
   */
  public static final UUID  CHAR_KEY_PRESS             = UUID.fromString("fffffff4-00f7-4000-b000-000000000000");

	/**
	 * Acknowledge Protocol
	 */

  public static final UUID ACK_DETECT = UUID.fromString("fffffff3-00f7-4000-b000-000000000000");

	/**
	 * RECEIVED_ACK holds the same byte as SHORT_PRESS_NOTIF, and CANCEL_ACK the same byte as
	 * SHORT_RELEASE_NOTIF. A value alone cannot tell these apart; the characteristic it belongs to
	 * decides what it means.
	 */
	public static final byte[] RECEIVED_ACK         = new byte[]{0x01}; // APP hat Trigger erhalten
	public static final byte[] CANCEL_ACK           = new byte[]{0x00}; // APP will Trigger stoppen

  public static final byte[] BUTTON_LONGPRESS_EVENT       = new byte[]{0x03}; //Drucktaste wird gehalten (für Notruf)
  public static final byte[] SHORT_RELEASE_NOTIF       = new byte[]{0x00}; // Drucktaste freigegeben für kurze Pressung
  public static final byte[] SHORT_PRESS_NOTIF       = new byte[]{0x01}; // Drucktaste gedrückt für kurze Pressung

  /**
   * Authentication
   */

  public static final UUID CHAR_APP_VERIFICATION = UUID.fromString("fffffff5-00f7-4000-b000-000000000000");
  /**
   * Stellt sicher, dass eben nur gültige Appkommunikation stattfindet.
   */
  public static final byte[] NEW_APP_VERIFICATION_VALUE    = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};


	/**
	 * STEALT_MODE
	 */
	public static final UUID STEALT_MODE = UUID.fromString("FFFFFFF1-00F7-4000-B000-000000000000");

	public static final byte[] STEALTH_MODE_NORMAL   = new byte[]{0x00};
	public static final byte[] STEALTH_MODE_FULL     = new byte[]{0x03};
	public static final byte[] STEALTH_MODE_NO_LED   = new byte[]{0x02};
	public static final byte[] STEALTH_MODE_NO_SOUND = new byte[]{0x01};


	/**
	 * SYSTEM ALERT
	 */
	public static final UUID   ALERT_LEVEL              = UUID.fromString ("00002a06-0000-1000-8000-00805f9b34fb");
	/**
	 * Payloads for the standard Alert Level characteristic, ordered from no alert up to beep and
	 * blink.
	 */
	public static final byte[] ALERT_LEVEL_NO_ALERT     = new byte[]{0x00};
	public static final byte[] ALERT_LEVEL_BLINK        = new byte[]{0x01};
	public static final byte[] ALERT_LEVEL_BEEP_AND_BLINK = new byte[]{0x02};


	/**
	 * Connection Control
	 */
	public static final UUID CONNECTION_CONTROL_READ = UUID.fromString("FFFFCCC1-00F7-4000-B000-000000000000");
	/**
	 * These UUIDs are written in upper-case hex. UUID.fromString parses either case and
	 * UUID.equals compares the numeric value, so they match the lower-case form of the same UUID.
	 */
	public static final UUID CONNECTION_CONTROL_WRITE = UUID.fromString("FFFFCCC2-00F7-4000-B000-000000000000");
  public static final UUID CONNECTION_CONTROL_SERVICE = UUID.fromString("FFFFCCC0-00F7-4000-B000-000000000000");


  /**
   * Enabled Keys Detection
   */

  public static final UUID CHAR_DETECTION_CONFIG = UUID.fromString("fffffff2-00f7-4000-b000-000000000000");
  public static final UUID CHAR_DETECTION_NOTIFY = UUID.fromString("fffffff4-00f7-4000-b000-000000000000");
}
