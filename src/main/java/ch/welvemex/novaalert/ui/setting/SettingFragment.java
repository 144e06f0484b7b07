/*
 * Builds the settings navigation drawer and carries out its entries. onCreateView shows or hides
 * menu items from AppConfig flags and fills the drawer header. handleMenuItem routes each
 * selection to stopping the app, a reconnect, the SOS app installer or showScreen, some of them
 * behind a password dialog from createChild or a biometric check. The SettingController is created
 * in onResume with this fragment as StatusView and cleared in onPause, so handlers check isReady
 * or null first. setShutdownPossible shows the stop entry and replays a reconnect that was
 * requested while no controller was set.
 */
package ch.welvemex.novaalert.ui.setting;

import knox.KnoxController;

import app.ui.binding.NavigationBinding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.SettingController;
import ch.welvemex.mobile.com.xml.entities.DisconnectReason;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;
import ch.welvemex.novaalert.ui.BaseFragment;

import app.alarm.ChildFactory;
import app.alarm.StatusView;

import java.util.List;

import app.media.ResultFuture;

import app.biometric.AuthCallback;
import app.biometric.BiometricAuth;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.UITrack;

import connection.ResolvableError;
import connection.ConnectionState;
import connection.StringResources;

import app.config.AppConfig;

public class SettingFragment extends BaseFragment implements StatusView {

    private static final Logger2 LOGGER = LoggerFactory2.getLogger(SettingFragment.class);

    private NavigationBinding binding;
    private SettingController controller;
    /**
     * Set when a reconnect arrives while no controller is registered; consumed in setShutdownPossible.
     */
    private boolean reconnectPending = false;

    private void confirmStop() {
        // Opens the shutdown dialog through createChild with getShutdownPasswordOrDefault as its
        // last argument; only a success callback is attached, and that callback is what stops the
        // app.
        ResultFuture pinConfirmed = this.createChild(
                stringResources.getShutdownTitle(),
                stringResources.getPasswordMessage(),
                stringResources.getPasswordHint(),
                appConfig.getShutdownPasswordOrDefault());

        pinConfirmed.addSuccessCallback(given -> {
            onPinConfirmed((Void) given);
        });
    }

    private void scheduleStop() {
        // Posted to handler, so the dialog opens in a later pass of the handler's queue rather
        // than inside the calling biometric callback.
        handler.post(this::confirmStop);
    }

    private static void runOnCallback(final Runnable action, final Object given) {
        action.run();
    }

    /**
     * Also used by the drawer header, which passes its own ChildFactory. When a simple config
     * password is required, action runs only from the dialog's success callback; otherwise it runs
     * at once.
     */
    public static void authorizeThen(
            StringResources messages,
            AppConfig config,
            ChildFactory factory,
            final Runnable action) {
        if (config.isSimpleConfigPasswordRequired()) {
            ResultFuture authenticated = factory.createChild(
                    messages.getAuthorizationTitle(),
                    messages.getPasswordMessage(),
                    messages.getPasswordHint(),
                    config.getDefaultPassword());
            authenticated.addSuccessCallback(new ResultFuture.Callback() {
                @Override
                public void onResult(Object o) {
                    action.run();
                }
            });
        } else {
            action.run();
        }
    }

    private void stopService() {
        UITrack.logUserAction("Setting.stopNovaalert");
        // Returns without doing anything while isReady is false.
        if (!isReady()) {
            return;
        }

        // Stopping is refused with a message while the controller reports no connection.
        if (!controller.isConnected()) {
            UITrack.logUserAction("Setting.stopNovaalert.valviroRunning");
            showMessage(stringResources.getValviRoRunning());
            return;
        }

        // Without a required shutdown password, the biometric step runs with false, and any
        // onSuccess stops the app whatever its flag. onFailure does nothing, so the app keeps
        // running.
        if (!appConfig.isShutdownPasswordRequired()) {
            BiometricAuth.authenticateFromFragment(
                    BiometricAuth.AuthAction.Shutdown, this, appConfig,
                    false,
                    new AuthCallback() {
                        private void shutdownWithoutPin() {
                            UITrack.logUserAction("Setting.stopNovaalert.noPinRequired");
                            ((BaseActivity) getActivity()).stopApplication();
                        }

                        @Override
                        public void onSuccess(boolean authenticated) {
                            handler.post(this::shutdownWithoutPin);
                        }

                        @Override
                        public void onFailure(boolean usePin) {}
                    });
            return;
        }

        // Require PIN confirmation before allowing the app to be stopped
        UITrack.logUserAction("Setting.stopNovaalert.pinRequired");
        // With a required password but no shutdown password set, scheduleStop opens the dialog at
        // once, using the default from getShutdownPasswordOrDefault. Otherwise an authenticated
        // biometric success stops the app directly. An unauthenticated success, or a failure with
        // usePin, falls back to the dialog; a failure without usePin ends the flow.
        final Runnable stopAction = this::scheduleStop;
        if (!appConfig.hasShutdownPassword()) {
            stopAction.run();
            return;
        }
        BiometricAuth.authenticateFromFragment(
                BiometricAuth.AuthAction.Shutdown, this, appConfig,
                true,
                new AuthCallback() {
                    private void shutdownAfterAuth() {
                        UITrack.logUserAction("Setting.stopNovaalert.AuthConfirmed");
                        ((BaseActivity) getActivity()).stopApplication();
                    }

                    @Override
                    public void onSuccess(boolean authenticated) {
                        if (authenticated) {
                            handler.post(this::shutdownAfterAuth);
                        } else {
                            stopAction.run();
                        }
                    }

                    @Override
                    public void onFailure(boolean usePin) {
                        if (usePin) {
                            stopAction.run();
                        }
                    }
                });
    }

