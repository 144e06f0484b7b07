package timeline;

/**
 * The state of one step of a trigger timeline, shown as the step's marker.
 */
public enum StepStatus {
    COMPLETED, FAILED, ACTIVE, INACTIVE
}
