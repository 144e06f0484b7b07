/*
 * Holds one mobile cell record (area code, cell ID, network type, carrier and two signal values)
 * and maps it to and from XML elements. toXML writes six named elements and fromXML reads them
 * back by the same names, so a name changed in one must be changed in the other. Only Level is
 * optional on read.
 */
package ch.welvemex.mobile.com.xml.entities;

import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLReader;
import ch.welvemex.mobile.com.xml.XMLWriter;

public class CellBaseStation implements XMLSerializable{
	private int lac;
	private int cellID;
	private String networkType;
	private String carrier;
	private int strenght;
	private int level;
	
	/**
	 * Leaves every int at 0 and both strings null until fromXML or the setters fill them.
	 */
	public CellBaseStation(){};
	
	public CellBaseStation(int lac, int cellID, String networkType, String carrier, int strenght, int level){
		this.lac = lac;
		this.cellID = cellID;
		this.networkType = networkType;
		this.carrier = carrier;
		this.strenght = strenght;
		this.level = level;
	}

	@Override
	public void toXML(XMLWriter writer) throws XMLException{
		writer.writeInt("LAC", lac);
		writer.writeInt("CellID", cellID);
		writer.writeString("NetworkType", networkType);
		writer.writeString("Carrier", carrier);
		writer.writeInt("Strenght", strenght);
		writer.writeInt("Level", level);
	}

	/**
	 * Element names must match those written by toXML exactly, including Strenght.
	 */
	@Override
	public void fromXML(XMLReader reader) throws ParseException{
		this.lac = reader.readInt("LAC");
		this.cellID = reader.readInt("CellID");
		this.networkType = reader.readString("NetworkType");
		this.carrier = reader.readString("Carrier");
		this.strenght = reader.readInt("Strenght");
	
		// Any exception while reading Level, such as input without that element, sets level to 0
		// so the rest of the parse still stands.
		try{
			this.level = reader.readInt("Level");
		}catch(Exception e){
			this.level = 0;
		}
	}

	public int getLac(){
		return lac;
	}

	public void setLac(int lac){
		this.lac = lac;
	}

	public int getCellID(){
		return cellID;
	}

	public void setCellID(int cellID){
		this.cellID = cellID;
	}

	public String getNetworkType(){
		return networkType;
	}

	public void setNetworkType(String networkType){
		this.networkType = networkType;
	}

	public String getCarrier(){
		return carrier;
	}

	public void setCarrier(String carrier){
		this.carrier = carrier;
	}

	public int getStrenght(){
		return strenght;
	}

	public void setStrenght(int strenght){
		this.strenght = strenght;
	}
	
	public int getLevel(){
		return level;
	}
	
	public void setLevel(int level){
		this.level = level;
	}
	
	/**
	 * Builds a one-line text with every field, e.g.
	 * BaseStation(carrier=X,cellId=5,type=LTE,stregth=-80,LAC=12,Level=3); null strings print as
	 * null.
	 */
	public String toDebugString(){
		return "BaseStation(" +
			   "carrier=" + carrier +
			   ",cellId=" + cellID +
			   ",type="+ networkType + 
			   ",stregth="+ strenght +
			   ",LAC="+ lac +
			   ",Level=" + level+
				")";
	}
}
