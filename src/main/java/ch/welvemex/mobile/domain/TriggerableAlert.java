/*
 * Describes an alert the user can trigger: either a configured alert with id, pin, color, image
 * and message templates, or a direct alert bound to a number. It is saved and restored through
 * persist and unpersist, which must write and read the same fields in the same order. The update
 * methods refresh it from an IncommingAlert or an Alert. A group of continuing-alarm fields
 * travels as an optional block in the stream and is written only when both an action and a
 * behaviour are set. Equality and hash code cover only the basic identity and display fields.
 */
package ch.welvemex.mobile.domain;

import ch.welvemex.mobile.com.xml.entities.AlarmBehaviour;
import ch.welvemex.mobile.com.xml.entities.ContinuingAlarmAction;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import connection.AlarmKind;
import connection.EntityListReader;
import connection.Unpersistable;

import app.alert3.Alert;

public class TriggerableAlert implements Unpersistable, Serializable{

    /**
     * Builds a blank instance for EntityListReader: id 0, empty texts, needPin false because the
     * pin is empty, and an empty template list.
     */
    public static final EntityListReader.ObjectFactory EMPTY_ELEMENT_CREATOR = new EntityListReader.ObjectFactory() {
        @Override
        public TriggerableAlert create() {
            return new TriggerableAlert(0, "", "", false, 0, "", false,
                    new ArrayList(), false, false);
        }
    };

    private String continuingAlertTitle;
    private String directAlertNumber;
    /**
     * Together with continuingAlertAction, this decides isContinuingAlert and whether persist
     * writes the continuing block.
     */
    private AlarmBehaviour continuingBehaviour;
    private boolean addToShortCuts;
    private boolean isAlertListExtensionEnabled;
    private boolean needPin;
    private boolean removeContinuingFromList;
    private boolean prependPredefinedMessage;
    private boolean valviRoAlert;
    private boolean isDirectAlert;
    private boolean isContinuing;
    private ContinuingAlarmAction continuingAlertAction;
    /**
     * persist does not store this map; unpersist replaces it with a new empty map, and the
     * constructors leave it null.
     */
    private Map<String, String> additionalInfo;

    private int id;
    /**
     * Set by the position and direct-alert constructors or by setPosition; persist, equals and
     * hashCode do not use it.
     */
    private int position;
    private int imageID;

    private String description;
    private String pin;
    private String color;
    private String continuingProcessID;
    private String predefinedMessage;
    private AlarmKind backgroundTriggerSourceType;

    private List<String> messageTemplates;

    private boolean userTextPossible;


    /**
     * Creates a new Instance with only the Position set.
     */
    public TriggerableAlert(int pos) {
        // Every other field keeps its Java default: null references, 0 and false.
        position = pos;
    }

    public TriggerableAlert(int id, String description, String pin, boolean isUserTextPossible, int imageIndex,
                            String color, boolean isContinuingAlert, List<String> messageTemplates, boolean isValviRoAlert,
                            boolean isAlertListExtensionEnabled) {
        this.id = id;
        this.description = description;
        this.pin = pin;
        this.userTextPossible = isUserTextPossible;
        // needPin is derived, not passed in: a null or empty pin gives false, and "1234" gives
        // true.
        this.needPin = (pin != null && !("".equals(pin)));
        this.imageID = imageIndex;
        this.color = color;
        this.continuingProcessID = "";
        this.predefinedMessage = "";
        this.isContinuing = isContinuingAlert;
        this.messageTemplates = messageTemplates;
        this.valviRoAlert = isValviRoAlert;
        this.isDirectAlert = false;
        this.isAlertListExtensionEnabled = isAlertListExtensionEnabled;
    }

    /**
     * Creates a direct alert for the given number. The id is derived from the number's hash code and is never positive.
     */
    public TriggerableAlert(String description, int imageID, String number, String color, boolean addToShortCuts, int position) {
        this.id = number.hashCode();
        // Example: a number whose hashCode is 42 gives id -42, while a negative hash is kept as it
        // is; Integer.MIN_VALUE stays unchanged, and a zero hash gives id 0.
        this.id = id > 0 ? -id : id;
        this.description = description;
        this.imageID = imageID;
        // Pin, templates and predefined message stay null here; persist and getPredefinedMessage
        // turn those nulls into empty text or an empty template list.
        this.isDirectAlert = true;
        this.directAlertNumber = number;
        this.color = color;
        this.addToShortCuts = addToShortCuts;
        this.position = position;
    }

