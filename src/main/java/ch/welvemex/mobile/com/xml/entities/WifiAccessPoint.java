/*
 * One Wi-Fi access point with BSSID, SSID, signal strength and frequency. writeTo writes them as
 * four child elements, and readFrom reads them back from the same names.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class WifiAccessPoint implements XmlEntity {
	private String bssid;

	private String ssid;

	private int signalStrength;

	private int frequency;

	public String getBssid()
	{
		return bssid;
	}

	@Override
	public void writeTo(XmlWriter writer) throws MessageTooLargeException
	{
		writer.putString("BSSID", bssid);
		writer.putString("SSID", ssid);
		// The element name Strenght must stay identical in readFrom, or written messages no longer
		// read back.
		writer.putInt("Strenght", signalStrength);
		writer.putInt("Frequency", frequency);
	}

	@Override
	public void readFrom(XmlNavigator document) throws XmlException
	{
		bssid = document.getChildText("BSSID");
		ssid = document.getChildText("SSID");
		signalStrength = document.getChildInt("Strenght");
		frequency = document.getChildInt("Frequency");
	}

	public String getSsid()
	{
		return ssid;
	}

	public int getSignalStrength()
	{
		return signalStrength;
	}

	public int getFrequency()
	{
		return frequency;
	}

	public WifiAccessPoint(String bssid, String ssid, int signalStrength, int frequency) {
		this.bssid = bssid;
		this.ssid = ssid;
		this.signalStrength = signalStrength;
		this.frequency = frequency;
	}

	/**
	 * Leaves all fields unset until readFrom fills them; WifiScanResult uses it this way when
	 * reading.
	 */
	public WifiAccessPoint()
	{
	}
}
