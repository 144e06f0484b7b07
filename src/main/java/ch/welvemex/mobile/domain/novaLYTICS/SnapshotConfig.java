/*
 * Holds a snapshot interval and bucket range lists keyed by string; both fields stay null after
 * the empty constructor.
 */
package ch.welvemex.mobile.domain.novaLYTICS;

import java.util.List;
import java.util.Map;

public class SnapshotConfig {
    /**
     * Boxed, so an absent interval is null rather than 0.
     */
    public Integer snapshotInterval;
    public Map<String, List<HistogramBucketConfig>> buckets;

    public SnapshotConfig() {

    }
    public SnapshotConfig(Integer SnapshotInterval,
                          Map<String, List<HistogramBucketConfig>> Buckets) {
        snapshotInterval = SnapshotInterval;
        buckets = Buckets;

    }
}
