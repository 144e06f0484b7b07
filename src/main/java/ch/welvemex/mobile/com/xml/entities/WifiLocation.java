/*
 * Holds a timestamp, an optional connected Wi-Fi access point and an optional list of visible
 * ones, and converts them to and from XML. toXML writes Timestamp, then a ConnectedWIFIAccessPoint
 * element, then a VisibleWIFIAccessPoints wrapper of WIFIAccessPoint children, each carrying
 * BSSID, SSID, Strenght and Frequency. fromXML reads back exactly these element names, so a tag
 * renamed on one side must be renamed on the other.
 */
package ch.welvemex.mobile.com.xml.entities;

import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLReader;
import ch.welvemex.mobile.com.xml.XMLWriter;

import java.util.ArrayList;
import java.util.List;

public class WifiLocation implements XMLSerializable {
    private List<WifiAccessPoint> visibleAccessPoints;
    private WifiAccessPoint connectedAccessPoint;
    private long timestamp;

    public WifiLocation() {

    }

    /**
     * Stores the list reference as given, so the caller's later edits to it appear in the next
     * toXML.
     */
    public WifiLocation(long timestamp, WifiAccessPoint connectedAccessPoint, List<WifiAccessPoint> visibleAccessPoints) {
        this.visibleAccessPoints = visibleAccessPoints;
        this.connectedAccessPoint = connectedAccessPoint;
        this.timestamp = timestamp;
    }

    @Override
    public void toXML(XMLWriter w) throws XMLException {
        w.writeLong("Timestamp", timestamp);
        // A null connected point writes no element at all, and reading such XML never assigns the
        // field.
        if (connectedAccessPoint != null) {
            w.startElement("ConnectedWIFIAccessPoint");
            w.writeString("BSSID", connectedAccessPoint.getBssid());
            w.writeString("SSID", connectedAccessPoint.getSsid());
            w.writeInt("Strenght", connectedAccessPoint.getSignalStrength());
            w.writeInt("Frequency", connectedAccessPoint.getFrequency());
            w.endElement("ConnectedWIFIAccessPoint");
        }
        // An empty list still writes an empty wrapper, which fromXML turns back into an empty
        // list, while null writes nothing and stays null on a fresh instance.
        if (visibleAccessPoints != null) {
            w.startElement("VisibleWIFIAccessPoints");
            for (WifiAccessPoint apt : visibleAccessPoints) {
                w.startElement("WIFIAccessPoint");
                w.writeString("BSSID", apt.getBssid());
                w.writeString("SSID", apt.getSsid());
                w.writeInt("Strenght", apt.getSignalStrength());
                w.writeInt("Frequency", apt.getFrequency());
                w.endElement("WIFIAccessPoint");
            }
            w.endElement("VisibleWIFIAccessPoints");
        }
    }

    @Override
    public void fromXML(XMLReader r) throws ParseException {
        // Timestamp is required; a failed read throws before either access-point section is
        // parsed.
        timestamp = r.readLong("Timestamp");
        // The listener only assigns, so with several ConnectedWIFIAccessPoint elements the last
        // one wins, and with none the field keeps its earlier value.
        r.forEveryChild("ConnectedWIFIAccessPoint", new XMLReader.ChildListener() {
            @Override
            public void child(XMLReader xrp) throws ParseException {
                WifiAccessPoint wap = new WifiAccessPoint(xrp.readString("BSSID"), xrp.readString("SSID"),
                        xrp.readInt("Strenght"), xrp.readInt("Frequency"));
                connectedAccessPoint = wap;
            }
        });
        r.forEveryChild("VisibleWIFIAccessPoints", new XMLReader.ChildListener() {
            @Override
            public void child(XMLReader xrp) throws ParseException {
                // A new list is created per wrapper element, so if two wrappers appear only the
                // last one's points remain.
                visibleAccessPoints = new ArrayList<>();
                xrp.forEveryChild("WIFIAccessPoint", new XMLReader.ChildListener() {
                    // This parameter shadows the outer xrp, so the reads below come from each
                    // WIFIAccessPoint child, not from the wrapper.
                    @Override
                    public void child(XMLReader xrp) throws ParseException {
                        WifiAccessPoint wap = new WifiAccessPoint(xrp.readString("BSSID"), xrp.readString("SSID"),
                                xrp.readInt("Strenght"), xrp.readInt("Frequency"));
                        visibleAccessPoints.add(wap);
                    }
                });
            }
        });
    }

    /**
     * Returns the stored list itself, so changes made through it affect what toXML writes next.
     */
    public List<WifiAccessPoint> getVisibleAccessPoints() {
        return visibleAccessPoints;
    }

    public void setVisibleAccessPoints(List<WifiAccessPoint> visibleAccessPoints) {
        this.visibleAccessPoints = visibleAccessPoints;
    }

    public WifiAccessPoint getConnectedAccessPoint() {
        return connectedAccessPoint;
    }

    public void setConnectedAccessPoint(WifiAccessPoint connectedAccessPoint) {
        this.connectedAccessPoint = connectedAccessPoint;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
