package ch.welvemex.novaalert.valvirolocation;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.fragment.app.Fragment;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.ComposeProbe;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.register_position.RegisterPositionFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The dashboard's manual position tile opens the position screen; the user picks a place the
 * server offers and confirms it, and the stand-in gets it (IndLocationData/ManualLocation). An empty
 * custom position, the harmless mistake the screen checks for, cannot be confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualPositionTest extends LocationTestBase {

    @Test(timeout = 120000)
    public void aPickedPlaceIsSentAndAnEmptyOneCannotBeConfirmed() throws Exception {
        app = AppSession.start("carol", "secret3", "MANUAL_LOCATIONS", "Lobby\u00a6Workshop",
                "MANUAL_LOCATION_ENTRY", "ANYTIME", "LOCALIZATION_MODE", "ALWAYS");
        Fragment screen = app.open(R.id.menu_manual_location);
        assertTrue(String.valueOf(screen), screen instanceof RegisterPositionFragment);
        View root = app.activity.getWindow().getDecorView();
        String confirm = app.activity.getString(R.string.btn_confirm_position);
        assertTrue("the server's places are offered: " + ComposeProbe.texts(root),
                AppSession.await(() -> ComposeProbe.texts(root).contains("Lobby")));

        // No place picked yet (an empty position): the confirm button is disabled.
        assertTrue("an empty position cannot be confirmed", isDisabled(root, confirm));

        assertTrue(ComposeProbe.click(root, "Lobby"));
        Screens.settle();
        assertFalse("the picked place can be confirmed", isDisabled(root, confirm));
        click(root, confirm);
        String sent = sentManual(app, 30000);
        assertNotNull("the stand-in got the position", sent);
        assertTrue(sent, sent.contains("<Location>Lobby</Location>"));
    }

    /** The button (a clickable node) that carries [label] as its icon's description, as actionIconButton draws it. */
    private static androidx.compose.ui.semantics.SemanticsNode button(View root, String label) {
        for (androidx.compose.ui.node.RootForTest r : ComposeProbe.roots(root)) {
            for (androidx.compose.ui.semantics.SemanticsNode n
                    : androidx.compose.ui.semantics.SemanticsOwnerKt.getAllSemanticsNodes(r.getSemanticsOwner(), true, false)) {
                java.util.List<String> descriptions = androidx.compose.ui.semantics.SemanticsConfigurationKt
                        .getOrNull(n.getConfig(), androidx.compose.ui.semantics.SemanticsProperties.INSTANCE.getContentDescription());
                if (descriptions != null && descriptions.contains(label)
                        && n.getConfig().contains(androidx.compose.ui.semantics.SemanticsActions.INSTANCE.getOnClick())) {
                    return n;
                }
            }
        }
        throw new AssertionError("no button " + label + " on the screen");
    }

    private static boolean isDisabled(View root, String label) {
        return button(root, label).getConfig().contains(androidx.compose.ui.semantics.SemanticsProperties.INSTANCE.getDisabled());
    }

    private static void click(View root, String label) {
        ComposeProbe.tapNode(root, button(root, label));
    }

    /** The next IndLocationData with a manual location, or null. */
    private static String sentManual(AppSession app, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        for (String sent; System.currentTimeMillis() < end; ) {
            sent = app.server.waitFor("IndLocationData", Math.max(1, end - System.currentTimeMillis()));
            if (sent == null) return null;
            if (sent.contains("<ManualLocation>")) return sent;
        }
        return null;
    }
}
