/*
 * Gates user actions behind biometric authentication. Each AuthAction is mapped by toAuthCategory
 * to an AppConfig.BiometricType, and checkAvailability asks BiometricManager whether biometrics
 * can be used; when they cannot, it posts a toast or an enrollment dialog to the main thread.
 * authenticate shows a BiometricPrompt inside the given activity and maps its results onto an
 * AuthCallback. startBiometricAuth instead launches BiometricAuthenticationActivity and waits for
 * its result broadcast. buildPromptInfo picks the title for each action, and picks the negative
 * button or device-credential mode from the configuration and the PIN fallback flag.
 */
package app.biometric;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.alert2.AlertComponents;
import app.config.AppConfig;
import app.media.ResultFuture;

import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseFragment;
import ch.welvemex.novaalert.ui.BiometricAuthenticationActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

/**
 * All members are static, so the class is used without instances.
 */
public abstract class BiometricAuth {

    /**The auth action defines what is going to be done by authentication.*/
    public enum AuthAction {
        /**Fire a new alert*/
        AlertTriggering,
        /**Send an alert update*/
        AlertTriggeringUpdate,
        /**Stop a running alert*/
        AlertTriggeringStop,
        /**Stop a running alert as a false alert*/
        AlertTriggeringStopAsFalse,
        /**Acknowledge with a positive answer*/
        AlertAcknowledgePositive,
        /**Acknowledge with a negative answer*/
        AlertAcknowledgeNegative,
        /**Trigger a macro*/
        Macros,
        /**Trigger a log in macro*/
        MacroLogIn,
        /**Trigger a log out macro*/
        MacroLogOut,
        /**ValviRo*/
        ValviRo,
        /**ValviRo - enter unsupervised mode*/
        ValviRoEnterUnsupervised,
        /**ValviRo - leave unsupervised mode*/
        ValviRoLeaveUnsupervised,
        /**ValviRo - start suspension*/
        ValviRoStartSuspension,
        /**ValviRo - stop suspension*/
        ValviRoStopSuspension,
        /**ValviRo - stop the session*/
        ValviRoStop,
        /**ValviRo - restart the session*/
        ValviRoRestart,
        /**ValviRo - life check confirm*/
        ValviRoConfirmLifeCheck,
        /**Route*/
        Route,
        /**Start a route*/
        RouteStart,
        /**Stop a route*/
        RouteStop,
        /**Shutdown*/
        Shutdown,
        // For adding more types please add an according handling to the toAuthCategory method
    }

    private final static Logger2 log = LoggerFactory2.getLogger(BiometricAuth.class );

    /**
     * Checks if biometric authentication is possible.
     *
     * @param context the context to access OS services.
     *
     * @param action the AuthAction
     *
     * @return true - for available, otherwise false.
     */
    public static boolean canAuthenticate(Context context, AuthAction action ) {
        // A false result may also show a toast or dialog as a side effect. Calling this only to
        // probe availability can therefore still put UI in front of the user.
        return checkAvailability( context, toAuthCategory( action ) );
    }

    /**
     * Returns true only when the manager reports success. The error branches post their UI to the
     * main looper, so this may be called from any thread. Unknown result codes return false with
     * no log and no UI.
     */
    private static boolean checkAvailability( Context context, AppConfig.BiometricType category ) {
        // A null context yields false before any OS service is touched, so no UI is posted.
        if ( context == null ) {
            return false;
        }

        // 255: weak (or stronger) biometrics
        final int canAuthenticate = BiometricManager.from(context).canAuthenticate(255);
        switch (canAuthenticate) {
        case 1: // hardware unavailable
            log.error("BioAuth: Biometric features are currently unavailable.");

            // The toast is queued; the caller already has false by the time it appears.
            runOnMainThread( () -> showUnavailableToast( context ) );

            return false;
        case 11: // no biometrics enrolled
            log.error("BioAuth: The user hasn't associated any biometric credentials with their account.");

            runOnMainThread( () ->   showEnrollDialog(context) );

            return false;
        case 12: // no hardware
            log.error("BioAuth: No biometric features available on this device.");

            runOnMainThread( () ->  showHardwareUnsupported(context) );

            // Besides the toast, a missing sensor is reported to the server. The message ends with
            // Build.MODEL.
            MobileClientApplication.getStartedInstance().getAlertService().sendDeviceErrorToServerForErrorProtocol( "Biometric hardware is not supported by " + android.os.Build.MODEL );

            return false;
        case 0: // success
            log.debug( "BioAuth: Bio auth works" );
            return true;
        default:
            // Any other code returns false silently, so the caller gets no visible reason.
            return false;
        }
    }

