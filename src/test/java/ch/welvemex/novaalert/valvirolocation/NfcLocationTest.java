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

/** Job 17: an NFC tag read by the NFC screen reaches the stand-in as the own location (IndLocationData). */
@RunWith(RobolectricTestRunner.class)
public class NfcLocationTest extends LocationTestBase {
    @Test(timeout = 120000)
    public void anNfcTagIsSentAsTheOwnLocation() throws Exception {
        app = AppSession.start("alice", "secret1", "NFC_SCAN_ENABLED", "true", "LOCALIZATION_MODE", "ALWAYS");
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
}
