/*
 * recordValue adds a count to one bucket and, for fresh values, to the running statistics. When a
 * new bucket pushes the count past the limit, the bucket size grows by bucketGrowIncrement until
 * the existing bucket starts fit, and the old counts are re-recorded with replay set so the
 * statistics are not counted twice. getBuckets turns each index into a start and end pair at the
 * current size, and reset returns to the initial size. Bucket changes and reads hold the instance
 * lock; the statistics getters do not.
 */
package ch.welvemex.mobile.controller;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Counts values in fixed-width buckets keyed by floorDiv(value, currentBucketSize) and keeps running
 * statistics over the raw values. bucketSize must not be 0. Buckets are widened to keep at most
 * maxBucketCount (20) of them.
 */
class NlHistogram implements IHistogram {

  /**
   * Replayed calls skip this, so each fresh value is counted here once, however often the buckets
   * are rebuilt.
   */
  private RunningStatistics runningStatistics;

  private final Map<Integer, Long> bucketData;
  /**
   * Only grows while values are recorded, and returns to initialBucketSize on reset.
   */
  private int currentBucketSize;
  private final int initialBucketSize;
  /**
   * If this is 0 or negative the regrowth step is skipped, and the map may hold more than
   * maxBucketCount buckets.
   */
  private int bucketGrowIncrement;
  private int maxBucketCount = 20;

  public NlHistogram(final int bucketSize, final int bucketGrowIncrement) {
    this.runningStatistics = new RunningStatistics();
    this.currentBucketSize = bucketSize;
    this.initialBucketSize = bucketSize;
    this.bucketGrowIncrement = bucketGrowIncrement;
    this.bucketData = new HashMap<>();
  }

  @Override
  public Map<Map.Entry<Integer, Integer>, Long> getBuckets() {
    synchronized(this) {
    final Map<Map.Entry<Integer, Integer>, Long> res = new HashMap<>(this.bucketData.size());
    for(final Map.Entry<Integer, Long> entry : this.bucketData.entrySet()) {
      // The pair is the start and the exclusive end; at size 10, index -1 becomes (-10, 0) and
      // index 2 becomes (20, 30).
      res.put(Pair.of(entry.getKey() * this.currentBucketSize,
          ((entry.getKey() * this.currentBucketSize) + this.currentBucketSize)), entry.getValue());
    }
    return res;
    }
  }

  @Override
  public void reset() {
    synchronized(this) {
      this.runningStatistics.reset();
      this.currentBucketSize = this.initialBucketSize;
      this.bucketData.clear();
    }
  }

  /**
   * With replay true the statistics are left alone because the value was already counted; the
   * regrowth step below relies on this.
   */
  public void recordValue(final int value, final long count, final boolean replay) {
    synchronized(this) {
      if(!replay) {
        this.runningStatistics.update(value, count);
      }
      // Floor division rounds down, so with size 10 the values -10 to -1 share bucket -1 and
      // 0 to 9 share bucket 0.
      final int bucketIndex = Math.floorDiv(value, this.currentBucketSize);

      if(this.bucketData.containsKey(bucketIndex)) {
        this.bucketData.put(bucketIndex, this.bucketData.get(bucketIndex) + count);
      } else {
        this.bucketData.put(bucketIndex, count);

        // Only a newly created bucket can push the count past the limit, so the check sits in this
        // branch.
        if(this.bucketData.size() > this.maxBucketCount) {
          if(this.bucketGrowIncrement > 0) {
            // The old counts and the old size are saved because the map is cleared and refilled
            // below.
            final Map<Integer, Long> backup = new HashMap<>(this.bucketData);
            final int lastBucketSize = this.currentBucketSize;

            // Each bucket is reduced to its start value, so regrowth works on starts rather than
            // raw values; at size 10, values 5 and 9 both become 0.
            final Set<Integer> inBucketValues = new HashSet<>();
            for(final Integer key : this.bucketData.keySet()) {
              inBucketValues.add(key * lastBucketSize);
            }

            // grow the bucket size until all existing values fit into maxBucketCount buckets
            do {
              // Example at size 10, increment 10, with 21 buckets at indexes 0 to 20 (starts 0 to
              // 200): at size 20 the starts map to indexes 0 to 10, eleven buckets, which fits the
              // limit of 20.
              this.currentBucketSize += this.bucketGrowIncrement;
            } while(!isBigEnough(inBucketValues));

            this.bucketData.clear();

            for(final Map.Entry<Integer, Long> entry : backup.entrySet()) {
              // The monitor is reentrant, so this nested call does not block; isBigEnough already
              // showed that the starts fit, so these calls do not trigger regrowth again.
              recordValue(entry.getKey() * lastBucketSize, entry.getValue(), true);
            }

          }
        }
      }
    }

  }

  @Override
  public double getMean() {
    return this.runningStatistics.getMean();
  }

  @Override
  public double getStdDeviation() {
    return this.runningStatistics.getStdDeviation();
  }

  @Override
  public double getVariance() {
    return this.runningStatistics.getVariance();
  }

  @Override
  public double getSampleVariance() {
    return this.runningStatistics.getSampleVariance();
  }

  /**
   * Counts the distinct indexes the bucket starts would get at the current size, and stops early
   * once more than maxBucketCount appear.
   */
  private boolean isBigEnough(final Set<Integer> inbucketValues) {
    final Set<Integer> bucketVariants = new HashSet<>();
    for(final Integer bucketValue : inbucketValues) {
      bucketVariants.add(Math.floorDiv(bucketValue, this.currentBucketSize));

      if(bucketVariants.size() > this.maxBucketCount) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int getMinValue() {
    return this.runningStatistics.getMinValue();
  }

  @Override
  public int getMaxValue() {
    return this.runningStatistics.getMaxValue();
  }

  @Override
  public long getValueCount() {
    return this.runningStatistics.getValueCount();
  }

  @Override
  public void recordValue(final int val) {
    // Records a single occurrence as a fresh value, so the statistics are updated too.
    recordValue(val, 1, false);
  }
}
