package ch.welvemex.androidbase.ui;

/**
 * UI für eingehende Alarme mit einer Vorwarnzeit
 */
public interface PreAlertUI extends BaseUI {
    /**
     * Bricht die Vorwarnung ab
     */
    void abortPreAlert();
}
