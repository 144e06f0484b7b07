package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.controller.LocalizationRequest;

/**
 * UI fuer das Lokalisieren und Stoppen des Lokalisieren
 */
public interface LocalizationUI extends BaseUI {
    /**
     * Starte Localization
     */
    void onLocalizationStart();

    /**
     * Lokalisierung nicht entgegen nehmbar
     */
    void onLocalizationNotSupported();
    
    /**
     * Lokalisierung fehlgeschlagen
     */
    void onLocalizationFailed();
    
    /**
     * Download background image
     * @param progress
     *            Progress in percent
     */
    void onMapDownload(int progress);

    /**
     * Starte Download von Map - Background und Image vom Semaphor
     */
    void onMapDownloadStart();
    
    /**
     * Fertig mit Download von Karten
     * @param request
     *  aktueller Request
     * @param filePath
     *            Pfad zum Semaphor
     * @param isMapEmpty
     *            true, wenn Map Datei leer, ansonsten false
     */
    void onMapDownloadFinished(LocalizationRequest request, String filePath, boolean isMapEmpty);

    /**
     * Download von Karten fehlgeschlagen
     */
    void onMapDownloadFailed();
    
    /**
     * Semaphore Image in neuer Position
     * @param rotationImageFilePath
     *            Pfad zum Image File des Semaphores
     * @param xAchsisposition
     *            X Koordinate der Position
     * @param yAchsisposition
     *            Y Koordinate der Position
     */
    void onLocalizationReceived(String rotationImageFilePath, String xAchsisposition, int yAchsisposition);
}
