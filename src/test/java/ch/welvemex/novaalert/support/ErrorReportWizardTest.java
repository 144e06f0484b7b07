package ch.welvemex.novaalert.support;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.routesmacros.ComposeClicks;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.ErrorReportWizard;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 19: the error report wizard from the settings drawer: category, attachment, description, upload. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportWizardTest {
    private SupportSession session;

    @After
    public void stop() {
        if (session != null) session.stop();
    }

    @Test(timeout = 120000)
    public void aReportIsUploadedToTheServer() throws Exception {
        session = SupportSession.start("alice", "secret1");
        ErrorReportWizard wizard = (ErrorReportWizard) session.openSetting(R.id.dest_error_report);
        String description = "The alert sound stopped after the second alert came in.";

        next(wizard);   // category (the first one is chosen)
        next(wizard);   // attachment (none)
        EditText input = wizard.requireView().findViewById(R.id.description_input);
        assertTrue(SupportSession.await(() -> input.isShown()));
        input.setText(description);
        next(wizard);   // the storage choice in the bottom sheet
        String upload = session.activity.getString(R.string.error_report_upload);
        assertTrue(SupportSession.await(() -> ComposeClicks.clickDescribed(session.activity.getWindow().getDecorView(), upload)));

        assertTrue(SupportSession.await(() -> session.server.received().contains("AttachmentUpload")));
        String fileId = session.server.waitFor("AttachmentUpload", 0);
        assertTrue(fileId, fileId.startsWith("mobile-error-report-") && fileId.endsWith("-alice_Android.zip"));
        String report = entry(session.server.attachment(fileId), "errorReport.txt");
        assertTrue(report, report.contains(description) && report.contains(session.activity.getString(R.string.error_category_alerts)));
    }

    private static void next(ErrorReportWizard wizard) throws InterruptedException {
        wizard.requireView().findViewById(R.id.pager_confirm_button).performClick();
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
