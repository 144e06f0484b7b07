/*
 * Outcome of an alarm: a server GUID, counts of accepted, rejected, timed-out and pending answers,
 * and a list of per-name reactions. Each AlarmReaction pairs a name with an AlertReaction. Both
 * classes have only getters and compare by value. isAlertFinished is derived from the pending
 * count alone.
 */
package ch.welvemex.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class AlarmReport {

    private String serverGUID;
    private int acceptedCount;
    private int rejectedCount;
    private int timeoutCount;
    private int pendingCount;
    /**
     * Stored as the constructor receives it; only the getter makes a copy.
     */
    private List<AlarmReaction> reactions;

    public AlarmReport(String serverGUID, int acceptedCount, int rejectedCount, int timeoutCount, int pendingCount, List<AlarmReaction> reactions) {
        super();
        this.serverGUID = serverGUID;
        this.acceptedCount = acceptedCount;
        this.rejectedCount = rejectedCount;
        this.timeoutCount = timeoutCount;
        this.pendingCount = pendingCount;
        this.reactions = reactions;
    }

    /**
     * @return the serverGUID
     */
    public String getServerGUID() {
        return this.serverGUID;
    }

    /**
     * @return the acceptedCount
     */
    public int getAcceptedCount() {
        return this.acceptedCount;
    }

    /**
     * @return the rejectedCount
     */
    public int getRejectedCount() {
        return this.rejectedCount;
    }

    /**
     * @return the timeoutCount
     */
    public int getTimeoutCount() {
        return this.timeoutCount;
    }

    /**
     * @return the reactions
     */
    public List<AlarmReaction> getReactions() {
        // Returns a new list, so adding to or removing from the result leaves this report's list
        // unchanged; the AlarmReaction elements themselves are shared.
        return new ArrayList<>(this.reactions);
    }

    /**
     * Name and reaction pair; two pairs are equal when both fields are equal or both null.
     */
    public static class AlarmReaction {
        private String name;
        private AlertReaction reaction;

        public AlarmReaction(String name, AlertReaction reaction) {
            super();
            this.name = name;
            this.reaction = reaction;
        }

        public String getName() {
            return this.name;
        }

        public AlertReaction getReaction() {
            return this.reaction;
        }

        @Override
        public String toString() {
            // For a name "Team A" with ACCEPTED this gives "Team A: ACCEPTED", since an enum
            // prints its constant name.
            return getName() + ": " + getReaction();
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // Combines both fields with factor 31, a null field adding 0, so equal pairs hash
            // alike; with both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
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
            // Comparing exact classes instead of using instanceof means an instance of a subclass
            // never equals an AlarmReaction.
            if (getClass() != obj.getClass()) {
                return false;
            }
            AlarmReaction other = (AlarmReaction) obj;
            if (this.name == null) {
                if (other.name != null) {
                    return false;
                }
            }
            else if (!this.name.equals(other.name)) {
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

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Covers the same fields that equals compares: accepted, reactions, rejected, GUID and
        // timeout. The pending count takes part in neither method, so two reports that differ only
        // in pending count are equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + this.acceptedCount;
        result = prime * result + ((this.reactions == null) ? 0 : this.reactions.hashCode());
        result = prime * result + this.rejectedCount;
        result = prime * result + ((this.serverGUID == null) ? 0 : this.serverGUID.hashCode());
        result = prime * result + this.timeoutCount;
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
        AlarmReport other = (AlarmReport) obj;
        if (this.acceptedCount != other.acceptedCount) {
            return false;
        }
        // List equality means the same reactions in the same order, each one compared with
        // AlarmReaction.equals.
        if (this.reactions == null) {
            if (other.reactions != null) {
                return false;
            }
        }
        else if (!this.reactions.equals(other.reactions)) {
            return false;
        }
        if (this.rejectedCount != other.rejectedCount) {
            return false;
        }
        if (this.serverGUID == null) {
            if (other.serverGUID != null) {
                return false;
            }
        }
        else if (!this.serverGUID.equals(other.serverGUID)) {
            return false;
        }
        if (this.timeoutCount != other.timeoutCount) {
            return false;
        }
        return true;
    }

    public int getPendingCount() {
        return this.pendingCount;
    }

    /**
     * A pending count of 0 or below counts as finished, regardless of the other counts; for
     * example, pending 2 gives false and pending 0 gives true.
     */
    public boolean isAlertFinished() {
        return getPendingCount() <= 0;
    }
}
