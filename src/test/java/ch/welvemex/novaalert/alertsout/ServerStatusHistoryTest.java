package ch.welvemex.novaalert.alertsout;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.view.menu.MenuView;
import androidx.recyclerview.widget.RecyclerView;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.server_status_history.ServerStatusHistoryFragment;
import com.google.android.material.navigation.NavigationView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server status history, opened from the settings drawer, lists each status the server
 * reports (IndServerStatus).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerStatusHistoryTest {
    private AppSession session;

    @After
    public void stop() {
        if (session != null) session.stop();
    }

    /** The server's status with its history (ServerStatusEntry, newest first), as IndServerStatus carries it. */
    private static String status(String meaning, String message, String severity, String entries) {
        return "<IndServerStatus><Meaning>" + meaning + "</Meaning><Message>" + message + "</Message><Severity>"
                + severity + "</Severity>" + entries + "</IndServerStatus>";
    }

    private static String entry(String meaning, String message, String severity) {
        return "<ServerStatusEntry><Meaning>" + meaning + "</Meaning><Message>" + message + "</Message><Severity>"
                + severity + "</Severity><Timestamp>" + System.currentTimeMillis() + "</Timestamp></ServerStatusEntry>";
    }

    private static View row(View v) {
        if (v instanceof MenuView.ItemView && ((MenuView.ItemView) v).getItemData().getItemId() == R.id.server_status_history_fragment) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = row(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test(timeout = 60000)
    public void listsTheStatusTheServerReports() throws Exception {
        session = AppSession.start("alice", "secret1");
        // The settings drawer's entry opens the screen: its row tapped, the list slid up until it has one.
        ((NavigationView) session.activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.navigation_settings, 0);
        Screens.settle();
        RecyclerView list = (RecyclerView) ((NavigationView) session.shown().requireView().findViewById(R.id.navigation_view)).getChildAt(0);
        View row;
        while ((row = row(list)) == null && list.canScrollVertically(1)) {
            int[] at = new int[2];
            list.getLocationInWindow(at);
            Screens.drag(list.getRootView(), at[0] + list.getWidth() / 2f, at[1] + list.getHeight() / 2f, -list.getHeight() / 3f);
        }
        assertNotNull("the drawer has the entry", row);
        Screens.tap(row);
        assertTrue(AppSession.await(() -> session.shown() instanceof ServerStatusHistoryFragment));
        assertTrue(session.server.send("alice", status("DEGRADED", "Pager gateway down", "ERROR",
                entry("DEGRADED", "Pager gateway down", "ERROR"))));
        assertTrue("the degradation is listed", session.shows("Pager gateway down"));
        assertTrue(session.server.send("alice", status("OK", "Pager gateway back", "INFO",
                entry("OK", "Pager gateway back", "INFO") + entry("DEGRADED", "Pager gateway down", "ERROR"))));
        assertTrue("the recovery is listed", session.shows("Pager gateway back"));
        assertTrue("the earlier entry stays", session.shows("Pager gateway down"));
        // An OK row's and an error row's texts read on their colours.
        for (String message : new String[] {"Pager gateway back", "Pager gateway down"}) {
            android.widget.TextView text = Screens.textView(session.activity.getWindow().getDecorView(), message);
            View firstRow = (View) text.getParent().getParent();
            assertTrue(message, androidx.core.graphics.ColorUtils.calculateContrast(text.getCurrentTextColor(),
                    ((android.graphics.drawable.ColorDrawable) firstRow.getBackground()).getColor()) >= 4.5);
        }
    }
}
