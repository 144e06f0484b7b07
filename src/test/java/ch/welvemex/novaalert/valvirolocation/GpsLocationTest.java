package ch.welvemex.novaalert.valvirolocation;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertEquals;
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

/** A GPS fix (Robolectric's location manager) goes with the periodic IndLocationData. */
@RunWith(RobolectricTestRunner.class)
public class GpsLocationTest extends LocationTestBase {
    @Test(timeout = 120000)
    public void theGpsPositionGoesWithThePeriodicLocationUpdate() throws Exception {
        android.location.LocationManager locationManager = AppSession.gpsReceiver();
        app = AppSession.start("bob", "secret2", "GPS_ENABLED", "true", "LOCALIZATION_MODE", "ALWAYS",
                "LOCATION_INFO_INTERVAL", "1;false");
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.3769);
        fix.setLongitude(8.5417);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        String sent = null;
        for (int i = 0; i < 60 && (sent == null || !sent.contains("47.3769")); i++) {
            // The receiver reports a fix now and then, as a GPS receiver does.
            org.robolectric.Shadows.shadowOf(locationManager).simulateLocation(fix);
            ch.welvemex.novaalert.testing.Screens.settle();
            sent = app.server.waitFor("IndLocationData", 1000);
        }
        assertNotNull("the stand-in got a location update", sent);
        assertTrue(sent, sent.contains("47.3769") && sent.contains("8.5417"));
    }

    /**
     * The best-location choice of the GPS collector: a fix replaces the last one when it is more
     * accurate, newer and at most 200 m less accurate, or over 2 minutes newer; not when it is over
     * 2 minutes older, or newer but over 200 m less accurate.
     */
    @Test(timeout = 120000)
    public void theBetterFixIsKept() throws Exception {
        android.location.LocationManager locationManager = AppSession.gpsReceiver();
        // GPS_INTERVAL 0: every fix the receiver reports reaches the collector.
        app = AppSession.start("bob", "secret2", "GPS_ENABLED", "true", "LOCALIZATION_MODE", "ALWAYS", "GPS_INTERVAL", "0");
        long t = System.currentTimeMillis();
        // The collector listens once the server's configuration enabled it.
        assertTrue(AppSession.await(() -> fix(locationManager, 47.0, 5, t) == 47.0));
        assertEquals(47.0, fix(locationManager, 46.1, 500, t + 10000), 0); // newer, 495 m less accurate
        assertEquals(47.0, fix(locationManager, 46.2, 1, t - 180000), 0); // more accurate, 3 min older
        assertEquals(46.3, fix(locationManager, 46.3, 150, t + 30000), 0); // newer, 145 m less accurate
        assertEquals(46.4, fix(locationManager, 46.4, 2, t + 20000), 0); // older, more accurate
        assertEquals(46.5, fix(locationManager, 46.5, 900, t + 200000), 0); // over 2 min newer
    }

    /** Reports a GPS fix; the latitude of the GPS location the app holds afterwards. */
    private double fix(android.location.LocationManager locationManager, double latitude, float accuracy, long time) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(8.5);
        fix.setAccuracy(accuracy);
        fix.setTime(time);
        org.robolectric.Shadows.shadowOf(locationManager).simulateLocation(fix);
        ch.welvemex.novaalert.testing.Screens.settle();
        ch.welvemex.mobile.com.xml.entities.GpsLocation held = app.service.getController().getLastGPSLocation();
        return held != null ? held.getLatitude() : Double.NaN;
    }
}
