/*
 * Represents the Bluetooth LE beacons seen at one timestamp, plus a beacon history string, as XML.
 * writeTo emits Timestamp, then a VisibleBeacons element that wraps each beacon in a BTLEBeacon
 * element filled by BtleBeacon itself, then AdvancedBeaconHistory. readFrom walks the same nesting
 * to rebuild BtleBeacon objects. WithLocation embeds an instance inside its BTLELocation element.
 */
package ch.welvemex.mobile.com.xml.entities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;
import app.diagnostics.StringUtils;

// Bluetooth LE location: the beacons visible at a given time
public class BtleLocation implements XmlEntity {

    protected long timestamp;
    protected List/* <BtleBeacon> */beacons;
    protected String advancedBeaconHistory;

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show in the next
     * write.
     */
    public BtleLocation (final long timestamp, final List beacons, final String advancedBeaconHistory) {
        this.timestamp = timestamp;
        this.beacons = beacons;
        this.advancedBeaconHistory = advancedBeaconHistory;
    }

    @Override
    public void writeTo(final XmlWriter output) throws MessageTooLargeException {
        output.putLong("Timestamp", timestamp);
        // A null list writes no VisibleBeacons element at all, while an empty list writes an empty
        // one.
        if (beacons != null) {
            output.startElement("VisibleBeacons");
            // Each entry is cast to BtleBeacon, so any other type in the list throws
            // ClassCastException here.
            for (Iterator iter = beacons.iterator(); iter.hasNext();) {
                final BtleBeacon element = (BtleBeacon) iter.next();
                output.startElement("BTLEBeacon");
                element.writeTo(output);
                output.endElement("BTLEBeacon");
            }
            output.endElement("VisibleBeacons");
        }

        output.putString("AdvancedBeaconHistory", StringUtils.isEmpty(advancedBeaconHistory) ? "" : advancedBeaconHistory);
    }

    @Override
    public void readFrom(final XmlNavigator input) throws XmlException {
        // Timestamp and AdvancedBeaconHistory, which writeTo always writes, are read back. A missing
        // one, or an unparsable timestamp, keeps the current value, as in WithLocation.
        try {
            timestamp = input.getChildLong("Timestamp");
        } catch (final Exception e) {
            // The timestamp may not be present
        }
        if (input.hasChild("AdvancedBeaconHistory")) {
            advancedBeaconHistory = input.getChildText("AdvancedBeaconHistory");
        }
        input.forEachChild("VisibleBeacons", new XmlNavigator.NodeAction() {
            @Override
            public void apply(final XmlNavigator input) throws XmlException {
                // A fresh list is made for each VisibleBeacons element, so with no such element
                // beacons keeps its earlier value, which is null after the no-arg constructor.
                beacons = new ArrayList/* <BtleBeacon> */();
                input.forEachChild("BTLEBeacon", new XmlNavigator.NodeAction() {
                    @Override
                    public void apply(final XmlNavigator input) throws XmlException {
                        final BtleBeacon beacon = new BtleBeacon();
                        beacon.readFrom(input);
                        beacons.add(beacon);
                    }
                });
            }
        });
    }

    public BtleLocation() {
    }

}