    /**
     * Same pattern as authorizeThen, but with the settings password title; runOnCallback runs
     * action once the dialog reports success.
     */
    private void requireAuthThen(final Runnable action) {
        if (appConfig.isSimpleConfigPasswordRequired()) {
            ResultFuture confirmPIN = this.createChild(
                    stringResources.getSettingsPasswordTitle(),
                    stringResources.getPasswordMessage(),
                    stringResources.getPasswordHint(),
                    appConfig.getDefaultPassword());
            confirmPIN.addSuccessCallback(o -> runOnCallback(action, o));
        } else {
            action.run();
        }
    }

    /**
     * Each of the three dispatch helpers hands the menu id to showScreen.
     */
    private void dispatchAction(int actionId) {
        showScreen(actionId);
    }

    private void dispatchActionAfterConfirm(int actionId, Object given) {
        showScreen(actionId);
    }

    private void dispatchActionAfterAuth(int actionId) {
        showScreen(actionId);
    }

    /**
     * Returns true for every id, so each selection counts as handled. The checks run in order:
     * stop, add-root, reconnect and SOS return early. The exception list and connection settings
     * are blocked before any password prompt when the controller reports the server reachable.
     * Knox always asks for the settings password, and the settings-type entries ask only when a
     * simple config password is required. Any other id goes straight to showScreen.
     */
    private boolean handleMenuItem(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_stop) {
            stopService();
            return true;
        }

        if (id == R.id.action_add_root) {
            authorizeThen(stringResources, appConfig, this,
                    () -> dispatchAction(id));
            return true;
        }

        if (id == R.id.action_reconnect) {
            UITrack.logUserAction("Setting.reconnect");
            if (!isReady()) {
                return true;
            }

            // Requests the reconnect with MANUAL_RECONNECT, then navigates up at once without
            // waiting for its result.
            controller.reconnect(getContext(), DisconnectReason.MANUAL_RECONNECT);
            onActionDone();
            return true;
        }

        if (id == R.id.action_install_sos_button_app) {
            UITrack.logUserAction("Setting.installSOSButtonApp");
            MobileClientApplication.getInstance().getSosButtonManager().installSosButtonApp();
            return true;
        }

        if (id == R.id.action_exception_list || id == R.id.action_connection_settings) {
            // With no controller, as while paused, this block is skipped and both entries fall
            // through to the password check below.
            if (controller != null && controller.isServerReachable()) {
                LOGGER.error("Menu is not available while lone worker!");
                showMessage(stringResources.getMenuNotAvailable());
                return true;
            }
        }

        if (id == R.id.action_knox_container) {
            createChild(
                    stringResources.getSettingsPasswordTitle(),
                    stringResources.getPasswordMessage(),
                    stringResources.getPasswordHint(),
                    appConfig.getDefaultPassword()).addSuccessCallback(o -> dispatchActionAfterConfirm(id, o));
            return true;
        }

        if (id == R.id.action_settings || id == R.id.action_exception_list || id == R.id.action_connection_settings) {
            requireAuthThen(() -> dispatchActionAfterAuth(id));
            return true;
        }

