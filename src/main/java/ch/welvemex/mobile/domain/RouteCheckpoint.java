/*
 * RouteCheckpoint describes one checkpoint on a route: a time budget in minutes, a primary and an
 * optional additional confirmation type and value, whether a connection loss is allowed, and a
 * pre-warning time. After construction only timeToReach and maxTimeToExtend change, and only
 * through addAdditionalTime.
 */
package ch.welvemex.mobile.domain;

public class RouteCheckpoint {
	private Route route;
	private int checkpointId;
	private String description;
	private int timeToReach;
	private int maxTimeToExtend;
	private RouteCheckpointType checkpointType;
	private String checkpointValue;
	private RouteCheckpointType additionalCheckpointType;
	private String additionalCheckpointValue;
	private boolean connectionLossAllowed;
	private final int preWarnTime;

	public boolean isConnectionLossAllowed() {
		return connectionLossAllowed;
	}

	public RouteCheckpoint(Route route, int checkpointId, String description, int timeToReach, int timeToExtend,
			RouteCheckpointType checkpointType, String checkpointValue, RouteCheckpointType additionalCheckpointType,
			String additionalCheckpointValue, boolean connectionLossAllowed, int preWarnTime) {
		this.route = route;
		this.checkpointId = checkpointId;
		this.description = description;
		this.timeToReach = timeToReach;
		// The timeToExtend argument becomes the remaining extension budget.
		this.maxTimeToExtend = timeToExtend;
		this.checkpointType = checkpointType;
		this.checkpointValue = checkpointValue;
		this.additionalCheckpointType = additionalCheckpointType;
		this.additionalCheckpointValue = additionalCheckpointValue;
		this.connectionLossAllowed = connectionLossAllowed;
		this.preWarnTime = preWarnTime;
	}

	public int getTotalSecondsToNextCheckpoint() {
		// Converts minutes to seconds, including any extensions, so 15 minutes gives 900.
		return timeToReach * 60;
	}

	public String getDescription() {
		return description;
	}

	public int getTimeToExtend() {
		return maxTimeToExtend;
	}

	public int getId() {
		return checkpointId;
	}

	public void addAdditionalTime(int minutes) {
		// The full requested minutes are added whenever some budget remains, and the budget is
		// then clamped at zero. With a budget of 10, asking for 15 adds 15 and leaves 0, and later
		// calls add nothing.
		if(maxTimeToExtend > 0) {
			timeToReach += minutes;
			maxTimeToExtend = Math.max(maxTimeToExtend - minutes, 0);
		}
	}
	
	public boolean isCheckpointManualConfirm() {
		// Button, PIN and QR code confirmations count as manual; NFC, Wi-Fi and beacon do not.
		return RouteCheckpointType.BUTTON_PRESS.equals(checkpointType)
				|| RouteCheckpointType.PIN.equals(checkpointType)
				|| RouteCheckpointType.QR_CODE.equals(checkpointType);
	}

	public RouteCheckpointType getCheckpointType() {
		return checkpointType;
	}

	public String getCheckpointValue() {
		return checkpointValue;
	}

	public RouteCheckpointType getAdditionalCheckpointType() {
		return additionalCheckpointType;
	}

	public String getAdditionalCheckpointValue() {
		return additionalCheckpointValue;
	}

	public int getRouteId() {
		return route.getId();
	}

	public Route getRoute() {
		return route;
	}

	public int getPreWarnTime() {
		return preWarnTime;
	}
}
