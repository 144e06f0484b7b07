package ch.welvemex.novaalert.alertsout;

import static ch.welvemex.novaalert.testing.AppSession.PNG;
import static ch.welvemex.novaalert.testing.AppSession.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.ComposeProbe;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.triggerablealert.TriggerableAlertsDetailFragment;
import com.ncorti.slidetoact.SlideToActView;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * With an alert: on the trigger screen the user adds a photo (the attach button opens the
 * attachment popup; the file picker's choice comes back to the screen) or a voice recording (the
 * record button; the microphone is Robolectric's ShadowAudioRecord); sliding to act uploads it on
 * the attachment side connection, where the stand-in stores it, and the ReqUserAlarm names it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertAttachmentUploadTest {
    private AppSession session;
    private TriggerableAlertsDetailFragment trigger;

    @Before
    public void openTheTriggerScreen() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        session = AppSession.start("alice", "secret1", "ALLOWED_ALERT_ATTACHMENTS", "1;All");
        session.open(R.id.menu_command_center);
        assertTrue(await(() -> ComposeProbe.click(session.activity.getWindow().getDecorView(), "Fire alarm")));
        assertTrue(await(() -> session.shown() instanceof TriggerableAlertsDetailFragment));
        trigger = (TriggerableAlertsDetailFragment) session.shown();
    }

    @After
    public void stop() {
        ShadowAudioRecord.clearSource();
        if (session != null) session.stop();
    }

    @Test(timeout = 120000)
    public void aPickedPhotoGoesUpWithTheAlert() throws Exception {
        View attach = trigger.requireView().findViewById(R.id.trigger_attach_button);
        assertTrue("the trigger screen offers a photo", await(attach::isShown));
        // The attach button opens the sheet; its file choice starts the picker, which returns the chosen photo.
        Intent chooser = Screens.chooseInSheet(session.activity, attach,
            trigger.requireView().findViewById(R.id.input_container), session.activity.getString(R.string.select_file));
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "door.png");
        Files.write(picked.toPath(), PNG);
        Shadows.shadowOf(session.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The photo's thumbnail opens its preview.
        View thumbnail = AppSession.awaitValue(() -> trigger.requireView().findViewById(R.id.grid_icon));
        assertTrue("the photo is attached", thumbnail != null && await(thumbnail::isShown));
        Screens.tap(thumbnail);
        android.app.Dialog preview = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ImageView media = preview.findViewById(R.id.dialog_iv_media);
        assertTrue("the preview shows the photo", preview.isShowing() && await(() -> media.isShown() && media.getDrawable() != null));
        Screens.tapInDialog(session.activity.getString(R.string.button_Close));

        assertUploadedWithTheAlert();
    }

    @Test(timeout = 120000)
    public void aVoiceRecordingGoesUpWithTheAlert() throws Exception {
        java.util.concurrent.atomic.AtomicInteger reads = AppSession.speakIntoMicrophone();
        View record = trigger.requireView().findViewById(R.id.trigger_record_button);
        assertTrue("the trigger screen offers a recording", await(record::isShown));
        Screens.hold(record, () -> {
            assertTrue("recording", await(() -> reads.get() >= 5));
            SystemClock.sleep(1000); // the clock of Robolectric: held a second, the recording is long enough
        });
        View list = trigger.requireView().findViewById(R.id.trigger_messages_list);
        assertTrue("the recording is attached",
            await(() -> ((androidx.recyclerview.widget.RecyclerView) list).getAdapter().getItemCount() == 1));

        assertUploadedWithTheAlert();
    }

    @Test(timeout = 120000)
    public void withoutACameraAppTakePhotoLeavesTheTriggerScreenOpen() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        View attach = trigger.requireView().findViewById(R.id.trigger_attach_button);
        assertTrue("the trigger screen offers a photo", await(attach::isShown));
        // No app on this device takes pictures: starting the capture finds no activity, as on a device.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Screens.tap(attach);
        assertTrue(ComposeProbe.click(trigger.requireView().findViewById(R.id.input_container),
            session.activity.getString(R.string.take_photo)));
        Screens.settle();
        assertTrue("the trigger screen stays open", session.shown() == trigger && trigger.isResumed());
    }

    /** Slides to act; the stand-in stores the attachment the ReqUserAlarm names. */
    private void assertUploadedWithTheAlert() throws Exception {
        SlideToActView slider = session.activity.findViewById(R.id.trigger_slide_to_act);
        assertTrue(await(slider::isShown));
        Screens.slide(slider);
        String fileId = AppSession.awaitValue(() -> {
            try {
                return session.server.waitFor("AttachmentUpload", 5);
            } catch (InterruptedException e) {
                return null;
            }
        });
        assertNotNull("uploaded on the side connection", fileId);
        assertTrue("stored", session.server.attachment(fileId).length > 0);
        String request = session.server.waitFor("ReqUserAlarm", 15000);
        assertNotNull(request);
        assertTrue(request, request.contains(fileId));
    }
}
