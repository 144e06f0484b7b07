package ch.welvemex.androidbase.ui;

import ch.welvemex.androidbase.ui.util.NonblockingUICall;

/**
 * UI für das Registrieren einer Position
 */
public interface RegisterPositionUI extends BaseUI {

    /**
     * Wird aufgerufen, wenn sich die Position geändert hat
     */
    @NonblockingUICall
    void onLocationChanged();
    
    /**
     * Schliesst die Activity
     */
    @NonblockingUICall
    void closeActivity();
}
