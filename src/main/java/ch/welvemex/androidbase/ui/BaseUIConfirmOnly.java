package ch.welvemex.androidbase.ui;

import ch.welvemex.androidbase.util.FutureAction;

/**
 * Interface aller B-UI's, welche Bestätigungen abfragen k&ouml;nnen
 */
public interface BaseUIConfirmOnly {
    /**
     * Fragt den Benutzer eine Frage mit ein oder mehreren bestätigen Button
     * 
     * @param title
     *            Titel
     * @param message
     *            Message
     * @param positive
     *            optionale Text fuer einen Ok-Button
     * @param negative
     *            optionale Text fuer einen Abbruch-Button
     * @return das Retourir-Objekt
     */
    FutureAction<Void> confirmWithUser(String title, String message, String positive, String
        negative);
    
}
