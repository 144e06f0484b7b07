/*
 * A route report that is either a text/image message or a checkin-only marker. It tracks the image
 * upload's TaskState and progress, and forwards changes to an optional ProgressListener.
 */
package app.route2;

import app.diagnostics.ProgressListener;
import app.diagnostics.TaskState;
import app.diagnostics.Timing2;

public class RouteReport {
    private long createdAt;
    private String text;
    private String guid;
    private ProgressListener listener;
    private TaskState state = TaskState.PENDING;
    private int progress;
    private boolean checkinOnly = false;
    private String checkpointName = null;


    public RouteReport(String guid, String text) {
        this.guid = guid;
        this.text = text;
        this.createdAt = Timing2.nanoTime();
    }

    /**
     * Leaves guid, text and createdAt unset, so createdAt stays 0.
     */
    public RouteReport(String checkpointName) {
        // Is a route report without infos. only send a notification that a
        // checkpoint was hit.
        checkinOnly = true;
        this.checkpointName = checkpointName;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getGuid() {
        return guid;
    }

    public String getText() {
        return text;
    }

    public String getCheckpointName() {
        return checkpointName;
    }

    public TaskState getState() {
        return state;
    }

    public boolean isCheckinOnly() {
        return checkinOnly;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Stores and forwards the progress only when a listener is set, the value changed, and the
     * value is a multiple of 10. For example, 37 is ignored, while 40 is stored and sent. Without
     * a listener nothing is stored.
     */
    public void updateProgress(int progress) {
        if (listener != null && this.progress != progress) {
            if ((progress % 10) != 0) {
                // Do not fire every single percent but only every 10%
                return;
            }
            this.progress = progress;
            listener.onProgress(progress);
        }
    }

    /**
     * The state is stored in every case. STARTED, FAILED (with an empty message) and FINISHED
     * notify the listener. Any other state only changes the field.
     */
    public void setState(TaskState state) {
        this.state = state;
        if (listener != null) {
            switch (state) {
                case STARTED:
                    listener.start();
                    break;
                case FAILED:
                    listener.onError("");
                    break;
                case FINISHED:
                    listener.onComplete();
                    break;
            }
        }
    }



}
