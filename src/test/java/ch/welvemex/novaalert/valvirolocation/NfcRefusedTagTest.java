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

/** The harmless mistake the code checks for: a tag written for another app is refused on the NFC screen and nothing is sent. */
@RunWith(RobolectricTestRunner.class)
public class NfcRefusedTagTest extends LocationTestBase {
    @Test(timeout = 120000)
    public void aTagWithoutALocationIsRefusedAndNothingIsSent() throws Exception {
        // the site's location tags carry their own MIME type
        app = AppSession.start("alice", "secret1", "NFC_SCAN_ENABLED", "true", "LOCALIZATION_MODE", "ALWAYS",
                "NFC_SCAN_MIME_TYPE", "application/x-location");
        assertTrue(AppSession.await(NfcLocationProvider::isActive));
        // A tag written for another app: a plain text record, which Android hands to the NFC screen.
        android.app.Activity screen = touchTag(NdefRecord.createTextRecord("en", "Meeting at 10"), new byte[] {9, 9});
        ch.welvemex.novaalert.testing.Screens.settle();
        assertTrue(ch.welvemex.novaalert.testing.Screens.visibleTexts(screen).toString(),
                ch.welvemex.novaalert.testing.Screens.visibleTexts(screen).contains(screen.getString(ch.welvemex.novaalert.R.string.nav_config)));
        for (String sent; (sent = app.server.waitFor("IndLocationData", 3000)) != null; ) {
            assertTrue("no NFC location sent: " + sent, !sent.contains("<NFCLocation>"));
        }
    }

    /** A tag read again within a second, after its screen was closed, is ignored, and the
     *  screen of that read closes too instead of staying open and empty. */
    @Test(timeout = 120000)
    public void aTagReadAgainAtOnceLeavesNoScreenOpen() throws Exception {
        app = AppSession.start("alice", "secret1", "NFC_SCAN_ENABLED", "true", "LOCALIZATION_MODE", "ALWAYS");
        assertTrue(AppSession.await(NfcLocationProvider::isActive));
        Thread.sleep(1000); // reads of earlier tests lie more than the one-second throttle back
        android.app.Activity first = touchTag(NdefRecord.createTextRecord("en", "Store room 2"), new byte[] {1, 2});
        first.onBackPressed();
        android.app.Activity again = touchTag(NdefRecord.createTextRecord("en", "Store room 2"), new byte[] {1, 2});
        assertTrue("the second read's screen closes", again.isFinishing());
        Thread.sleep(1000); // and the next test's read lies past it too
    }
}
