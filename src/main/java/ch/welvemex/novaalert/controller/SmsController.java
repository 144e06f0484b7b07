/*
 * Links this app with a separate SMS add-on app in both directions. The constructor registers a
 * broadcast receiver for two actions. An incoming SMS (sender and content) is passed to the given
 * ISmsReceiver. A configuration request is answered through deliverConfig. Going out, sendSms and
 * deliverConfig pack extras into a Bundle, and deliverMessageToSmsAddOn starts the add-on's launch
 * activity with them. The receiver stays registered from construction until shutdown, so each
 * controller needs exactly one shutdown call.
 */
package ch.welvemex.novaalert.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.domain.TriggerableAlert;
import ch.welvemex.novaalert.MobileClientApplication;

import app.alert.AlertApplication;

import connection.StringResources;

/**
 * SMS Controller
 */
public class SmsController {
    private static final Logger log = LoggerFactory.getLogger(SmsController.class);

    /**
     * These two action strings are the only ones the receiver's filter admits, so they must match
     * what the add-on broadcasts.
     */
    private static final String ACTION_SMS_RECEIVED = "ch.welvemex.novaalertsms.SMS_RECEIVED";
    private static final String ACTION_CONFIG_REQUEST = "ch.welvemex.novaalertsms.ACTION_CONFIG_REQUEST";

    // Extras exchanged with the SMS Add-On
    private static final String EXTRA_NUMBER = "EXTRA_NUMBER";
    private static final String EXTRA_CONTENT = "EXTRA_CONTENT";
    /**
     * EXTRA_SEND_SMS and EXTRA_CONFIGURE are only ever put with an empty string, so their values
     * carry nothing; only the key's presence in the bundle marks the kind of request.
     */
    private static final String EXTRA_SEND_SMS = "EXTRA_SEND_SMS";
    private static final String EXTRA_NUMBERS = "EXTRA_NUMBERS";
    private static final String EXTRA_ID = "EXTRA_ID";
    private static final String EXTRA_CONFIGURE = "EXTRA_CONFIGURE";
    private static final String EXTRA_SMS_NUMBERS = "EXTRA_SMS_NUMBERS";
    private static final String EXTRA_AUTO_ANSWER_NUMBERS = "EXTRA_AUTO_ANSWER_NUMBERS";

    /**
     * Kept for the controller's whole life: it is used to register and unregister the receiver,
     * look up the add-on's launch intent, start its activity and show toasts.
     */
    private Context context;
    private Handler gui;
    private StringResources messages;
    private BroadcastReceiver smsBroadcastReceiver;

