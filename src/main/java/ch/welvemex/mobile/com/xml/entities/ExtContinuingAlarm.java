/*
 * Describes an alarm that continues after it starts: a flag, a process ID, the current action, the
 * alarm behaviour, a list of possible next actions and a free-form string map. toXML writes these
 * in a fixed order, nesting each possible action under PossibleActions and the map under
 * AdditionalInfoProperties. fromXML rebuilds them using the same element names. equals and
 * hashCode compare every field except the map.
 */
package ch.welvemex.mobile.com.xml.entities;

import ch.welvemex.mobile.com.xml.ParseException;
import ch.welvemex.mobile.com.xml.XMLException;
import ch.welvemex.mobile.com.xml.XMLReader;
import ch.welvemex.mobile.com.xml.XMLWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtContinuingAlarm implements XMLSerializable{
	/**
	 * Each item serializes itself, and is read back from the ContinuingAlarmParams children of
	 * PossibleActions.
	 */
	private List<PossibleContinuingAlarmAction> possibleActions;
	
	private boolean continuingAlarm;
	private String continuingProcessID;
	private ContinuingAlarmAction continuingAlarmAction;
	private AlarmBehaviour alarmBehaviour;
	private Map<String, String> additionalInfo;
	
	/**
	 * Keeps the given list reference without copying it, and starts with an empty map.
	 */
	public ExtContinuingAlarm(boolean continuingAlarm, String continuingProcessID, ContinuingAlarmAction continuingAlarmAction, AlarmBehaviour alarmBehaviour, List<PossibleContinuingAlarmAction> possibleActions){
		this.continuingAlarm = continuingAlarm;
		this.continuingProcessID = continuingProcessID;
		this.continuingAlarmAction = continuingAlarmAction;
		this.alarmBehaviour = alarmBehaviour;
		this.possibleActions = possibleActions;
		
		this.additionalInfo = new HashMap<String, String>();
	};
	
	/**
	 * Leaves the process ID, action, behaviour and map null until fromXML or the setters fill
	 * them.
	 */
	public ExtContinuingAlarm(){
		this.possibleActions = new ArrayList<PossibleContinuingAlarmAction>(); 
	};
	
	public boolean isContinuingAlarm(){
		return continuingAlarm;
	}

	public void setContinuingAlarm(boolean continuingAlarm){
		this.continuingAlarm = continuingAlarm;
	}

	public String getContinuingProcessID(){
		return continuingProcessID;
	}

	public void setContinuingProcessID(String continuingProcessID){
		this.continuingProcessID = continuingProcessID;
	}

	public ContinuingAlarmAction getContinuingAlarmAction(){
		return continuingAlarmAction;
	}

	public void setContinuingAlarmAction(ContinuingAlarmAction continuingAlarmAction){
		this.continuingAlarmAction = continuingAlarmAction;
	}
	
	public AlarmBehaviour getAlarmBehaviour(){
		return alarmBehaviour;
	}

	public void setAlarmBehaviour(AlarmBehaviour alarmBehaviour){
		this.alarmBehaviour = alarmBehaviour;
	}

	public List<PossibleContinuingAlarmAction> getPossibleActions(){
		return possibleActions;
	}

	public void setPossibleActions(List<PossibleContinuingAlarmAction> possibleActions){
		this.possibleActions = possibleActions;
	}

	public void setAdditionalInfo(Map<String, String> additionalInfo){
		this.additionalInfo = additionalInfo;
	}

	public Map<String, String> getAdditionalInfo(){
		return additionalInfo;
	}

	/**
	 * Mixes five fields with factor 31 from seed 1. The flag adds Boolean's usual 1231 for true or
	 * 1237 for false, and null fields add 0. additionalInfo is left out, matching equals.
	 */
	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		result = prime * result + ((alarmBehaviour == null) ? 0 : alarmBehaviour.hashCode());
		result = prime * result + (continuingAlarm ? 1231 : 1237);
		result = prime * result + ((continuingAlarmAction == null) ? 0 : continuingAlarmAction.hashCode());
		result = prime * result + ((continuingProcessID == null) ? 0 : continuingProcessID.hashCode());
		result = prime * result + ((possibleActions == null) ? 0 : possibleActions.hashCode());
		return result;
	}

	/**
	 * Two alarms are equal when class, flag, action, behaviour, process ID and possible-action
	 * list all match, with null matching only null. A different additionalInfo does not make them
	 * unequal.
	 */
	@Override
	public boolean equals(Object obj){
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExtContinuingAlarm other = (ExtContinuingAlarm)obj;
		if (alarmBehaviour == null){
			if (other.alarmBehaviour != null)
				return false;
		}
		else if (!alarmBehaviour.equals(other.alarmBehaviour))
			return false;
		if (continuingAlarm != other.continuingAlarm)
			return false;
		if (continuingAlarmAction == null){
			if (other.continuingAlarmAction != null)
				return false;
		}
		else if (!continuingAlarmAction.equals(other.continuingAlarmAction))
			return false;
		if (continuingProcessID == null){
			if (other.continuingProcessID != null)
				return false;
		}
		else if (!continuingProcessID.equals(other.continuingProcessID))
			return false;
		if (possibleActions == null){
			if (other.possibleActions != null)
				return false;
		}
		else if (!possibleActions.equals(other.possibleActions))
			return false;
		return true;
	}
	
	
	/**
	 * Action and behaviour are written by enum name, so both must be non-null, and possibleActions
	 * must be non-null for the loop.
	 */
	@Override
	public void toXML(XMLWriter writer)	throws XMLException{
		writer.writeBoolean("ContinuingAlarm", continuingAlarm);
		writer.writeString("ContinuingAlarmProcessID", continuingProcessID);
		writer.writeString("ContinuingAlarmAction", continuingAlarmAction.name());
		writer.writeString("AlarmBehaviour", alarmBehaviour.name());
		writer.startElement("PossibleActions");
		
		for (PossibleContinuingAlarmAction action : possibleActions){
			action.toXML(writer);
		}
		
		writer.endElement("PossibleActions");
		
		XMLMessage.writeKeyValueList(writer, additionalInfo, "AdditionalInfoProperties", "AdditionalInfo", "key");
	}

	/**
	 * Enum fields are parsed with valueOf, which throws IllegalArgumentException for a name that
	 * is not one of the constants.
	 */
	@Override
	public void fromXML(XMLReader reader) throws ParseException{
		continuingAlarm = reader.readBoolean("ContinuingAlarm");
		continuingProcessID = reader.readString("ContinuingAlarmProcessID");
		continuingAlarmAction = ContinuingAlarmAction.valueOf(reader.readString("ContinuingAlarmAction"));
		alarmBehaviour = AlarmBehaviour.valueOf(reader.readString("AlarmBehaviour"));
		
		reader.forEveryChild("PossibleActions", new XMLReader.ChildListener(){
			@Override
			public void child(XMLReader reader) throws ParseException{
				// The list is recreated for each PossibleActions element, so actions from an
				// earlier such element are dropped. With no such element, the list keeps its
				// previous value.
				possibleActions = new ArrayList<PossibleContinuingAlarmAction>();
				
				reader.forEveryChild("ContinuingAlarmParams", new XMLReader.ChildListener(){
					
					@Override
					public void child(XMLReader reader) throws ParseException{
						PossibleContinuingAlarmAction action = new PossibleContinuingAlarmAction();
						action.fromXML(reader);
						possibleActions.add(action);
					}
				});
			}
		});
		// Any failure reading the key-value block, including its absence, yields an empty map
		// instead of failing the parse.
		try{
			additionalInfo = XMLMessage.readKeyValueList(reader, "AdditionalInfoProperties", "AdditionalInfo", "key");
		}catch(Exception e){
			additionalInfo = new HashMap<String, String>();
		}
	}
}
