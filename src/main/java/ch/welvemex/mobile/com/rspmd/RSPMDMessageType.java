/*
 * Maps each message kind to its leading byte sequence and to a factory for an empty instance that
 * recieve then fills.
 */
package ch.welvemex.mobile.com.rspmd;

/**
 * Enumeration type for the different types of RSPMD messages that can be transmitted via RSPMD.
 */
public enum RSPMDMessageType {

	ACKNOWLEDGEMENT(new byte[] {65, 67, 75}) {
		@Override
		public RSPMDMessage getEmptyMessage() {
			return new RSPMDACKMessage();
		}
	},
	LONG_DATA(new byte[] {35, 76, 82, 83, 80, 77, 68}) {
		@Override
		public RSPMDMessage getEmptyMessage() {
			return new RSPMDLongDataMessage();
		}
	},
	DATA(new byte[] {64, 82, 83, 80, 77, 68}) {
		@Override
		public RSPMDMessage getEmptyMessage() {
			return new RSPMDDataMessage();
		}
	},
	HEARTBEAT(new byte[] {5}) {
		@Override
		public RSPMDMessage getEmptyMessage() {
			return new RSPMDHeartbeatMessage();
		}
	};

	private byte[] startBytes;

	private RSPMDMessageType(byte[] b) {
		this.startBytes = b;
	}

	/**
	 * Returns the stored array without copying; callers must not modify it, since every send of
	 * this type reuses it.
	 */
	public byte[] startBytes() {
		return this.startBytes;
	}

	/**
	 * Each constant overrides this and returns a new instance with default fields on every call.
	 */
	public abstract RSPMDMessage getEmptyMessage();
}
