package ch.welvemex.androidbase;

/**
 * All the WelveMex settings which can be edited by a user.
 *
 */
public interface AdvancedSettings {

	/**
	 * Returns the audio volume to be used for the system in general.
	 *
	 * @return the audio volume value
	 */
	int getAudioVolume();

	/**
	 * Resets the configuration for advanced settings to the factory values.
	 */
	void resetAdvancedSettingsToDefaults();

	/**
	 * Returns the persisted admin password.
	 *
	 * @return the persisted admin password.
	 */
	public String getAdminPassword();

	/**
	 * Changes and persists the admin password.
	 *
	 * @param s the new admin password.
	 */
	public void setAdminPassword(String s);

	/**
	 * Returns the persisted master uri.
	 *
	 * @return the persisted master uri.
	 */
	public String getMasterURI();

	/**
	 * Changes and persists the master uri.
	 *
	 * @param s the new master uri.
	 */
	public void setMasterURI(String s);

	/**
	 * Returns the persisted slave uri.
	 *
	 * @return the persisted slave uri.
	 */
	public String getSlaveURI();

	/**
	 * Changes and persists the slave uri.
	 *
	 * @param s the new slave uri.
	 */
	public void setSlaveURI(String s);

	/**
	 * Returns the persisted server username.
	 *
	 * @return the persisted server username.
	 */
	public String getServerUsername();

	/**
	 * Changes and persists the server username.
	 *
	 * @param s the new server username.
	 */
	public void setServerUsername(String s);

	/**
	 * Returns the persisted server password.
	 *
	 * @return the persisted server password.
	 */
	public String getServerPassword();

	/**
	 * Changes and persists the server password.
	 *
	 * @param s the new server password.
	 */
	public void setServerPassword(String s);

	/**
	 * Returns the heart beat interval in milliseconds.
	 *
	 * @return the heart beat interval in milliseconds.
	 */
	public int getHeartbeatInterval();

	/**
	 * Changes and persists the heart beat interval.
	 *
	 * @param i the new heart beat interval in milliseconds.
	 */
	public void setHeartbeatInterval(int i);

	/**
	 * Returns the heart beat timeout in milliseconds.
	 *
	 * @return the heart beat timeout in milliseconds.
	 */
	public int getHeartbeatTimeout();

	/**
	 * Changes and persists the heart beat timeout.
	 *
	 * @param i the new heart beat timeout in milliseconds.
	 */
	public void setHeartbeatTimeout(int i);

	/**
	 * Returns the acknowledgement timeout in milliseconds.
	 *
	 * @return the acknowledgement timeout in milliseconds.
	 */
	public int getAcknowledgementTimeout();

	/**
	 * Changes and persists the acknowledgement timeout.
	 *
	 * @param i the new acknowledgement timeout in milliseconds.
	 */
	public void setAcknowledgementTimeout(int i);

	/**
	 * Returns the minimal reconnect timeout.
	 *
	 * @return the minimal reconnect timeout.
	 */
	public int getMinReconnectTimeout();

	/**
	 * Changes and persists the minimal reconnect timeout.
	 *
	 * @param i the new minimal reconnect timeout.
	 */
	public void setMinReconnectTimeout(int i);

	/**
	 * Returns the maximal reconnect timeout.
	 *
	 * @return the maximal reconnect timeout.
	 */
	public int getMaxReconnectTimeout();

	/**
	 * Changes and persists the maximal reconnect timeout.
	 *
	 * @param i the new maximal reconnect timeout.
	 */
	public void setMaxReconnectTimeout(int i);
	
	/**
	 * Set the maximum number of pin tries
	 * @param i the maximum number of pin tries
	 */
	public void setMaxPinTries(int i);
	
	/**
	 * Get the maximum number of pin tries
	 * @return the maximum number of pin tries
	 */
	public int getMaxPinTries();
	
	/**
	 * Set the maximum number of resend tries
	 * @param i the maximum number of resend tries
	 */
	public void setMaxResendTries(int i);
	
	/**
	 * Get the maximum number of resend tries
	 * @return the maximum number of resend tries
	 */
	public int getMaxResendTries();

	/**
	 * Returns if the action to trigger an alert should be visible.
	 *
	 * @return true if the action to trigger an alert should be visible.
	 */
	public boolean canSeeTriggerableAlerts();

	/**
	 * Returns if pending alerts should be visible.
	 *
	 * @return true if pending alerts should be visible.
	 */
	public boolean canSeePendingAlerts();

	/**
	 * Returns if continuing alerts should be visible.
	 *
	 * @return true if continuing alerts should be visible.
	 */
	public boolean canSeeContinuingAlerts();

	/**
	 * Returns if the history view should be visible.
	 *
	 * @return true if the history view should be visible.
	 */
	public boolean canSeeHistory();

}
