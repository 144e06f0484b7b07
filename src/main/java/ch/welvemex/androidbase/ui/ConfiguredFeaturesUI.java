package ch.welvemex.androidbase.ui;

import ch.welvemex.mobile.controller.localisation.BtLeButton;
import ch.welvemex.mobile.domain.ChatChannel;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Diese Ui steuert die Smartphone Oberfläche ab. (View = ceq_main_activity UI Controller =
 * ConfiguredFeaturesController)
 */
public interface ConfiguredFeaturesUI extends BaseUI {
    
    /**
     * Alarmierung laeuft und muss quittiert werden
     * 
     * @param alertCount
     *            Anzahl Alarmierungen (alle)
     */
    void setCurrentIncommingAlerts(int alertCount);
    
    /**
     * Aktiviert/Deaktiviert die Navigation Bar (button icon und seitenmenu)
     *
     * @param enabled
     */
    void setStatusBarVisible(boolean enabled, boolean alertEnabled, boolean roleCheckEnabled);
    
    /**
     * Alarminfos liegen zum Aufklappen bereit
     * 
     * @param count
     *            Anzahl möglicher Informationen
     */
    void setCurrentContinuingAlerts(int count);
    
    /**
     * Konfiguration hat sich geändert
     */
    void setConfigHasChanged();
    
    /**
     * Neue Konfiguration wurde empfangen
     */
    void setConfigReceived();
    
    /**
     * Neue Nachrichten emfangen
     * 
     * @param numberOfMessages
     *            count der neuen Nachrichten
     */
    void setNewMessages(int numberOfMessages);
    
    /**
     * Sichtbarkeit des Alamspeichers einstellen
     * 
     * @param visible
     */
    void setHistoryVisible(boolean visible);
    
    /**
     * Sichtbarkeit der Alarmierung einstellen
     * 
     * @param visible
     */
    void setContinuingAlertVisible(boolean visible);
    
    /**
     * Sichtbarkeit der neuen Alarme einstellen
     * 
     * @param visible
     */
    void setNewAlertVisible(boolean visible);
    
    /**
     * Sichtbarkeit der Chatnachrichten einstellen
     * 
     * @param visible
     */
    void setChatVisible(boolean visible);
    
    /**
     * Sichtbarkeit der Alarmschlüssel einstellen
     * 
     * @param visible
     */
    void setTriggerableAlertVisible(boolean visible);
    
    /**
     * Sichtbarkeit der Lokalisierung einstellen
     * 
     * @param visible
     */
    void setLocalizationVisible(boolean visible);
    
    /**
     * Sichtbarkeit des Einsatzortes einstellen
     * 
     * @param visible
     */
    void setEnterLocationVisible(boolean visible);
    
    /**
     * Sichtbarkeit der Makros einstellen
     * 
     * @param visible
     */
    void setMacroVisible(boolean visible);
    
    /**
     * Wird aufgerufen, wenn der PTT-Channel gewechselt wurde
     */
    void pttChannelChanged(ChatChannel channel);
    
    /**
     * Sichtbarkeit von PTT einstellen
     *
     * @param visible
     */
    void setPttVisible(boolean visible);
    
    /**
     * Sichtbarkeit vom Problem-Report einstellen
     *
     * @param visible
     */
    void setCanSendProblemReportVisible(boolean visible);
    
    /**
     * Wird aufgerufen, wenn der Hintergrund-Service bereit ist.
     */
    void onBackgroundServiceReady();
    
    /**
     * Anzeige und Actionbar aktualisieren
     */
    void retranslateGUI();
    
    /**
     * Status eines BT-Buttons hat sich geändert
     */
    void btButtonStatusChanged(BtLeButton btLeButton);
    
    /**
     * This signature matches cordStateChanged in AlertDeviceConfigurationsUI. A class implementing
     * both interfaces provides one method that serves both, and that method cannot tell which
     * interface the call came through.
     */
    void cordStateChanged(boolean connected);
    
    /**
     * Receives only a connection flag and no device object, unlike btButtonStatusChanged, which
     * passes the BtLeButton whose status changed.
     */
    void panicButtonStateChanged(boolean isConnected);

    /**
     * Takes no arguments, so the implementation has to read the current button state itself when
     * called.
     */
    void flic2ButtonChanged();

    /**
     * Fordert die benötigten Permissions an. Das Ergebnis kommt als AtomicBoolean an den übergebenen Methodenparameter zurück.
     * @param requiredPermissions
     *          Liste mit den benötigten Permissions
     * @param permissionGranted
     *          Ergebnis der Permission Anfrage
     */
    void ensurePermissions(List<String> requiredPermissions, final AtomicBoolean permissionGranted);

    /**
     * Setzt die Sichtbarkeit des Loneworkers
     *
     * @param visible
     *          true wenn sichtbar
     */
    void setValviroVisible(boolean visible);

    /**
     * Setzt die Sichtbarkeit der Tourenkontrolle
     *
     * @param visible
     *          true wenn sichbar
     */
    void setRouteVisible(boolean visible);

    /**
     * Setzt ob der Valviro gerade läuft
     *
     * @param routeRunning
     *          true wenn er läuft
     */
    void setValviroRunning(boolean routeRunning);

    /**
     * Paired with stopToolbarBlinking, which ends the blinking. Both values are plain ints with no
     * range stated here, and the implementation decides how they map to toolbar tabs.
     */
    void startToolbarBlinking(int activeTab, int alertTab);

    /**
     * Wird aufgerufen, wenn sich die Aktivierung des WelcomeScreens geändert hat
     * @param newState true wenn der WelcomeScreen aktiviert ist, otherwise false
     */
    void welcomeScreenActivatedChanged(boolean newState);
    
    /**
     * Alarmschlüssel-Shortcuts wurden geändert
     */
    void updateAlertShortcuts();
    
    /**
     * Setzt ob eine Tour gerade läuft
     *
     * @param routeRunning
     *          true wenn sie läuft
     */
    void setRouteRunning(boolean routeRunning);
    
    /**
     * Beendet das Blinken der Toolbar
     */
    void stopToolbarBlinking();
}
