/*
 * Builds, posts and replaces the app's alert notifications, retry notices, system notices and the
 * service status notification, and routes taps on their buttons back to an AlertListener. The
 * constructor registers an inner broadcast receiver for eight action strings. The show methods
 * attach broadcast PendingIntents with those same actions, carrying the alert guid or notice type,
 * so a tap returns through AlertReceiver and becomes one listener callback. A nested activity
 * shows a PIN dialog over the lock screen and broadcasts its start extras back under the
 * dialog-result action once it is confirmed. Alert notifications are keyed by alert.hash(), system
 * notices by their status code and the status notification by a fixed id, so posting again under a
 * key replaces the earlier one. shutdown must be called on the same controller to unregister the
 * receiver.
 */
package ch.welvemex.novaalert.controller;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import alarm.NovaAlertService;
import alert.ui.IconResolver;
import alert.ui.ViewUtils;
import app.alert.AlertApplication;
import app.alert.NotificationConfig;
import app.alert3.Alert;
import app.alert3.AlertNotice;
import app.alert3.AlertReaction2;
import app.config.AppConfig;
import app.wear.WatchAlertHandler;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;
import connection.StringResources;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.diagnostics.Asserts;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;

import java.security.InvalidParameterException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An {@link AlertNotificationController} represents the interface to the individual UI elements
 * from the alarm mechanism.
 */
public class AlertNotificationController {

    /**
     * Shared by the controller and the nested dialog activity, which logs receiver teardown
     * failures and dialog build errors through it.
     */
    private static final Logger2 LOG = LoggerFactory2.getLogger(AlertNotificationController.class);
    /**
     * Taken from the application's messages in the constructor; it supplies the retry text and the
     * title and message of each system notice.
     */
    private final StringResources stringResolver;
    /**
     * Read once in the constructor. It decides whether alert notifications get reaction buttons at
     * all and whether the reject option is offered.
     */
    protected AppConfig features;

    /**
     * A listener to get feedback from the notifications/ui elements about actions done there. E.g. muting an
     * alarm by clicking "mute" or answering an alarm's questions.
     *
     */
    public interface AlertListener {

        /**
         * Mutes the alert with the given id.
         *
         * @param alertGuid
         *          The id of the alert to mute
         */
        boolean onMuteAlert(String alertGuid);


        /**
         * This method handles a reaction to an alert
         *
         * @param alertGuid
         *          The id of the alert this reaction is provided for
         * @param instruction
         *          The user response
         */
        void onAlertResult(String alertGuid, AlertReaction2 instruction);


        /**
         * This method starts a retry for a failed alert
         *
         * @param initialMessage
         *          The retry intent. It contains the alert id and the reaction to send again
         */
        void onRetry(Intent initialMessage);

        /**
         * Handles the result of the OverallDialog.
         *
         * @param initialMessage
         *          The result intent of the dialog. It contains the extras the dialog was started with
         */
        void onDialogResult(Intent initialMessage);


        /**
         * Mute a system notification
         *
         * @param launchIntent
         *          The intent of the mute action. It contains the type of the system notification
         */
        void onSystemNotificationMute(Intent launchIntent);


        /**
         * Confirms a system notification
         *
         * @param launchIntent
         *          The intent of the ok action. It contains the type of the system notification
         */
        void onSystemNotificationOk(Intent launchIntent);

    }

    /**
     * This activity shows a PIN dialog over the lock screen to query the user for some response
     *
     */
    public static class OverallDialog extends AppCompatActivity {

        /**
         * Extra keys read by showPinDialog. Only the PIN is mandatory; title and button labels
         * fall back to string resources when absent.
         */
        public static String TITLE_EXTRA    = "welvemex.ch.mobileapp.extra.EXTRA_DIALOG_TITLE";
        public static String POSITIVE_EXTRA = "welvemex.ch.mobileapp.extra.EXTRA_DIALOG_POSITIVE";
        public static String NEGATIVE_EXTRA = "welvemex.ch.mobileapp.extra.EXTRA_DIALOG_NEGATIVE";
        public static String PIN_EXTRA      = "welvemex.ch.mobileapp.extra.EXTRA_DIALOG_PIN";

        /**
         * A broadcast with this action closes the dialog. If it also carries an alert guid extra,
         * only the dialog started for that same guid closes.
         */
        public static String CLOSE_ACTION   = "welvemex.ch.mobileapp.action.ACTION_CLOSE_DIALOG";

        /**
         * The dialog currently on screen. It is replaced in showPinDialog and read by the close
         * receiver, the button handlers and the key and text listeners.
         */
        private AlertDialog dialog;
        /**
         * Carries a copy of the start extras and is broadcast only when the dialog ends
         * positively; a negative end sends nothing.
         */
        final Intent resultIntent = new Intent();

        /**
         * Set from the start intent. When it is null, only close broadcasts without a guid extra
         * can close this dialog, because a guid comparison against null fails.
         */
        public String alertGuid;

