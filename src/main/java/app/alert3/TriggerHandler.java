/*
 * Decides whether a scanned NFC tag, QR code or beacon matches a named trigger, using a map of
 * string settings. List-valued entries hold semicolon-separated codes that are compared exactly,
 * without trimming or case folding. matchTrigger takes the code out of an NFC or QR location and
 * hands it to applyTrigger, which on a match records the source type and code in the caller's
 * extras map. Other keys mark a trigger as manual or as a group.
 */
package app.alert3;

import java.util.Arrays;
import java.util.Map;

import app.beacon2.BeaconData;
import app.beacon2.LocationCollector;
import app.beacon2.NfcLocation;
import app.beacon2.QrCodeLocation;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

public class TriggerHandler {

	private final static Logger2 log = LoggerFactory2.getLogger(TriggerHandler.class);

	public static enum TriggerGroupType {
		Group
	}

	/**
	 * Keyed by NFC_TRIGGER, QR_TRIGGER, BEACON_TRIGGER, MANUAL_TRIGGER and TYPE; the values cast
	 * here must be Strings, or a ClassCastException is thrown.
	 */
	protected Map triggers;

	protected String sourceLabel;
	protected String sourceName;


	public TriggerHandler(String name, String label, Map triggers) {
		super();
		this.sourceName = name;
		this.sourceLabel = label;
		this.triggers = triggers;
	}

	/**
	 * NFC is tried before QR. A location of neither type, or a code not in the list, returns false
	 * and leaves extras untouched. Example: NFC_TRIGGER "A;B" with foundLocation "B" puts NFC and
	 * B into extras, while "A; B" would not match, because its entry is " B".
	 */
	public boolean applyTrigger(LocationCollector.Location2 location, Map extras, String foundLocation) {
		if (triggers.containsKey("NFC_TRIGGER") && location instanceof NfcLocation) {
			String locations = (String) triggers.get("NFC_TRIGGER");
			if (Arrays.asList(locations.split(";")).contains(foundLocation)) {
				extras.put("TRIGGER_SOURCE", LocationCollector.LocationType.NFC.name());
				extras.put("TRIGGER_LOCATION", foundLocation);
				return true;
			}
		}
		if (triggers.containsKey("QR_TRIGGER") && location instanceof QrCodeLocation) {
			String codes = (String) triggers.get("QR_TRIGGER");
			if (Arrays.asList(codes.split(";")).contains(foundLocation)) {
				extras.put("TRIGGER_SOURCE", LocationCollector.LocationType.QRCODE.name());
				extras.put("TRIGGER_LOCATION", foundLocation);
				return true;
			}
		}
		return false;
	}

	public boolean isManualTrigger() {
		// Only the exact string "true" enables it; "TRUE" or a Boolean value does not.
		return triggers.containsKey("MANUAL_TRIGGER") && "true".equals(triggers.get("MANUAL_TRIGGER"));
	}

	public Map getTriggers() {
		return triggers;
	}

	public String getSourceName() {
		return sourceName; // triggerName
	}

	public String getSourceLabel() {
		return sourceLabel; // triggerLabel
	}

	public boolean isGroup() {
		return getTriggers().containsKey("TYPE") && ((String) getTriggers().get("TYPE")).equals(TriggerGroupType.Group.toString());
	}

	public boolean matchesBeacon(BeaconData firstBeacon) {
	
		if (triggers.containsKey("BEACON_TRIGGER")) {
			String id = (String) triggers.get("BEACON_TRIGGER");
	
			// If getShortId returns 7, it matches the entry "7" but not "07".
			if (Arrays.asList(id.split(";")).contains("" + firstBeacon.getShortId())) {
				return true;
			}
	
		}
	
		return false;
	}

	/**
	 * Returns false without calling applyTrigger for any location that is neither NFC nor QR.
	 */
	public boolean matchTrigger(LocationCollector.Location2 location, Map extras) {
		String code = null;
		boolean match = false;
	
		if (location instanceof NfcLocation) {
			code = ((NfcLocation) location).getLocation();
			match = true;
		} else if (location instanceof QrCodeLocation) {
			code = ((QrCodeLocation) location).getCode();
			match = true;
		}
		// important: this will add the trigger key to the extras on a match
		if (match && applyTrigger(location, extras, code)) {
			return true;
		}
	
		return false;
	}
}
