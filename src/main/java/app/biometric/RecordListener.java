/*
 * Handles the RecordView gestures in the recording dialog and drives AudioRecorder. A press ends
 * the alert sound and checks whether attachments can be uploaded. It then starts a file recording
 * with a RecordCallbacks and sets the shared recording flag that pauses the timeout. A too-short
 * press or a cancel clears that flag again, and a too-short press also restarts the looping alert
 * sound. View changes are posted to the task's mainLoop and are not made directly in these
 * callbacks.
 */
package app.biometric;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.media.AudioRecorder;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.ui.RequestPermissionActivity;

import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;

import connection.StringResources;

import java.util.UUID;

import app.diagnostics.ReportType;

class RecordListener implements OnRecordListener {
    final RecordDialogTask recordDialogTask;
    final TextView permissionField;
    final RecordButton recordButton;
    final TextView countdownField;
    final ImageView doneField;
    final RecordView recordView;

    RecordListener(final RecordDialogTask recordDialogTask, final TextView permissionField, final RecordButton recordButton, final TextView countdownField, final ImageView doneField, final RecordView recordView) {
        this.recordDialogTask = recordDialogTask;
        this.permissionField = permissionField;
        this.recordButton = recordButton;
        this.countdownField = countdownField;
        this.doneField = doneField;
        this.recordView = recordView;
    }

    private static void resetButtonBackground(final RecordButton button, final UIBackgroundService service) {
        button.setBackground(ContextCompat.getDrawable(service, R.drawable.record_button));
    }

    /**
     * Blinks the hint with four 100 ms passes, fading in and out alternately because of REVERSE
     * with a repeat count of 3.
     */
    private static void showLocalizedHint(final TextView permissionField, final StringResources messages, final RecordButton button, final UIBackgroundService service, final TextView countdownField) {
        permissionField.setText(messages.getRecordingTooShort());
        permissionField.setVisibility(View.VISIBLE);
        button.setBackground(ContextCompat.getDrawable(service, R.drawable.record_button));
        countdownField.setVisibility(View.VISIBLE);
        Animation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnim.setDuration(100);
        fadeInAnim.setStartOffset(20);
        fadeInAnim.setRepeatMode(Animation.REVERSE);
        fadeInAnim.setRepeatCount(3);
        permissionField.startAnimation(fadeInAnim);
    }

    private static void clearView(final TextView permissionField) {
        permissionField.setText("");
        permissionField.setVisibility(View.GONE);
    }

    private static void showLocalizedText(final TextView permissionField, final StringResources messages) {
        permissionField.setText(messages.getAttachmentUploadNotSupported());
        permissionField.setVisibility(View.VISIBLE);
    }

    private static void hideView(final TextView countdownField) {
        countdownField.setVisibility(View.GONE);
    }

    private static void requestRecordPermission(final UIBackgroundService backgroundService) {
        final Intent intent = new Intent(backgroundService, RequestPermissionActivity.class);
        intent.putExtra("RequestPermissionActivity.EXTRA_PERMISSION", Manifest.permission.RECORD_AUDIO);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        backgroundService.startActivity(intent);
    }

    @Override
    public void onStart() {
        // The alert sound is ended before the upload check, so it stays silent even when no
        // recording can start.
        this.recordDialogTask.alertSound[0].run();
        this.recordDialogTask.mainLoop.post(() -> clearView(this.permissionField));

        if (!this.recordDialogTask.backgroundService.isUploadSupported(ReportType.ALARM_ATTACHMENT)) {
            LocalizationAlert.getLog().error("CheckLocalizationOnAlert: Upload for Attachments not supported");
            this.recordDialogTask.backgroundService.notifyUploadNotSupported();
            this.recordDialogTask.mainLoop.post(() -> showLocalizedText(this.permissionField, this.recordDialogTask.messages));
            // Returns without setting the recording flag, so the countdown and timeout keep
            // running.
            return;
        }
        this.recordButton.setBackground(ContextCompat.getDrawable(this.recordDialogTask.backgroundService, R.drawable.recordd));

        // A random UUID name keeps each recording in its own file.
        final String fileName = UUID.randomUUID().toString() + ".vox";
        LocalizationAlert.getLog().debug("CheckLocalizationOnAlert: Start recording");
        // From here the waiting loop no longer times out until a callback clears this flag.
        this.recordDialogTask.recording.set(true);
        this.recordDialogTask.mainLoop.post(() -> hideView(this.countdownField));
        // The lambda asks for microphone permission again if the recorder reports it missing, and
        // RecordCallbacks receives the rest of the outcome.
        AudioRecorder.getInstance().startFileRecording(fileName, true, this.recordDialogTask.backgroundService, () -> requestRecordPermission(this.recordDialogTask.backgroundService), new RecordCallbacks(this, fileName));
    }

    @Override
    public void onLessThanSecond() {
        LocalizationAlert.getLog().error("CheckLocalizationOnAlert: Recording less than second");
        this.recordDialogTask.mainLoop.post(() -> showLocalizedHint(this.permissionField, this.recordDialogTask.messages, this.recordButton, this.recordDialogTask.backgroundService, this.countdownField));
        AudioRecorder.getInstance().cancelRecording();
        this.recordDialogTask.recording.set(false);
        this.recordDialogTask.alertSound[0].run();
        // A new looping player replaces the one just ended, so the alert is heard again while the
        // user retries.
        this.recordDialogTask.alertSound[0] = LocalizationAlert.createAlertSound(this.recordDialogTask.localization, this.recordDialogTask.backgroundService, true);
    }

    @Override
    public void onFinish(final long recordTime, final boolean limitReached) {
        LocalizationAlert.getLog().error("CheckLocalizationOnAlert: Recording finished. RecordTime:" + recordTime);
        // Stopping rather than cancelling keeps the file for RecordCallbacks.onComplete.
        AudioRecorder.getInstance().stopRecording();
    }

    @Override
    public void onCancel() {
        LocalizationAlert.getLog().error("CheckLocalizationOnAlert: Recording canceled");
        this.recordDialogTask.mainLoop.post(() -> resetButtonBackground(this.recordButton, this.recordDialogTask.backgroundService));
        // Unlike a too-short press, a cancel does not start a new alert sound.
        AudioRecorder.getInstance().cancelRecording();
        // Clearing the flag lets the countdown and timeout resume.
        this.recordDialogTask.recording.set(false);
    }
}
