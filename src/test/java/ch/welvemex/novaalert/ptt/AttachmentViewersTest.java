package ch.welvemex.novaalert.ptt;

import static ch.welvemex.novaalert.testing.AppSession.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.VideoView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import alert.ui.AttachmentProgressDialog;
import alert.ui.FullScreenDialogFragment;
import app.diagnostics.AppFiles;
import app.media.AudioPlayerFragment;
import app.screens.PdfViewerFragment;
import app.screens.VideoPlayerFragment;
import app.screens.WebViewerFragment;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.alertsin.ResponseButtons;
import ch.welvemex.novaalert.alertsout.ComposeInput;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.AlertAttachmentFragment;
import ch.welvemex.novaalert.ui.history.HistoryDetailFragment;
import ch.welvemex.novaalert.ui.newalert.NewAlertsDetailsFragment;
import ch.welvemex.novaalert.ui.newalert.NewAlertsFragment;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * An alert's attachment of each kind is opened from its history details by AttachmentOpener
 * in its viewer: audio and PDF downloaded over the side connection (119) and handed to the player and
 * the PDF page (also through the progress dialog of an attachment opened on accepting), another kind of
 * file to an app that views it, a web page and a video stream by their address; a download the server
 * does not have shows its error.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentViewersTest {
    private static final byte[] WAV = "RIFF\0\0\0\0WAVEfmt stand-in voice".getBytes(StandardCharsets.ISO_8859_1);
    private static final byte[] PDF = "%PDF-1.4\n% stand-in plan\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1);
    private AppSession app;

    @After
    public void stop() {
        ShadowMediaPlayer.resetStaticState();
        if (app != null) app.stop();
    }

    @Test(timeout = 120000)
    public void aVoiceAttachmentIsPlayedFromItsDownload() throws Exception {
        List<DataSource> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
        openFromHistory(start().server.alertUserWithAttachment("alice", 1, "Smoke", "voice-1", "Voice note", "wav", "audio/wav", WAV), "Voice note");
        AudioPlayerFragment player = viewer(AudioPlayerFragment.class);
        assertTrue(app.awaitText("Voice note"));
        assertTrue("the player plays the downloaded file", played.contains(DataSource.toDataSource(downloaded(WAV).getAbsolutePath())));
        assertNotNull(player.getDialog());
    }

    @Test(timeout = 120000)
    public void aPdfAttachmentIsShownFromItsDownload() throws Exception {
        openFromHistory(start().server.alertUserWithAttachment("alice", 1, "Smoke", "plan-2", "Escape plan", "pdf", "application/pdf", PDF), "Escape plan");
        WebView page = viewer(PdfViewerFragment.class).requireView().findViewById(R.id.web_view_0221);
        assertEquals("the PDF page shows the downloaded file", "file:///android_asset/pdfjs/web/viewer.html?file="
                + Uri.encode(downloaded(PDF).getAbsolutePath(), "/") + "#zoom=page-width", Shadows.shadowOf(page).getLastLoadedUrl());
        try (InputStream viewerPage = page.getContext().getAssets().open(Uri.parse(Shadows.shadowOf(page).getLastLoadedUrl()).getPath().replaceFirst("^/android_asset/", ""))) {
            assertTrue("the page the viewer loads is one of the app's assets", viewerPage.read() != -1);
        }
    }

    /** An attachment to open on accepting: downloaded in its progress dialog, which then holds the viewer. */
    @Test(timeout = 120000)
    public void anAttachmentToOpenOnAcceptingIsDownloadedInItsProgressDialog() throws Exception {
        // The new alerts list blinks an unanswered alert (an endless animation): frames run only as the clock moves on.
        ShadowChoreographer.setPaused(true);
        start().server.alertUserWithAttachment("alice", 1, "Smoke in hall C", "plan-3", "Escape plan", "pdf", "application/pdf", PDF, "OPEN_ON_ALARM");
        assertTrue(app.open(R.id.menu_ticker) instanceof NewAlertsFragment);
        assertTrue(app.shows("Smoke in hall C"));
        View root = app.activity.getWindow().getDecorView();
        assertTrue(ComposeInput.clickAround(root, "Smoke in hall C"));
        assertTrue(await(() -> app.shown() instanceof NewAlertsDetailsFragment));
        boolean[] accepted = new boolean[1];
        assertTrue(await(() -> {
            app.relayout();
            return accepted[0] || (accepted[0] = ResponseButtons.tap(root, true));
        }));
        AttachmentProgressDialog progress = viewer(AttachmentProgressDialog.class);
        assertEquals("plan-3", app.server.waitFor("AlertAttachmentDownload", 30000));
        PdfViewerFragment pdf = viewer(PdfViewerFragment.class);
        assertEquals(progress, pdf.getParentFragment());
        String url = Shadows.shadowOf((WebView) pdf.requireView().findViewById(R.id.web_view_0221)).getLastLoadedUrl();
        assertTrue(url, url.endsWith(Uri.encode(downloaded(PDF).getAbsolutePath(), "/") + "#zoom=page-width"));
    }

    @Test(timeout = 120000)
    public void aWebAttachmentIsShownByItsAddress() throws Exception {
        openFromHistory(start().server.alertUserWithLink("alice", 1, "Smoke", "site-1", "Site plan", "https://plans.example/site", "html"), "Site plan");
        WebView page = viewer(WebViewerFragment.class).getView().findViewById(R.id.web_view_0221);
        assertEquals("https://plans.example/site", Shadows.shadowOf(page).getLastLoadedUrl());
        // the viewer closes by its toolbar's navigation control
        Toolbar bar = viewer(FullScreenDialogFragment.class).requireView().findViewById(R.id.full_screen_dialog_toolbar);
        ArrayList<View> close = new ArrayList<>();
        bar.findViewsWithText(close, app.activity.getString(R.string.close), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        Screens.tap(close.get(0));
        assertTrue(await(() -> find(app.activity.getSupportFragmentManager(), FullScreenDialogFragment.class) == null));
    }

    @Test(timeout = 120000)
    public void aVideoAttachmentIsStreamedFromItsAddress() throws Exception {
        openFromHistory(start().server.alertUserWithLink("alice", 1, "Smoke", "cam-1", "Entrance camera", "rtsp://cams.example/entrance", "stream"), "Entrance camera");
        VideoView video = viewer(VideoPlayerFragment.class).getView().findViewById(R.id.video_view);
        assertEquals("rtsp://cams.example/entrance", Shadows.shadowOf(video).getVideoURIString());
        // A stream the player cannot play is offered to the browser.
        Shadows.shadowOf(video).getOnErrorListener().onError(null, 1, -1004);
        assertTrue(app.awaitText("Playback error"));
        Screens.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        assertEquals(Uri.parse("rtsp://cams.example/entrance"), Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    @Test(timeout = 120000)
    public void anOtherFileIsHandedToAnAppThatViewsIt() throws Exception {
        String type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        Intent started = handedToAViewerApp("docx", type, "doc-1", "Instructions", PDF);
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(started.getData())) {
            assertArrayEquals("the other app reads the downloaded file", PDF, in.readAllBytes());
        }
    }

    /** An image other than a PNG is previewed and handed to an app that views it. */
    @Test(timeout = 120000)
    public void aJpegImageIsHandedToAnAppThatViewsIt() throws Exception {
        handedToAViewerApp("jpg", "image/jpeg", "photo-1", "Hall photo", AppSession.PNG);
    }

    /** Opens a downloaded attachment from the history, with an app installed that views its type; returns what was started. */
    private Intent handedToAViewerApp(String extension, String type, String id, String title, byte[] content) throws Exception {
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(extension, type);
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "org.example.viewer";
        viewer.activityInfo.name = "org.example.viewer.Viewer";
        Application context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType(type), viewer);
        // FileProvider keeps the roots of the first test's files folder in a static cache; each test has its own.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        openFromHistory(start().server.alertUserWithAttachment("alice", 1, "Smoke", id, title, extension, type, content), title);
        Intent[] started = new Intent[1];
        assertTrue(await(() -> (started[0] = Shadows.shadowOf(context).peekNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals(type, started[0].getType());
        return started[0];
    }

    @Test(timeout = 120000)
    public void aDownloadTheServerDoesNotHaveShowsItsError() throws Exception {
        showDetails(start().server.alertUserWithAttachment("alice", 1, "Smoke", "gone-1", "Old plan", "pdf", "application/pdf", null));
        expandAttachments();
        assertEquals("gone-1", app.server.waitFor("AlertAttachmentDownload", 30000));
        assertTrue(app.texts().toString(), app.shows("Download failed"));
    }

    private AppSession start() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(context).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        app = AppSession.start("alice", "secret1");
        return app;
    }

    /** Accepts the alert from its notification and opens its details from the history. */
    private void showDetails(String guid) throws Exception {
        assertNotNull(guid);
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(await(() -> Shadows.shadowOf(notifications).getNotification(guid.hashCode()) != null));
        PendingIntent.getBroadcast(context, guid.hashCode(), new Intent("ch.welvemex.mobileapp.action.YES_ACTION").setPackage(context.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE).send();
        assertTrue(await(() -> !app.service.getAlertHistory().isEmpty()));
        app.open(R.id.button_history);
        assertTrue(app.shows("Fire alarm"));
        assertTrue(ComposeInput.clickAround(app.activity.getWindow().getDecorView(), "Fire alarm"));
        assertTrue(await(() -> app.shown() instanceof HistoryDetailFragment));
    }

    /** Opens the attachments card with its toggle (again if the details are shown anew meanwhile). */
    private void expandAttachments() throws InterruptedException {
        assertTrue(await(() -> {
            if (app.texts().contains("1 Attachment")) ComposeNear.clickBeside(app.activity.getWindow().getDecorView(), "1 Attachment");
            Fragment viewer = find(app.activity.getSupportFragmentManager(), AlertAttachmentFragment.class);
            return viewer != null && viewer.isResumed();
        }));
    }

    /** Opens the attachments card and taps the attachment once it is ready. */
    private void openFromHistory(String guid, String title) throws Exception {
        showDetails(guid);
        expandAttachments();
        assertTrue(title + " ready " + app.texts(), await(() -> ComposeInput.clickAround(app.activity.getWindow().getDecorView(), title)));
    }

    /** The file the attachment was downloaded to. */
    private static File downloaded(byte[] content) throws java.io.IOException {
        for (File f : AppFiles.getBaseDir().listFiles((dir, name) -> name.startsWith("attachment_"))) {
            if (Arrays.equals(content, Files.readAllBytes(f.toPath()))) return f;
        }
        throw new AssertionError("not downloaded");
    }

    private <T extends Fragment> T viewer(Class<T> type) throws InterruptedException {
        Object[] found = new Object[1];
        assertTrue(type.getSimpleName() + " shown", AppSession.await(() -> (found[0] = find(app.activity.getSupportFragmentManager(), type)) != null
                && ((Fragment) found[0]).isResumed()));
        return type.cast(found[0]);
    }

    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return f;
            Fragment inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }
}
