package ch.welvemex.novaalert.valvirolocation;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import app.beacon.NfcLocationProvider;
import app.beacon2.LocationCollector;
import app.beacon2.QrCodeLocation;
import ch.welvemex.novaalert.ui.NfcHandlerActivity;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An alert carries the GPS position (ReqUserAlarm/Location). */
@RunWith(RobolectricTestRunner.class)
public class AlertLocationTest extends LocationTestBase {
    @Test(timeout = 120000)
    public void anAlertCarriesTheGpsPosition() throws Exception {
        android.location.LocationManager locationManager = AppSession.gpsReceiver();
        app = AppSession.start("alice", "secret1", "GPS_ENABLED", "true", "LOCALIZATION_MODE", "ALWAYS");
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.948);
        fix.setLongitude(7.4474);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        assertTrue("the position is known", AppSession.await(() -> {
            org.robolectric.Shadows.shadowOf(locationManager).simulateLocation(fix);
            return app.service.getGpsLocation() != null && app.service.getGpsLocation().getLatitude() > 46;
        }));
        assertTrue(AppSession.await(() -> !app.service.getTriggerableAlerts().isEmpty()));
        ch.welvemex.mobile.domain.TriggerableAlert fire = (ch.welvemex.mobile.domain.TriggerableAlert) app.service.getTriggerableAlerts().get(0);
        // The alert is triggered as the alert screens do.
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> app.service.createAlertRequest(fire, "USER",
                System.currentTimeMillis(), null, new java.util.ArrayList<>(), new java.util.ArrayList<>()));
        String request = app.server.waitFor("ReqUserAlarm", 30000);
        assertNotNull("the stand-in got the alert", request);
        assertTrue(request, request.contains("<Latitude>46.948</Latitude>") && request.contains("<Longitude>7.4474</Longitude>"));
    }
}
