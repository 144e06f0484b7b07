/*
 * Models a continuing-alarm descriptor and its XML form: a flag, a process id, an AlarmAction, an
 * AlarmBehaviour, a list of ContinuingAlarmParams and a key/value map. writeTo emits them in that
 * order, writing the enums by constant name and the map through BaseXmlMessage.writeMap. readFrom
 * parses the same elements back and rebuilds the params list from ContinuingAlarmParams children.
 * equals and hashCode use every field except the additional-info map.
 */
package ch.welvemex.mobile.com.xml.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.xml.MessageTooLargeException;
import app.xml.XmlException;
import app.xml.XmlNavigator;
import app.xml.XmlWriter;

/**
 * Describes a continuing alarm: its process id, action, behaviour, possible actions and additional info.
 */
public class ContinuingAlarm implements XmlEntity {

    private AlarmBehaviour behaviour;
    private boolean continuingAlarm;
    private AlarmAction action;
    private List possibleActions;
    private String processId;
    private Map additionalInfo;

    /**
     * This constructor will receive all obligatory arguments.
     */
    public ContinuingAlarm (final boolean continuingAlarm, final String processId, final AlarmAction action,
            final AlarmBehaviour behaviour, final List/* <ContinuingAlarmParams> */possibleActions) {
        this.continuingAlarm = continuingAlarm;
        this.processId = processId;
        this.action = action;
        this.behaviour = behaviour;
        this.possibleActions = possibleActions;
        // Only this constructor and readFrom create a map; the no-arg constructor leaves
        // additionalInfo null until setAdditionalInfo or readFrom assigns one.
        additionalInfo = new HashMap();
    }

    @Override
    public void writeTo(final XmlWriter output) throws MessageTooLargeException {
        output.putBoolean("ContinuingAlarm", continuingAlarm);
        output.putString("ContinuingAlarmProcessID", processId);
        output.putString("ContinuingAlarmAction", action.name());
        output.putString("AlarmBehaviour", behaviour.name());
        output.startElement("PossibleActions");
        // Each entry is cast to ContinuingAlarmParams and writes itself directly, with no wrapper
        // element added here.
        for (Iterator iter = possibleActions.iterator(); iter.hasNext();) {
            final ContinuingAlarmParams element = (ContinuingAlarmParams) iter.next();
            element.writeTo(output);
        }
        output.endElement("PossibleActions");
        BaseXmlMessage.writeMap(output, additionalInfo, "AdditionalInfoProperties", "AdditionalInfo", "key");
    }

    @Override
    public void readFrom(final XmlNavigator input) throws XmlException {
        // The four scalar elements have no fallback; a failure here propagates before
        // possibleActions or additionalInfo are touched.
        continuingAlarm = input.getChildBoolean("ContinuingAlarm");
        processId = input.getChildText("ContinuingAlarmProcessID");
        // valueOf needs the exact constant name, e.g. STOP_AS_FALSE_ALARM. Any other text makes it
        // throw IllegalArgumentException, which is not an XmlException.
        action = AlarmAction.valueOf(input.getChildText("ContinuingAlarmAction"));
        behaviour = AlarmBehaviour.valueOf(input.getChildText("AlarmBehaviour"));
        input.forEachChild("PossibleActions", new XmlNavigator.NodeAction() {
            @Override
            public void apply(final XmlNavigator input) throws XmlException {
                // The list is replaced only when a PossibleActions element exists; otherwise the
                // earlier list stays, which is empty after the no-arg constructor.
                possibleActions = new ArrayList/* <ContinuingAlarmParams> */();
                input.forEachChild("ContinuingAlarmParams", new XmlNavigator.NodeAction() {
                    @Override
                    public void apply(final XmlNavigator input) throws XmlException {
                        final ContinuingAlarmParams cap = new ContinuingAlarmParams();
                        cap.readFrom(input);
                        possibleActions.add(cap);
                    }
                });
            }
        });
        // Any exception while reading the map falls back to an empty map instead of ending the
        // read.
        try {
            additionalInfo = BaseXmlMessage.readMap(input, "AdditionalInfoProperties", "AdditionalInfo", "key");
        } catch (final Exception e) {
            // Not present
            additionalInfo = new HashMap();
        }
    }

    public Map getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * Compares behaviour, the flag, action, processId and possibleActions, each null-safe.
     * additionalInfo is not compared, so two alarms that differ only in their maps are equal.
     * possibleActions uses List.equals, so the order matters and ContinuingAlarmParams.equals
     * decides element equality.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ContinuingAlarm other = (ContinuingAlarm) obj;
        if (behaviour == null) {
            if (other.behaviour != null) {
                return false;
            }
        } else if (!behaviour.equals(other.behaviour)) {
            return false;
        }
        if (continuingAlarm != other.continuingAlarm) {
            return false;
        }
        if (action == null) {
            if (other.action != null) {
                return false;
            }
        } else if (!action.equals(other.action)) {
            return false;
        }
        if (processId == null) {
            if (other.processId != null) {
                return false;
            }
        } else if (!processId.equals(other.processId)) {
            return false;
        }
        if (possibleActions == null) {
            if (other.possibleActions != null) {
                return false;
            }
        } else if (!possibleActions.equals(other.possibleActions)) {
            return false;
        }
        return true;
    }

    public AlarmBehaviour getBehaviour() {
        return behaviour;
    }

    public AlarmAction getAction() {
        return action;
    }

    public String getProcessId() {
        return processId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (behaviour == null ? 0 : behaviour.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false. The fields mixed
        // in here are exactly those equals compares, so equal objects get equal hashes.
        result = prime * result + (continuingAlarm ? 1231 : 1237);
        result = prime * result + (action == null ? 0 : action.hashCode());
        result = prime * result + (processId == null ? 0 : processId.hashCode());
        result = prime * result + (possibleActions == null ? 0 : possibleActions.hashCode());
        return result;
    }

    public List getPossibleActions() {
        return possibleActions;
    }

    public boolean isContinuingAlarm() {
        return continuingAlarm;
    }

    /**
     * Stores the given map itself, so later changes by the caller show in the next write.
     */
    public void setAdditionalInfo(final Map additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setBehaviour(final AlarmBehaviour behaviour) {
        this.behaviour = behaviour;
    }

    public void setContinuingAlarm(final boolean continuingAlarm) {
        this.continuingAlarm = continuingAlarm;
    }

    public void setAction(final AlarmAction action) {
        this.action = action;
    }

    public void setProcessId(final String processId) {
        this.processId = processId;
    }

    public void setPossibleActions(final List possibleActions) {
        this.possibleActions = possibleActions;
    }

    /**
     * Starts with an empty params list so that writeTo can iterate before any params are set.
     */
    public ContinuingAlarm() {
        possibleActions = new ArrayList();
    }

}