    @Override
    public void unpersist(DataInputStream input) throws IOException {

        // Reads the fields in exactly the order persist writes them; changing one method without
        // the other makes every later value come from the wrong bytes.
        this.id = input.readInt();
        this.description = input.readUTF();
        this.pin = input.readUTF();
        this.userTextPossible = input.readBoolean();
        this.needPin = input.readBoolean();
        this.imageID = input.readInt();
        this.color = input.readUTF();
        boolean containsMultiAlarmData = input.readBoolean();
        // When the flag is false, the continuing fields are not touched and keep whatever values
        // this object already had.
        if (containsMultiAlarmData) {
            this.continuingProcessID = input.readUTF();
            this.continuingAlertAction = ContinuingAlarmAction.valueOf(input.readUTF());
            // Enum names written by persist are parsed back with valueOf; a name that matches no
            // constant throws IllegalArgumentException.
            this.continuingBehaviour = AlarmBehaviour.valueOf(input.readUTF());
            this.predefinedMessage = input.readUTF();
            this.prependPredefinedMessage = input.readBoolean();
            this.removeContinuingFromList = input.readBoolean();
            this.continuingAlertTitle = input.readUTF();
        }
        // The count comes first so the loop knows how many strings follow; a count of 0 or below
        // leaves the list empty.
        int messageTemplateSize = input.readInt();
        this.messageTemplates = new ArrayList<String>();
        for (int index = 0; index < messageTemplateSize; index++)  {
            messageTemplates.add(input.readUTF());
        }
        this.valviRoAlert = input.readBoolean();
        String triggerSourceName = input.readUTF();
        // An empty name, which persist writes when there is no source type, is read back as null;
        // any other text must match an AlarmKind constant or valueOf throws.
        if (triggerSourceName != null && !triggerSourceName.equals("")) {
            this.backgroundTriggerSourceType = AlarmKind.valueOf(triggerSourceName);
        } else {
            this.backgroundTriggerSourceType = null;
        }
        additionalInfo = new HashMap<String, String>();
    }

    /**
     * Writes the fields in the order unpersist reads them. The continuing block is written only
     * when an action and a behaviour are set; missing texts are written as "".
     */
    public void persist(DataOutputStream output) throws IOException {
        output.writeInt(this.id);
        output.writeUTF(textOrEmpty(this.description));
        output.writeUTF(textOrEmpty(this.pin));
        output.writeBoolean(this.userTextPossible);
        output.writeBoolean(this.needPin);
        output.writeInt(this.imageID);
        output.writeUTF(textOrEmpty(this.color));
        // Uses the same test as isContinuingAlert, so a true flag always means both enum names
        // follow and can be parsed back.
        boolean containsMultiAlarmData = this.continuingAlertAction != null && this.continuingBehaviour != null;
        output.writeBoolean(containsMultiAlarmData);
        if (containsMultiAlarmData) {
            output.writeUTF(textOrEmpty(this.continuingProcessID));
            output.writeUTF(this.continuingAlertAction.name());
            output.writeUTF(this.continuingBehaviour.name());
            output.writeUTF(textOrEmpty(this.predefinedMessage));
            output.writeBoolean(this.prependPredefinedMessage);
            output.writeBoolean(this.removeContinuingFromList);
            output.writeUTF(textOrEmpty(this.continuingAlertTitle));
        }
        // A null template list is stored as a count of 0, which unpersist reads back as an empty
        // list rather than null.
        List<String> templates = this.messageTemplates != null ? this.messageTemplates : new ArrayList<String>();
        output.writeInt(templates.size());
        for (String template : templates) {
            output.writeUTF(template);
        }
        output.writeBoolean(this.valviRoAlert);
        output.writeUTF(this.backgroundTriggerSourceType != null ? this.backgroundTriggerSourceType.name() : "");
    }

    /**
     * Replaces null with "" because DataOutputStream.writeUTF cannot take null.
     */
    private static String textOrEmpty(String text) {
        return text != null ? text : "";
    }

    /**
     * Updates description, pin, color and image of this alert with data from an {@link IncommingAlert}
     * @param alert {@link IncommingAlert} from which the data should be taken
     */
    public void update(IncommingAlert alert) {
        // These four fields change; needPin follows the new pin.
        this.description = alert.getSubject();
        this.pin = alert.getPIN();
        this.needPin = (pin != null && !("".equals(pin)));
        this.color = alert.getColor();
        this.imageID = alert.getImageID();
    }

    /**
     * Updates description, pin, color and image of this alert with data from an {@link Alert}
     * @param alert {@link Alert} from which the data should be taken
     */
    public void update(Alert alert) {
        // These four fields change; needPin follows the new pin.
        this.description = alert.getTitle();
        this.pin = alert.getPin();
        this.needPin = (pin != null && !("".equals(pin)));
        this.color = alert.getColor2();
        this.imageID = alert.getImageId();
    }

