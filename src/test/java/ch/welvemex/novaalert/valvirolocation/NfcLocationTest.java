package ch.welvemex.novaalert.valvirolocation;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: an NFC tag read by the NFC screen reaches the stand-in as the own location (IndLocationData). */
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
}
