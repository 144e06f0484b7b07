package ch.welvemex.mobile.controller.routeControl;

import ch.welvemex.mobile.common.IProgress;
import ch.welvemex.mobile.common.ProgressState;
import ch.welvemex.mobile.common.Timing;

/**
 * One entry in the route report list. It is either a checkpoint header (name only) or an event
 * (guid, message and creation time).
 */
public class RouteReport {
    // fields
    private String guidString;
    private String messageString;
    private ProgressState uploadState = ProgressState.PENDING;
    private int fileUploadProgress;
    private IProgress uploadListener;
    private String routeCheckpointName;
    private boolean isCheckpointHeader;
    private long createdAt;

    /**
     * This constructor sets the type of the {@link RouteReport} to "checkpoint".
     * @param checkpointName the name of this checkpoint
     */
    public RouteReport(String checkpointName) {
        // Header entries have no guid or message, and createdAt stays 0.
        this.isCheckpointHeader = true;
        this.routeCheckpointName = checkpointName;
    }

    /**
     * This constructor sets the type of the {@link RouteReport} to "event".
     * @param guid the guid of the underlying route event.
     * @param eventMessage the message of the route event.
     */
    public RouteReport(String guid, String eventMessage) {
        this.isCheckpointHeader = false;
        this.guidString = guid;
        this.messageString = eventMessage;
        this.createdAt = Timing.currentMillisSinceJanuary1970();
    }

    /**
     * @return the guidString
     * @uml.property name="guidString"
     */
    public String getGuidString() {
        return this.guidString;
    }

    /**
     * @param guidString the guidString to set
     * @uml.property name="guidString"
     */
    public void setGuidString(String guidString) {
        this.guidString = guidString;
    }

    /**
     * @return the messageString
     * @uml.property name="messageString"
     */
    public String getMessageString() {
        return this.messageString;
    }

    /**
     * @param messageString the messageString to set
     * @uml.property name="messageString"
     */
    public void setMessageString(String messageString) {
        this.messageString = messageString;
    }

    /**
     * @param uploadState the uploadState to set
     * @uml.property name="uploadState"
     */
    public void setUploadState(ProgressState uploadState) {
        this.uploadState = uploadState;
        // With no listener registered, only the state is stored. PENDING and any other unhandled
        // states are never forwarded.
        if (this.uploadListener != null) {
            switch (this.uploadState) {
            case STARTED:
                this.uploadListener.start();
                break;

            case FAILED:
                // The listener always gets an empty failure text; no reason is kept here.
                this.uploadListener.failed("");
                break;

            case FINISHED:
                this.uploadListener.setFinished();
                break;

            default:
                break;
            }
        }
    }

    /**
     * @return the uploadState
     * @uml.property name="uploadState"
     */
    public ProgressState getUploadState() {
        return this.uploadState;
    }

    public int getFileUploadProgress() {
        return this.fileUploadProgress;
    }

    public void setFileUploadProgress(int fileUploadProgress) {
        // Progress is stored only while a listener is registered, only when it changes, and only
        // at multiples of 10. getFileUploadProgress therefore returns the last forwarded value.
        // Example: 37 is dropped, 40 is stored and sent.
        if (this.uploadListener != null && this.fileUploadProgress != fileUploadProgress) {
            if (fileUploadProgress % 10 == 0) {
                this.fileUploadProgress = fileUploadProgress;
                this.uploadListener.setProgress(fileUploadProgress);
            }
        }
    }

    public void registerUploadListener(IProgress listener) {
        // Replaces any earlier listener. The current state is not replayed to the new one.
        this.uploadListener = listener;
    }

    /**
     * @return the routeCheckpointName
     */
    public String getRouteCheckpointName() {
        return this.routeCheckpointName;
    }

    /**
     * @param routeCheckpointName the routeCheckpointName to set
     */
    public void setRouteCheckpointName(String routeCheckpointName) {
        this.routeCheckpointName = routeCheckpointName;
    }

    /**
     * @return the isCheckpointHeader
     */
    public boolean isCheckpointHeader() {
        return this.isCheckpointHeader;
    }

    /**
     * @param isCheckpointHeader the isCheckpointHeader to set
     */
    public void setCheckpointHeader(boolean isCheckpointHeader) {
        this.isCheckpointHeader = isCheckpointHeader;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }
}
