package ch.welvemex.novaalert.valvirolocation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import app.beacon.NfcLocationProvider;
import ch.welvemex.novaalert.ui.NfcHandlerActivity;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 17: a location taken by the user (NFC tag) reaches the stand-in as IndLocationData. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private AppSession app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    /** A tag as the NFC service hands it over (Tag.createMockTag, whose parameters vary by API level). */
    static android.nfc.Tag tag(byte[] id) throws Exception {
        for (java.lang.reflect.Method m : android.nfc.Tag.class.getMethods()) {
            if (!m.getName().equals("createMockTag")) continue;
            Class<?>[] p = m.getParameterTypes();
            Object[] args = new Object[p.length];
            args[0] = id;
            args[1] = new int[0];
            args[2] = new android.os.Bundle[0];
            for (int i = 3; i < p.length; i++) args[i] = p[i] == long.class ? 0L : null;
            return (android.nfc.Tag) m.invoke(null, args);
        }
        throw new AssertionError("no Tag.createMockTag");
    }

    @Test(timeout = 60000)
    public void anNfcTagIsSentAsTheOwnLocation() throws Exception {
        // A device with an NFC reader.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        app = AppSession.start("alice", "secret1", "NFC_SCAN_ENABLED", true, "LOCALIZATION_MODE", "ALWAYS");
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[] {new NdefMessage(NdefRecord.createTextRecord("en", "Store room 2"))});
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag(new byte[] {1, 2, 3, 4}));
        assertTrue("the NFC reader is watched once the server enabled it", AppSession.await(NfcLocationProvider::isActive));
        assertTrue(AppSession.await(app.service::isRegisteredWithServer));
        Robolectric.buildActivity(NfcHandlerActivity.class, intent).setup();
        String sent;
        do {
            sent = app.server.waitFor("IndLocationData", 10000);
        } while (sent != null && !sent.contains("Store room 2"));
        assertNotNull("the stand-in got the location", sent);
        assertTrue(sent, sent.contains("<NFCLocation>"));
    }

    @Test(timeout = 60000)
    public void theGpsPositionGoesWithThePeriodicLocationUpdate() throws Exception {
        android.app.Application context = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(context).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager locationManager =
                (android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        org.robolectric.Shadows.shadowOf(locationManager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        app = AppSession.start("bob", "secret2", "GPS_ENABLED", "true", "LOCALIZATION_MODE", "ALWAYS",
                "LOCATION_INFO_INTERVAL", "1;false");
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.3769);
        fix.setLongitude(8.5417);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        String sent = null;
        for (int i = 0; i < 20 && (sent == null || !sent.contains("47.3769")); i++) {
            // The receiver reports a fix now and then, as a GPS receiver does.
            org.robolectric.Shadows.shadowOf(locationManager).simulateLocation(fix);
            ch.welvemex.novaalert.testing.Screens.settle();
            sent = app.server.waitFor("IndLocationData", 1000);
        }
        assertNotNull("the stand-in got a location update", sent);
        assertTrue(sent, sent.contains("47.3769") && sent.contains("8.5417"));
    }
}
