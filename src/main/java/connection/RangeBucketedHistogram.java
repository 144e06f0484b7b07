/*
 * Spreads integer samples over several BucketedHistograms by value range, each with its own bucket
 * size and growth step. Its own RunningStatistics covers every sample. add sends a value to the
 * first range whose stop is above it, or to the last range. getBuckets merges each range's
 * low/high buckets into one map.
 */
package connection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class RangeBucketedHistogram implements SensorReader {
	private RunningStatistics stats = new RunningStatistics();
	private Map.Entry[] ranges;

	/**
	 * The three arrays are parallel: index i gives one range's stop, bucket size and increment.
	 * Stops should ascend, since add takes the first match. At least one range is needed, or add
	 * fails on index -1.
	 */
	public RangeBucketedHistogram(int[] rangeStops, int[] bucketSizes, int[] growIncrement) {
		if (rangeStops.length != growIncrement.length || growIncrement.length != bucketSizes.length) {
			throw new IllegalArgumentException("rangeStops, bucketSized and growIncrements must all have same length!");
		}

		this.ranges = new Map.Entry[growIncrement.length];

		for (int i = 0; i < rangeStops.length; ++i) {
			this.ranges[i] = MapEntries.newEntry(Integer.valueOf(rangeStops[i]),
			        new BucketedHistogram(bucketSizes[i], growIncrement[i]));
		}

	}

	@Override
	public void reset() {
		synchronized (this) {
			this.stats.reset();
			Map.Entry[] entries = this.ranges;
			int length = entries.length;

			for (int i = 0; i < length; ++i) {
				Map.Entry range = entries[i];
				((BucketedHistogram) range.getValue()).reset();
			}

		}
	}

	@Override
	public int getMinimum() {
		return this.stats.getMin();
	}

	@Override
	public double getAverage() {
		return this.stats.getMean();
	}

	@Override
	public double getStdDev() {
		return this.stats.getStdDev();
	}

	@Override
	public void add(int val) {
		// The overall statistics are updated before routing and outside any lock; the chosen
		// BucketedHistogram locks itself.
		this.stats.addRepeated(val, 1L);
		int i = 0;

		while (i < this.ranges.length) {
			// With stops {100, 1000}: 50 goes to the first range and 500 to the second. 2000 is
			// below no stop, so the fallback below puts it in the last range.
			if (val < ((Integer) this.ranges[i].getKey()).intValue()) {
				((BucketedHistogram) this.ranges[i].getValue()).add(val);
				return;
			}

			++i;
		}

		((BucketedHistogram) this.ranges[this.ranges.length - 1].getValue()).add(val);
	}

	@Override
	public long getCount() {
		return this.stats.getCount();
	}

	@Override
	public int getMaximum() {
		return this.stats.getMax();
	}

	@Override
	public Map getBuckets() {
		// Not synchronized; it gathers each range's own snapshot taken under that range's lock.
		Map out = new HashMap();
		Map.Entry[] entries = this.ranges;
		int length = entries.length;

		for (int i = 0; i < length; ++i) {
			Map.Entry range = entries[i];
			Iterator bucketIterator = ((BucketedHistogram) range.getValue()).getBuckets().entrySet().iterator();

			while (bucketIterator.hasNext()) {
				Map.Entry bucket = (Map.Entry) bucketIterator.next();
				out.put((Map.Entry) bucket.getKey(), (Long) bucket.getValue());
			}
		}

		return out;
	}
}
