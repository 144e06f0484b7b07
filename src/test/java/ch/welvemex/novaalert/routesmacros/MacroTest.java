package ch.welvemex.novaalert.routesmacros;

import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.ComposeProbe;
import ch.welvemex.novaalert.testing.Screens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.welvemex.novaalert.R;
import android.widget.Button;
import ch.welvemex.novaalert.ui.makros.MacroFragment;
import ch.welvemex.novaalert.ui.makros.MakroDetailFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The macros the stand-in offers, run from the macro screen, and the stand-in's answer. */
@RunWith(RobolectricTestRunner.class)
public class MacroTest {
    private AppSession app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    @Test
    public void runsAMacroAndShowsTheServersAnswer() throws Exception {
        app = AppSession.start("alice", "secret1");
        // The dashboard's macro tile opens the macro screen (BaseActivity.openFragment(menu_check_in)).
        app.activity.openFragment(R.id.menu_check_in, null);
        assertTrue(AppSession.await(() -> app.shown() instanceof MacroFragment));
        assertTrue("the stand-in's macros are listed", app.awaitText("Doors unlocked") && app.texts().contains("Night shift"));
        ComposeProbe.tap(app.activity.getWindow().getDecorView(), "Doors unlocked");
        Screens.tapInDialog(app.activity.getString(R.string.common_Make));
        String run = app.server.waitFor("ReqRunMacro", 10000);
        assertNotNull("the stand-in got the run", run);
        assertTrue(run, run.contains("<ID>1</ID>"));
        assertTrue("the answer is shown", app.awaitText(app.activity.getString(2131886951)));
    }

    @Test
    public void logsOnToAGroupFromItsDetailsWhichListTheUsersLoggedOn() throws Exception {
        app = AppSession.start("bob", "secret2");
        app.activity.openFragment(R.id.menu_check_in, null);
        assertTrue(app.awaitText("Night shift"));
        // A group macro opens its details, which ask the stand-in who is logged on.
        ComposeProbe.tap(app.activity.getWindow().getDecorView(), "Night shift");
        assertTrue(AppSession.await(() -> app.shown() instanceof MakroDetailFragment));
        String members = app.server.waitFor("ReqRunMacro", 10000);
        assertTrue(members, members.contains("__LOGGED_IN_USERS__") && members.contains(">2<"));
        Button logOn = app.shown().getView().findViewById(R.id.bt_trigger_button);
        assertTrue(AppSession.await(() -> logOn.getText().toString().equals(app.activity.getString(R.string.log_in))));
        assertEquals(app.activity.getString(R.string.cancel),
                ((Button) app.shown().getView().findViewById(R.id.bt_cancel_button)).getText().toString());
        Screens.tap(logOn);
        String run = app.server.waitFor("ReqRunMacro", 10000);
        assertTrue(run, run != null && run.contains("<ID>2</ID>"));
        // Logged on: the details close again and the message says so.
        assertTrue(AppSession.await(() -> app.shown() instanceof MacroFragment));
        assertTrue(AppSession.await(() -> app.activity.getString(R.string.macro_success_log_in).equals(ShadowToast.getTextOfLatestToast())));

        // Another user's details list bob among the users logged on to the group.
        AppSession.logIn(app.server, app.service, "alice", "secret1");
        ComposeProbe.tap(app.activity.getWindow().getDecorView(), "Night shift");
        assertTrue(AppSession.await(() -> app.shown() instanceof MakroDetailFragment));
        android.widget.ListView users = app.shown().getView().findViewById(R.id.lv_group_list);
        assertTrue("bob is listed as logged on", AppSession.await(() -> {
            for (int i = 0; i < users.getChildCount(); i++) {
                android.view.View row = users.getChildAt(i);
                android.widget.ImageView state = row.findViewById(R.id.logged_in);
                if (row.isShown() && "bob".equals(((android.widget.TextView) row.findViewById(R.id.name)).getText().toString())
                        && org.robolectric.Shadows.shadowOf(state.getDrawable()).getCreatedFromResId() == 2131231068) return true;
            }
            return false;
        }));
    }

