package ch.welvemex.novaalert.ptt;

import static ch.welvemex.novaalert.testing.AppSession.PNG;
import static ch.welvemex.novaalert.testing.AppSession.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import androidx.fragment.app.Fragment;
import app.screens.WebViewerFragment;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.localization.LocalizationFragment;
import ch.welvemex.novaalert.valvirolocation.LocationTestBase;
import connection.FileTransferManager;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The map position: the map of the place the server knows is downloaded over the side
 * connection (118) and shown by the localization screen; its go-to button opens the position through
 * AttachmentOpener (no maps app here: the app's web viewer).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceMapTest extends LocationTestBase {
    @Test(timeout = 120000)
    public void thePlaceMapIsShownAndItsPositionOpens() throws Exception {
        app = AppSession.start(server -> server.putAttachment("Workshop", PNG), "alice", "secret1",
                "NFC_SCAN_ENABLED", "true", "LOCALIZATION_MODE", "ALWAYS");
        readNfcPlace("Workshop", new byte[] {5, 6});

        Fragment screen = app.open(R.id.menu_localisation);
        assertTrue(String.valueOf(screen), screen instanceof LocalizationFragment);
        assertEquals("the place's map is fetched", "Workshop", app.server.waitFor("LocalizationDownload", 30000));
        View goTo = screen.requireView().findViewById(R.id.ib_go_to_button);
        assertTrue("the map is shown", await(() -> goTo.getVisibility() == View.VISIBLE
                && screen.requireView().findViewById(R.id.map_view).getVisibility() == View.VISIBLE));
        assertArrayEquals(PNG, Files.readAllBytes(FileTransferManager.getLocalizationFile().toPath()));

        Screens.tap(goTo);
        WebViewerFragment[] viewer = new WebViewerFragment[1];
        assertTrue(await(() -> screen.getChildFragmentManager().getFragments().stream()
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream())
                .anyMatch(f -> f instanceof WebViewerFragment && f.isResumed() && (viewer[0] = (WebViewerFragment) f) != null)));
        WebView page = viewer[0].requireView().findViewById(R.id.web_view_0221);
        String url = Shadows.shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://maps.google.com/?q=Workshop@"));
    }
}
