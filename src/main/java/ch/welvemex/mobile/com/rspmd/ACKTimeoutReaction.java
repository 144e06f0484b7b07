package ch.welvemex.mobile.com.rspmd;

/**
 * List of actions that can be taken when a timeout occurs while waiting for
 * acknowledgment to an previously sent RSPMD.Data message.
 */
public enum ACKTimeoutReaction {
	/**
	 * sends the previously sent rspmd message again
	 */
	SEND_AGAIN,
	/**
	 * ignores the missing acknowledge - will be taken as acknowledged
	 */
	IGNORE,
	/**
	 * delays the next retransmission of data by another
	 * acknowledge-timeout-period.
	 */
	WAIT_LONGER;
}
