/*
 * Package-private; takes int samples through add and reports count, mean, standard deviation,
 * minimum, maximum and a bucket map, and reset clears them.
 */
package connection;

import java.util.Map;

interface SensorReader {

	public void reset();

	public void add(int value);

	public long getCount();

	public double getAverage();

	public double getStdDev();

	public int getMinimum();

	public int getMaximum();

	public Map getBuckets();

}
