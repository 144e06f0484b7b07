/*
 * Describes a macro by ID, title and a string map of configuration properties. It serializes them
 * as ID, Title and a ConfigProperties key/value list whose Config entries carry the key in a key
 * attribute, and fromXML reads them back under the same names through the shared XMLMessage
 * helpers.
 */
package ch.welvemex.mobile.com.xml.entities;

import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLReader;
import ch.welvemex.mobile.com.xml.XMLWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a Macro
 */

public class Macro implements XMLSerializable {

	/**
	 * Id of the macro
	 */
	private String id;
	
	/**
	 * Title of the macro
	 */
	private String title;
	
	/**
	 * Config properties of the macro
	 */
	private Map<String, String> configProperties;
	
	/**
	 * Starts with empty strings and an empty mutable map, so a macro built this way has no null
	 * fields.
	 */
	public Macro() {
		this.id = "";
		this.title = ""; 
		configProperties = new HashMap<String, String>();
	}
	
	/**
	 * The given map is stored as is, not copied, so later changes made by the caller show up in
	 * this macro.
	 */
	public Macro(String id, String title, Map<String, String> configProperties) {
		this.id = id;
		this.title = title;
		this.configProperties = configProperties; 
	}
	
	@Override
	public void toXML(XMLWriter writer) throws XMLException {
		writer.writeString("ID", id);
		writer.writeString("Title", title);
		XMLMessage.writeKeyValueList(writer, this.configProperties, "ConfigProperties", "Config", "key");
	}

	@Override
	public void fromXML(XMLReader reader) throws ParseException {
		id = reader.readString("ID");
		title = reader.readString("Title");
		// The map is replaced by whatever readKeyValueList returns, discarding the one held
		// before.
		configProperties = XMLMessage.readKeyValueList(reader, "ConfigProperties", "Config", "key");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public Map<String, String> getConfigProperties() {
		return configProperties;
	}

	public void setConfigProperties(Map<String, String> configProperties) {
		this.configProperties = configProperties;
	}

}
