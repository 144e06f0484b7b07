package ch.welvemex.novaalert.valvirolocation;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.beacon2.LocationCollector;
import app.beacon2.QrCodeLocation;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dashboard's localization tile opens the own position, as the stand-in answers it. */
@RunWith(RobolectricTestRunner.class)
public class LocalizationScreenTest extends LocationTestBase {
    @Test(timeout = 120000)
    public void theLocalizationScreenShowsThePlaceTheServerKnows() throws Exception {
        app = AppSession.start("alice", "secret1", "NFC_SCAN_ENABLED", "true", "LOCALIZATION_MODE", "ALWAYS");
        String sent = readNfcPlace("Workshop", new byte[] {5, 6});
        assertNotNull(sent);
        // The dashboard's localization tile opens the screen.
        androidx.fragment.app.Fragment screen = app.open(ch.welvemex.novaalert.R.id.menu_localisation);
        assertTrue(String.valueOf(screen), screen instanceof ch.welvemex.novaalert.ui.localization.LocalizationFragment);
        assertNotNull("the app asked the server where it is", app.server.waitFor("ReqRunMacro", 30000));
        assertTrue(ch.welvemex.novaalert.testing.Screens.visibleTexts(app.activity).toString(), AppSession.await(() ->
                ch.welvemex.novaalert.testing.Screens.visibleTexts(app.activity).toString().contains("Workshop")));
    }
}