        /**
         * Registered at the end of onCreate and unregistered in onDestroy.
         */
        private BroadcastReceiver closeReceiver;

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            // Keeps the screen on, shows the activity above the keyguard and wakes the display.
            // The dialog window gets the same three flags again after it is created, because it is
            // a separate window.
            super.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

            final Window window = getWindow();
            // Uses the overlay window type from API 26 and the older system alert type below that.
            // Both are set before super.onCreate.
            window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            super.onCreate(savedInstanceState);

            // The orientation is locked only from API 28 on. Devices matching the sw600dp boolean
            // follow the sensor, and all others are held in portrait.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {

                if (super.getResources().getBoolean(R.bool.is_sw600dp)) {
                    super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            // Runs before the close receiver is registered. A missing PIN makes it throw out of
            // onCreate, so registration never happens in that case.
            showPinDialog();


            // Examples: a close broadcast with no guid extra closes whatever dialog is open; one
            // carrying guid "A" closes only the dialog whose alertGuid is "A"; one carrying "B"
            // leaves it open.
            closeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    if (!intent.hasExtra("ch.welvemex.alert-guid") ||
                            intent.getStringExtra("ch.welvemex.alert-guid").equals(alertGuid)) {

                        // The check keeps an already dismissed dialog from being dismissed again
                        // before the activity finishes.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        OverallDialog.this.finish();
                    }
                }
            };

            // Registered as not exported from API 26 on, so broadcasts from other apps cannot
            // close the dialog. Older versions use the two-argument form.
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(CLOSE_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(closeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(closeReceiver, intentFilter);
            }
        }

        @Override
        public void onDestroy() {
            // Unregistering fails when onCreate threw before registration; the exception is only
            // logged so super.onDestroy still runs.
            try {
                unregisterReceiver(closeReceiver);
            }
            catch (final Exception e) {
                LOG.warn("In OverallDialog shutdown(): ", e);
            }
            super.onDestroy();
        }

