/*
 * Runs the check that follows a failed localization and returns once the alarm may go on. In abort
 * mode it shows a message dialog and plays the failure sound once. Otherwise it blocks the calling
 * thread while a posted RecordDialogTask shows a voice-recording dialog. RecordListener and
 * RecordCallbacks report back through shared flags and a one-slot sound holder. Once recording
 * finishes or the deadline passes, the current sound is ended and the dialog is dismissed.
 */
package app.biometric;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.alert.AlertApplication;
import app.alert2.AlertComponents;
import app.alert3.AlertTriggering;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.background.UIBackgroundService;

import connection.AlertAction;
import connection.LocalizationConfig;
import connection.StringResources;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;

public abstract class LocalizationAlert {
    private static final Logger2 log = LoggerFactory2.getLogger(UIBackgroundService.class);

    /**
     * RecordListener and RecordCallbacks log through this accessor too, so the whole recording
     * flow writes to one logger.
     */
    static Logger2 getLog() {
        return log;
    }

    /**
     * Lets the recording callbacks build a fresh looping player after a failed or too-short
     * recording.
     */
    static Runnable createAlertSound(LocalizationConfig localization, UIBackgroundService backgroundService, boolean dontStopSound) {
        return buildSoundPlayer(localization, backgroundService, dontStopSound);
    }

    public static void checkLocalization(final LocalizationConfig localization, final AlertTriggering currentAlert, final UIBackgroundService backgroundService, final Handler mainLoop) {
        final StringResources messages = AlertApplication.getInstance().getMessages();

        // A one-slot array so the callbacks can swap in a new player and the waiting code below
        // still runs whichever player is current.
        final Runnable[] alertSound = new Runnable[1];
        // The sound loops only on the recording path; in abort mode it plays once.
        alertSound[0] = buildSoundPlayer(localization, backgroundService, localization.getBehavior() != AlertAction.AbortAlert);

        if (localization.getBehavior() == AlertAction.AbortAlert) {
            getLog().debug("CheckLocalizationOnAlert: Alert aborted - show dialog");
            // The abort path returns at once; the sound is ended by the dialog's close or failure
            // handler.
            mainLoop.post(() -> reportLocalizationFailed(backgroundService, messages, localization, alertSound));
        } else {
            getLog().debug("CheckLocalizationOnAlert: Wait for user record (" + localization.getVoiceRecordTimeout() + "s)");
            //pre dialog
            final long startTime = Timing2.nanoTime();
            // The deadline is computed once, so the countdown and the timeout both measure from
            // this start.
            final long maxRecordTime = startTime + localization.getVoiceRecordTimeout() * 1000L;
            // RecordListener sets this while audio is being captured, and the loop below never
            // times out while it is true.
            final AtomicBoolean recording = new AtomicBoolean(false);
            // Set by RecordCallbacks about a second after a saved recording is shown as done.
            final AtomicBoolean audioRecordingDone = new AtomicBoolean(false);

            // The loop below sleeps this thread, so mainLoop must run on another thread or the
            // posted dialog and countdown would wait for the loop to end.
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    backgroundService, R.style.DefaultFullScreenDialog);
            LayoutInflater inflater = (LayoutInflater) backgroundService.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.activity_record_audio_dialog, null);
            TextView countdownField = view.findViewById(R.id.countdownTextView);

