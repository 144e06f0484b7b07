package ch.welvemex.novaalert.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.ComposeProbe;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.ErrorReportWizard;
import com.google.android.material.navigation.NavigationView;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** The error report wizard from the settings drawer: category, attachment, description, then upload or save. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportWizardTest {
    private AppSession session;

    @After
    public void stop() {
        if (session != null) session.stop();
    }

    @Test(timeout = 120000)
    public void aReportIsUploadedToTheServer() throws Exception {
        session = AppSession.start("alice", "secret1");
        ErrorReportWizard wizard = openWizard();
        String description = "The alert sound stopped after the second alert came in.";

        next(wizard);   // category (the first one is chosen)
        next(wizard);   // attachment (none)
        EditText input = wizard.requireView().findViewById(R.id.description_input);
        assertTrue(AppSession.await(() -> input.isShown()));
        input.setText(description);
        next(wizard);   // the storage choice in the bottom sheet
        String upload = session.activity.getString(R.string.error_report_upload);
        assertTrue(AppSession.await(() -> ComposeProbe.texts(session.activity.getWindow().getDecorView()).contains(upload)));
        ComposeProbe.tap(session.activity.getWindow().getDecorView(), upload);

        assertTrue(AppSession.await(() -> session.server.received().contains("AttachmentUpload")));
        String fileId = session.server.waitFor("AttachmentUpload", 0);
        assertTrue(fileId, fileId.startsWith("mobile-error-report-") && fileId.endsWith("-alice_Android.zip"));
        String report = entry(session.server.attachment(fileId), "errorReport.txt");
        assertTrue(report, report.contains(description) && report.contains(session.activity.getString(R.string.error_category_alerts)));
    }

    @Test(timeout = 120000)
    public void aReportIsSavedWhereTheUserChooses() throws Exception {
        session = AppSession.start("alice", "secret1");
        ErrorReportWizard wizard = openWizard();
        android.widget.TextView tab = wizard.requireView().findViewById(R.id.pager_title_text);
        assertTrue("the chosen step's tab reads", androidx.core.graphics.ColorUtils.calculateContrast(tab.getCurrentTextColor(),
                ((android.graphics.drawable.BitmapDrawable) tab.getBackground()).getBitmap().getPixel(1, 1)) >= 4.5);
        next(wizard);
        next(wizard);
        EditText input = wizard.requireView().findViewById(R.id.description_input);
        assertTrue(AppSession.await(() -> input.isShown()));
        input.setText("The app did not reconnect after the network came back.");
        next(wizard);
        String save = session.activity.getString(R.string.error_report_save);
        assertTrue(AppSession.await(() -> ComposeProbe.texts(session.activity.getWindow().getDecorView()).contains(save)));
        ComposeProbe.tap(session.activity.getWindow().getDecorView(), save);

        ShadowActivity shadow = Shadows.shadowOf(session.activity);
        assertTrue(AppSession.await(() -> shadow.peekNextStartedActivityForResult() != null));
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        File target = new File(session.activity.getCacheDir(), "saved-report.zip");
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        assertTrue(AppSession.await(() -> target.length() > 0));
        assertTrue(entry(Files.readAllBytes(target.toPath()), "errorReport.txt").contains("did not reconnect"));
        assertFalse("nothing uploaded", session.server.received().contains("AttachmentUpload"));
    }

    /** Drawer -> settings -> "Report an error", as the user opens it. */
    private ErrorReportWizard openWizard() {
        ((NavigationView) session.activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.navigation_settings, 0);
        Screens.settle();
        ((NavigationView) session.shown().requireView().findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.dest_error_report, 0);
        Screens.settle();
        return (ErrorReportWizard) session.shown();
    }

    private static void next(ErrorReportWizard wizard) throws InterruptedException {
        Screens.tap(wizard.requireView().findViewById(R.id.pager_confirm_button));
        Screens.settle();
    }

    private static String entry(byte[] zip, String name) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                if (e.getName().endsWith(name)) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        throw new AssertionError("no " + name + " in the archive");
    }
}