        /**
         * Reads the start extras, builds a non-cancelable dialog with a PIN field and two buttons,
         * and wires every way out of it to one of two runnables. Only the first of those runnables
         * to fire has any effect.
         */
        private void showPinDialog() {
            // This action is one the controller's receiver listens for, so a positive result ends
            // up in AlertListener.onDialogResult.
            resultIntent.setAction("ch.welvemex.mobileapp.action.DIALOG_RESULT_ACTION");
            final Intent start = this.getIntent();
            // Copies every start extra, including the alert guid, so the listener receives exactly
            // the extras the dialog was started with.
            resultIntent.putExtras(start.getExtras());

            // the alert this dialog belongs to
            alertGuid = start.getStringExtra("ch.welvemex.alert-guid");

            final String pin = start.getStringExtra(PIN_EXTRA);
            final String title = start.getStringExtra(TITLE_EXTRA);
            final String timeoutPositive = start.getStringExtra(POSITIVE_EXTRA);
            final String timeoutNegative = start.getStringExtra(NEGATIVE_EXTRA);
            // Thrown before the try block, so this exception is not caught and logged below; it
            // propagates out of onCreate instead.
            if (pin == null) {
                throw new InvalidParameterException("Overall Dialog needs a PIN given by an intent extra.");
            }

            //
            //  initialize values

            final String dialogTitle = title != null ?
                    title : getResources().getString(R.string.general_overallDialog_title);

            // A null extra selects the resource label. An empty string is not null and would be
            // used as given.
            final String positiveButton = timeoutPositive != null ?
                    timeoutPositive : getResources().getString(R.string.general_continue);

            final String negativeButton = timeoutNegative!= null ?
                    timeoutNegative: getResources().getString(R.string.general_cancel);

            // Any exception while building or showing the dialog is logged and not rethrown. The
            // activity is not finished on that path.
            try {
                final AlertDialog.Builder builder = new MaterialAlertDialogBuilder(this);
                // Non-cancelable on both builder and dialog, so back or an outside tap does
                // nothing. The dialog ends only through a button, the Enter key or a close
                // broadcast.
                builder.setCancelable(false);
                builder.setTitle(dialogTitle);
                final View content = this.getLayoutInflater().inflate(R.layout.dialog_with_edittext_buttons, null);
                builder.setView(content);

                final EditText text = (EditText) content.findViewById(R.id.editText_pin);

                // makes sure that only the first button action is handled
                final AtomicBoolean done = new AtomicBoolean(false);

                // Restricts the broadcast to this app's package before sending it, then closes the
                // dialog and the activity.
                final Runnable onPositive = new Runnable() {
                    @Override
                    public void run() {
                        if (!done.get()) {
                            done.set(true);
                            resultIntent.setPackage(getPackageName());
                            OverallDialog.this.sendBroadcast(resultIntent);
                            dialog.dismiss();
                            OverallDialog.this.finish();
                        }
                    }
                };

                // Ends the dialog without any broadcast, so the listener is never told that the
                // user declined or failed.
                final Runnable onNegative = new Runnable() {
                    @Override
                    public void run() {
                        if (!done.get()) {
                            done.set(true);
                            dialog.dismiss();
                            OverallDialog.this.finish();
                        }
                    }
                };


                // The positive button can only be pressed while the field text equals the PIN,
                // because the text watcher keeps it disabled otherwise.
                builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        text.clearFocus();
                        ViewUtils.hideKeyboard(content);
                        dialog.cancel();
                        onPositive.run();
                    }
                });

                builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        text.clearFocus();
                        ViewUtils.hideKeyboard(content);
                        dialog.cancel();
                        onNegative.run();
                    }
                });

                // Normally dialog is still null here, since onCreate calls this method once. The
                // guard dismisses an earlier dialog if one is showing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                dialog = builder.create();
                dialog.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                dialog.setCancelable(false);


                // The Enter key gives a single attempt. With PIN "1234", typing "1234" confirms
                // like the positive button; typing "1235" shows a toast and ends the dialog
                // negatively. Only ACTION_DOWN of Enter is consumed, and every other key passes
                // through.
                text.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
                        if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            ViewUtils.hideKeyboard(view);

                            final String input = text.getText().toString();
                            if (pin.equals(input)) {
                                dialog.cancel();
                                onPositive.run();
                            } else {
                                // The key listener already runs on the UI thread, so the toast is
                                // shown at once. It uses the application context, so it stays
                                // visible after the activity finishes.
                                OverallDialog.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(OverallDialog.this.getApplicationContext(),
                                                getResources().getString(R.string.dialog_pin_invalid),
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                                dialog.cancel();
                                onNegative.run();
                            }
                            return true;
                        }
                        return false;
                    }
                });

                // Re-checks the whole text after each edit. With PIN "42", the text "4" disables
                // the button, "42" enables it and "421" disables it again.
                text.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(final Editable s) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(pin.equals(s.toString()));
                    }

                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                        // nothing to do
                    }

                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                        // nothing to do
                    }
                });

                // The positive button only exists once the dialog is shown, so it can be disabled
                // only after show().
                dialog.show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                final InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the soft keyboard open so the PIN can be typed right away.
                inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            catch (final Exception e) {
                // Covers failures inside the builder and dialog setup, but not the missing-PIN
                // exception thrown earlier.
                LOG.error("Unexpected exception while showing OverallDialog! " + e.getMessage(), e);
            }
        }
    }

    /**
     * Handles action buttons and results from alerts.
     */
    private class AlertReceiver extends BroadcastReceiver {
        /**
         * Registered by the constructor for exactly the actions handled in this switch.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            // Stays null for every action except the three reaction actions, so only those reach
            // onAlertResult below.
            AlertReaction2 response = null;

            switch (action) {

                // Dialog Results
                case "ch.welvemex.mobileapp.action.DIALOG_RESULT_ACTION":
                    // The dialog result and retry cases pass the whole intent, because the
                    // listener needs its extras: the copied dialog extras, or the guid and
                    // serialized reaction.
                    listener.onDialogResult(intent);
                    break;
                case "ch.welvemex.mobileapp.action.ACTION_RETRY":
                    listener.onRetry(intent);
                    break;

                // Notification Reactions
                case "ch.welvemex.mobileapp.action.MUTE_ACTION":
                    // Mute passes only the guid, and the boolean the listener returns is ignored
                    // here.
                    listener.onMuteAlert(intent.getStringExtra("ch.welvemex.alert-guid"));
                    break;
                case "ch.welvemex.mobileapp.action.OK_ACTION":
                    // Mapping: OK becomes USER_NOTICED, YES becomes ACCEPTED and NO becomes
                    // REJECTED. Each is then reported with the guid taken from the intent.
                    response = AlertReaction2.USER_NOTICED;
                    break;
                case "ch.welvemex.mobileapp.action.YES_ACTION":
                    response = AlertReaction2.ACCEPTED;
                    break;
                case "ch.welvemex.mobileapp.action.NO_ACTION":
                    response = AlertReaction2.REJECTED;
                    break;

                // System Notifications
                case "ch.welvemex.mobileapp.action.SYS_NOTIFICATION_MUTE_ACTION":
                    // System-notice intents carry the notice type name instead of a guid, so the
                    // listener receives the whole intent.
                    listener.onSystemNotificationMute(intent);
                    break;
                case "ch.welvemex.mobileapp.action.SYS_NOTIFICATION_OK_ACTION":
                    listener.onSystemNotificationOk(intent);
                    break;

                // An unknown action is ignored. The filter only admits the eight listed actions,
                // so this case should not normally be reached.
                default:
                    break;
            }

            if (response != null) {
                listener.onAlertResult(intent.getStringExtra("ch.welvemex.alert-guid"), response);
            }
        }
    }

    /**
     * The listener which handles the responses.
     */
    private AlertListener listener;

    /**
     * The application instance.
     */
    private AlertApplication  appConfig;

    /**
     * The context used for the notifications and the receiver.
     */
    private Context context;

    /**
     * The notification manager.
     */
    private NotificationManagerCompat notificationManager;

    /**
     * Receives the notification actions and the dialog results.
     */
    private BroadcastReceiver receiver;

    /**
     * The base channel name
     */
    public static final String BASE_CHANNEL = AlertApplication.channel;

    /**
     * The alert channel and group name used for the grouping of all alerts.
     */
    public static final String ALERT_CHANNEL = AlertApplication.channel + ".alert";
    /**
     * Both alert and system notifications join this group and mark themselves as its summary.
     */
    public static final String ALERT_GROUP = AlertApplication.channel + ".alert.group";

    /**
     * The id of the service status notification.
     */
    protected int notificationId = 1851072187;

    /**
     * The intent that is fired if the user clicks on the service status notification in the status bar.
     */
    protected PendingIntent launchIntent;

    /**
     * Creates an {@link AlertNotificationController}.
     *
     * @param context
     *            The context which is used for showing dialogs and notifications.
     * @param listener
     *            The listener which handles the responses.
     */
    public AlertNotificationController(final Context context, final AlertListener listener) {
        this.context = context;
        // Every post and cancel in this class goes through this manager, which is bound to the
        // constructor's context.
        this.notificationManager = NotificationManagerCompat.from(context);
        this.listener = listener;

        // The filter must list every action that AlertReceiver switches on and that the show
        // methods or the dialog send. An action added in only one of those places would never
        // arrive.
        receiver = new AlertReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ch.welvemex.mobileapp.action.YES_ACTION");
        intentFilter.addAction("ch.welvemex.mobileapp.action.NO_ACTION");
        intentFilter.addAction("ch.welvemex.mobileapp.action.MUTE_ACTION");
        intentFilter.addAction("ch.welvemex.mobileapp.action.OK_ACTION");
        intentFilter.addAction("ch.welvemex.mobileapp.action.ACTION_RETRY");
        intentFilter.addAction("ch.welvemex.mobileapp.action.DIALOG_RESULT_ACTION");
        intentFilter.addAction("ch.welvemex.mobileapp.action.SYS_NOTIFICATION_MUTE_ACTION");
        intentFilter.addAction("ch.welvemex.mobileapp.action.SYS_NOTIFICATION_OK_ACTION");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // The receiver is bound to this context, and shutdown unregisters it from the same
            // one.
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else{
            // Below API 33 the two-argument form is used. It is unregistered from the same context
            // in shutdown.
            context.registerReceiver(receiver, intentFilter);
        }

        // The application singleton supplies the app settings that later decide icon, colour and
        // watch behaviour, as well as the sound channel configuration.
        this.appConfig = AlertApplication.getInstance();
        stringResolver = this.appConfig.getMessages();
        // Opens the main screen with request code 0. It is only used as the content intent of the
        // service status notification.
        launchIntent = PendingIntent.getActivity(context, 0, AlertApplication.createMainIntent(context), PendingIntent.FLAG_MUTABLE);
        // Uses the already started application instance, so the controller should be built only
        // after that instance exists.
        this.features= MobileClientApplication.getStartedInstance().getAppConfig();
    }

    /**
     * Updates the current alert notification.
     *
     * @param alert
     *            The alert.
     * @param indeterminate
     *            If true it shows the progress animation if the few
     *            reactions did not arrive yet. If false it shows the success for a short second or removes the
     *            notification on android versions less than 8.
     * @param progressText
     *            The progress text to show in the notification.
     */
    public void alertProgressNotification(final Alert alert, final boolean indeterminate, final String progressText) {
        // A null alert means it was already cancelled, so nothing is posted or cancelled.
        if (alert == null) {
            LOG.info("Alert was already cancelled in alertProgressNotification");
            return;
        }

        final int iconId = IconResolver.getIconResId(alert.getImageId(), true);
        // Progress max and value are 0. With indeterminate true this shows the running animation;
        // with false no progress bar is drawn.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ALERT_CHANNEL)
                .setProgress(0, 0, indeterminate) // start the animation
                .setSmallIcon(iconId)
                .setContentTitle(alert.getTitle())
                .setContentText(alert.getText());

        // Without the notification permission the method returns before any notify, and also
        // before the cancel used on versions below API 26.
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Uses the same key as the alert notification, so the progress state replaces it. While in
        // progress the progress text is shown instead of the alert text.
        if (indeterminate) {
            builder.setContentText(progressText);
            final Notification notification = builder.build();
            notificationManager.notify(alert.hash(), notification);
        } else {
            // From API 26 the finished text is shown and the system removes the notification after
            // 2000 ms. Below API 26 it is cancelled at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setContentText(context.getResources().getString(R.string.calc_progress_finish));
                builder.setTimeoutAfter(2000L);
                notificationManager.notify(alert.hash(),builder.build());
            } else {
                cancelNotification(alert.hash());
            }
        }
    }

    /**
     * Shows a notification which offers to send the given reaction to an alert again.
     *
     * @param alert
     *          The alert the reaction belongs to
     * @param reaction
     *          The reaction to send again
     */
    public void showRetryNotification(final Alert alert, AlertReaction2 reaction) {
        //
        // create error message
        String message = stringResolver.getRetryMessage();

        //
        // integrate icon
        final int iconId = IconResolver.getIconResId(alert.getImageId(), true);

        // Progress is switched off, so a progress notification posted earlier under the same key
        // loses its animation.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ALERT_CHANNEL)
                .setSmallIcon(iconId)
                .setProgress(0, 0, false)
                .setContentTitle(alert.getTitle())
                .setContentText(message);

        // The retry broadcast carries the guid and the serialized reaction. AlertReceiver passes
        // it as a whole to onRetry, which reads both back.
        final Intent retry = new Intent();
        retry.setAction("ch.welvemex.mobileapp.action.ACTION_RETRY");
        retry.putExtra("ch.welvemex.alert-guid", alert.getServerGUID());
        retry.putExtra(AlertReaction2.class.getName(), reaction);
        retry.setPackage(AlertApplication.channel);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching earlier PendingIntent, so the
        // newest reaction wins for this alert.
        final PendingIntent pendingRetry = PendingIntent.getBroadcast(context, alert.hash(), retry,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        final Intent mute = new Intent();
        mute.setAction("ch.welvemex.mobileapp.action.MUTE_ACTION");
        mute.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mute.putExtra("ch.welvemex.alert-guid", alert.getServerGUID());
        mute.setPackage(AlertApplication.channel);

        // It has the same request code as the retry intent, but the action differs, so Android
        // keeps the two PendingIntents apart.
        final PendingIntent pendingMute = PendingIntent.getBroadcast(context, alert.hash(), mute,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // The compact layout shows only title and message; the expanded layout carries the
        // buttons.
        final RemoteViews small = new RemoteViews(context.getPackageName(), R.layout.ex_notification);

        final RemoteViews expanded = new RemoteViews(context.getPackageName(), R.layout.ex_notification_big);

        // hide buttons
        expanded.setViewVisibility(R.id.notification_action_validate, View.GONE);
        // The expanded layout's confirm, reject and OK buttons are all hidden, because only retry
        // and mute apply here.
        expanded.setViewVisibility(R.id.notification_action_reject, View.GONE);
        expanded.setViewVisibility(R.id.notification_action_button, View.GONE);

        // Mute is offered only while the alert still sounds; otherwise its button is hidden.
        if (!alert.isMuted()) {
            expanded.setOnClickPendingIntent(R.id.notification_action_mute, pendingMute);
        } else {
            expanded.setViewVisibility(R.id.notification_action_mute, View.GONE);
        }

        small.setTextViewText(R.id.title, alert.getTitle());
        small.setTextViewText(R.id.subtitle, message);

        expanded.setTextViewText(R.id.title, alert.getTitle());
        expanded.setTextViewText(R.id.subtitle, message);

        // The session title view is the only retry trigger. No content intent is set, so tapping
        // the notification body sends nothing.
        expanded.setOnClickPendingIntent(R.id.session_title, pendingRetry);

        // The decorated style wraps both custom layouts in the system's standard header and frame.
        builder.setCustomContentView(small).setCustomBigContentView(expanded).setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        final Notification notification = builder.build();


        // The notification is built first, but it is posted only when the notification permission
        // is granted.
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Posted under alert.hash(), so it replaces the alert or progress notification of the same
        // alert.
        notificationManager.notify(alert.hash(), notification);
    }

    /**
     * Send a new alert notification.
     *
     * @param alert
     *            The alert.
     * @param silent
     *            True if the alert is shown without the ongoing, insistent and mute behaviour
     * @param watchAlertHandler
     *            Optional handler which forwards the alert to a wearable.
     */
    public void showAlertNotification(final Alert alert, final boolean silent, final WatchAlertHandler watchAlertHandler) {

        //
        // Get the selected sound
        final NotificationConfig.ChannelConfig channelConfig = AlertApplication.getInstance().getAlertSound(alert.getNotificationType());

        //
        // integrate icon
        final int iconId = IconResolver.getIconResId(alert.getImageId(), true);
        // The app setting can swap the alert-specific icon for the app's fixed status icon. The
        // same choice is passed to the watch handler.
        final int notificationIconId;
        if (appConfig.getAppSettings().isIgnoreAlarmIcon()) {
            notificationIconId = R.drawable.ic_stat_nova_s;
        } else {
            notificationIconId = iconId;
        }

        // The notification is ongoing only when the sound channel is configured on top and the
        // alert is not silent. Each alert posts itself as a group summary.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ALERT_CHANNEL)
                .setSmallIcon(notificationIconId)
                .setContentTitle(alert.getTitle())
                .setContentText(alert.getText())
                .setWhen(Timing2.currentTimeMillis())
                .setAutoCancel(false)
                .setColorized(true)
                .setOngoing(channelConfig.isOnTop() && !silent)
                .setGroup(ALERT_GROUP)
                .setGroupSummary(true)
                .setPriority(4);

        // The colour gets a "#" prefix when it lacks one, so "FF0000" becomes "#FF0000".
        // Color.parseColor throws IllegalArgumentException on text it cannot parse.
        if (!appConfig.getAppSettings().isIgnoreAlarmColor()) {
            String hexCode = alert.getColor2();
            if (!hexCode.startsWith("#")) {
                hexCode = "#" + hexCode;
            }
            builder.setColor(Color.parseColor(hexCode));
        }

        //
        // optional send data to wearable as well
        if (!silent && watchAlertHandler != null) {
            // Called with the same builder before the reaction actions and custom views are
            // attached to it.
            watchAlertHandler.notifyIncomingAlert(builder, alert, notificationIconId, channelConfig, silent);
        }

        //
        // Add the reaction options
        if (features.canShowNotificationInteractions()) {

            // The reaction actions
            PendingIntent pendingYes = null;
            // Each PendingIntent stays null unless its case applies, and a null one hides the
            // matching button further down.
            PendingIntent pendingNo = null;
            PendingIntent pendingOk = null;

            // handle response actions if they should arrive
            if (alert.isResponseRequired() && (!alert.isAlreadySent())) {
                // For a required, unsent response, confirm is always offered and reject only if
                // negative answers are allowed. Example: required, unsent and positive-only shows
                // confirm alone. In every other case, OK is offered instead.
                final Intent yes = new Intent();
                yes.setAction("ch.welvemex.mobileapp.action.YES_ACTION");
                yes.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                yes.putExtra("ch.welvemex.alert-guid", alert.getServerGUID());
                yes.setPackage(AlertApplication.channel);

                pendingYes = PendingIntent.getBroadcast(context, alert.hash(), yes,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                // All reaction intents share the request code alert.hash(). Their different
                // actions keep the PendingIntents distinct, while FLAG_UPDATE_CURRENT refreshes
                // the guid extra.
                if (!features.isOnlyPositiveResponseAllowed()) {
                    final Intent no = new Intent();
                    no.setAction("ch.welvemex.mobileapp.action.NO_ACTION");
                    no.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    no.putExtra("ch.welvemex.alert-guid", alert.getServerGUID());
                    no.setPackage(AlertApplication.channel);

                    pendingNo = PendingIntent.getBroadcast(context, alert.hash(), no,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                }
            }
            else {
                // If the alert has already an answer, then you should be able to register the fact, that the user has seen it.
                final Intent ok = new Intent();
                ok.setAction("ch.welvemex.mobileapp.action.OK_ACTION");
                ok.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                ok.putExtra("ch.welvemex.alert-guid", alert.getServerGUID());
                ok.setPackage(AlertApplication.channel);

                // OK is reported to the listener as USER_NOTICED through AlertReceiver.
                pendingOk = PendingIntent.getBroadcast(context, alert.hash(), ok,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            }

            // Prepare the ability to mute the sound, but only if the alert is not muted yet
            PendingIntent pendingMute = null;
            // Silent alerts and already muted alerts get no mute button.
            if (!alert.isMuted() && !silent) {
                final Intent mute = new Intent();
                mute.setAction("ch.welvemex.mobileapp.action.MUTE_ACTION");
                mute.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                mute.putExtra("ch.welvemex.alert-guid", alert.getServerGUID());
                mute.setPackage(AlertApplication.channel);
                pendingMute = PendingIntent.getBroadcast(context, alert.hash(), mute,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            }

            //
            // finish configuretion of notification pop-up
            Asserts.assertTrue(alert.getServerGUID() != null, "Server GUID is null!");

            // These extras open the alert screen for this guid and mark the navigation as coming
            // from the alert notification.
            final Bundle bundle = new Bundle();
            bundle.putString("ch.welvemex.alert-guid", alert.getServerGUID());
            bundle.putBoolean("NAV_ALERT_POP_UP", true);
            bundle.putBoolean("EXTRA_FROM_ALERT_NOTIFICATION", true);

            final Intent alertIntent = BaseActivity.createAlertIntent(context, bundle);

            // Keyed by alert.hash(), so each alert has its own content intent that opens its
            // screen.
            final PendingIntent pendingAlertIntent = PendingIntent.getActivity(context, alert.hash(), alertIntent, PendingIntent.FLAG_MUTABLE);
            builder.setContentIntent(pendingAlertIntent);

            // create the notification
            final RemoteViews small = new RemoteViews(context.getPackageName(), R.layout.ex_notification);
            // The compact view repeats title and text and is fully clickable. The expanded view
            // adds the buttons chosen above.
            final RemoteViews expanded = new RemoteViews(context.getPackageName(), R.layout.ex_notification_big);

            small.setTextViewText(R.id.title, alert.getTitle());
            small.setTextViewText(R.id.subtitle, alert.getText());
            small.setOnClickPendingIntent(R.id.holder, pendingAlertIntent);

            expanded.setTextViewText(R.id.title, alert.getTitle());
            expanded.setTextViewText(R.id.subtitle, alert.getText());
            expanded.setOnClickPendingIntent(R.id.holder, pendingAlertIntent);
            // The session title is used only as the retry trigger, so it is hidden on alert
            // notifications.
            expanded.setViewVisibility(R.id.session_title, View.GONE);

            // choose the reaction buttons to use
            if (pendingOk != null) {
                // A button is wired when its PendingIntent exists and hidden when it does not, so
                // each combination chosen above shows only its own buttons.
                expanded.setOnClickPendingIntent(R.id.notification_action_button, pendingOk);
            } else {
                expanded.setViewVisibility(R.id.notification_action_button, View.GONE);
            }

            if (pendingYes != null) {
                expanded.setOnClickPendingIntent(R.id.notification_action_validate, pendingYes);
            } else {
                expanded.setViewVisibility(R.id.notification_action_validate, View.GONE);
            }

            if (pendingNo != null) {
                expanded.setOnClickPendingIntent(R.id.notification_action_reject, pendingNo);
            } else {
                expanded.setViewVisibility(R.id.notification_action_reject, View.GONE);
            }

            if (pendingMute != null) {
                expanded.setOnClickPendingIntent(R.id.notification_action_mute, pendingMute);
            } else {
                expanded.setViewVisibility(R.id.notification_action_mute, View.GONE);
            }

            // Custom views are used only when interactions are enabled; otherwise the plain title
            // and text from the builder stay.
            builder.setCustomContentView(small).setCustomBigContentView(expanded).setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }

        // Flags are OR-ed onto the built notification, after the builder has set its own flags
        // such as ongoing.
        final Notification notification = builder.build();

        if (channelConfig.isIntense() && !silent) {
            // The insistent flag repeats the sound until the notification is cancelled or opened.
            // It is set only for intense channels and non-silent alerts.
            notification.flags |= Notification.FLAG_INSISTENT;
        }

        if (!appConfig.getAppSettings().isWatchEnabled() && !silent) {
            // Without a watch, a non-silent alert cannot be swiped away or cleared with clear-all.
            notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        }

        // Reposting under the same key, for example after a mute or a progress update, does not
        // play the sound or vibrate again.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Posted under alert.hash(), the key that cancelNotification and the progress and retry
        // methods also use.
        notificationManager.notify(alert.hash(), notification);
    }

    /**
     * Cancels the notification with the given id.
     *
     * @param notificationId
     *            The id of the notification to cancel.
     */
    public void cancelNotification(final int notificationId) {
        // Takes whatever key the notification was posted under, such as alert.hash() or a notice
        // status code.
        notificationManager.cancel(notificationId);
    }

    /**
     * Shows a notification that doesn't belong to an actual alert i.e. generated by the overall app setting to inform the user.
     *
     * @param notice
     *            The settings or restrictions you wish to notify the user of
     *
     */
    public void showSystemNotification(final AlertNotice notice) {

        //
        // remove the old notice if any
        notificationManager.cancel(notice.getStatusCode());

        //
        // Get the selected sound
        final NotificationConfig.ChannelConfig channelConfig = AlertApplication.getInstance().getAlertSound(notice.getDetail());

        //
        // integrate icon
        final int iconId = IconResolver.getIconResId(notice.getErrorCode(), true);
        // The same icon rule as alert notifications, but the icon is resolved from the notice's
        // error code.
        final int notificationIconId;
        if (appConfig.getAppSettings().isIgnoreAlarmIcon()) {
            notificationIconId = R.drawable.ic_stat_nova_s;
        } else {
            notificationIconId = iconId;
        }

        //
        // compute the strings
        final String title   = notice.getSummary(stringResolver);
        // Title and message come from the notice, resolved through the shared string resources.
        final String message = notice.getMessage(stringResolver);
        //
        // Create the severe notification
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ALERT_CHANNEL)
                .setSmallIcon(notificationIconId)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(Timing2.currentTimeMillis())
                .setAutoCancel(false)
                .setOngoing(false)
                .setGroup(ALERT_GROUP)
                .setGroupSummary(true)
                .setPriority(4);


        // add actions
        // add the reaction options
        //
        // Prepare the ability to confirm (Ok)
        final Intent ok = new Intent();
        // Carries the notice type name instead of a guid, which the listener reads from the
        // intent.
        ok.putExtra("ch.welvemex.sys-notification-type", notice.getType().name());
        ok.setAction("ch.welvemex.mobileapp.action.SYS_NOTIFICATION_OK_ACTION");
        ok.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        ok.setPackage(AlertApplication.channel);

        // Keyed by the notice status code. The mute intent shares that code but has a different
        // action.
        final PendingIntent pendingOk= PendingIntent.getBroadcast(context, notice.getStatusCode(), ok,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Prepare the ability to mute the notifications, but only if the notice is not muted
        PendingIntent pendingMute = null;
        // Mute is offered only for notices that have not been acknowledged yet.
        if(!notice.isAcknowledged()){
            final Intent mute = new Intent();
            mute.setAction("ch.welvemex.mobileapp.action.SYS_NOTIFICATION_MUTE_ACTION");
            mute.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mute.setPackage(AlertApplication.channel);
            mute.putExtra("ch.welvemex.sys-notification-type", notice.getType().name());
            pendingMute = PendingIntent.getBroadcast(context, notice.getStatusCode(), mute,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }

        //
        // finish configuretion of notification pop-up
        final Bundle bundle = new Bundle();
        // A tap on the body navigates to the settings screen with an empty argument bundle.
        final PendingIntent pendingAlertIntent = BaseActivity.createNavigationPendingIntent(context, R.id.navigation_settings, bundle);

        builder.setContentIntent(pendingAlertIntent);

        // create the notification
        final RemoteViews small = new RemoteViews(context.getPackageName(), R.layout.ex_notification);
        // Uses the settings variant of the expanded layout, with the same view ids as the alert
        // layout.
        final RemoteViews expanded = new RemoteViews(context.getPackageName(), R.layout.ex_notification_settings);

        small.setTextViewText(R.id.title, title);
        small.setTextViewText(R.id.subtitle, message);
        small.setOnClickPendingIntent(R.id.holder, pendingAlertIntent);

        expanded.setTextViewText(R.id.title, title);
        expanded.setTextViewText(R.id.subtitle, message);
        expanded.setOnClickPendingIntent(R.id.holder, pendingAlertIntent);
        expanded.setViewVisibility(R.id.session_title, View.GONE);

        // choose the reaction buttons to use
        if (pendingOk != null) {
            // pendingOk is always created above, so the OK button is always shown on system
            // notices.
            expanded.setOnClickPendingIntent(R.id.notification_action_button, pendingOk);
        } else {
            expanded.setViewVisibility(R.id.notification_action_button, View.GONE);
        }

        // otherwise hide, but these are not used anyway for system notifications
        expanded.setViewVisibility(R.id.notification_action_validate, View.GONE);
        // System notices never offer confirm or reject.
        expanded.setViewVisibility(R.id.notification_action_reject, View.GONE);

        // A null mute intent, meaning the notice is already acknowledged, hides the mute button.
        if (pendingMute != null) {
            expanded.setOnClickPendingIntent(R.id.notification_action_mute, pendingMute);
        } else {
            expanded.setViewVisibility(R.id.notification_action_mute, View.GONE);
        }

        builder.setCustomContentView(small).setCustomBigContentView(expanded).setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        final Notification notification = builder.build();

        // There is no silent parameter here, so an intense channel always makes the notice
        // insistent.
        if (channelConfig.isIntense()) {
            notification.flags |= Notification.FLAG_INSISTENT;
        }

        // Without a watch, the notice cannot be swiped away or cleared.
        if (!appConfig.getAppSettings().isWatchEnabled()) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        }

        // Reposting the same status code does not alert again, although the cancel at the start
        // removes the earlier notice first.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Keyed by the status code, matching the cancel at the start of this method.
        notificationManager.notify(notice.getStatusCode(), notification);
    }


    /**
     * Removes the receiver from the context.
     */
    public void shutdown() {
        // Must run on the context that registered the receiver. A second call would make
        // unregisterReceiver throw IllegalArgumentException.
        context.unregisterReceiver(receiver);
        // Cancels every notification posted through this manager, including the status
        // notification and any insistent alert.
        notificationManager.cancelAll();
    }

    /**
     * Shows the service status notification.
     */
    public void showServiceStatusNotification(final String status,
              final NovaAlertService.ServiceStatus ss,
              final int numberOfActiveAlarms,
              final StringResources stringResources){

        // ss.priority and ss.count serve as drawable resource ids for the small and large icons.
        // The large one is scaled to the system's large-icon size, and the number shows the count
        // of active alarms.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, BASE_CHANNEL)
                .setSmallIcon(ss.priority)
                .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), ss.count),
                        (int)context.getResources().getDimension(android.R.dimen.notification_large_icon_width),
                        (int)context.getResources().getDimension(android.R.dimen.notification_large_icon_height),
                        false))
                .setContentIntent(launchIntent)
                .setOngoing(true)
                .setColorized(true)
                .setWhen(Timing2.currentTimeMillis())
                .setColor(context.getColor(R.color.status_na))
                .setContentText(status)
                .setNumber(numberOfActiveAlarms)
                .setContentTitle(stringResources.getStatus())
                .setPriority(2);

        // Without the notification permission the status notification is not posted.
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The fixed id makes each call replace the previous status notification instead of adding
        // another.
        notificationManager.notify(notificationId, builder.build());
    }

}