    public SmsController(Context context, ISmsReceiver incomingSmsHandler) {
        this.context = context;
        this.messages = AlertApplication.getInstance().getMessages();
        // The no-argument Handler binds to the Looper of the constructing thread, so the
        // constructor must run on a thread that has one, and posted toasts run on that thread.
        this.gui = new Handler();
        this.smsBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                switch (action) {
                    case ACTION_SMS_RECEIVED:
                        // A null handler does not stop registration; each incoming SMS is then
                        // only logged and dropped.
                        ISmsReceiver smsReceiver = incomingSmsHandler;
                        if (smsReceiver == null) {
                            log.warn("Got ACTION_SMS_RECEIVED from SMS Add-On but handler is not registered");
                        } else {
                            String sender = intent.getStringExtra(EXTRA_NUMBER);
                            String content = intent.getStringExtra(EXTRA_CONTENT);
                            // Both extras are required; if either is null or empty, the message is
                            // logged and never reaches the handler.
                            if (StringUtilities.isNullOrEmpty(sender) ||
                                    StringUtilities.isNullOrEmpty(content)) {
                                log.error("Got ACTION_SMS_RECEIVED from SMS Add-On but number or content is empty");
                            } else {
                                log.debug("Got ACTION_SMS_RECEIVED from SMS Add-On. Number: " + sender + " Content: "
                                        + content);
                                // The handler is called from onReceive, which runs on the main
                                // thread for a receiver registered without its own Handler.
                                smsReceiver.onSmsReceived(sender, content);
                            }
                        }
                        break;
                    case ACTION_CONFIG_REQUEST:
                        // If the application has not started, the request is silently ignored and
                        // the add-on gets no reply.
                        if (MobileClientApplication.isRunning()) {
                            deliverConfig(MobileClientApplication.getStartedInstance().getControllerConfiguration());
                        }
                        break;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SMS_RECEIVED);
        intentFilter.addAction(ACTION_CONFIG_REQUEST);

        // The SMS Add-On is another app, so the receiver is exported (Android 14 asks to say so).
        ContextCompat.registerReceiver(context, smsBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    public void shutdown() {
        log.debug("Shutdown SMS controller");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so a second shutdown on the same instance fails.
        context.unregisterReceiver(smsBroadcastReceiver);
    }

    /**
     * Check if add-on is installed and return true or false
     *
     * @return true if add-on is installed
     */
    public boolean isSmsAddOnInstalled(Context context){
        PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; that case
            // and any other exception both return false. The context parameter is used here, not
            // the field.
            packageManager.getPackageInfo(BaseMobileClientApplication.SMS_ADD_ON_APP_ID, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            log.debug("SMS Add-On package not found");
        } catch (Exception e){
            log.debug("Unexpected exception while checking SMS Add-On installation", e);
        }
        return false;
    }

    public boolean sendSms(TriggerableAlert alert, String number, Configuration configuration) {
        // The configured fallback number string is where the add-on sends the SMS; the number
        // parameter only ends up inside the content.
        String numbers = configuration.getSMSFallbackNumber();

        // The fields are joined in the order id;username;trigger source type;number;description,
        // so alert 42, user u1, source S, number 123 and description Fire give "42;u1;S;123;Fire".
        String content = alert.getId() + ";" + configuration.getServerUsername() + ";" +
                alert.getBackgroundTriggerSourceType() + ";" + number + ";" + alert.getDescription();

        log.debug("Deliver alert details to SMS Add-On. " +
                "Content: " + content + " Numbers: " + numbers);

        Bundle data = new Bundle();
        data.putString(EXTRA_SEND_SMS, "");
        data.putString(EXTRA_NUMBERS, numbers);
        data.putString(EXTRA_CONTENT, content);
        // Concatenating with "" turns the id into its string form.
        data.putString(EXTRA_ID, alert.getId() + "");

        // True only means the add-on activity was started, not that an SMS went out.
        return deliverMessageToSmsAddOn(data);
    }


    public void deliverConfig(Configuration configuration) {
        // When the add-on is missing, a warning and a toast appear only if a fallback number is
        // configured. When it is present, the configuration is sent even if both number settings
        // are null or empty.
        if (!isSmsAddOnInstalled(context)) {
            if (!StringUtilities.isNullOrEmpty(configuration.getSMSFallbackNumber())) {
                log.error("SMS_FALLBACK_NUMBER is configured but novaalertSMS Add-On is not installed!");
                // The toast is posted to the Handler, so it always runs on the thread that
                // constructed this controller.
                gui.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, messages.getNovaalertSMSInsNotInstalled(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            Bundle data = new Bundle();
            data.putString(EXTRA_CONFIGURE, "");
            data.putString(EXTRA_SMS_NUMBERS, configuration.getSMSFallbackNumber());
            data.putString(EXTRA_AUTO_ANSWER_NUMBERS, configuration.getAutoAnswerNumbers());

            if (!deliverMessageToSmsAddOn(data)) {
                log.error("Failed to send config to SMS Add-On");
            }
        }
    }

    private boolean deliverMessageToSmsAddOn(Bundle data) {
        try {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity. putExtras then throws, and the catch turns that into false.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(BaseMobileClientApplication.SMS_ADD_ON_APP_ID);
            launchIntent.putExtras(data);
            context.startActivity(launchIntent);
            return true;
        } catch (Exception e) {
            log.error("Failed to deliver message to SMS Add-On!", e);
        }
        return false;
    }

    /**
     * The callback gets non-empty sender and content strings, already checked by the receiver.
     */
    public interface ISmsReceiver {
        void onSmsReceived(String sender, String content);
    }
}
