package ch.welvemex.mobile.com.rspmd;

/**
 * Provides parameters for controlling the RSPMD connection based on
 * configurations provided by the hosting environment.
 */
public interface ConnectionConfig {

	/**
	 * @return the time to wait for a heartbeat until timeout.
	 */
	public int getHeartbeatTimeout();

	public int getHeartbeatInterval();
	public int getAcknowledgementTimeout();

	/**
	 * @return true if logging of RTT statistics is turned on
	 */
	public boolean logTcpRTT();
	
	/**
	 * @return true if debugging and traffic-monitoring is activated
	 */
	public boolean isConnectionDebugEnabled();
	public boolean isProactiveHandoverEnabled();
	public void resetTimeDiff();
	
	public long updateTimeDiffIfTooBigDifference(long timeDiff);

}
