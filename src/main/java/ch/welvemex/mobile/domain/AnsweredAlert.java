/*
 * Records a user's AlertReaction to an IncommingAlert together with the time this object was
 * created. It persists them to a binary stream and reads them back in the same order. For reading,
 * EMPTY_ELEMENT_CREATOR supplies a blank instance that unpersist fills. Equality and hashing cover
 * all three fields.
 */
package ch.welvemex.mobile.domain;

import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.Persistable;
import ch.welvemex.mobile.controller.PersistanceUtilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class AnsweredAlert implements Persistable {

    // fields
    private IncommingAlert alert;
    private AlertReaction reaction;
    private Date createdAt;

    /**
     * Blank instance with null alert and reaction, meant to be filled by unpersist, which also
     * replaces the construction time.
     */
    public static final PersistanceUtilities.EmptyPersistableCreator<AnsweredAlert> EMPTY_ELEMENT_CREATOR = new PersistanceUtilities.EmptyPersistableCreator<AnsweredAlert>() {
        @Override
        public AnsweredAlert createEmptyPersistable() {
            return new AnsweredAlert(null, null);
        }
    };

    public AnsweredAlert(IncommingAlert alert, AlertReaction reaction) {
        super();
        this.alert = alert;
        this.reaction = reaction;
        // Because createdAt is part of equals, two answers with the same alert and reaction that
        // are created at different times are not equal.
        this.createdAt = Timing.getNow();
    }

    /**
     * @param alert
     * @param isBulkUpdate
     * @see ch.welvemex.mobile.domain.IncommingAlert#merge(ch.welvemex.mobile.domain.IncommingAlert, boolean)
     */
    public void merge(IncommingAlert alert, boolean isBulkUpdate) {
        // Only the wrapped alert changes; reaction and createdAt stay as they were. The alert must
        // be non-null here.
        this.alert.merge(alert, isBulkUpdate);
    }

    /**
     * @return the alert
     */
    public IncommingAlert getAlert() {
        return this.alert;
    }

    /**
     * @return the reaction
     */
    public AlertReaction getReaction() {
        return this.reaction;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Reads the subject and message of the wrapped alert, so the alert must be set.
        return "AnsweredAlert [alert=" + this.alert.getSubject() + ", " + this.alert.getMessage() + ", reaction=" + this.reaction + "]";
    }

    // -----------------------------------------------------------------------------------------------------------------------
    // public property access
    // -----------------------------------------------------------------------------------------------------------------------

    public Date getCreatedAt() {
        return this.createdAt;
    }

    // -----------------------------------------------------------------------------------------------------------------------
    // persistance
    // -----------------------------------------------------------------------------------------------------------------------

    /* (non-Javadoc)
     * @see ch.welvemex.mobile.controller.Persistable#persist(java.io.DataOutputStream)
     */
    @Override
    public void persist(DataOutputStream dos) throws IOException {
        // Write order is alert, reaction name, creation millis; unpersist reads in exactly this
        // order, and any change here must be mirrored there.
        this.alert.persist(dos);
        // The enum name is stored, not its ordinal, so reordering AlertReaction constants keeps
        // stored data readable but renaming a constant does not.
        dos.writeUTF(this.reaction.name());
        dos.writeLong(this.createdAt.getTime());
    }

    /* (non-Javadoc)
     * @see ch.welvemex.mobile.controller.Persistable#unpersist(java.io.DataInputStream)
     */
    @Override
    public void unpersist(DataInputStream dis) throws IOException {
        // A fresh empty alert is read into, instead of reusing any alert this instance already
        // held.
        this.alert = IncommingAlert.EMPTY_ELEMENT_CREATOR.createEmptyPersistable();
        this.alert.unpersist(dis);
        // valueOf throws IllegalArgumentException when the stored name matches no current
        // constant.
        this.reaction = AlertReaction.valueOf(dis.readUTF());
        this.createdAt = new Date(dis.readLong());
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, a null field adding 0, so equal
        // answers hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.alert == null) ? 0 : this.alert.hashCode());
        result = prime * result + ((this.createdAt == null) ? 0 : this.createdAt.hashCode());
        result = prime * result + ((this.reaction == null) ? 0 : this.reaction.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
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
        AnsweredAlert other = (AnsweredAlert) obj;
        if (this.alert == null) {
            if (other.alert != null) {
                return false;
            }
        }
        else if (!this.alert.equals(other.alert)) {
            return false;
        }
        if (this.createdAt == null) {
            if (other.createdAt != null) {
                return false;
            }
        }
        else if (!this.createdAt.equals(other.createdAt)) {
            return false;
        }
        if (this.reaction == null) {
            if (other.reaction != null) {
                return false;
            }
        }
        else if (!this.reaction.equals(other.reaction)) {
            return false;
        }
        return true;
    }

}
