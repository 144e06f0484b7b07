/*
 * Sorts integer samples into equal-width buckets, keyed by value divided by bucket size. A
 * RunningStatistics object tracks min, max, mean, standard deviation and count over every sample.
 * When a new key would push the bucket count past maxBuckets and growIncrement is positive,
 * addValue widens the buckets until the existing ones fit, then re-adds the old counts. getBuckets
 * turns each key back into a low/high value range. Writes, reset and getBuckets lock on the
 * instance; the plain statistic getters do not.
 */
package connection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class BucketedHistogram implements SensorReader {
	private RunningStatistics stats = new RunningStatistics();
	/**
	 * Limit on distinct keys. Growth starts when one more key than this appears.
	 */
	private int maxBuckets = 20;
	/**
	 * Current bucket width. It changes on growth and returns to the initial width on reset. It
	 * must not be zero, since values are divided by it.
	 */
	private int bucketSize;
	private final int initialBucketSize;
	/**
	 * Zero or a negative value turns growth off, so the number of buckets is then unbounded.
	 */
	private int growIncrement;
	/**
	 * Maps an Integer key (value / bucketSize) to a Long count.
	 */
	private final Map buckets;

	public BucketedHistogram(int bucketSize, int growIncrement) {
		this.bucketSize = bucketSize;
		this.initialBucketSize = bucketSize;
		this.growIncrement = growIncrement;
		this.buckets = new HashMap();
	}

	/**
	 * Counts the distinct keys the given values would get under the current bucketSize, and stops
	 * early once the count passes maxBuckets.
	 */
	private boolean fitsWithinBuckets(Set values) {
		Set bucketKeys = new HashSet();
		Iterator i = values.iterator();
		while (i.hasNext()) {
			Integer val = (Integer) i.next();
			// Integer division truncates toward zero, e.g. with bucketSize 5 the value 12 gets key
			// 2, and both -3 and 3 get key 0.
			bucketKeys.add(Integer.valueOf(val.intValue() / this.bucketSize));
			if (bucketKeys.size() > this.maxBuckets) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void reset() {
		synchronized (this) {
			this.stats.reset();
			// Restoring the initial width here keeps growth from earlier data from carrying over
			// after a reset.
			this.bucketSize = this.initialBucketSize;
			this.buckets.clear();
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
		this.addValue(val, 1L, false);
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
	public synchronized Map getBuckets() {
		Map out = new HashMap(this.buckets.size());
		Iterator i = this.buckets.entrySet().iterator();

		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			// With bucketSize 10, key 3 becomes the range 30 to 40.
			Integer key = Integer.valueOf(((Integer) entry.getKey()).intValue() * this.bucketSize);
			Integer high = Integer.valueOf(((Integer) entry.getKey()).intValue() * this.bucketSize + this.bucketSize);
			out.put(MapEntries.newEntry(key, high), (Long) entry.getValue());
		}

		return out;
	}

	public void addValue(int val, long count, boolean isRebucket) {
		synchronized (this) {
			// Re-added counts skip the statistics so samples are not counted twice.
			if (!isRebucket) {
				this.stats.addRepeated(val, count);
			}

			int key = val / this.bucketSize;
			Long currentCount;
			if (this.buckets.containsKey(Integer.valueOf(key))) {
				currentCount = (Long) this.buckets.get(Integer.valueOf(key));
				this.buckets.put(Integer.valueOf(key), Long.valueOf(currentCount.longValue() + count));
			} else {
				this.buckets.put(Integer.valueOf(key), Long.valueOf(count));
				// Growth is checked only when a new key appears, so adding to existing buckets
				// never triggers it.
				if (this.buckets.size() > this.maxBuckets && this.growIncrement > 0) {
					// Snapshot taken because buckets is cleared and refilled below.
					Map oldBuckets = new HashMap(this.buckets);
					// The old width is kept because bucketSize changes in the loop.
					int realSize = this.bucketSize;
					Set values = new HashSet();
					Iterator i = this.buckets.keySet().iterator();

					while (i.hasNext()) {
						Integer k = (Integer) i.next();
						// Each old bucket is represented by its lower bound under the old width.
						values.add(Integer.valueOf(k.intValue() * realSize));
					}

					// grow at least once, then until all values fit
					do {
						// Example with maxBuckets 20, width 10 and increment 10: a 21st key (keys
						// 0..20, bounds 0..200) makes the width 20, which gives keys 0..10, and
						// those fit.
						this.bucketSize += this.growIncrement;
					} while (!this.fitsWithinBuckets(values));

					this.buckets.clear();
					Iterator oldIterator = oldBuckets.entrySet().iterator();

					while (oldIterator.hasNext()) {
						Map.Entry e = (Map.Entry) oldIterator.next();
						// Re-adding with isRebucket true leaves the statistics alone. The same
						// lower bounds give the same keys that just fitted, so these calls do not
						// grow again.
						this.addValue(((Integer) e.getKey()).intValue() * realSize, ((Long) e.getValue()).longValue(), true);
					}
				}

			}
		}
	}
}
