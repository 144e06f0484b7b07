/*
 * Receives the AudioRecorder progress events for a single voice recording started by
 * RecordListener. A saved file becomes an attachment of the current alert, and the done flag that
 * ends LocalizationAlert's wait is then set. On an error it restores the failure message and loops
 * the alert sound again. UI changes are posted to the task's mainLoop, and all shared state is
 * reached through recordListener.recordDialogTask.
 */
package app.biometric;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.welvemex.novaalert.R;

import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;

import app.alert2.AlertComponents;
import app.alert3.Attachment;

import connection.StringResources;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import app.diagnostics.AppFiles;
import app.diagnostics.ProgressListener;
import app.diagnostics.Timing2;

class RecordCallbacks implements ProgressListener {
    final RecordListener recordListener;
    /**
     * The name the recording is saved under, later resolved through AppFiles.getAttachment.
     */
    final String fileName;

    RecordCallbacks(final RecordListener recordListener, final String string) {
        this.recordListener = recordListener;
        this.fileName = string;
    }

    private static void showRecordFailed(final TextView permissionField, final String string, final TextView countdownField, final RecordView recordView) {
        permissionField.setText(string);
        permissionField.setVisibility(View.VISIBLE);
        countdownField.setVisibility(View.VISIBLE);
        recordView.finishRecord();
    }

    private static void markDone(final AtomicBoolean audioRecordingDone) {
        audioRecordingDone.set(true);
    }

    private static void showRecordDone(final RecordButton button, final TextView countdownField, final StringResources messages, final ImageView doneField, final AtomicBoolean audioRecordingDone) {
        button.setVisibility(View.GONE);
        countdownField.setText(messages.getRecordingDone());
        countdownField.setVisibility(View.VISIBLE);
        doneField.setVisibility(View.VISIBLE);
        // The flag is set only a second later, so the done state stays on screen before the
        // waiting loop sees it and dismisses the dialog.
        Timing2.runOnce(1000, () -> markDone(audioRecordingDone), true);
    }

    @Override
    public void onError(final String errorCode) {
        // error code "631" is not reported
        if ("631".equals(errorCode)) {
            return;
        }
        // Falls back to the text for -1 when the error code is not a number.
        String message = this.recordListener.recordDialogTask.messages.getErrorText(-1);
        try {
            final int code = Integer.parseInt(errorCode);
            message = this.recordListener.recordDialogTask.messages.getErrorText(code);

        } catch (Exception e) {
            e.printStackTrace();
        }
        LocalizationAlert.getLog().error("CheckLocalizationOnAlert: Recording failed " + message);
        final String failureMessage = message;
        this.recordListener.recordDialogTask.mainLoop.post(() -> showRecordFailed(this.recordListener.permissionField, failureMessage, this.recordListener.countdownField, this.recordListener.recordView));
        // With recording cleared, the waiting loop resumes its countdown and timeout.
        this.recordListener.recordDialogTask.recording.set(false);
        // The old player is ended before it is replaced; after the swap nothing would reference
        // it.
        this.recordListener.recordDialogTask.alertSound[0].run();
        this.recordListener.recordDialogTask.alertSound[0] = LocalizationAlert.createAlertSound(this.recordListener.recordDialogTask.localization, this.recordListener.recordDialogTask.backgroundService, true);
    }

    @Override
    public void onComplete() {
        AlertComponents.playRawResource(this.recordListener.recordDialogTask.backgroundService, R.raw.notification, false, 4);
        final File file = AppFiles.getAttachment(this.fileName);
        // A missing file plays the alarm sound and leaves the done flag unset, so the wait
        // continues until the timeout.
        if (!(file.exists())) {
            AlertComponents.playAlarmSound(this.recordListener.recordDialogTask.backgroundService);
            return;
        }
        final Attachment attachment = new Attachment(file, this.fileName, 2);
        LocalizationAlert.getLog().debug("CheckLocalizationOnAlert: Recording finished");
        // The attachment goes onto the alert that continues after the check.
        this.recordListener.recordDialogTask.currentAlert.getLocations().add(attachment);

        this.recordListener.recordDialogTask.mainLoop.post(() -> showRecordDone(this.recordListener.recordButton, this.recordListener.countdownField, this.recordListener.recordDialogTask.messages, this.recordListener.doneField, this.recordListener.recordDialogTask.audioRecordingDone));
    }

    @Override
    public void onProgress(final int percentage) {
    }

    @Override
    public void start() {
        // Plays the start cue only while the button is still held, then sleeps 600 ms on the
        // calling thread before recording proceeds.
        if (!this.recordListener.recordButton.isPressed()) {
            return;
        }
        try {
            AlertComponents.playRawResource(this.recordListener.recordDialogTask.backgroundService, R.raw.sourcebackground, false, 4);
            Thread.sleep(600L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
