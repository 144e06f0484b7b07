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

/** Job 17: a QR code scanned when a screen asks for the place reaches the stand-in (IndLocationData). */
@RunWith(RobolectricTestRunner.class)
public class QrLocationTest extends LocationTestBase {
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