	/**
     * Starts the system authentication UI in a separate activity and reports the result
     * to the given callback.
     *
     * @param action the auth type (whatever that will trigger, e.g. alert triggering, or ack, ..)
     *
     * @param context the context to access OS services.
     *
     * @param allowFallbackPin whether the PIN may be used as fallback
     *
     * @param callback the auth callback
     */
    public static void startBiometricAuth(AuthAction action, Context context, boolean allowFallbackPin, AuthCallback callback ) {
        final AppConfig.BiometricType category = toAuthCategory( action );
        
        // When biometrics are unavailable, checkAvailability has already shown its message. The
        // callback is not invoked in that case, so callers must not wait for it.
        if ( !checkAvailability(context, category) ) {
            // shown already
            return;
        }

        log.debug( "BioAuth: Start bio auth activity" );

        Intent intent = new Intent( context, BiometricAuthenticationActivity.class );
        // These literal keys must match what BiometricAuthenticationActivity reads. The action
        // travels as its enum name.
        intent.putExtra( "BiometricAuthenticationActivity.EXTRA_PIN_AS_FALLBACK", allowFallbackPin );
        intent.putExtra( "BiometricAuthenticationActivity.EXTRA_AUTH_TYPE", action.name() );
        // NEW_TASK is needed because context may be a non-activity context, such as the
        // application.
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        context.startActivity( intent );

        // Handles a single result. An error string leads to onFailure(false). Otherwise the
        // granted flag chooses between onSuccess and onFailure.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering first makes the receiver single-use, so a later result broadcast
                // is not delivered to this callback again.
                context.unregisterReceiver( this );

                log.debug( "BioAuth: Got bio auth activity result" );

                String errorMessage = intent.getStringExtra( "BiometricAuthenticationActivity.EXTRA_ERROR" );

                // A non-empty error takes priority over the granted flag and never offers the PIN
                // fallback.
                if ( !StringUtils.isEmpty( errorMessage ) ) {
                    log.error( "BioAuth: Error while bio authentication " + errorMessage );
                    callback.onFailure( false );

                    return;
                }

                boolean granted = intent.getBooleanExtra( "BiometricAuthenticationActivity.EXTRA_GRANTED", false );

                if ( granted ) {
                    // Defaults to false when the result intent omits the extra.
                    boolean calledByAuth = intent.getBooleanExtra( "BiometricAuthenticationActivity.EXTRA_CALLED_BY_AUTH", false );

                    callback.onSuccess( calledByAuth );
                } else {
                    // The fallback flag is read back from the result intent, not taken from
                    // allowFallbackPin. A missing extra means no fallback.
                    boolean pinAsFallBack = intent.getBooleanExtra( "BiometricAuthenticationActivity.EXTRA_PIN_AS_FALLBACK", false );
                    callback.onFailure( pinAsFallBack );
                }
            }
        };

        // Context.registerReceiver with a flags argument exists from TIRAMISU on; older versions
        // go through ContextCompat, which takes the same flag. NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                    receiver,
                    new IntentFilter( "BiometricAuthenticationActivity.ACTION_RESULT" ),
                    Context.RECEIVER_NOT_EXPORTED
            );
        } else {
            ContextCompat.registerReceiver(
                    context,
                    receiver,
                    new IntentFilter( "BiometricAuthenticationActivity.ACTION_RESULT" ),
                    ContextCompat.RECEIVER_NOT_EXPORTED
            );
        }

    }



    /**
     * Shows the system authentication UI in the given activity and reports the result
     * to the given callback.
     *
     * @param action the auth type
     *
     * @param activity the hosting activity.
     *
     * @param config the config
     *
     * @param allowFallbackPin whether the PIN may be used as fallback
     *
     * @param callback the auth callback
     *
     */
    public static void authenticate(AuthAction action, FragmentActivity activity, AppConfig config, boolean allowFallbackPin, final AuthCallback callback ) {
        final AppConfig.BiometricType category = toAuthCategory( action );

        // When the configuration does not ask for biometrics for this category and fallback
        // setting, the action proceeds at once with calledByAuth false. This happens before the
        // null check, so it also applies when activity is null.
        if ( !config.isBiometricAuthenticationEnabled( category, allowFallbackPin ) ) {
            callback.onSuccess( false );

            return;
        }

        // A null activity, for example from a detached fragment, returns without invoking the
        // callback.
        if ( activity == null ) {
            return;
        }

        if ( !checkAvailability( activity, category ) ) {
            // illegal configuration was already shown to user
            return;
        }

        // Callbacks run on the activity's main executor. Only an error or a success ends the flow
        // and reaches the AuthCallback.
        BiometricPrompt prompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), new BiometricPrompt.AuthenticationCallback() {

            private void showToast(FragmentActivity activity) {
                Toast.makeText( activity, R.string.biometric_auth_audio_it_fail, Toast.LENGTH_LONG ).show();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                // 13: negative button clicked, 10: canceled by the user
                if ( errorCode == 13 || errorCode == 10 ) {
                    log.error( "BioAuth: Bio auth canceled" );

                    // Worked case: required=false with allowFallbackPin=true gives
                    // onFailure(true), so the caller may ask for the PIN. If required is true, the
                    // result is onFailure(false) whatever the flag.
                    if ( errorCode == 13 ) {
                        // the negative (PIN) button was clicked, so fallback depends on the arguments
                        callback.onFailure( !config.isBiometricAuthenticationRequired() && allowFallbackPin );
                    } else {
                        // cancel was clicked, no further steps should be made
                        callback.onFailure( false );
                    }
                } else {
                    // Any other error code ends the flow with onFailure(false). A toast is then
                    // posted to the UI thread.
                    log.error( "BioAuth: Bio auth failed: " + errString );

                    callback.onFailure( false );

                    // The callback runs before the toast is queued, so the caller may already have
                    // moved on when it appears.
                    activity.runOnUiThread( () -> showToast(activity) );
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();

                // A biometric that is read but not recognized only logs. The prompt stays open for
                // another try, so the callback is not invoked here.
                log.error( "BioAuth: Bio auth failed." );
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                log.info( "BioAuth: Biometric authentication succeeded" );

                // true marks that an authentication really took place, unlike the configuration
                // shortcut above, which passes false.
                callback.onSuccess( true );
            }
        });

        // The prompt is built and shown on the UI thread. The required flag is read from config at
        // that moment.
        activity.runOnUiThread( () -> showPrompt(prompt, action, activity, allowFallbackPin, config) );
    }

    public static void authenticateFromFragment(AuthAction action, BaseFragment fragment, AppConfig config, boolean allowFallbackPin, final AuthCallback callback ) {
        // getActivity may return null for a detached fragment. authenticate then returns silently,
        // unless the configuration lets the action through first.
        final FragmentActivity activity = fragment.getActivity();
        authenticate(action, activity, config, allowFallbackPin, callback);
    }

    /**
     * Starts with the generic title and hint, then replaces the title for actions that have their
     * own string. Route and ValviRo have no case, so they keep the generic title.
     */
    private static BiometricPrompt.PromptInfo buildPromptInfo(AuthAction action, FragmentActivity activity, boolean allowFallbackPin, boolean requireBiometricAuth ) {
        final BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt
                .PromptInfo
                .Builder()
                .setTitle( activity.getResources().getString( R.string.biometric_auth_title ) )
                .setDescription( activity.getResources().getString( R.string.biometric_auth_hint ) );

        // The visible auth title per action
        switch ( action ) {
            case AlertTriggering:
                builder.setTitle( activity.getResources().getString( R.string.biometric_auth_title_alerting ) );
                break;
            case AlertTriggeringUpdate:
                builder.setTitle( activity.getString( R.string.biometric_auth_title_alert_update ) );
                break;
            case AlertTriggeringStop:
                builder.setTitle( activity.getString( R.string.biometric_auth_title_stop_alert ) );
                break;
            case AlertTriggeringStopAsFalse:
                builder.setTitle( activity.getString( R.string.biometric_auth_title_stop_alert_false ) );
                break;
            case AlertAcknowledgePositive:
                builder.setTitle( activity.getResources().getString( R.string.biometric_auth_title_alert_answer ) );
                break;
            case AlertAcknowledgeNegative:
                builder.setTitle( activity.getResources().getString( R.string.biometric_auth_title_alert_answer_negative ) );
                break;
            case Macros:
                builder.setTitle( activity.getResources().getString( R.string.biometric_auth_title_macro ) );
                break;
            case MacroLogIn:
                builder.setTitle( activity.getResources().getString( R.string.biometric_auth_title_macro_login ) );
                break;
            case MacroLogOut:
                builder.setTitle( activity.getResources().getString( R.string.biometric_auth_title_macro_logout ) );
                break;
            case ValviRoEnterUnsupervised:
                builder.setTitle( activity.getResources().getString( R.string.biometric_auth_title_unsupervised_activate ) );
                break;
            case ValviRoLeaveUnsupervised:
                builder.setTitle( activity.getResources().getString( R.string.biometric_auth_title_unsupervised_deactivate ) );
                break;
            case ValviRoStartSuspension:
                builder.setTitle( activity.getResources().getString( R.string.biometric_auth_title_lone_worker_suspension ) );
                break;
            case ValviRoStopSuspension:
                builder.setTitle( activity.getResources().getString( R.string.biometric_auth_title_lone_worker_suspension_stop ) );
                break;
            case ValviRoStop:
                builder.setTitle( activity.getResources().getString( R.string.biometric_auth_title_lone_worker_stop ) );
                break;
            case ValviRoRestart:
                builder.setTitle( activity.getResources().getString( R.string.biometric_auth_title_lone_worker_restart ) );
                break;
            case ValviRoConfirmLifeCheck:
                builder.setTitle( activity.getResources().getString( R.string.biometric_auth_title_life_check_confirm ) );
                break;
            case RouteStart:
                builder.setTitle( activity. getResources().getString( R.string.biometric_auth_title_route_start ) );
                break;
            case RouteStop:
                builder.setTitle( activity. getResources().getString( R.string.biometric_auth_title_route_stop ) );
                break;
            case Shutdown:
                builder.setTitle( activity. getResources().getString( R.string.biometric_auth_title_shutdown ) );
                break;
            default:
                // ignored by purpose
        }

        // Three modes. Required gives a plain Cancel button, with biometrics only. Not required
        // with fallback gives a PIN button, whose click arrives in onAuthenticationError as code
        // 13. Otherwise the system device credential is allowed and no negative button is set,
        // because the builder rejects one combined with device credential.
        if (requireBiometricAuth) {
            // allow only biometric, no fallback
            builder.setNegativeButtonText( activity.getResources().getString( R.string.cancel ) );
        } else {
            // Auth fallback, i.e. if the PIN button is set active
            if ( allowFallbackPin ) {
                builder.setNegativeButtonText( activity.getResources().getString( R.string.global_pin_cancel ) );
            } else {
                // 33023: weak (or stronger) biometrics or device credential
                builder.setDeviceCredentialAllowed(true)
                        .setAllowedAuthenticators( 33023 );
            }
        }

        return builder.build();
    }

    private static void showHardwareUnsupported( Context context ) {
        Toast.makeText( context, R.string.biometric_auth_no_hardware, Toast.LENGTH_LONG ).show();
    }

    private static void showUnavailableToast( Context context ) {
        Toast.makeText( context, R.string.biometric_auth_audio_it_fail, Toast.LENGTH_LONG ).show();
    }

    /**
     * aVoid is ignored; the parameter only fits the future's success callback.
     */
    private static void openSecuritySettings(Context context, Void aVoid ) {
        Intent enrollIntent = new Intent( Settings.ACTION_SECURITY_SETTINGS );

        enrollIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

        context.startActivity( enrollIntent );
    }

    /**
     * Only a PIN click settles the future as success, which opens the system security settings.
     * Cancel, or a null future when the dialog could not be shown, does nothing further.
     */
    private static void showEnrollDialog(Context context) {
        ResultFuture future = BiometricAuth.showSecurityDialog(  context );
        if ( future != null ) {
            future.addSuccessCallback( (aVoid) -> openSecuritySettings(context, (Void) aVoid) );
        }
    }

    private static void showPrompt(BiometricPrompt prompt, AuthAction action,  FragmentActivity activity, boolean allowFallbackPin, AppConfig config) {
        final BiometricPrompt.PromptInfo info = buildPromptInfo(action, activity, allowFallbackPin, config.isBiometricAuthenticationRequired() );

        prompt.authenticate( info );
    }

    /**
     * done lets only the first click settle the future. Later clicks on either button leave it
     * untouched.
     */
    private static void onPinClicked(AtomicBoolean done, ResultFuture future, DialogInterface dialog, int which) {
        if ( !done.get() ) {
            future.setSuccess(null);
            done.set( true );
        }
    }

    /**
     * Mirrors onPinClicked but settles the future as a failure, so no success callback runs.
     */
    private static void onCancelClicked(AtomicBoolean done, ResultFuture future, DialogInterface dialog, int which) {
        if ( !done.get() ) {
            future.setFailure();
            done.set( true );
        }
    }

    /**
     * Posting to the main looper lets checkAvailability show toasts and dialogs when called from a
     * background thread. The runnable runs after the current call has returned.
     */
    private static void runOnMainThread( Runnable runnable ) {
        Handler mainHandler = new Handler( Looper.getMainLooper() );

        mainHandler.post(runnable);
    }

    /**
     * Shows the enrollment hint as an overlay dialog built on the application context, so no
     * activity is needed. Any exception while building or showing it, for instance the overlay
     * window being refused, is logged and yields null.
     */
    private static ResultFuture showSecurityDialog( Context context ) {
        try {
            final LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );

            View popup = inflater.inflate( R.layout.popup_success_and_error_layout, null );
            ((TextView) popup.findViewById(R.id.successTitle)).setText( context.getString( R.string.biometric_auth_title ) );
            ((TextView) popup.findViewById(R.id.success)).setText( context.getString( R.string.biometric_auth_super_user ) );

            ResultFuture future = new ResultFuture();

            // there shouldn't be a case that they click PIN and cancel at the same time
            AtomicBoolean done = new AtomicBoolean( false );

            // The application context has no AppCompat theme, which AlertDialog.Builder needs, so
            // the Alert style is applied through a wrapper.
            Context wrapper = new ContextThemeWrapper( context.getApplicationContext(), R.style.Alert );

            final AlertDialog.Builder builder = new AlertDialog.Builder( wrapper );

            builder.setPositiveButton( context.getString( R.string.biometric_auth_sys_pin ), (dialog, which) -> onPinClicked(done, future, dialog, which) );
            builder.setNegativeButton( context.getString( R.string.cancel ), (dialog, which) -> onCancelClicked(done, future, dialog, which) );
            // Not cancelable, so only one of the two buttons closes the dialog and settles the
            // future.
            builder.setCancelable( false );

            builder.setView( popup );

            Dialog dialogsuccess = builder.create();

            AlertComponents.setDialogBackground( dialogsuccess, context );

            // TYPE_APPLICATION_OVERLAY is the overlay type from Android O on; older versions use
            // TYPE_SYSTEM_ALERT. Both need the draw-over-other-apps permission.
            int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

            dialogsuccess.getWindow().setType( windowType );
            dialogsuccess.show();

            return future;
        } catch (Exception e) {
            log.error( "Unexpected exception while showing alert dialog for action " + " - " + e.getMessage() );
            return null;
        }
    }

    /**
     * Groups every action by the first word of its name into one configuration category. The
     * switch has no default, so a constant without a case falls through to None.
     */
    private static AppConfig.BiometricType toAuthCategory( AuthAction type ) {
        switch ( type ) {
        case Route:
        case RouteStart:
        case RouteStop:
            return AppConfig.BiometricType.Route;
        case AlertTriggering:
        case AlertTriggeringUpdate:
        case AlertTriggeringStop:
        case AlertTriggeringStopAsFalse:
            return AppConfig.BiometricType.AlertTriggering;
        case AlertAcknowledgePositive:
        case AlertAcknowledgeNegative:
            return AppConfig.BiometricType.AlertAcknowledge;
        case Macros:
        case MacroLogIn:
        case MacroLogOut:
            return AppConfig.BiometricType.Macros;
        case ValviRo:
        case ValviRoEnterUnsupervised:
        case ValviRoLeaveUnsupervised:
        case ValviRoStartSuspension:
        case ValviRoStopSuspension:
        case ValviRoStop:
        case ValviRoRestart:
        case ValviRoConfirmLifeCheck:
            return AppConfig.BiometricType.ValviRo;
        case Shutdown:
            return  AppConfig.BiometricType.Shutdown;
        }
        return AppConfig.BiometricType.None;
    }
}
