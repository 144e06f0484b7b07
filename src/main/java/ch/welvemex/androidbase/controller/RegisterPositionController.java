/*
 * Manages manual position registration from three parts: the location names and QR option
 * configured in the store, a most-recent-first list of chosen locations kept in Persistence, and
 * the current location read from the manual, QR and NFC sources. The recent list is loaded in the
 * constructor and rewritten after each selection. The configured names are reloaded on attach and
 * on the flag, self-test and route-state callbacks, each followed by showRetry on the view.
 * Selecting a location updates the manual location provider, records it as recent and clears the
 * view's error. A QR scan runs in the background and clears the error only when it yields a real
 * location.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.ErrorView;
import app.beacon2.LocationCollector;
import app.beacon2.ManualLocation;
import app.beacon2.ManualLocationProvider;
import app.beacon2.NfcLocation;
import app.beacon2.QrCodeLocation;
import app.braderel.SelfTestStep;
import ch.welvemex.mobile.controller.routeControl.RoutesUIState;

import ch.welvemex.mobile.com.xml.entities.TriggerReason;

import connection.Persistence;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

public class RegisterPositionController extends BackgroundServiceController {
    private static final Logger2 logger = LoggerFactory2.getLogger(RegisterPositionController.class);
    private final ErrorView view;
    /**
     * Most recent first and without duplicates; it stays within the store's maximum once
     * addRecentLocation has run.
     */
    private List recentLocations;
    private boolean qrCodeAvailable;
    /**
     * Null until loadLocationSettings first runs.
     */
    private List locationNames;

    public RegisterPositionController(ErrorView view) {
        this.view = view;

        recentLocations = new ArrayList();

        // Without a provider the list stays empty and nothing is read.
        if (!Persistence.isProviderSet()) {
            return;
        }

        // When Persistence reports no entry under the key, the list comes from readList instead; a
        // failure there leaves the empty list.
        if (!Persistence.exists("recentManualLocations")) {
            try {
                logger.debug("Persistence: Try to read recent manual locations from JSON");
                recentLocations = Persistence.readList("recentManualLocations", String.class);
            } catch (Exception e) {
                logger.error("Persistence: Failed to read recent manual locations from JSON - " + e.getMessage(), e);
            }
            return;
        }

        // read the stored binary list and write it back in the current format
        try (DataInputStream inputStream = Persistence.openStream("recentManualLocations")) {
            // Binary layout: an int count, then that many UTF strings. If reading fails partway,
            // the strings read so far stay in the list and nothing is written back.
            int count = inputStream.readInt();
            for (int i = 0; i < count; ++i) {
                String location = inputStream.readUTF();
                recentLocations.add(location);
            }
        } catch (Exception e) {
            logger.error("Persistence: Failed to read recent manual locations - " + e.getMessage(), e);
            return;
        }
        // A failed write-back is only printed; the list already read stays in memory.
        try {
            Persistence.write("recentManualLocations", recentLocations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds both values from scratch on each call, splitting the store setting on the broken
     * bar character. Empty entries are skipped. An entry equal to QR_CODE after trimming and
     * upper-casing only sets the flag, and other names are kept untrimmed. For example, "Lobby¦
     * qr_code¦¦Gate" gives the names Lobby and Gate with QR available.
     */
    private void loadLocationSettings() {
        locationNames = new ArrayList();
        qrCodeAvailable = false;
        for (String name : StringUtils.split(store.getManualLocations(), "\u00a6")) {
            if (StringUtils.isEmpty(name)) {
                continue;
            }
            if ("QR_CODE".equals(name.trim().toUpperCase())) {
                qrCodeAvailable = true;
            } else {
                locationNames.add(name);
            }
        }
    }

    /**
     * The MANUAL collector is cast to ManualLocationProvider and updated with the reason
     * MANUAL_QR_SCAN. The choice then goes to the front of the recent list.
     */
    public void onLocationSelected(String location) {
        ((ManualLocationProvider) service.getLocationCollector(LocationCollector.LocationType.MANUAL)).updateLocation(location, TriggerReason.MANUAL_QR_SCAN);
        addRecentLocation(location);
        view.clearError();
    }

    /**
     * Moves or inserts the location at the front, then trims from the end to the store's maximum.
     * With [A, B, C] and a maximum of 3, adding B gives [B, A, C] and adding D gives [D, B, A]. A
     * maximum of zero or less empties the list. The list is written only when a provider is set; a
     * write failure is logged and the change stays in memory.
     */
    public void addRecentLocation(String location) {
        if (recentLocations.contains(location)) {
            recentLocations.remove(location);
        }
        recentLocations.add(0, location);
        while (recentLocations.size() > store.getMaxRecentManualLocations()) {
            recentLocations.remove(recentLocations.size() - 1);
        }
        try {
            if (Persistence.isProviderSet()) {
                logger.debug("Persistence: Try to write recent manual locations");
                Persistence.write("recentManualLocations", recentLocations);
            }
        } catch (Exception e) {
            logger.error("Persistence: Failed to write recent manual locations - " + e.getMessage(), e);
        }
    }

    /**
     * Runs in the background. A null result or any of the four sentinel locations leaves the error
     * shown; any other result clears it.
     */
    public void scanQrLocation() {
        AsyncRunner.runAsync("scanning for QR-Location", new Runnable() {
            @Override
            public void run() {
                LocationCollector.Location2 location = service.scanForNewLocation(LocationCollector.LocationType.QRCODE, TriggerReason.MANUAL_QR_SCAN);
                if (location == null) {
                    return;
                }
                if (location == LocationCollector.Location2.NO_LOCATION || location == LocationCollector.Location2.NOT_AVAILABLE
                        || location == LocationCollector.Location2.NOT_CONFIGURED || location == LocationCollector.Location2.TIMEOUT) {
                    return;
                }
                view.clearError();
            }
        });
    }

    @Override
    public void onFlagsChanged(boolean qrCodeAvailable, boolean manualAvailable, boolean nfcAvailable) {
        loadLocationSettings();
        view.showRetry();
    }

    public void onResumed() {
        view.showRetry();
    }

    @Override
    public void onSelfTest(SelfTestStep stepAfter) {
        loadLocationSettings();
        view.showRetry();
    }

    @Override
    public void onRouteState(RoutesUIState routeState) {
        loadLocationSettings();
        view.showRetry();
    }

    @Override
    protected void onAttached() {
        loadLocationSettings();
        view.showRetry();
    }

    public boolean isLocationFeatureAvailable() {
        return service.isLocalizationSupported();
    }

    public boolean isQrCodeAvailable() {
        return qrCodeAvailable;
    }

    public void clearLocations() {
        service.reset();
        view.showRetry();
    }

    /**
     * Checks manual, then QR code, then NFC, and returns the value of the first source present, or
     * null when none is set.
     */
    public String getCurrentLocationName() {
        ManualLocation manualLocation = service.getManualLocation();
        if (manualLocation != null) {
            return manualLocation.getLocation();
        }
        QrCodeLocation qrCodeLocation = service.getQrCodeLocation();
        if (qrCodeLocation != null) {
            return qrCodeLocation.getCode();
        }
        NfcLocation nfcLocation = service.getNfcLocation();
        if (nfcLocation != null) {
            return nfcLocation.getLocation();
        }
        return null;
    }

    /**
     * Uses the same order as getCurrentLocationName; -1 means no source is set.
     */
    public long getCurrentLocationTimestamp() {
        ManualLocation manualLocation = service.getManualLocation();
        if (manualLocation != null) {
            return manualLocation.getTimestamp();
        }
        QrCodeLocation qrCodeLocation = service.getQrCodeLocation();
        if (qrCodeLocation != null) {
            return qrCodeLocation.getTimestamp();
        }
        NfcLocation nfcLocation = service.getNfcLocation();
        if (nfcLocation != null) {
            return nfcLocation.getTimestamp();
        }
        return -1L;
    }


    /**
     * Returns the live list, which is null before the settings are first loaded.
     */
    public List getLocationNames() {
        return locationNames;
    }

    /**
     * Returns the live list, so callers see later additions and trimming.
     */
    public List getRecentLocations() {
        return recentLocations;
    }

    public boolean hasLocationSource() {
        return service.getManualLocation() != null || service.getQrCodeLocation() != null || service.getNfcLocation() != null;
    }

}
