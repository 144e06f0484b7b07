/*
 * Holds one alarm's settings: title and name, a predefined message with flags for prepending it
 * and for letting the user edit the message, message templates, a pin, numeric id and image,
 * action, behaviour, colour and a flag for removal from the continuing list. An instance is either
 * built whole through the full constructor or created blank by the factory and then filled by
 * unpersist, which reads every field from a DataInputStream in one fixed order. equals and
 * hashCode both cover all thirteen fields, so two instances read from identical bytes compare
 * equal and hash alike.
 */
package app.alert3;

import java.io.DataInputStream;
import java.io.IOException;

import ch.welvemex.mobile.com.xml.entities.AlarmAction;
import ch.welvemex.mobile.com.xml.entities.AlarmBehaviour;
import connection.EntityListReader;
import connection.Unpersistable;

public class AlarmSettings implements Unpersistable {

    /**
     * Factory used by EntityListReader to get a blank instance for each list element; the instance
     * keeps its field defaults until unpersist overwrites them from the stream.
     */
    public final static EntityListReader.ObjectFactory EMPTPY_ELEMENT_CREATOR = new EntityListReader.ObjectFactory() {
        @Override
        public AlarmSettings create() {
            return new AlarmSettings();
        }
    };
    private String title = "";
    private String predefinedMessage = "";
    private boolean prependPredefinedMessage = false;
    private boolean mayEditMessage = true;
    private String messageTemplates = "";
    private String pin = "";
    /**
     * Like alarmImage, this fixed negative default remains only on instances made by the
     * no-argument constructor that have not yet been unpersisted or set.
     */
    private int alarmID = -4234534;
    private String alarmName = "";
    private AlarmAction alarmAction = AlarmAction.ALERT;
    private AlarmBehaviour alarmBehaviour = AlarmBehaviour.NORMAL;
    private String alarmColor = "";
    private int alarmImage = -4234534;

    /**
     * Reads the thirteen fields in exactly this order, which must match the order the bytes were
     * written in; swapping two reads shifts every later field. Fields are assigned one at a time,
     * so an IOException such as EOFException part way through leaves the earlier fields replaced
     * and the rest at their previous values.
     */
    @Override
    public void unpersist(DataInputStream is) throws IOException {
        title = is.readUTF();
        predefinedMessage = is.readUTF();
        prependPredefinedMessage = is.readBoolean();
        mayEditMessage = is.readBoolean();
        messageTemplates = is.readUTF();
        pin = is.readUTF();
        alarmID = is.readInt();
        alarmName = is.readUTF();
        // valueOf needs the exact enum constant name and throws IllegalArgumentException for any
        // other string, for example a lower-case name; readUTF never returns null, so no
        // NullPointerException arises here.
        alarmAction = AlarmAction.valueOf(is.readUTF());
        alarmBehaviour = AlarmBehaviour.valueOf(is.readUTF());
        alarmColor = is.readUTF();
        alarmImage = is.readInt();
        // The removal flag comes last in the stream even though its field is declared further down
        // the class.
        removeFromContinuingList = is.readBoolean();
    }


    /**
     * Stores each argument as given with no checks; null strings or enums are accepted, and equals
     * and hashCode treat null fields explicitly.
     */
    public AlarmSettings(String title, String predefinedMessage, boolean prependPredefinedMessage, boolean mayEditMessage, String messageTemplates,
                         String pin, int alarmID, String alarmName, AlarmAction alarmAction, AlarmBehaviour alarmBehaviour, String alarmColor, int alarmImage,
                         boolean removeFromContinuingList) {
        super();
        this.title = title;
        this.predefinedMessage = predefinedMessage;
        this.prependPredefinedMessage = prependPredefinedMessage;
        this.mayEditMessage = mayEditMessage;
        this.messageTemplates = messageTemplates;
        this.pin = pin;
        this.alarmID = alarmID;
        this.alarmName = alarmName;
        this.alarmAction = alarmAction;
        this.alarmBehaviour = alarmBehaviour;
        this.alarmColor = alarmColor;
        this.alarmImage = alarmImage;
        this.removeFromContinuingList = removeFromContinuingList;
    }


    public AlarmSettings() {
        super();
    }


    /**
     * Like every setter here, this changes a field that equals and hashCode read, so changing an
     * instance held in a HashSet or used as a HashMap key makes it unfindable there.
     */
    public void setPrependPredefinedMessage(boolean prependPredefinedMessage) {
        this.prependPredefinedMessage = prependPredefinedMessage;
    }

    /**
     * Declared after several methods, but its initializer still runs with the other field
     * initializers before any constructor body, so the full constructor's assignment wins.
     */
    private boolean removeFromContinuingList = false;

