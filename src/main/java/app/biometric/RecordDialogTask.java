/*
 * Builds and shows the voice-recording dialog when LocalizationAlert posts it to mainLoop. It
 * fills the inflated layout with the failure message and the starting countdown. It wires the
 * RecordView to a permission check and to a RecordListener that shares this task's fields. The
 * dialog is registered under the key that LocalizationAlert later dismisses. The sound holder and
 * both flags are the same objects the waiting thread polls, so every callback writes through this
 * task.
 */
package app.biometric;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.alert2.AlertComponents;
import app.alert3.AlertTriggering;

import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.UIBackgroundService;
import ch.welvemex.novaalert.ui.RequestPermissionActivity;

import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;

import connection.LocalizationConfig;
import connection.StringResources;

import java.util.concurrent.atomic.AtomicBoolean;

class RecordDialogTask implements Runnable {
    final UIBackgroundService backgroundService;
    final View view;
    final LocalizationConfig localization;
    final AlertDialog.Builder builder;
    final StringResources messages;
    /**
     * The same one-slot holder LocalizationAlert runs at the end; callbacks may replace its
     * element.
     */
    final Runnable[] alertSound;
    final Handler mainLoop;
    final AtomicBoolean recording;
    final AlertTriggering currentAlert;
    final AtomicBoolean audioRecordingDone;

    RecordDialogTask(final UIBackgroundService backgroundService, final View view, final LocalizationConfig localization, final AlertDialog.Builder builder, final StringResources messages, final Runnable[] alertSound, final Handler mainLoop, final AtomicBoolean recording, final AlertTriggering currentAlert, final AtomicBoolean audioRecordingDone) {
        this.backgroundService = backgroundService;
        this.view = view;
        this.localization = localization;
        this.builder = builder;
        this.messages = messages;
        this.alertSound = alertSound;
        this.mainLoop = mainLoop;
        this.recording = recording;
        this.currentAlert = currentAlert;
        this.audioRecordingDone = audioRecordingDone;
    }

    /**
     * Returns true only when microphone access is granted; otherwise it starts the permission
     * activity and returns false to the RecordView.
     */
    private static boolean checkRecordPermission(final UIBackgroundService backgroundService) {
        int permissionCheck = ContextCompat.checkSelfPermission(backgroundService, "android.permission.RECORD_AUDIO");
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        final Intent intent = new Intent(backgroundService, RequestPermissionActivity.class);
        intent.putExtra("RequestPermissionActivity.EXTRA_PERMISSION", Manifest.permission.RECORD_AUDIO);
        // NEW_TASK is needed because a service, not an activity, starts the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        backgroundService.startActivity(intent);
        return false;
    }

    @Override
    public void run() {
        final Context theme = this.backgroundService;

        final TextView titleField = this.view.findViewById(R.id.descriptionTextView);
        titleField.setText(this.localization.getFailureMessage());
        titleField.setTextColor(theme.getColor(R.color.colorWhite));

        final RecordView recordView = this.view.findViewById(R.id.record_view);
        recordView.setCounterTimeColor(theme.getColor(R.color.colorWhite));
        // The view's own sounds are turned off, so only the app's cue and alert sounds play.
        recordView.setSoundEffectsEnabled(false);
        recordView.setSoundEnabled(false);

        final RecordButton recordButton = this.view.findViewById(R.id.record_button);
        recordButton.setSoundEffectsEnabled(false);
        recordButton.setRecordView(recordView);

        final TextView permissionField = this.view.findViewById(R.id.permissionTextView);
        // A non-cancelable dialog ignores back and outside taps, so only dismissDialog closes it.
        this.builder.setCancelable(false);
        this.builder.setView(this.view);
        final ImageView doneField = this.view.findViewById(R.id.done);
        final TextView countdownField = this.view.findViewById(R.id.countdownTextView);
        countdownField.setTextColor(theme.getColor(R.color.colorWhite));
        // Starts at the full configured timeout in seconds, before the first countdown update.
        countdownField.setText(this.messages.getCountdownText(this.localization.getVoiceRecordTimeout()));

        recordView.setRecordPermissionHandler(() -> checkRecordPermission(this.backgroundService));
        recordView.setOnRecordListener(new RecordListener(this, permissionField, recordButton, countdownField, doneField, recordView));

        final Dialog dialog = this.builder.create();
        // A service has no activity window, so the dialog uses an overlay window type:
        // TYPE_APPLICATION_OVERLAY from Android O on and TYPE_SYSTEM_ALERT before it.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        AlertComponents.setDialogBackground(dialog, MobileClientApplication.getInstanceOrNull());
        dialog.show();
        // LocalizationAlert dismisses the dialog by this key once its wait ends.
        this.backgroundService.registerDialog("LocalizationFailedPtt", dialog);
    }
}