    public int getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public int getImageID() {
        return imageID;
    }

    public String getColor() {
        return color;
    }

    public boolean isNeedPin() {
        return needPin;
    }

    public boolean isUserTextPossible() {
        return userTextPossible;
    }

    public String getDescription() {
        return description;
    }

    public String getPIN() {
        return this.pin;
    }

    public String getContinuingProcessID() {
        return continuingProcessID;
    }

    public boolean isDirectAlert() {
        return isDirectAlert;
    }

    public void setContinuingProcessID(String processID) {
        this.continuingProcessID = processID;
    }

    public String getDirectAlertNumber() {
        return directAlertNumber;
    }

    /**
     * Returns empty text instead of null, because the direct-alert and position constructors leave
     * this field null.
     */
    public String getPredefinedMessage() {
        return predefinedMessage != null ? predefinedMessage : "";
    }

    public List<String> getMessageTemplates() {
        return messageTemplates;
    }

    /**
     * Only the direct-alert constructor sets this flag; in every other case it is false.
     */
    public boolean addAlertToShortCuts() {
        return addToShortCuts;
    }

    public boolean isValviRoAlert() {
        return valviRoAlert;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPredefinedMessage(String predefinedMessage) {
        this.predefinedMessage = predefinedMessage;
    }

    public void setPrependPredefindedMessage(boolean prependPredefinedMessage) {
        this.prependPredefinedMessage = prependPredefinedMessage;
    }

    public ContinuingAlarmAction getContinuingAlarmAction() {
        return this.continuingAlertAction;
    }

    public void setContinuingAlarmAction(ContinuingAlarmAction continuingAlarmAction) {
        this.continuingAlertAction = continuingAlarmAction;
    }

    public void setRemoveContinuingFromList(boolean remove) {
        this.removeContinuingFromList = remove;
    }
    public boolean shouldPrependPredefinedMessage() {
        return prependPredefinedMessage;
    }

    public boolean shouldRemoveFromContinuingList() {
        return removeContinuingFromList;
    }

    /**
     * Setting only one of the two through setContinuingAlarmAction or setContinuingBehaviour still
     * returns false.
     */
    public boolean isContinuingAlert() {
        return continuingAlertAction != null && continuingBehaviour != null;
    }

    public AlarmBehaviour getContinuingBehaviour() {
        return continuingBehaviour;
    }

    public void setContinuingBehaviour(AlarmBehaviour continuingBehaviour) {
        this.continuingBehaviour = continuingBehaviour;
    }

    public String getContinuingAlertTitle() {
        return continuingAlertTitle;
    }

    public void setContinuingAlertTitle(String continuingAlertTitle) {
        this.continuingAlertTitle = continuingAlertTitle;
    }

    public Map<String, String> getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(Map<String, String> additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public AlarmKind getBackgroundTriggerSourceType() {
        return backgroundTriggerSourceType;
    }

    public void setBackgroundTriggerSourceType(AlarmKind backgroundTriggerSourceType) {
        this.backgroundTriggerSourceType = backgroundTriggerSourceType;
    }

    public boolean isAlertListExtensionEnabled() {
        return isAlertListExtensionEnabled;
    }

    @Override
    public String toString() {
        // Returns the description, which is null for an instance made by the position constructor.
        return description;
    }
    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal alerts share a hash; 1231 and
        // 1237 are the values Boolean.hashCode uses for true and false.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((color == null) ? 0 : color.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + id;
        result = prime * result + imageID;
        result = prime * result + (needPin ? 1231 : 1237);
        result = prime * result + ((pin == null) ? 0 : pin.hashCode());
        result = prime * result + (userTextPossible ? 1231 : 1237);
        result = prime * result + (valviRoAlert ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a TriggerableAlert.
        if (getClass() != obj.getClass())
            return false;
        TriggerableAlert other = (TriggerableAlert) obj;
        // Null-safe comparison: two null colors are equal, while a null and a non-null color are
        // not.
        if (color == null) {
            if (other.color != null)
                return false;
        } else if (!color.equals(other.color))
            return false;
        if (description == null) {
            if (other.description != null)
                return false;
        } else if (!description.equals(other.description))
            return false;
        // Position, direct-alert number and continuing fields are not compared, so two alerts that
        // differ only in those count as equal.
        if (id != other.id)
            return false;
        if (imageID != other.imageID)
            return false;
        if (needPin != other.needPin)
            return false;
        if (pin == null) {
            if (other.pin != null)
                return false;
        } else if (!pin.equals(other.pin))
            return false;
        if (userTextPossible != other.userTextPossible)
            return false;
        if (valviRoAlert != other.valviRoAlert) {
            return false;
        }
        return true;
    }
}
