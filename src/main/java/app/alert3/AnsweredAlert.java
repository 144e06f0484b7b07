/*
 * Pairs an Alert with the user's reaction, the time the pair was created and an optional extended
 * response. Instances can be read back from a stream: EMPTY_ELEMENT_CREATOR makes a blank one for
 * EntityListReader, and unpersist then fills in the alert, the reaction and the creation time, in
 * that order. Equality and hashing use alert, creation time and reaction.
 */
package app.alert3;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

import connection.EntityListReader;
import connection.Unpersistable;
import app.diagnostics.Timing2;

public class AnsweredAlert implements Unpersistable {

    /**
     * The blank instance has a null alert and reaction until unpersist fills them in.
     */
    public static final EntityListReader.ObjectFactory EMPTY_ELEMENT_CREATOR = new EntityListReader.ObjectFactory() {
        @Override
        public AnsweredAlert create() {
            return new AnsweredAlert(null, null);
        }
    };
    private Alert alert;
    private AlertReaction2 reaction;
    private Date         createdAt;
    /**
     * Being final, this is not set by unpersist, so instances read from a stream keep the value
     * given at construction.
     */
    private final String extendedResponse;

    public AnsweredAlert(Alert alert, AlertReaction2 reaction) {
        this(alert, reaction, null);
    }

    public Alert getAlert() {
        return this.alert;
    }

    public String getExtendedResponse() {
        return this.extendedResponse;
    }

    /**
     * extendedResponse is not compared, so answers that differ only there are equal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (this.getClass() != o.getClass()) {
            return false;
        } else {
            AnsweredAlert other = (AnsweredAlert)o;
            if (this.alert == null) {
                if (other.alert != null) {
                    return false;
                }
            } else if (!this.alert.equals(other.alert)) {
                return false;
            }

            if (this.createdAt == null) {
                if (other.createdAt != null) {
                    return false;
                }
            } else if (!this.createdAt.equals(other.createdAt)) {
                return false;
            }

            if (this.reaction == null) {
                if (other.reaction != null) {
                    return false;
                }
            } else if (!this.reaction.equals(other.reaction)) {
                return false;
            }

            return true;
        }
    }

    public AlertReaction2 getReaction() {
        return this.reaction;
    }

    /**
     * Changes the held Alert in place through copyFrom instead of replacing it, so alert must
     * already be set.
     */
    public void updateAlert(Alert updatedAlert, boolean ownHistory) {
        this.alert.copyFrom(updatedAlert, ownHistory);
    }

    public void setReaction(AlertReaction2 reaction) {
        this.reaction = reaction;
    }

    /**
     * Mixes the same three fields as equals, each step multiplying by 31.
     */
    public int hashCode() {
        byte    result = 1;
        byte    prime1 = 31;
        int              result1 = prime1 * result + (this.alert == null ? 0
                                                                         : this.alert.hashCode());

        result1 = prime1 * result1 + (this.createdAt == null ? 0
                                                              : this.createdAt.hashCode());

        result1 = prime1 * result1 + (this.reaction == null ? 0
                                                             : this.reaction.hashCode());

        return result1;
    }

    /**
     * Reads the alert's title and text, so it throws NullPointerException on a blank instance
     * before unpersist.
     */
    public String toString() {
        return "AnsweredAlert [alert=" + this.alert.getTitle() + ", " + this.alert.getText() + ", reaction=" + this.reaction + "]";
    }

    /**
     * Must read in the order the data was written: the alert's own fields, then the reaction's
     * enum name, then the creation time as epoch milliseconds. An unknown name makes valueOf throw
     * IllegalArgumentException.
     */
    public void unpersist(DataInputStream in) throws IOException {
        this.alert = (Alert)Alert.EMPTY_ELEMENT_CREATOR.create();
        this.alert.unpersist(in);
        this.reaction = AlertReaction2.valueOf(in.readUTF());
        this.createdAt = new Date(in.readLong());
    }

    public AnsweredAlert(Alert alert, AlertReaction2 reaction, String extendedResponse) {
        this.alert = alert;
        this.reaction = reaction;
        // createdAt is the time of construction, not a time the caller passes in.
        this.createdAt = Timing2.currentDate();
        this.extendedResponse = extendedResponse;
    }
}
