/*
 * Base for messages that carry a device timestamp and up to seven optional location fields, each
 * written inside its own wrapper element. Subclasses choose the timestamp's element name through
 * the constructor. They call writeLocations and readLocations from their own writeTo and readFrom
 * at the point where location data belongs. writeLocations emits the timestamp, then each non-null
 * location in a fixed order; readLocations reads them back from the same wrapper names.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public abstract class WithLocation extends BaseXmlMessage {

    /**
     * Element name for the timestamp, e.g. DeviceTimestamp for RspRunMacro, fixed for each
     * instance.
     */
    final private String name;

    public WithLocation (final String name) {
        this.name = name;
    }

    /**
     * Subclasses such as RspRunMacro override this with their own type.
     */
    @Override
    public NamedMessageType getMessageType() {
        return MessageType.IND_LOCATION_DATA;
    }

    protected void readLocations(final XmlNavigator input) throws XmlException {
        // A missing or unparsable value leaves timestamp unchanged, which is 0 on a new instance.
        try {
            timestamp = input.getChildLong(name);
        } catch (final Exception e) {
            // The timestamp may not be present
        }
        // Each callback replaces its field with a fresh object, so if an element repeats the last
        // one wins. Absent elements leave their field as it was, so a reused instance can keep
        // locations from an earlier read.
        input.forEachChild("Location", new XmlNavigator.NodeAction() {
            @Override
            public void apply(final XmlNavigator input) throws XmlException {
                gpsLocation = new GpsLocation();
                gpsLocation.readFrom(input);
            }
        });
        input.forEachChild("WIFILocation", new XmlNavigator.NodeAction() {
            @Override
            public void apply(final XmlNavigator input) throws XmlException {
                wifiLocation = new WifiScanResult();
                wifiLocation.readFrom(input);
            }
        });
        input.forEachChild("BTLELocation", new XmlNavigator.NodeAction() {
            @Override
            public void apply(final XmlNavigator input) throws XmlException {
                // BtleLocation.readFrom rebuilds its beacon list from the nested VisibleBeacons
                // element.
                btleLocation = new BtleLocation();
                btleLocation.readFrom(input);
            }
        });
        input.forEachChild("ManualLocation", new XmlNavigator.NodeAction() {
            @Override
            public void apply(final XmlNavigator input) throws XmlException {
                manualLocation = new LocationFix();
                manualLocation.readFrom(input);
            }
        });
        input.forEachChild("NFCLocation", new XmlNavigator.NodeAction() {
            @Override
            public void apply(final XmlNavigator input) throws XmlException {
                nfcLocation = new TagSighting();
                nfcLocation.readFrom(input);
            }
        });
        input.forEachChild("QRCodeLocation", new XmlNavigator.NodeAction() {
            @Override
            public void apply(final XmlNavigator input) throws XmlException {
                qrCodeLocation = new TimestampedCode();
                qrCodeLocation.readFrom(input);
            }
        });
        input.forEachChild("LocalinoLocation", new XmlNavigator.NodeAction() {
            @Override
            public void apply(final XmlNavigator input) throws XmlException {
                localinoLocation = new TimedLocation();
                localinoLocation.readFrom(input);
            }
        });
    }

    /**
     * Setting a location to null drops its element from the next write.
     */
    public void setBtleLocation(final BtleLocation btleLocation) {
        this.btleLocation = btleLocation;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLocalinoLocation(final TimedLocation localinoLocation) {
        this.localinoLocation = localinoLocation;
    }

    public void setGpsLocation(final GpsLocation gpsLocation) {
        this.gpsLocation = gpsLocation;
    }

    public void setManualLocation(final LocationFix manualLocation) {
        this.manualLocation = manualLocation;
    }

    public void setNfcLocation(final TagSighting nfcLocation) {
        this.nfcLocation = nfcLocation;
    }

    public void setQrCodeLocation(final TimestampedCode qrCodeLocation) {
        this.qrCodeLocation = qrCodeLocation;
    }

    public void setWifiLocation(final WifiScanResult wifiLocation) {
        this.wifiLocation = wifiLocation;
    }

    // The locations
    protected GpsLocation gpsLocation = null;
    protected WifiScanResult wifiLocation = null;
    /**
     * btleLocation and manualLocation have no initializer, but like the other fields they default
     * to null.
     */
    protected BtleLocation btleLocation;
    protected LocationFix manualLocation;
    protected TagSighting nfcLocation = null;
    protected TimestampedCode qrCodeLocation = null;
    protected TimedLocation localinoLocation = null;

    protected void writeLocations(final XmlWriter output) throws MessageTooLargeException {
        // The timestamp element is always written, even when no location is set; a new instance
        // writes the value 0.
        output.putLong(name, timestamp);
        // These wrapper names match those that readLocations looks for. The wrapper is added here,
        // and each location object writes only its own content.
        if (gpsLocation != null) {
            output.startElement("Location");
            gpsLocation.writeTo(output);
            output.endElement("Location");
        }
        if (wifiLocation != null) {
            output.startElement("WIFILocation");
            wifiLocation.writeTo(output);
            output.endElement("WIFILocation");
        }
        if (btleLocation != null) {
            output.startElement("BTLELocation");
            btleLocation.writeTo(output);
            output.endElement("BTLELocation");
        }
        if (manualLocation != null) {
            output.startElement("ManualLocation");
            manualLocation.writeTo(output);
            output.endElement("ManualLocation");
        }
        if (nfcLocation != null) {
            output.startElement("NFCLocation");
            nfcLocation.writeTo(output);
            output.endElement("NFCLocation");
        }
        if (qrCodeLocation != null) {
            output.startElement("QRCodeLocation");
            qrCodeLocation.writeTo(output);
            output.endElement("QRCodeLocation");
        }
        if (localinoLocation != null) {
            output.startElement("LocalinoLocation");
            localinoLocation.writeTo(output);
            output.endElement("LocalinoLocation");
        }
    }

    /**
     * Declared after the methods, but set to 0 before the constructor body runs, like the other
     * field initializers.
     */
    protected long timestamp = 0;
}
