package app.beacon2;

/**
 * Given the current collector, which may be null, returns the collector to use instead, or the
 * same one.
 */
public interface CollectorSelector {
	public LocationCollector selectCollector(LocationCollector locationCollector);
}
