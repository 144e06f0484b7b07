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

/** Job 17: the dashboard's localization tile opens the own position, as the stand-in answers it. */
@RunWith(RobolectricTestRunner.class)
public class LocalizationScreenTest extends LocationTestBase {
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
}