    public void setRemoveFromContinuingList(boolean removeFromContinuingList) {
        this.removeFromContinuingList = removeFromContinuingList;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public AlarmAction getAlarmAction() {
        return alarmAction;
    }


    public AlarmBehaviour getAlarmBehaviour() {
        return alarmBehaviour;
    }


    /**
     * Compares all thirteen fields; using getClass rather than instanceof means a subclass
     * instance never equals a plain AlarmSettings. Object fields go through null-aware branches,
     * so two nulls match and a null never matches a value.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AlarmSettings other = (AlarmSettings) obj;
        if (alarmAction == null) {
            if (other.alarmAction != null) {
                return false;
            }
        } else if (!alarmAction.equals(other.alarmAction)) {
            return false;
        }
        if (alarmBehaviour == null) {
            if (other.alarmBehaviour != null) {
                return false;
            }
        } else if (!alarmBehaviour.equals(other.alarmBehaviour)) {
            return false;
        }
        if (alarmColor == null) {
            if (other.alarmColor != null) {
                return false;
            }
        } else if (!alarmColor.equals(other.alarmColor)) {
            return false;
        }
        if (alarmID != other.alarmID) {
            return false;
        }
        if (alarmImage != other.alarmImage) {
            return false;
        }
        if (alarmName == null) {
            if (other.alarmName != null) {
                return false;
            }
        } else if (!alarmName.equals(other.alarmName)) {
            return false;
        }
        if (mayEditMessage != other.mayEditMessage) {
            return false;
        }
        if (messageTemplates == null) {
            if (other.messageTemplates != null) {
                return false;
            }
        } else if (!messageTemplates.equals(other.messageTemplates)) {
            return false;
        }
        if (pin == null) {
            if (other.pin != null) {
                return false;
            }
        } else if (!pin.equals(other.pin)) {
            return false;
        }
        if (predefinedMessage == null) {
            if (other.predefinedMessage != null) {
                return false;
            }
        } else if (!predefinedMessage.equals(other.predefinedMessage)) {
            return false;
        }
        if (prependPredefinedMessage != other.prependPredefinedMessage) {
            return false;
        }
        if (removeFromContinuingList != other.removeFromContinuingList) {
            return false;
        }
        if (title == null) {
            if (other.title != null) {
                return false;
            }
        } else if (!title.equals(other.title)) {
            return false;
        }
        return true;
    }


    public String getAlarmColor() {
        return alarmColor;
    }


    public int getAlarmID() {
        return alarmID;
    }


    public int getAlarmImage() {
        return alarmImage;
    }


    @Override
    public int hashCode() {
        // Folds the same fields equals compares, multiplying the running result by 31 at each
        // step, so equal instances always hash alike. Example: result starts at 1; with
        // alarmAction null the first step gives 31 * 1 + 0 = 31, and each later field is added
        // after another multiply by 31, with int overflow simply wrapping.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((alarmAction == null) ? 0 : alarmAction.hashCode());
        result = prime * result + ((alarmBehaviour == null) ? 0 : alarmBehaviour.hashCode());
        result = prime * result + ((alarmColor == null) ? 0 : alarmColor.hashCode());
        result = prime * result + alarmID;
        result = prime * result + alarmImage;
        result = prime * result + ((alarmName == null) ? 0 : alarmName.hashCode());
        // Booleans contribute 1231 for true and 1237 for false, the same values Boolean.hashCode
        // uses.
        result = prime * result + (mayEditMessage ? 1231 : 1237);
        result = prime * result + ((messageTemplates == null) ? 0 : messageTemplates.hashCode());
        result = prime * result + ((pin == null) ? 0 : pin.hashCode());
        result = prime * result + ((predefinedMessage == null) ? 0 : predefinedMessage.hashCode());
        result = prime * result + (prependPredefinedMessage ? 1231 : 1237);
        result = prime * result + (removeFromContinuingList ? 1231 : 1237);
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        return result;
    }


    public String getAlarmName() {
        return alarmName;
    }


    public String getMessageTemplates() {
        return messageTemplates;
    }


    public String getPin() {
        return pin;
    }


    public String getPredefinedMessage() {
        return predefinedMessage;
    }


    public String getTitle() {
        return title;
    }


    public boolean isMayEditMessage() {
        return mayEditMessage;
    }


    public boolean isPrependPredefinedMessage() {
        return prependPredefinedMessage;
    }


    public boolean isRemoveFromContinuingList() {
        return removeFromContinuingList;
    }


    public void setAlarmAction(AlarmAction alarmAction) {
        this.alarmAction = alarmAction;
    }


    public void setAlarmBehaviour(AlarmBehaviour alarmBehaviour) {
        this.alarmBehaviour = alarmBehaviour;
    }


    public void setAlarmColor(String alarmColor) {
        this.alarmColor = alarmColor;
    }


    public void setAlarmID(int alarmID) {
        this.alarmID = alarmID;
    }


    public void setAlarmImage(int alarmImage) {
        this.alarmImage = alarmImage;
    }


    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }


    public void setMayEditMessage(boolean mayEditMessage) {
        this.mayEditMessage = mayEditMessage;
    }


    public void setMessageTemplates(String messageTemplates) {
        this.messageTemplates = messageTemplates;
    }


    public void setPin(String pin) {
        this.pin = pin;
    }


    public void setPredefinedMessage(String predefinedMessage) {
        this.predefinedMessage = predefinedMessage;
    }
}
