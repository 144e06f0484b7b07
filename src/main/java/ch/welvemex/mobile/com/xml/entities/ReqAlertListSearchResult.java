/*
 * Request carrying one search text, written and read as the SearchText child of the message body.
 */
package ch.welvemex.mobile.com.xml.entities;

import app.xml.MessageTooLargeException;
import app.xml.MessageType;
import app.xml.NamedMessageType;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

public class ReqAlertListSearchResult extends BaseXmlMessage {

	private String searchText;

	public ReqAlertListSearchResult(String searchText) {
		this.searchText = searchText;
	}

	public void writeTo(XmlWriter writer) throws MessageTooLargeException
	{
		writer.putString("SearchText", searchText);
	}

	public void readFrom(XmlNavigator element) throws XmlException
	{
		searchText = element.getChildText("SearchText");
	}

	public NamedMessageType getMessageType()
	{
		return MessageType.REQ_ALERT_LIST_SEARCH_RESULT;
	}

	/**
	 * Leaves searchText null until readFrom sets it from the SearchText element.
	 */
	public ReqAlertListSearchResult() {}

}
