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

/** Job 17, the harmless mistake the code checks for: a tag written for another app is refused on the NFC screen and nothing is sent. */
@RunWith(RobolectricTestRunner.class)
public class NfcRefusedTagTest extends LocationTestBase {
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
}
