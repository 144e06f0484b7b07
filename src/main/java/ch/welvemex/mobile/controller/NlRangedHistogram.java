/*
 * Spreads values over several NlHistogram instances by range. The first range in array order whose
 * stop exceeds the value takes it, and values at or above every stop go to the last range. Its own
 * RunningStatistics covers all values, while each range also keeps separate statistics. getBuckets
 * copies every range's buckets into one new map.
 */
package ch.welvemex.mobile.controller;

import java.util.HashMap;
import java.util.Map;

class NlRangedHistogram implements IHistogram {

  private Map.Entry<Integer, NlHistogram>[] ranges;

  private RunningStatistics runningStatistics;

  /**
   * The three arrays must have equal length. Empty arrays pass this check but leave ranges empty,
   * and recordValue then throws ArrayIndexOutOfBoundsException.
   */
  public NlRangedHistogram(int[] rangeStops,int[] bucketSizes,int[] bucketGrowIncrements) {
    if(rangeStops.length != bucketSizes.length || bucketSizes.length != bucketGrowIncrements.length)
      throw new IllegalArgumentException("rangeStops, bucketSized and growIncrements must all have same length!");

    // Java forbids generic array creation, so a raw Map.Entry array is built as an unchecked
    // conversion.
    ranges = new Map.Entry[bucketGrowIncrements.length];
    for(int i = 0;i<rangeStops.length;i++) {
      // Each stop is paired with its own histogram; for example, stops {100, 1000} with sizes {10,
      // 100}.
      ranges[i] = Pair.of(rangeStops[i],new NlHistogram(bucketSizes[i],bucketGrowIncrements[i]));
    }
    runningStatistics = new RunningStatistics();
  }

  @Override
  public Map<Map.Entry<Integer, Integer>, Long> getBuckets() {
    // Takes no lock on this object, but each range's getBuckets locks that range while it is read.
    Map<Map.Entry<Integer, Integer>, Long> buckets = new HashMap<>();

    for(Map.Entry<Integer, NlHistogram> range : ranges) {
      var rangeBuckets = range.getValue().getBuckets();

      for(var rangeBucket : rangeBuckets.entrySet()) {
        buckets.put(rangeBucket.getKey(),rangeBucket.getValue());
      }
    }

    return buckets;
  }

  @Override
  public void reset() {
    // Locks this object, then resets each range, which takes that range's own lock in turn.
    synchronized(this) {

      runningStatistics.reset();
      for(Map.Entry<Integer, NlHistogram> range : ranges) {
        range.getValue().reset();
      }
    }
  }

  @Override
  public double getMean() {
    return runningStatistics.getMean();
  }

  @Override
  public double getStdDeviation() {
    return runningStatistics.getStdDeviation();
  }

  @Override
  public double getVariance() {
    return runningStatistics.getVariance();
  }

  @Override
  public double getSampleVariance() {
    return runningStatistics.getSampleVariance();
  }

  @Override
  public int getMinValue() {
    return runningStatistics.getMinValue();
  }

  @Override
  public int getMaxValue() {
    return runningStatistics.getMaxValue();
  }

  @Override
  public long getValueCount() {
    return runningStatistics.getValueCount();
  }

  @Override
  public void recordValue(final int val) {
    // This update runs before routing, so these statistics and the chosen range's statistics each
    // count the value.
    this.runningStatistics.update(val, 1);
    for(int i=0;i<ranges.length;++i) {
      Map.Entry<Integer, NlHistogram> rangeEntry = ranges[i];
      // Example with stops {100, 1000}: 50 goes to range 0, while 100 and 999 go to range 1, and
      // 5000 falls through to the line below.
      if(val < rangeEntry.getKey()) {
        rangeEntry.getValue().recordValue(val);
        return;
      }
    }

    // values beyond the last range stop go into the last range
    ranges[ranges.length-1].getValue().recordValue(val);
  }
}
