package ch.welvemex.androidbase.ui;

import android.content.Context;

import ch.welvemex.androidbase.ui.util.DisableUIAutosync;
import ch.welvemex.androidbase.ui.util.NonblockingUICall;
import ch.welvemex.mobile.controller.ConnectionStatus;
import ch.welvemex.mobile.controller.ResolvableError;
import ch.welvemex.mobile.domain.ServerDegradation;

import java.util.List;

/**
 * Interface für ConnectionStatusController
 */
public interface ConnectionStatusUI extends BaseUI {
    /**
     * Wird vom Controller aufgerufen, wenn sich der Verbindungsstatus geändert hat.
     * @param status
     *            Der neue Status
     */
    @NonblockingUICall
    void onConnectionStatusChanged(ConnectionStatus status);
    
    /**
     * Prüft, ob diese UI den Error behandeln kann
     * 
     * @param resolvableError
     *            Error, welcher versucht wird, aufgel&ouml;st zu werden
     * @return true, wenn der Error von diesem UI Teil gekapselt werden kann
     */
    @DisableUIAutosync
    boolean canHandleError(ResolvableError resolvableError);
    
    /**
     * Setzt, ob ein Beenden der Anwendung möglich ist
     * @param isShutdownPossible
     *            true, wenn ein Shutdown möglich ist
     */
    void setShutdownPossible(boolean isShutdownPossible);
    
    /**
     * Reconnect ist fehlgeschlagen
     * 
     * @param context
     *            Context
     */
    void showReconnectFailed(Context context);
    
    /**
     * Reconnect war ein Erfolg
     * 
     * @param context
     *            Context
     */
    void showReconnectSuccessful(Context context);
    
    /**
     * Wird aufgerufen, wenn sich die Liste der {@link ServerDegradation} &auml;ndert
     *
     * @param combinedServerDegradations
     *            alle {@link ServerDegradation}
     */
    void fireServerDegradationListChanged(List<ServerDegradation> combinedServerDegradations);
}
