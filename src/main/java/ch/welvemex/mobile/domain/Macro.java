/*
 * Macro stores an id, a title and a string-to-string configuration map, and answers questions
 * about that map: whether a manual press, an NFC tag, a QR code or a beacon may start the macro,
 * and whether it is a group macro. Trigger lists are stored as semicolon-separated values under
 * the trigger keys and matched by exact string comparison, with no trimming or case folding.
 * isTriggeredByLocation pulls the tag or code out of the location and hands it to
 * canMacroBeTriggered, which records the match in the caller's map. The string constants are
 * shared keys and reserved macro names for other code.
 */
package ch.welvemex.mobile.domain;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.controller.localisation.Beacon;
import ch.welvemex.mobile.controller.localisation.ILocationCollector.ILocation;
import ch.welvemex.mobile.controller.localisation.ILocationCollector.LocationType;
import ch.welvemex.mobile.controller.localisation.NfcLocation;
import ch.welvemex.mobile.controller.localisation.QRCodeLocation;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Macro {
	public enum MacroTypes {
		Group
	}

    public static final String NAME = "NAME";
    /**
     * Key read by isGroupMacro; its value is compared with the MacroTypes constant name.
     */
    public static final String TYPE = "TYPE";
	public static final String IS_USER_LOGGED_IN = "IS_USER_LOGGED_IN";
	public static final String IS_PANIC_BUTTON_ENABLED = "IS_PANIC_BUTTON_ENABLED";
	public static final String ACTIVE_GROUPS = "ACTIVE_GROUPS";
	public static final String LOGGED_IN_USERS = "LOGGED_IN_USERS";
	public static final String LOGGED_OUT_USERS = "LOGGED_OUT_USERS";
	public static final String BEACON_TRIGGER = "BEACON_TRIGGER";
	public static final String MANUAL_TRIGGER = "MANUAL_TRIGGER";
	public static final String NFC_TRIGGER = "NFC_TRIGGER";
	public static final String QR_TRIGGER = "QR_TRIGGER";
	public static final String TRIGGER_SOURCE = "TRIGGER_SOURCE";
	public static final String TRIGGER_LOCATION = "TRIGGER_LOCATION";

	public static final String PREDEF_LOGGED_IN_USERS = "__LOGGED_IN_USERS__";

	// Internal messages
	public static final String INTERNAL_SET_IDENTITY = "__SET_IDENTITY__";
	public static final String ROUTE_UPDATE_MESSAGE = "__ROUTE_UPDATE_MESSAGE__";

	// Predefined macros
	public static final String PREDEF_ADD_PERSON = "__ADD_PERSON__";
	public static final String PREDEF_REQ_LOCALIZATION = "__REQ_LOCALIZATION__";
	//Valviro
	public static final String PREDEF_START_LONE_WORKER = "__START_LONE_WORKER__";
	public static final String PREDEF_ENTER_UNSUPERVISED_AREA = "__ENTER_UNSUPERVISED_AREA__";
	public static final String PREDEF_EXIT_UNSUPERVISED_AREA = "__EXIT_UNSUPERVISED_AREA__";
	public static final String PREDEF_STOP_LONE_WORKER = "__STOP_LONE_WORKER__";
	public static final String PREDEF_RESET_LONE_WORKER = "__RESET_LONE_WORKER__";
	public static final String PREDEF_LONE_WORKER_BLOCK_DEVICE = "__LONE_WORKER_BLOCK_DEVICE__";
	public static final String PREDEF_LONE_WORKER_UNBLOCK_DEVICE = "__LONE_WORKER_UNBLOCK_DEVICE__";
	public static final String PREDEF_LONE_WORKER_MAKE_CALL = "__LONE_WORKER_MAKE_CALL__";
	public static final String PREDEF_LONE_WORKER_END_CALL = "__LONE_WORKER_END_CALL__";
	public static final String PREDEF_LONE_WORKER_ACKNOWLEDGE_ALARM = "__LONE_WORKER_ACKNOWLEDGE_ALARM__";
	public static final String PREDEF_LONE_WORKER_RESET_ALARM = "__LONE_WORKER_RESET_ALARM__";

	//Valviro configuration parameters
	public static final String PARAM_MACRO_ID = "MACRO_ID";
	public static final String PARAM_LONE_WORKER_PHONE_NUMBER = "PHONE_NUMBER";
	public static final String PARAM_USER_TRIGGERED = "USER_TRIGGERED";
	public static final String PARAM_UNSUPERVISED_TIME= "UNSUPERVISED_TIME";
	public static final String PARAM_PRE_TIMEOUT="PRE_TIMEOUT";
	public static final String PARAM_INTERNAL_EXCEPTION_MESSAGE = "INTERNAL_EXCEPTION_MESSAGE";
	public static final String PARAM_LOCATION = "LOCATION";
	public static final String PARAM_LOCATION_DESCRIPTION = "LOCATION_DESCRIPTION";
	public static final String PARAM_LOCATION_NR = "LOCATION_NR";
	public static final String PARAM_ALERT_CONDITION_ACTIVE = "ALERT_CONDITION_ACTIVE";
	public static final String PARAM_ACKNOWLEDGE_ALARM_TEXT = "ACKNOWLEDGE_ALARM_TEXT";

	// Configuration parameters for PREDEF_ADD_PERSON
	public static final String PARAM_ADD_PERSON_NAME = "NAME";
	public static final String PARAM_ADD_PERSON_PHONE_NR = "PHONE_NUMBER";
	public static final String PARAM_ADD_PERSON_SMS_NR = "SMS_NUMBER";
	public static final String PARAM_ADD_PERSON_MAIL_ADDR = "MAIL_ADDRESS";
	public static final String PARAM_ADD_PERSON_RES_PHONE_NUMBER = "PHONE_NUMBER_KEY";
	public static final String PARAM_ADD_PERSON_RES_SMS_NUMBER_KEY = "SMS_NUMBER_KEY";
	public static final String PARAM_ADD_PERSON_RES_MAIL_ADDRESS_KEY = "MAIL_ADDRESS_KEY";
	// End: Configuration parameters for PREDEF_ADD_PERSON

	private static final Logger log = LoggerFactory.getLogger(Macro.class);

	protected String id;
	
	protected String title;
	
	/**
	 * Holds the map passed to the constructor by reference, and getConfigData returns that same
	 * map, so any change through either side is visible to every user of this macro.
	 */
	protected Map<String, String> configData;
	
	/**
	 * Only the exact value "true" enables a manual trigger; "TRUE", any other value or a missing
	 * key gives false.
	 */
	public boolean canTriggerMacroManually() {
		return configData.containsKey(MANUAL_TRIGGER) && "true".equals(configData.get(MANUAL_TRIGGER));
	}
	
	public boolean isTriggeredByLocation(ILocation loc, Map<String, String> additionalParameters) {
		String nfcOrQrCodeLoc;
		// Only NFC and QR locations can trigger; any other type, and a null location, returns
		// false without writing to additionalParameters.
		if(loc instanceof NfcLocation)
			nfcOrQrCodeLoc =  ((NfcLocation)loc).getLocation();
		else if (loc instanceof QRCodeLocation)
			nfcOrQrCodeLoc =  ((QRCodeLocation)loc).getCode();
		else
			return false;
		return canMacroBeTriggered(loc, additionalParameters, nfcOrQrCodeLoc);
	}
	
	/**
	 * NFC is checked before QR, and each list is matched only against a location of its own type.
	 * For example, with NFC_TRIGGER "A;B" and an NFC location "B", it puts TRIGGER_SOURCE "NFC"
	 * and TRIGGER_LOCATION "B" and returns true. On a match additionalParameters must be non-null
	 * and writable; a list such as "A; B" will not match "B", because the space is kept.
	 */
	public boolean canMacroBeTriggered(ILocation location, Map<String, String> additionalParameters, String nfcOrQrCodeLoc) {
		if (configData.containsKey(NFC_TRIGGER) && location instanceof NfcLocation) {
			List<String> triggeredLocations = Arrays.asList(configData.get(NFC_TRIGGER).split(";"));
			if(triggeredLocations.contains(nfcOrQrCodeLoc)) {
				additionalParameters.put(TRIGGER_SOURCE, LocationType.NFC.name());
				additionalParameters.put(TRIGGER_LOCATION, nfcOrQrCodeLoc);
				return true;
			}
		}
		
		if (configData.containsKey(QR_TRIGGER) && location instanceof QRCodeLocation) {
			List<String> triggeredLocations = Arrays.asList(configData.get(QR_TRIGGER).split(";"));
			if(triggeredLocations.contains(nfcOrQrCodeLoc)) {
				additionalParameters.put(TRIGGER_SOURCE, LocationType.QRCODE.name());
				additionalParameters.put(TRIGGER_LOCATION, nfcOrQrCodeLoc);
				return true;
			}
		}
		return false;
	}
	
	public boolean isTriggeredByBeacon(Beacon beacon) {
		if(configData.containsKey(BEACON_TRIGGER)) {
			List<String> triggeringBeacons = Arrays.asList(configData.get(BEACON_TRIGGER).split(";"));
			// The short id is turned into its decimal text, so a short id of 42 matches the list
			// "7;42". beacon must be non-null whenever BEACON_TRIGGER is configured.
			if(triggeringBeacons.contains("" + beacon.getShortId()))
				return true;
		}
		return false;
	}
	
	public Macro(String id, String title, Map<String, String> configData) {
		this.id = id;
		this.title = title;
		this.configData = configData;
	}
	
	public String getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}

	public Map<String, String> getConfigData() {
		return configData;
	}

	public boolean isGroupMacro() {
        // Group only when TYPE equals "Group", the name of the single MacroTypes constant.
        return getConfigData().containsKey(Macro.TYPE) && getConfigData().get(Macro.TYPE).equals(MacroTypes.Group.toString());
	}
}
