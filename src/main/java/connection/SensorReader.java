package connection;

import java.util.Map;

/**
 * Package-private, so only types in the connection package can use it.
 */
interface SensorReader {

	public void start();

	public int getCount();

	public double getLatitude();

	public double getLongitude();

	public void setMode(int value);

	public long getTimestamp();

	public int getAccuracy();

	public Map getValues();

}
