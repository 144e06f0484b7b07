package ch.welvemex.novaalert.util;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import ch.welvemex.androidbase.providers.AndroidUtils;
import ch.welvemex.androidbase.util.FutureAction;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseFragment;
import ch.welvemex.novaalert.ui.BiometricAuthenticationActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public class BiometricAuthenticator {
    private static final Logger log = LoggerFactory.getLogger(BiometricAuthenticator.class);

    public enum InternalBioAuthType {
        AlertTriggering, AlertTriggeringUpdate, AlertTriggeringStop, AlertTriggeringStopAsFalse, AlertAcknowledgePositive, AlertAcknowledgeNegative,
        Macros, MacroLogIn, MacroLogOut,
        ValviRo, ValviRoEnterUnsupervised, ValviRoLeaveUnsupervised, ValviRoStartSuspension, ValviRoStopSuspension, ValviRoStop,
        ValviRoRestart, ValviRoConfirmLifeCheck,
        Route, RouteStart, RouteStop,
        Shutdown
    }

    /**
     * Executes a biometric prompt if the logged-in user's configuration mandates biometric authentication
     * for the given InternalBioAuthType. If biometric authentication is not needed, the callback succeeds immediately.
     *
     * @param type             The type of biometric authentication to perform, defined by InternalBioAuthType.
     * @param fragment         The fragment initiating the biometric prompt.
     * @param configuration    The current application configuration, containing settings related to biometric authentication.
     * @param usePinAsFallback Whether to allow PIN fallback if biometric authentication is not available or fails.
     * @param callback         A callback to handle the result of the biometric authentication process (success or cancellation).
     */
    public static void executeBiometricPromptIfNeeded(InternalBioAuthType type, BaseFragment fragment, Configuration configuration, boolean usePinAsFallback, final BiometricPromptCallback callback) {
        executeBiometricPromptIfNeeded(type, fragment.getActivity(), configuration, usePinAsFallback, callback);
    }

    /**
     * Executes a biometric prompt if the logged-in user's configuration mandates biometric authentication
     * for the given InternalBioAuthType. If biometric authentication is not needed, the callback succeeds immediately.
     *
     * @param type             The type of biometric authentication to perform, defined by InternalBioAuthType.
     * @param activity         The activity initiating the biometric prompt.
     * @param configuration    The current application configuration, containing settings related to biometric authentication.
     * @param usePinAsFallback Whether to allow PIN fallback if biometric authentication is not available or fails.
     * @param callback         A callback to handle the result of the biometric authentication process (success or cancellation).
     */
    public static void executeBiometricPromptIfNeeded(InternalBioAuthType type, FragmentActivity activity, Configuration configuration, boolean usePinAsFallback, final BiometricPromptCallback callback) {

        final Configuration.BioAuthType bioAuthType = BiometricAuthenticator.toBioAuthType(type);
        //Check if biometric authentication is enabled or pin is used as fallback
        if (!configuration.isBiometricAuthenticationNeeded(bioAuthType, usePinAsFallback)) {
            callback.success(false); // proceed
            return;
        }
        if (activity == null) {
            callback.onCancel(false);
            return; //we have no activity
        }
        //Check if biometrics can be use on the current device
        if (!canAuthenticate(activity, bioAuthType)) {
            callback.onCancel(!configuration.forceBiometricAuthentication() && usePinAsFallback);
            return;
        }

        //Init bio prompt
        final BiometricPrompt biometricPrompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON || errorCode == BiometricPrompt.ERROR_USER_CANCELED) {
                    log.error("BioAuth: Bio auth canceled");
                    if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                        callback.onCancel(!configuration.forceBiometricAuthentication() && usePinAsFallback);
                    } else {
                        callback.onCancel(false);
                    }
                } else {
                    log.error("BioAuth: Bio auth failed: " + errString);
                    callback.onCancel(false);
                    activity.runOnUiThread(() -> Toast.makeText(activity, R.string.biometric_hardware_unavailable_try_later, Toast.LENGTH_LONG).show());
                }
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                log.info("BioAuth: Biometric authentication succeeded");
                callback.success(true);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                log.error("BioAuth: Bio auth failed.");
            }
        });

        activity.runOnUiThread(() -> biometricPrompt.authenticate(getPromptInfo(type, activity, usePinAsFallback, configuration.forceBiometricAuthentication())));
    }

    /**
     * Creates the prompt info for what the user is asked when using biometric authentication
     *
     * @param type             The type of biometric authentication.
     * @param activity         The activity hosting the prompt.
     * @param usePinAsFallback Whether to allow PIN fallback if biometric authentication fails.
     * @param forceBio         Whether biometric authentication is forced.
     * @return The configured BiometricPrompt.PromptInfo object.
     */
    private static BiometricPrompt.PromptInfo getPromptInfo(InternalBioAuthType type, FragmentActivity activity, boolean usePinAsFallback, boolean forceBio) {
        // Determine the title for the prompt based on the authentication type
        String title = activity.getResources().getString(R.string.biometric_login_for_na);
        switch (type) {
            case AlertTriggering:
                title = activity.getResources().getString(R.string.trigger_alert);
                break;
            case AlertTriggeringUpdate:
                title = activity.getString(R.string.continuing_alert_update);
                break;
            case AlertTriggeringStop:
                title = activity.getString(R.string.continuing_alert_stop);
                break;
            case AlertTriggeringStopAsFalse:
                title = activity.getString(R.string.continuing_alert_false);
                break;
            case AlertAcknowledgeNegative:
                title = activity.getResources().getString(R.string.reject);
                break;
            case AlertAcknowledgePositive:
                title = activity.getResources().getString(R.string.accept);
                break;
            case Macros:
                title = activity.getResources().getString(R.string.trigger_macro);
                break;
            case MacroLogIn:
                title = activity.getResources().getString(R.string.log_in);
                break;
            case MacroLogOut:
                title = activity.getResources().getString(R.string.log_out);
                break;
            case ValviRoEnterUnsupervised:
                title = activity.getResources().getString(R.string.lone_worker_enter_unsupervised_area);
                break;
            case ValviRoLeaveUnsupervised:
                title = activity.getResources().getString(R.string.lone_worker_exit_unsupervised_area);
                break;
            case ValviRoStartSuspension:
                title = activity.getResources().getString(R.string.pause_monitoring);
                break;
            case ValviRoStopSuspension:
                title = activity.getResources().getString(R.string.resume_monitoring);
                break;
            case ValviRoStop:
                title = activity.getResources().getString(R.string.lone_worker_stop_supervision);
                break;
            case ValviRoRestart:
                title = activity.getResources().getString(R.string.restart_supervision);
                break;
            case ValviRoConfirmLifeCheck:
                title = activity.getResources().getString(R.string.confirm_lifecheck_title);
                break;
            case RouteStart:
                title = activity.getResources().getString(R.string.start_route_dashboard_title);
                break;
            case RouteStop:
                title = activity.getResources().getString(R.string.stop_route);
                break;
            case Shutdown:
                title = activity.getResources().getString(R.string.shutdown_mobile_app);
                break;
        }

        // Build the BiometricPrompt.PromptInfo object
        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(activity.getResources().getString(R.string.bio_auth_execute_action));

        // Configure PIN or biometric fallback options
        if (forceBio) {
            builder.setNegativeButtonText(activity.getResources().getString(R.string.abort));
        } else if (usePinAsFallback) {
            builder.setNegativeButtonText(activity.getResources().getString(R.string.use_pin_instead));
        } else {
            builder.setConfirmationRequired(true)
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
        }

        return builder.build();
    }

    /**
     * Helper method to run a Runnable on the UI thread.
     *
     * @param runnable The Runnable to execute on the main thread.
     */
    private static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Checks if biometric authentication can be used on the device
     *
     * @param context The context used to check for biometric capabilities.
     * @param type    The type of biometric authentication.
     * @return True if the device can authenticate using biometrics, false otherwise.
     */
    public static boolean canAuthenticate(Context context, InternalBioAuthType type) {
        return canAuthenticate(context, toBioAuthType(type));
    }

    /**
     * Checks if biometric authentication can be used on the device
     *
     * @param context The context used to check for biometric capabilities.
     * @param type    The type of biometric authentication.
     * @return True if the device can authenticate using biometrics, false otherwise.
     */
    private static boolean canAuthenticate(Context context, Configuration.BioAuthType type) {
        if (context == null) {
            return false;
        }
        // Check if biometric authentication is available
        BiometricManager biometricManager = BiometricManager.from(context);
        switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                log.debug("BioAuth: Bio auth works");
                return true;

            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                log.error("BioAuth: The user hasn't associated any biometric credentials with their account.");
                runOnUiThread(() -> {
                    FutureAction<Void> customAction = showAlertDialog(context);
                    if (customAction == null) {
                        return;
                    }
                    customAction.onSuccess(r -> {
                        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    });
                });
                return false;

            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                log.error("BioAuth: No biometric features available on this device.");
                runOnUiThread(() -> {
                    Toast.makeText(context, R.string.no_biometric_capabilities, Toast.LENGTH_LONG).show();
                });
                MobileClientApplication.getStartedInstance().getAlertService().sendDeviceErrorToServerForErrorProtocol("Biometric hardware is not supported by " + Build.MODEL);
                return false;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                log.error("BioAuth: Biometric features are currently unavailable.");
                runOnUiThread(() -> Toast.makeText(context, R.string.biometric_hardware_unavailable_try_later, Toast.LENGTH_LONG).show());
                return false;
            default:
                return false;
        }
    }

    /**
     * Shows an alert dialog that asks the user to go to their settings and associate some biometric credentials.
     * When pressing on ok, the user is redirected to the settings.
     * When pressing on abort, nothing will happen.
     */
    private static FutureAction<Void> showAlertDialog(Context context) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View confirmationDialogContent = inflater.inflate(R.layout.nova_alert_background_dialog, null);

            TextView confirmTitleTextView = confirmationDialogContent.findViewById(R.id.dialog_title);
            confirmTitleTextView.setText(context.getString(R.string.biometric_login_for_na));
            TextView confirmTextView = confirmationDialogContent.findViewById(R.id.dialog_message);
            confirmTextView.setText(context.getString(R.string.to_use_bio_auth_edit_settings));
            FutureAction<Void> action = new FutureAction<>();
            final AtomicBoolean answered = new AtomicBoolean(false);

            AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(context.getApplicationContext(), R.style.myDialog));
            adb.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> {
                if (!answered.get()) {
                    action.markAsSucessful(null);
                    answered.set(true);
                }
            });
            adb.setNegativeButton(context.getString(R.string.abort), (dialog, which) -> {
                if (!answered.get()) {
                    action.markAsFailure();
                    answered.set(true);
                }
            });
            adb.setCancelable(false);
            adb.setView(confirmationDialogContent);
            Dialog dialog = adb.create();
            AndroidUtils.setDialogBackground(dialog, context);
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();

            return action;
        } catch (Exception e) {
            log.error("Unexpected exception while showing alert dialog for action  - " + e.getMessage());
            return null;
        }
    }

    private static Configuration.BioAuthType toBioAuthType(InternalBioAuthType type) {
        switch (type) {
            case AlertTriggeringStop:
            case AlertTriggeringStopAsFalse:
            case AlertTriggeringUpdate:
            case AlertTriggering:
                return Configuration.BioAuthType.AlertTriggering;
            case AlertAcknowledgeNegative:
            case AlertAcknowledgePositive:
                return Configuration.BioAuthType.AlertAcknowledge;
            case ValviRo:
            case ValviRoConfirmLifeCheck:
            case ValviRoEnterUnsupervised:
            case ValviRoLeaveUnsupervised:
            case ValviRoRestart:
            case ValviRoStartSuspension:
            case ValviRoStop:
            case ValviRoStopSuspension:
                return Configuration.BioAuthType.ValviRo;
            case Macros:
            case MacroLogIn:
            case MacroLogOut:
                return Configuration.BioAuthType.Macros;
            case Route:
            case RouteStart:
            case RouteStop:
                return Configuration.BioAuthType.Route;
            case Shutdown:
                return Configuration.BioAuthType.Shutdown;
            default:
                return Configuration.BioAuthType.None;
        }
    }

    /**
     * Executes a {@link BiometricPromptCallback} and calls the {@link BiometricPromptCallback#success(boolean)} if biometric auth worked and
     * {@link BiometricPromptCallback#onCancel(boolean)} if not.
     *
     * @param type             Biometric type
     * @param context          Context to register broadcast listeners and start activity
     * @param usePinAsFallback Allow the user to use the pin if biometric auth failed
     * @param callback         Callback to notify about the biometric auth event
     */
    public static void executeBiometricPromptActivity(InternalBioAuthType type, Context context, boolean usePinAsFallback, BiometricPromptCallback callback) {
        //Check if biometrics can be use on the current device
        if (!canAuthenticate(context, toBioAuthType(type))) {
            return;
        }
        log.debug("BioAuth: Start bio auth activity");
        //Start activity and register for event with broadcast
        Intent bioAuthActivityIntent = new Intent(context, BiometricAuthenticationActivity.class);
        bioAuthActivityIntent.putExtra("BiometricAuthenticationActivity.EXTRA_PIN_AS_FALLBACK", usePinAsFallback);
        bioAuthActivityIntent.putExtra("BiometricAuthenticationActivity.EXTRA_AUTH_TYPE", type.name());
        bioAuthActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(bioAuthActivityIntent);
        //Listen for the result
        ContextCompat.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                log.debug("BioAuth: Got bio auth activity result");
                String errorMessage = intent.getStringExtra("BiometricAuthenticationActivity.EXTRA_ERROR");
                if (!StringUtilities.isNullOrEmpty(errorMessage)) {
                    log.error("BioAuth: Error while bio authentication " + errorMessage);
                    callback.onCancel(false);
                } else if (intent.getBooleanExtra("BiometricAuthenticationActivity.EXTRA_GRANTED", false)) {
                    callback.success(intent.getBooleanExtra("BiometricAuthenticationActivity.EXTRA_CALLED_BY_AUTH", false));
                } else {
                    callback.onCancel(intent.getBooleanExtra("BiometricAuthenticationActivity.EXTRA_PIN_AS_FALLBACK", false));
                }
            }
        }, new IntentFilter("BiometricAuthenticationActivity.ACTION_RESULT"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
