package ch.welvemex.mobile.controller.localisation;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;

public class BluetoothAlertButtonParser {

    private static Logger log = LoggerFactory.getPriviledgedLogger(BluetoothAlertButtonParser.class);

    /**
     * Determines if a given DeviceName is connectable
     * @param name of the bluetooth device
     * @return whether the name contains one of the known alert button type names
     */
    public static boolean isConnectableBluetoothAlertButton(String name){
        if (name == null || name.isEmpty()){

            log.debug("Could not find name of bluetooth device while parsing for connectable bluetooth alert button!");
            return false;

        }
        // The match is by substring, so any device name containing a type's name qualifies, and
        // the first hit returns true.
        BluetoothAlertButtonTypes[] legalTypes = BluetoothAlertButtonTypes.values();
        for(BluetoothAlertButtonTypes types : legalTypes) {
            if (name.contains(types.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * No check is made here; the raw data is handed unchanged to BtLeButton.
     */
    public static BtLeButton parseBeacon(String address, int readSignalStrenght, byte[] data, long timestamp){
        return new BtLeButton(address, readSignalStrenght, data, timestamp);
    }
}
