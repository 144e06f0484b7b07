package connection;

public interface ProgressReporter {

	public void setProgress(int value);

	/**
	 * finish takes no value, and setProgress has no range stated here.
	 */
	public void finish();

}
