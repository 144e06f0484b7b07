package ch.welvemex.novaalert.valvirolocation;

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

/** Job 17: a location taken by the user (NFC tag) reaches the stand-in as IndLocationData. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private AppSession app;

    /** A device with an NFC reader. The NFC provider is one per process and keeps the adapter it
     *  found first, so each test's application gets a fresh one. */
    @org.junit.Before
    public void nfcReader() throws Exception {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        java.lang.reflect.Field instance = NfcLocationProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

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

    @Test(timeout = 120000)
    public void anNfcTagIsSentAsTheOwnLocation() throws Exception {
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
            sent = app.server.waitFor("IndLocationData", 30000);
        } while (sent != null && !sent.contains("Store room 2"));
        assertNotNull("the stand-in got the location", sent);
        assertTrue(sent, sent.contains("<NFCLocation>"));
    }

    @Test(timeout = 120000)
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
        for (int i = 0; i < 60 && (sent == null || !sent.contains("47.3769")); i++) {
            // The receiver reports a fix now and then, as a GPS receiver does.
            org.robolectric.Shadows.shadowOf(locationManager).simulateLocation(fix);
            ch.welvemex.novaalert.testing.Screens.settle();
            sent = app.server.waitFor("IndLocationData", 1000);
        }
        assertNotNull("the stand-in got a location update", sent);
        assertTrue(sent, sent.contains("47.3769") && sent.contains("8.5417"));
    }

    @Test(timeout = 120000)
    public void aTagWithoutALocationIsRefusedAndNothingIsSent() throws Exception {
        app = AppSession.start("alice", "secret1", "NFC_SCAN_ENABLED", "true", "LOCALIZATION_MODE", "ALWAYS");
        assertTrue(AppSession.await(NfcLocationProvider::isActive));
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        // A tag written for another app: a record of another type than the location text.
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(
                NdefRecord.createMime("application/json", "{\"door\":4}".getBytes(java.nio.charset.StandardCharsets.UTF_8)))});
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag(new byte[] {9, 9}));
        NfcHandlerActivity screen = Robolectric.buildActivity(NfcHandlerActivity.class, intent).setup().get();
        ch.welvemex.novaalert.testing.Screens.settle();
        assertTrue(ch.welvemex.novaalert.testing.Screens.visibleTexts(screen).toString(),
                ch.welvemex.novaalert.testing.Screens.visibleTexts(screen).contains(screen.getString(ch.welvemex.novaalert.R.string.nav_config)));
        for (String sent; (sent = app.server.waitFor("IndLocationData", 3000)) != null; ) {
            assertTrue("no NFC location sent: " + sent, !sent.contains("<NFCLocation>"));
        }
    }

    @Test(timeout = 120000)
    public void theLocalizationScreenShowsThePlaceTheServerKnows() throws Exception {
        app = AppSession.start("alice", "secret1", "NFC_SCAN_ENABLED", "true", "LOCALIZATION_MODE", "ALWAYS");
        assertTrue(AppSession.await(NfcLocationProvider::isActive));
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[] {new NdefMessage(NdefRecord.createTextRecord("en", "Workshop"))});
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag(new byte[] {5, 6}));
        Robolectric.buildActivity(NfcHandlerActivity.class, intent).setup();
        String sent;
        do {
            sent = app.server.waitFor("IndLocationData", 30000);
        } while (sent != null && !sent.contains("Workshop"));
        assertNotNull(sent);
        // The dashboard's localization tile opens the screen.
        androidx.fragment.app.Fragment screen = app.open(ch.welvemex.novaalert.R.id.menu_localisation);
        assertTrue(String.valueOf(screen), screen instanceof ch.welvemex.novaalert.ui.localization.LocalizationFragment);
        assertNotNull("the app asked the server where it is", app.server.waitFor("ReqRunMacro", 30000));
        assertTrue(ch.welvemex.novaalert.testing.Screens.visibleTexts(app.activity).toString(), AppSession.await(() ->
                ch.welvemex.novaalert.testing.Screens.visibleTexts(app.activity).toString().contains("Workshop")));
    }

    @Test(timeout = 120000)
    public void aScannedQrCodeIsSentAsTheOwnLocation() throws Exception {
        android.app.Application context = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(context).grantPermissions(android.Manifest.permission.CAMERA);
        app = AppSession.start("bob", "secret2", "LOCALIZATION_MODE", "ALWAYS");
        // A screen asks for the place by QR code (as the position, macro and route screens do).
        java.util.concurrent.Future<LocationCollector.Location2> asked = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> app.service.createMessage(LocationCollector.LocationType.QRCODE,
                        ch.welvemex.mobile.com.xml.entities.TriggerReason.MANUAL_QR_SCAN));
        Intent started = null;
        for (int i = 0; i < 400 && started == null; i++) {
            Thread.sleep(25);
            ch.welvemex.novaalert.testing.Screens.settle();
            started = org.robolectric.Shadows.shadowOf(context).getNextStartedActivity();
        }
        assertNotNull("the scanner screen opens", started);
        assertTrue(started.toString(), started.getComponent().getClassName().endsWith("ScannerActivity"));
        org.robolectric.android.controller.ActivityController<ch.welvemex.novaalert.ui.ScannerActivity> scanner =
                Robolectric.buildActivity(ch.welvemex.novaalert.ui.ScannerActivity.class, started).setup();
        // The camera screen (zxing) answers with the code it read.
        Intent result = new Intent().putExtra("SCAN_RESULT", "ROOM-117").putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        org.robolectric.Shadows.shadowOf(scanner.get()).receiveResult(
                org.robolectric.Shadows.shadowOf(scanner.get()).getNextStartedActivity(), android.app.Activity.RESULT_OK, result);
        assertTrue(String.valueOf(asked.get(60, java.util.concurrent.TimeUnit.SECONDS)), asked.get() instanceof QrCodeLocation);
        String sent;
        do {
            sent = app.server.waitFor("IndLocationData", 30000);
        } while (sent != null && !sent.contains("ROOM-117"));
        assertNotNull("the stand-in got the scanned place", sent);
        assertTrue(sent, sent.contains("<QRCodeLocation>"));
    }
}
