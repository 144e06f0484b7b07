package ch.welvemex.androidbase.ui;

import ch.welvemex.androidbase.util.FutureAction;
import ch.welvemex.mobile.common.IStoppableProgress;

/**
 * Interface aller B-UI's
 */
public interface BaseUI extends BaseUIConfirmOnly {
    
    /**
     * Zeigt einen runden Lade-Kreis an
     * @param text
     *            Wahlweise ein Text, welcher dazu angezeigt wird
     */
    void setBusy(String text);
    
    /**
     * Entfernt einen runden Lade-Kreis
     */
    void setNotBusy();
    
    /**
     * Aktualisiert einen bereits sichtbaren runden Lade-Kreis mit einem anderen Text
     * @param text
     *            Text, welcher dazu angezeigt wird
     */
    void updateBusyText(String text);
    
    /**
     * Fragt den Benutzer eine Frage mit einem bestätigen Button
     * 
     * @param title
     *            Titel
     * @param message
     *            Message
     * @return das Retourir-Objekt
     */
    FutureAction<Void> confirmWithUser(String title, String message);
    
    /**
     * Fragt den Benutzer eine Frage mit einem bestätigen Button
     * 
     * @param title
     *            Titel
     * @param message
     *            Message
     * @param tokens
     *            optionale Text fuer einen Ok-Button
     * @return das Retourir-Objekt
     */
    FutureAction<Void> confirmWithUser(String title, String message, String tokens);
    
    
    /**
     * Zeigt einen Fortschritts-Dialog an
     * 
     * @param title
     *            Titel
     * @param message
     *            Message
     * @param cancel
     *            optionale Text fuer einen Abbruch-Button
     * @param tokens
     *            optionale Text fuer einen Ok-Button
     * @return das Fortschritts-Objekt
     */
    IStoppableProgress progressDialog(String title, String message, String cancel, String
        tokens);
    
    /**
     * @return true, wenn diese UI aktuell einem Benutzer zur Verf&uuml;gung steht.
     */
    boolean isUIAvailable();
    
    /**
     * Zeigt an, dass eine Aktion erfolgreich war
     */
    void showSuccess();
}