    @Test
    public void aGroupsSwitchLogsOnAndTheMessageSaysLoggedOn() throws Exception {
        app = AppSession.start("bob", "secret2");
        app.activity.openFragment(R.id.menu_check_in, null);
        assertTrue(app.awaitText("Night shift"));
        // The group's card carries the only switch; bob is logged off, so switching it on logs him on.
        android.view.View root = app.activity.getWindow().getDecorView();
        androidx.compose.ui.semantics.SemanticsNode toggle = null;
        for (androidx.compose.ui.node.RootForTest r : ComposeProbe.roots(root))
            for (androidx.compose.ui.semantics.SemanticsNode n : androidx.compose.ui.semantics.SemanticsOwnerKt.getAllSemanticsNodes(r.getSemanticsOwner(), true, true))
                if (n.getConfig().contains(androidx.compose.ui.semantics.SemanticsProperties.INSTANCE.getToggleableState())) toggle = n;
        assertNotNull("the group's switch", toggle);
        ComposeProbe.tapNode(root, toggle);
        Screens.tapInDialog(app.activity.getString(R.string.log_in));
        String run = app.server.waitFor("ReqRunMacro", 10000);
        assertTrue(run, run != null && run.contains("<ID>2</ID>"));
        assertTrue(AppSession.await(() -> app.activity.getString(R.string.macro_success_log_in).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aRefusedMacroShowsTheServersReason() throws Exception {
        app = AppSession.start("carol", "secret3");
        app.activity.openFragment(R.id.menu_check_in, null);
        assertTrue(app.awaitText("Open main gate"));
        ComposeProbe.tap(app.activity.getWindow().getDecorView(), "Open main gate");
        Screens.tapInDialog(app.activity.getString(R.string.common_Make));
        assertNotNull(app.server.waitFor("ReqRunMacro", 10000));
        assertTrue("refused, with the stand-in's reason", app.awaitText("Gate control is offline"));
        assertTrue(app.texts().contains(app.activity.getString(2131886943)));
    }

    @Test
    public void aScannedQrCodeRunsTheMacroItTriggers() throws Exception {
        android.app.Application context = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(context).grantPermissions(android.Manifest.permission.CAMERA);
        app = AppSession.start("alice", "secret1", "MANUAL_LOCATIONS", "QR_CODE");
        app.activity.openFragment(R.id.menu_check_in, null);
        assertTrue(app.awaitText("Doors unlocked"));
        // The macro screen's menu entry scans a QR code.
        android.view.MenuItem[] scan = new android.view.MenuItem[1];
        assertTrue("the scan entry is offered", AppSession.await(() -> {
            app.activity.invalidateOptionsMenu();
            android.view.Menu menu = org.robolectric.Shadows.shadowOf(app.activity).getOptionsMenu();
            for (int i = 0; menu != null && i < menu.size(); i++) {
                android.view.MenuItem item = menu.getItem(i);
                if (item.isEnabled() && item.getTitle().toString().equals(app.activity.getString(R.string.scan_qr_code))) scan[0] = item;
            }
            return scan[0] != null;
        }));
        org.robolectric.Shadows.shadowOf(app.activity).getOptionsMenu().performIdentifierAction(scan[0].getItemId(), 0);
        android.content.Intent started = null;
        for (int i = 0; i < 400 && started == null; i++) {
            Thread.sleep(25);
            ch.welvemex.novaalert.testing.Screens.settle();
            started = org.robolectric.Shadows.shadowOf(context).getNextStartedActivity();
        }
        assertNotNull("the scanner opens", started);
        ch.welvemex.novaalert.ui.ScannerActivity scanner =
                org.robolectric.Robolectric.buildActivity(ch.welvemex.novaalert.ui.ScannerActivity.class, started).setup().get();
        // The camera screen answers with the code it read.
        android.content.Intent result = new android.content.Intent().putExtra("SCAN_RESULT", "GATE-1").putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        org.robolectric.Shadows.shadowOf(scanner).receiveResult(
                org.robolectric.Shadows.shadowOf(scanner).getNextStartedActivity(), android.app.Activity.RESULT_OK, result);
        String run = app.server.waitFor("ReqRunMacro", 30000);
        assertTrue(String.valueOf(run), run != null && run.contains("<ID>4</ID>") && run.contains("GATE-1"));
    }
}
