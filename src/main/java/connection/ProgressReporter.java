package connection;

public interface ProgressReporter {

	public void onProgress(int value);

	/**
	 * onComplete takes no value, and onProgress has no range stated here.
	 */
	public void onComplete();

}
