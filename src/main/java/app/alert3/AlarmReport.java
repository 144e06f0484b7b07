/*
 * Summarises how alerts from one server were answered: totals for accepted, rejected, timed-out
 * and pending alerts, plus a list of per-alert ReportEntry items. The constructor walks the
 * entries once to split accepted from rejected ones, then counts each group by reason into two
 * maps. hasReports reads those maps, not the totals. Equality and hashing use the totals, the
 * entry list and the server id, but leave out pendingCount and the reason maps.
 */
package app.alert3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AlarmReport {

    public int getAcceptedCount() {
        return acceptedCount;
    }

    /**
     * Returns the stored map itself, so a caller's changes show up in this report; getEntries, by
     * contrast, hands out a copy.
     */
    public HashMap getRejectedCounts() {
        return rejectedCounts;
    }
    public int getPendingCount() {
        return pendingCount;
    }

    public HashMap getAcceptedCounts() {
        return acceptedCounts;
    }

    /**
     * Copies into a new ArrayList so callers can't add to or remove from the report's own list.
     */
    public List getEntries() {
        return new ArrayList(entries);
    }

    /**
     * One alert's reaction together with the reason given and when it happened; only alertId and
     * reaction make up its identity.
     */
    public static class ReportEntry {

        private final String        alertId;
        private final AlertReaction2 reaction;
        private final String        reason;
        private final long          timestamp;

        public ReportEntry(String alertId, AlertReaction2 reaction, String reason, long timestamp) {
            this.alertId = alertId;
            this.reaction = reaction;
            this.reason = reason;
            this.timestamp = timestamp;
        }

        public String getReason() {
            return reason;
        }

        public String getAlertId() {
            return alertId;
        }

        public AlertReaction2 getReaction() {
            return reaction;
        }

        /**
         * Reason and timestamp are ignored, so two entries for the same alert and reaction are
         * equal even if their reasons differ.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (this.getClass() != o.getClass()) {
                return false;
            }
            ReportEntry other = (ReportEntry) o;
            if (this.alertId == null) {
                if (other.alertId != null) {
                    return false;
                }
            } else if (!this.alertId.equals(other.alertId)) {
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

        /**
         * Uses the same two fields as equals; with both null the result is 31*(31*1+0)+0 = 961.
         */
        @Override
        public int hashCode() {
            byte    result = 1;
            byte    prime1 = 31;
            int              result1 = prime1 * result + (this.alertId == null ? 0
                                                                               : this.alertId.hashCode());

            result1 = prime1 * result1 + (this.reaction == null ? 0
                                                                 : this.reaction.hashCode());

            return result1;
        }

        public String toString() {
            return this.getAlertId() + ": " + this.getReaction();
        }
    }

    private final String        serverGuid;
    /**
     * Number of REJECTED entries per reason string; HashMap allows a null reason as a key.
     */
    private final HashMap<String, Integer> rejectedCounts;
    private final HashMap<String, Integer> acceptedCounts;
    private final int         acceptedCount;
    private final int         rejectedCount;
    private final int         timeoutCount;
    private final int         pendingCount;
    private final List entries;

    /**
     * entries must be non-null and hold only ReportEntry objects, or the iteration or the cast
     * throws. The four totals are stored as given and are not checked against the entries.
     */
    public AlarmReport(String serverGuid, int acceptedCount, int rejectedCount, int timeoutCount, int pendingCount, List entries) {
        this.serverGuid = serverGuid;
        this.acceptedCount = acceptedCount;
        this.rejectedCount = rejectedCount;
        this.timeoutCount = timeoutCount;
        this.pendingCount = pendingCount;
        this.entries = entries;
        ArrayList acceptedReasons = new ArrayList();
        ArrayList rejectedReasons = new ArrayList();
        Iterator  entryIterator   = entries.iterator();

        // Entries with any other reaction, such as USER_TIMEOUT, go into neither group and so
        // appear in neither map.
        while (entryIterator.hasNext()) {
            ReportEntry entry = (ReportEntry) entryIterator.next();
            if (entry.reaction == AlertReaction2.ACCEPTED) {
                acceptedReasons.add(entry);
            } else if (entry.reaction == AlertReaction2.REJECTED) {
                rejectedReasons.add(entry);
            }
        }

        // count accepted and rejected entries per reason
        this.acceptedCounts = new HashMap();
        entryIterator = acceptedReasons.iterator();

        while (entryIterator.hasNext()) {
            ReportEntry       entry     = (ReportEntry) entryIterator.next();
            String reason = entry.reason;
            // Reasons "a", "a", "b" in accepted entries give {a=2, b=1}.
            if (!this.acceptedCounts.containsKey(reason)) {
                this.acceptedCounts.put(reason, Integer.valueOf(1));
            } else {
                // The stored Integer is unboxed, increased by one and boxed again on put.
                this.acceptedCounts.put(reason, this.acceptedCounts.get(reason) + Integer.valueOf(1));
            }
        }

        this.rejectedCounts = new HashMap();
        entryIterator = rejectedReasons.iterator();

        while (entryIterator.hasNext()) {
            ReportEntry       entry    = (ReportEntry) entryIterator.next();
            String reason = entry.reason;
            if (!this.rejectedCounts.containsKey(reason)) {
                this.rejectedCounts.put(reason, Integer.valueOf(1));
            } else {
                this.rejectedCounts.put(reason, this.rejectedCounts.get(reason) + Integer.valueOf(1));
            }
        }

    }

    /**
     * Compares acceptedCount, entries, rejectedCount, serverGuid and timeoutCount; two reports
     * that differ only in pendingCount are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (this.getClass() != o.getClass()) {
            return false;
        }

        AlarmReport other = (AlarmReport) o;
        if (this.acceptedCount != other.acceptedCount) {
            return false;
        }
        if (this.entries == null) {
            if (other.entries != null) {
                return false;
            }
        } else if (!this.entries.equals(other.entries)) {
            return false;
        }
        if (this.rejectedCount != other.rejectedCount) {
            return false;
        }
        if (this.serverGuid == null) {
            if (other.serverGuid != null) {
                return false;
            }
        } else if (!this.serverGuid.equals(other.serverGuid)) {
            return false;
        }
        if (this.timeoutCount != other.timeoutCount) {
            return false;
        }
        return true;
    }

    public int getRejectedCount() {
        return rejectedCount;
    }

    public int getTimeoutCount() {
        return timeoutCount;
    }

    /**
     * True once at least one entry is ACCEPTED or REJECTED; a report with acceptedCount 5 but no
     * entries returns false.
     */
    public boolean hasReports() {
        return !this.acceptedCounts.isEmpty() || !this.rejectedCounts.isEmpty();
    }

    /**
     * Combines the same five fields as equals, each step multiplying by 31.
     */
    @Override
    public int hashCode() {
        byte    result = 1;
        byte    prime1 = 31;
        int            result1 = prime1 * result + this.acceptedCount;
        result1 = prime1 * result1 + (this.entries == null ? 0 : this.entries.hashCode());
        result1 = prime1 * result1 + this.rejectedCount;
        result1 = prime1 * result1 + (this.serverGuid == null ? 0 : this.serverGuid.hashCode());
        result1 = prime1 * result1 + this.timeoutCount;
        return result1;
    }

    /**
     * A zero or negative pending count both count as empty.
     */
    public boolean isPendingEmpty() {
        return this.getPendingCount() <= 0;
    }

    /**
     * Shows the totals only; entries and reason maps are left out.
     */
    public String toString() {
        return "AlarmReport{serverGUID=\'" + this.serverGuid + "\', acceptedCount=" + this.acceptedCount + ", rejectedCount=" + this.rejectedCount +
               ", timeoutCount=" + this.timeoutCount + ", pendingCount=" + this.pendingCount + "}";
    }
}