        dispatchAction(id);
        return true;
    }

    /**
     * The entry's work is started (its result comes as a toast): back to the screen the settings
     * were opened from.
     */
    private void onActionDone() {
        NavHostFragment.findNavController(this).navigateUp();
    }

    private void onPinConfirmed(Void aVoid) {
        UITrack.logUserAction("Setting.stopNovaalert.pinConfirmed");
        ((BaseActivity) getActivity()).stopApplication();
    }

    @Override
    protected BackgroundServiceController getServiceController() {
        return controller;
    }

    /**
     * While paused, the request is deferred until setShutdownPossible. It is replayed there as
     * AUTOMATIC_RECONNECT, not with the original reason.
     */
    public void reconnect(DisconnectReason reason) {
        if (controller != null) {
            controller.reconnect(getActivity().getApplicationContext(), reason);
        } else {
            reconnectPending = true;
        }
    }

    @Override
    public void onConnectionStatusChanged(ConnectionState state) {

    }

    @Override
    public boolean canHandleError(ResolvableError error) {
        return false;
    }

    @Override
    public void setShutdownPossible(boolean show) {
        // Show or hide the stop entry of the navigation drawer
        final MenuItem stopItem = binding.navigationView.getMenu().findItem(R.id.action_stop);
        stopItem.setVisible(show);

        // If reconnect was requested, we must simulate this when the controller is available,
        // which is now!
        if (reconnectPending) {
            // The flag is cleared before calling reconnect, so if the controller is still null the
            // call just sets it again for a later setShutdownPossible.
            reconnectPending = false;
            reconnect(DisconnectReason.AUTOMATIC_RECONNECT);
        }
    }

    @Override
    public void showErrors(List errors) {

    }

    @Override
    public void showReconnectSuccessful(Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.reconnect_successful), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showReconnectFailed(Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.reconnect_failure), Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        binding = NavigationBinding.inflate(inflater, container, false);

        final Menu menu = binding.navigationView.getMenu();
        // Hidden until setShutdownPossible shows it.
        menu.findItem(R.id.action_stop).setVisible(false);

        // Without connection support, the connection information, connection settings and
        // exception list entries are hidden.
        if (!appConfig.isConnectionEnabled()) {
            menu.findItem(R.id.setting_menu_connection_information).setVisible(false);
            menu.findItem(R.id.action_connection_settings).setVisible(false);
            menu.findItem(R.id.action_exception_list).setVisible(false);
        }
        menu.findItem(R.id.action_switch_user).setVisible(appConfig.isSwitchUserAllowed());

        // Hide audio settings when not in use
        if (!appConfig.isAudioEnabled() && !appConfig.isConnectionEnabled()) {
            menu.findItem(R.id.action_audio_settings).setVisible(false);
        }

        menu.findItem(R.id.setting_menu_unrestricted_item).setVisible(!appConfig.isRestrictedMode());

        // Disable if not supported
        menu.findItem(R.id.action_fullscreen_enable).setVisible(appConfig.isFullscreenSupported());

        // Disable if not supported
        if (!appConfig.isSettingsEnabled()) {
            menu.findItem(R.id.action_settings).setVisible(false);
        }

        // The Knox entry needs both the KPE settings flag and an available Knox.
        menu.findItem(R.id.action_knox_container).setVisible(appConfig.canSeeKpeSettings() && KnoxController.isKnoxAvailable());

        // The SOS install entry is hidden when installation is not allowed or the SOS button app
        // is already installed; this is checked only when the view is created.
        if (!appConfig.isSosInstallationAllowed() || MobileClientApplication.getInstance().getSosButtonManager().isSosButtonAppInstalled()) {
            menu.findItem(R.id.action_install_sos_button_app).setVisible(false);
        }

        // Drawer header with username and role info, hidden depending on the device resources
        View head = binding.navigationView.getHeaderView(0);
        // The header is hidden when the show_app_name_as_title resource is true.
        head.setVisibility(getResources().getBoolean(R.bool.show_app_name_as_title) ? View.GONE : View.VISIBLE);

        binding.navigationView.setNavigationItemSelectedListener(item -> handleMenuItem(item));

        // A tap on the username does nothing unless isUsernameClickable is true. Otherwise it goes
        // through authorizeThen with a ChildFactory lambda that forwards to createChild, then
        // opens the same screen as the add-root menu entry.
        head.findViewById(R.id.label_username).setOnClickListener(new View.OnClickListener() {
            private ResultFuture launchChild(String title, String msg, String hintA, String hintB) {
                return createChild(title, msg, hintA, hintB);
            }
            private void runMenuAction()  {
                showScreen(R.id.action_add_root);
            }
            @Override
            public void onClick(View v) {
                if (appConfig.isUsernameClickable()) {
                    authorizeThen(stringResources, appConfig,
                            (title, msg, hintA, hintB) -> launchChild(title, msg, hintA, hintB),
                            () -> runMenuAction());
                }
            }
        });
        head.findViewById(R.id.icon_role).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The role icon opens the role overview only when roles exist.
                if (appConfig.hasRoles()) {
                    showScreen(R.id.action_role_overview);
                }
            }
        });

        String identity = appConfig.getMobileIdentityOrUser();
        ((TextView)head.findViewById(R.id.label_username)) .setText(identity);
        if (!appConfig.hasRoles()) {
            // INVISIBLE rather than GONE keeps the role label's space in the header layout.
            head.findViewById(R.id.setting_header_role_label).setVisibility(View.INVISIBLE);
        } else {
            head.findViewById(R.id.setting_header_role_label).setVisibility(View.VISIBLE);
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // While this is null, reconnect stores its request in reconnectPending, and menu handlers
        // stop at isReady or the null check.
        controller = null;
    }

    @Override
    public void onResume() {
        // Created before super.onResume runs, so the controller is already set when the base class
        // resumes.
        controller = (SettingController) createController(SettingController.class, StatusView.class, this);

        super.onResume();
    }
}
