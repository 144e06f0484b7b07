/*
 * Wi-Fi scan snapshot holding a timestamp, the access point currently connected and the list of
 * visible access points. writeTo always writes Timestamp and adds the other two only when set,
 * each access point inside its own wrapper element. readFrom restores them through
 * WifiAccessPoint.readFrom.
 */
package ch.welvemex.mobile.com.xml.entities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlNavigator.NodeAction;
import app.xml.XmlWriter;

public class WifiScanResult implements XmlEntity {
	/**
	 * Null and empty differ. A null list writes no VisibleWIFIAccessPoints element and stays null
	 * on read, while an empty list writes an empty wrapper and reads back as an empty list.
	 */
	private List visibleAccessPoints;
	private WifiAccessPoint connectedAccessPoint;
	private long timestamp;

	@Override
	public void writeTo(XmlWriter writer) throws MessageTooLargeException
	{
		writer.putLong("Timestamp", timestamp);
		if (connectedAccessPoint != null)
		{
			writer.startElement("ConnectedWIFIAccessPoint");
			connectedAccessPoint.writeTo(writer);
			writer.endElement("ConnectedWIFIAccessPoint");
		}
		if (visibleAccessPoints != null)
		{
			writer.startElement("VisibleWIFIAccessPoints");
			// Elements must be WifiAccessPoint, because the typed iterator casts each one.
			for (Iterator<WifiAccessPoint> it = visibleAccessPoints.iterator(); it.hasNext();)
			{
				WifiAccessPoint accessPoint = it.next();
				writer.startElement("WIFIAccessPoint");
				accessPoint.writeTo(writer);
				writer.endElement("WIFIAccessPoint");
			}
			writer.endElement("VisibleWIFIAccessPoints");
		}
	}

	@Override
	public void readFrom(final XmlNavigator document) throws XmlException
	{
		timestamp = document.getChildLong("Timestamp");
		// If several elements are present, the last one wins; if none is, the field keeps its
		// previous value.
		document.forEachChild("ConnectedWIFIAccessPoint", new NodeAction() {
			public void apply(XmlNavigator element) throws XmlException
			{
				WifiAccessPoint accessPoint = new WifiAccessPoint();
				accessPoint.readFrom(element);
				connectedAccessPoint = accessPoint;
			}
		});
		document.forEachChild("VisibleWIFIAccessPoints", new NodeAction() {
			public void apply(XmlNavigator element) throws XmlException
			{
				// A new list is created for each wrapper element, so with several wrappers only
				// the access points of the last one remain.
				visibleAccessPoints = new ArrayList();
				element.forEachChild("WIFIAccessPoint", new NodeAction() {
					public void apply(XmlNavigator element) throws XmlException
					{
						WifiAccessPoint accessPoint = new WifiAccessPoint();
						accessPoint.readFrom(element);
						visibleAccessPoints.add(accessPoint);
					}
				});
			}
		});
	}

	public List getVisibleAccessPoints()
	{
		return visibleAccessPoints;
	}

	public void setConnectedAccessPoint(WifiAccessPoint connectedAccessPoint)
	{
		this.connectedAccessPoint = connectedAccessPoint;
	}

	public WifiScanResult(long timestamp, WifiAccessPoint connectedAccessPoint, List visibleAccessPoints) {
		this.visibleAccessPoints = visibleAccessPoints;
		this.connectedAccessPoint = connectedAccessPoint;
		this.timestamp = timestamp;
	}

	public WifiScanResult()
	{
	}
}