            //wait for record
            mainLoop.post(new RecordDialogTask(backgroundService, view, localization, builder, messages, alertSound, mainLoop, recording, currentAlert, audioRecordingDone));
            // no timeout while a recording is running
            while (recording.get() || (!recording.get() && Timing2.nanoTime() <= maxRecordTime)) {
                // An interrupt ends the wait, so the sound stop and dialog dismissal below still
                // run.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException updateException) {
                    Thread.currentThread().interrupt();
                    break;
                }
                // Checked after each sleep, so a finished recording ends the wait within about one
                // second.
                if (audioRecordingDone.get()) {
                    getLog().debug("CheckLocalizationOnAlert: Recording done - trigger alert");
                    break;
                }
                // While recording, the countdown is hidden and left as it is.
                if (!recording.get()) {
                    final long finalMaxRecordTime = maxRecordTime;
                    mainLoop.post(() -> updateCountdown(finalMaxRecordTime, countdownField, messages));
                }
            }

            if (!audioRecordingDone.get()) {
                //cancel recording or timeout
                getLog().debug("CheckLocalizationOnAlert: Time elapsed - trigger alert");
            }

            // Ends whatever player is in the slot now, which may be one a callback swapped in.
            alertSound[0].run();
            // Closes the recording dialog that RecordDialogTask registered under this key.
            mainLoop.post(() -> notifyLocalizationFailedPtt(backgroundService));
        }
    }

    /**
     * Run when the abort dialog closes; an exception from the player is logged, not rethrown.
     */
    private static void stopSound(Runnable[] alertSound) {
        getLog().debug("CheckLocalizationOnAlert: Stop sound");
        try {
            alertSound[0].run();
        } catch (Exception e) {
            getLog().error("CheckLocalizationOnAlert: Failed to stop sound - " + e.getMessage(), e);
        }
    }

    private static void stopSoundOnError(Runnable[] alertSound, Object ex) {
        getLog().debug("CheckLocalizationOnAlert: Stop sound");
        try {
            alertSound[0].run();
        } catch (Exception e) {
            getLog().error("CheckLocalizationOnAlert: Failed to stop sound - " + e.getMessage(), e);
        }
    }

    private static void reportLocalizationFailed(final UIBackgroundService backgroundService, final StringResources messages, final LocalizationConfig localization, final Runnable[] alertSound) {
        backgroundService.showMessageDialog(
                "LocalizationFailed", messages.getLocalizationFailedText(),
                localization.getFailureMessage()).onClosed(() -> stopSound(alertSound)).onFailed(ex -> stopSoundOnError(alertSound, ex));
    }

    /**
     * Recomputed from the fixed deadline on each tick instead of being counted down, so a late
     * tick does not add drift.
     */
    private static void updateCountdown(final long until, final TextView countdownField, final StringResources messages) {
        final int remaining = (int) ((until - Timing2.nanoTime()) / 1000L);
        countdownField.setText(messages.getCountdownText(remaining));
        getLog().debug("CheckLocalizationOnAlert: Trigger alert in " + remaining);
    }

    private static void notifyLocalizationFailedPtt(UIBackgroundService backgroundService) {
        backgroundService.dismissDialog("LocalizationFailedPtt");
    }

    private static void noOp() {
    }

    /**
     * Returns the Runnable that the callers run to end playback; loop chooses repeated playback.
     */
    private static Runnable buildSoundPlayer(final LocalizationConfig localization, final UIBackgroundService backgroundService, boolean loop) {
        // With zero volume nothing plays, and the no-op keeps every later run() call harmless.
        if (localization.getAudioVolume() == 0) {
            return LocalizationAlert::noOp;
        }
        String soundUri;
        try {
            final String resource = localization.getFailureKey();
            String name = resource.toLowerCase(Locale.ROOT);
            // The key is lowercased first, so a bare key such as "Siren" becomes the raw resource
            // "siren" under the app's prefix, while a key that already has the full prefix is
            // kept.
            if (!name.startsWith("android.resource://ch.welvemex.novaalert/raw/")) {
                name = "android.resource://ch.welvemex.novaalert/raw/" + name;
            }
            soundUri = AlertComponents.resolveSoundUri(name, backgroundService);
        } catch (Exception e) {
            // On any failure it falls back to the raw "error" sound at the same volume and loop
            // setting.
            getLog().error("CheckLocalizationOnAlert: Failed to play sound - Play default. Reason: " + e.getMessage(), e);
            try {
                final String defaultUri = AlertComponents.resolveSoundUri("android.resource://ch.welvemex.novaalert/raw/error", backgroundService);
                return AlertComponents.playUriWithVolume(
                        AlertApplication.getInstance(),
                        localization.getAudioVolume(),
                        Uri.parse(defaultUri),
                        loop);
            } catch (Exception error) {
                // Last resort if even the fallback fails; the configured volume and loop flag are
                // not passed here.
                return AlertComponents.playAlarmSound(backgroundService);
            }

        }
        getLog().debug("CheckLocalizationOnAlert: Alert aborted - play sound " + soundUri);
        return AlertComponents.playUriWithVolume(
                AlertApplication.getInstance(),
                localization.getAudioVolume(),
                Uri.parse(soundUri),
                loop);
    }
}
