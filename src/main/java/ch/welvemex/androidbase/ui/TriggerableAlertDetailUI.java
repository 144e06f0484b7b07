package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.domain.AlertListSearchResult;
import ch.welvemex.mobile.domain.MacroResult;
import ch.welvemex.mobile.domain.TriggerableAlert;

/**
 * UI für die Triggerable-Alerts
 */
public interface TriggerableAlertDetailUI extends BaseUI {
    /**
     * Setzt das gewünschte {@link TriggerableAlert} Objekt für diese View
     * @param triggerableAlert
     *            {@link TriggerableAlert} Objekt
     */
    void setTrigerableAlert(TriggerableAlert triggerableAlert);
    
    /**
     * Dieses Objekt wird nicht mehr gefunden
     */
    void setUnknownAlert();
    
    /**
     * Suchergebnisse wurden gefunden
     * @param searchResults
     *            gefunden Ergebnisse
     */
    void setSearchResults(AlertListSearchResult searchResults);
    
    /**
     * Zeigt einen Error, warum die Suche fehlgeschlagen ist
     * 
     * @param errorResID
     *            ResID for error message
     */
    void setSearchFailed(String errorResID);
    
    /**
     * Fügt dem MacroResult einen User hinzu
     * 
     * @param macroResult
     *            {@link MacroResult}
     * @param id
     *            User ID
     * @param nickname
     *            Anzeigename
     * @param email
     *            User Mail
     * @param mobileNumber
     *            User MobileNumber
     */
    void addUserToAddedUsers(MacroResult macroResult, String id, String nickname, String email,
                             String mobileNumber);
    
    /**
     * Shows a toast from the controller
     * @param text
     *            message that will be displayed
     */
    void showToastFromController(String text);
    
    /**
     * Prüft die Berechtigung des Users
     */
    void checkAuthorization();
    
    /**
     * Schlüssel wurde erfolgreich ausgelöst
     */
    void onAlertTriggered();
}
