package ch.welvemex.novaalert.valvirolocation;

import app.beacon.NfcLocationProvider;
import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An NFC tag read by the NFC screen reaches the stand-in as the own location (IndLocationData). */
@RunWith(RobolectricTestRunner.class)
public class NfcLocationTest extends LocationTestBase {
    @Test(timeout = 120000)
    public void anNfcTagIsSentAsTheOwnLocation() throws Exception {
        app = AppSession.start("alice", "secret1", "NFC_SCAN_ENABLED", "true", "LOCALIZATION_MODE", "ALWAYS");
        assertTrue(AppSession.await(app.service::isRegisteredWithServer));
        String sent = readNfcPlace("Store room 2", new byte[] {1, 2, 3, 4});
        assertNotNull("the stand-in got the location", sent);
        assertTrue(sent, sent.contains("<NFCLocation>"));
    }

    /** With the site's MIME type configured, a tag holding a link before the location
     *  record is read past the link, and the location is sent. */
    @Test(timeout = 120000)
    public void theLocationRecordAfterALinkIsSent() throws Exception {
        app = AppSession.start("alice", "secret1", "NFC_SCAN_ENABLED", "true", "LOCALIZATION_MODE", "ALWAYS",
                "NFC_SCAN_MIME_TYPE", "application/x-location");
        assertTrue(AppSession.await(app.service::isRegisteredWithServer));
        assertTrue(AppSession.await(NfcLocationProvider::isActive));
        touchTag(new android.nfc.NdefMessage(android.nfc.NdefRecord.createTextRecord("en", "Site plan"),
                android.nfc.NdefRecord.createUri("https://example.org/plan"),
                android.nfc.NdefRecord.createMime("application/x-location", "Store room 2".getBytes("UTF-8"))), new byte[] {5, 6});
        String sent;
        do {
            sent = app.server.waitFor("IndLocationData", 30000);
        } while (sent != null && !sent.contains("Store room 2"));
        assertNotNull("the stand-in got the location", sent);
        assertTrue(sent, sent.contains("<NFCLocation>"));
    }
}
