package ch.welvemex.novaalert.chat;

import static ch.welvemex.novaalert.testing.AppSession.PNG;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import alert.ui.FullScreenDialogFragment;
import app.diagnostics.AppFiles;
import ch.welvemex.mobile.common.G711UCodec;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.ComposeProbe;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.novachat.ChatDetailFragment;
import ch.welvemex.novaalert.ui.triggerablealert.ConfirmAttachmentActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * A chat image (picked or taken with the camera from the attach sheet), a picked file that is no image
 * and a voice recording go up on the attachment side connection (the stand-in stores them) and are posted;
 * one offered by the stand-in comes down and opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAttachmentTest extends ChatTestBase {
    @After
    public void clearMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void aPickedImageIsUploadedWithItsTitle() throws Exception {
        ChatDetailFragment chat = openTeamChat();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.write(picked.toPath(), PNG);
        // The attach control opens the sheet; its file button starts the picker (a chooser for images).
        Intent chooser = chooseInSheet(chat, R.string.select_file);
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // The picker returns the chosen file to the chat, which asks for a title.
        Shadows.shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String fileId = confirmAndAwaitUpload(chat, "Door");
        assertTrue(server.attachment(fileId).length > 0);
        String posted = server.waitFor("IndChatAction", 10000);
        assertTrue(posted, posted.contains("MEDIA_MESSAGE") && posted.contains(fileId) && posted.contains("Door"));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsUploaded() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ChatDetailFragment chat = openTeamChat();
        Intent capture = chooseInSheet(chat, R.string.take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("ch.welvemex.novaalert", output.getAuthority());
        // The camera app writes its picture to the uri it was given and answers OK without data.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(PNG);
        }
        Shadows.shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        String fileId = confirmAndAwaitUpload(chat, "Hall");
        assertTrue(fileId, fileId.endsWith(".jpg"));
        assertTrue(server.attachment(fileId).length > 0);
        String posted = server.waitFor("IndChatAction", 10000);
        assertTrue(posted, posted.contains("MEDIA_MESSAGE") && posted.contains(fileId) && posted.contains("Hall"));
    }

    /** Taps the chat's attach control, then the sheet's button [label]; returns the intent it started. */
    private Intent chooseInSheet(ChatDetailFragment chat, int label) throws Exception {
        View sheet = chat.requireView().findViewById(R.id.record_container);
        assertFalse("the sheet is out of view until the attach button opens it", sheet.getGlobalVisibleRect(new android.graphics.Rect()));
        Screens.tap(chat.requireView().findViewById(R.id.attach_button));
        ComposeProbe.tap(sheet, activity.getString(label));
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(activity.getString(label) + " started nothing", started);
        return started.intent;
    }

    @Test
    public void aPickedFileThatIsNoImageIsSentAsTheChatsImageAttachment() throws Exception {
        ChatDetailFragment chat = openTeamChat();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "exits.txt");
        Files.write(picked.toPath(), "Exits: north stairs, east door".getBytes(StandardCharsets.UTF_8));
        chat.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // No title: the chat's picker asks for images, so what is picked goes as a .jpg (type 1).
        String fileId = confirmAndAwaitUpload(chat, "");
        assertTrue(fileId, fileId.endsWith(".jpg"));
        int stored = server.attachment(fileId).length;
        assertTrue(stored > 0);
        String posted = server.waitFor("IndChatAction", 10000);
        assertTrue(posted, posted.contains("MEDIA_MESSAGE") && posted.contains(fileId) && posted.contains("jpg") && posted.contains(String.valueOf(stored)));
    }

    @Test
    public void aVoiceRecordingIsUploadedAndPosted() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        java.util.concurrent.atomic.AtomicInteger reads = AppSession.speakIntoMicrophone();
        ChatDetailFragment chat = openTeamChat();
        View recording = chat.requireView().findViewById(R.id.record_view);
        assertFalse(recording.isShown());
        Screens.hold(chat.requireView().findViewById(R.id.record_button), () -> {
            assertTrue("recording", ChatTest.await(() -> reads.get() >= 5));
            assertTrue("the record view takes the field's place", recording.isShown() && !chat.requireView().findViewById(R.id.message_input).isShown());
            SystemClock.sleep(1000); // the clock of Robolectric: held a second, the recording is long enough
        });
        assertFalse("the record view shows only while recording", recording.isShown());
        String fileId = awaitUpload();
        assertTrue(fileId, fileId.endsWith(".vox"));
        assertTrue("recorded audio stored", server.attachment(fileId).length > 0);
        String posted = server.waitFor("IndChatAction", 10000);
        assertTrue(posted, posted.contains("MEDIA_MESSAGE") && posted.contains(fileId));
    }

    /** A posted voice recording played from its row: the speaker gets exactly the recording. */
    @Test
    public void aPostedVoiceRecordingPlaysBackAsRecorded() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        java.util.concurrent.atomic.AtomicInteger reads = AppSession.speakIntoMicrophone();
        ChatDetailFragment chat = openTeamChat();
        Screens.hold(chat.requireView().findViewById(R.id.record_button), () -> {
            assertTrue("recording", ChatTest.await(() -> reads.get() >= 5));
            SystemClock.sleep(1000);
        });
        String fileId = awaitUpload();
        assertNotNull(server.waitFor("IndChatAction", 10000));
        byte[] recorded = Files.readAllBytes(AppFiles.getAttachment(fileId).toPath());
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
            synchronized (heard) {
                heard.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            View[] play = new View[1];
            // Tapped once the row shows the message delivered: while the stand-in has not yet taken it, a tap only shows loading.
            assertTrue("the delivered voice message offers play", ChatTest.await(() -> (play[0] = chat.requireView().findViewById(R.id.play_button)) != null && play[0].isShown() && delivered(play[0])));
            Screens.tap(play[0]);
            // The speaker gets the decoded recording (two bytes a sample), no more.
            byte[] expected = new byte[recorded.length * 2];
            G711UCodec.decode(recorded, 0, recorded.length, expected);
            assertTrue("played", ChatTest.await(() -> {
                synchronized (heard) {
                    return heard.size() >= expected.length;
                }
            }));
            Thread.sleep(500); // the player's thread ends its writes
            synchronized (heard) {
                assertArrayEquals(expected, heard.toByteArray());
            }
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }

    /** The delivery icon of the row that holds [view] shows the message sent (or read by all). */
    private static boolean delivered(View view) {
        for (View row = view; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
            ImageView icon = row.findViewById(R.id.thumb_view);
            if (icon != null) {
                int shown = icon.getDrawable() == null ? 0 : Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId();
                return shown == R.drawable.chat_delivery_sent || shown == R.drawable.chat_delivery_read_all;
            }
        }
        return false;
    }

    /** The chat asks for a title (ConfirmAttachmentActivity); back in the chat, it is sent. Returns the file id uploaded. */
    private String confirmAndAwaitUpload(ChatDetailFragment chat, String titleText) throws Exception {
        confirmTitle(titleText);
        return awaitUpload();
    }

    /** The file id of the next upload on the side connection. */
    private String awaitUpload() throws Exception {
        String[] fileId = new String[1];
        assertTrue("uploaded on the side connection", ChatTest.await(() -> {
            try {
                return fileId[0] != null || (fileId[0] = server.waitFor("AttachmentUpload", 25)) != null;
            } catch (InterruptedException e) {
                return false;
            }
        }));
        return fileId[0];
    }

    @Test
    public void anOfferedImageIsDownloadedAndOpened() throws Exception {
        server.putAttachment("bob-photo", PNG);
        server.postChatMessage("bob", 1, "MEDIA_MESSAGE", "bob-photo&#166;1&#166;png&#166;" + PNG.length + "&#166;Photo");
        ChatDetailFragment chat = openTeamChat();
        assertTrue("the image row is shown", ChatTest.await(() -> chat.requireView().findViewById(R.id.icon_view) != null));
        Screens.tap(chat.requireView().findViewById(R.id.icon_view));
        assertEquals("bob-photo", server.waitFor("AttachmentDownload", 15000));
        File stored = new File(AppFiles.getAttachmentsDir(), "bob-photo");
        assertTrue("downloaded", ChatTest.await(() -> stored.length() == PNG.length));
        // Bound again with the file, a tap opens the image viewer.
        assertTrue(ChatTest.await(() -> {
            Screens.tap(chat.requireView().findViewById(R.id.icon_view));
            Screens.settle();
            for (Fragment f : chat.getChildFragmentManager().getFragments()) {
                if (f instanceof FullScreenDialogFragment) return true;
            }
            return false;
        }));
    }

    @Test
    public void anImageTheStandInDoesNotHaveIsNotStored() throws Exception {
        server.postChatMessage("bob", 1, "MEDIA_MESSAGE", "gone-photo&#166;1&#166;png&#166;" + PNG.length + "&#166;Lost");
        ChatDetailFragment chat = openTeamChat();
        assertTrue(ChatTest.await(() -> chat.requireView().findViewById(R.id.icon_view) != null));
        Screens.tap(chat.requireView().findViewById(R.id.icon_view));
        // The stand-in answers 4 (unknown): nothing is stored, no viewer opens.
        assertEquals("gone-photo", server.waitFor("AttachmentDownload", 15000));
        Thread.sleep(500);
        Screens.settle();
        assertTrue(!new File(AppFiles.getAttachmentsDir(), "gone-photo").exists()
            || new File(AppFiles.getAttachmentsDir(), "gone-photo").length() == 0);
        for (Fragment f : chat.getChildFragmentManager().getFragments()) {
            assertTrue(!(f instanceof FullScreenDialogFragment));
        }
    }
}
