package ch.welvemex.androidbase.ui;

import ch.welvemex.androidbase.util.LocalizationHelper;
import ch.welvemex.mobile.controller.LocalizationRequest;
import ch.welvemex.mobile.domain.Attachment;

import java.io.File;

/**
 * Steuert die Image-UI-Komponente
 */
public interface ImageViewUI extends BaseUI {
    /**
     * Setzt das gewünschte Attachment für die Anzeige
     * @param attachment
     */
    void setAttachment(Attachment attachment);
    
    /**
     * Aktualisierung hat begonnen
     */
    void startUpdating();
    
    /**
     * Prozentanzeige
     * @param progress
     *            vom 0 - 100
     */
    void updateProgressChanged(int progress);
    
    /**
     * Aktualisierung fehlgeschlagen
     * @param errorMessage
     *            Fehlermeldung
     */
    void updateFailed(String errorMessage);
    
    /**
     * Aktualisierung erfolgreich
     * @param renamedAttachment
     * 	 neues Attachment mit aktuellen Metadaten
     */
    void updateFinished(Attachment renamedAttachment, File thumbNail);
    
    /**
     * Starte Localization
     */
    void onLocalizationStart();
    
    /**
     * Lokalisation beendet
     * @param request
     *  aktueller Request
     * @param updateLocalizationRequest
     *            Response Wrapper
     */
    void onLocalizationFinished(LocalizationRequest request,
                                LocalizationHelper.IUpdateLocalizationRequest
                                    updateLocalizationRequest);
    
    /**
     * Lokalisierung nicht entgegen nehmbar
     */
    void onLocalizationNotSupported();
    
    /**
     * Lokalisierung fehlgeschlagen
     */
    void onLocalizationFailed();
}
