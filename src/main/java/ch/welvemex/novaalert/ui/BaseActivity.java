package ch.welvemex.novaalert.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import app.alarm.BaseView;
import app.alarm.StatusView;
import app.config.AppConfig;
import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;
import app.diagnostics.UITrack;
import app.media.ResultFuture;
import app.update.AppUpdater;
import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.ConnectionStatusController;
import ch.welvemex.mobile.com.xml.entities.DisconnectReason;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.background.AppCrashHandler;
import ch.welvemex.novaalert.databinding.PinDialogBinding;
import ch.welvemex.novaalert.ui.util.SsoHelper;
import ch.welvemex.novaalert.R;
import connection.ConnectionState;
import connection.DeviceCallbacks;
import connection.ResolvableError;

/**
 * The single activity of the app. It hosts the navigation graph (start destination: the
 * dashboard) under a toolbar, with the drawer beside it. Creating it starts the application,
 * which binds the background service; the service is handed to the controllers of the fragments
 * shown here once it is bound.
 * <p>
 * A destination is opened from outside (notification, splash screen, other components) with an
 * intent carrying its id and arguments; inside, fragments navigate through the NavController.
 */
public class BaseActivity extends AppCompatActivity implements StatusView {

    private static final Logger2 log = LoggerFactory2.getLogger(BaseActivity.class);

    /** Intent extra holding the navigation destination (or action) id to open. */
    static final String EXTRA_DESTINATION = "ch.welvemex.navigation-destination";
    /** Intent extra holding the arguments Bundle of that destination. */
    static final String EXTRA_ARGUMENTS = "ch.welvemex.navigation-arguments";

    /** Time after the last change of a connection setting before the service gets them. */
    private static final long CONNECTION_SETTINGS_DELAY_MS = 1000;
    /** Polling interval while waiting for the background service to be bound. */
    private static final int SERVICE_POLL_MS = 100;

    /** The created instance, null while none exists. */
    private static BaseActivity current;

    /** True while an instance is in the foreground and counts as used. */
    private static volatile boolean active;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Runs the view calls a controller thread waits for; onDestroy does not clear it, so the thread is always answered. */
    private final Handler answerHandler = new Handler(Looper.getMainLooper());
    private final Map<BackgroundServiceController, ResultCallback> controllerCallbacks = new LinkedHashMap<>();
    private final Map<String, AlertDialog> dialogs = new HashMap<>();

    private DeviceCallbacks alertService;
    /** Also read by canHandleError on the controller's threads. */
    private volatile boolean inForeground;
    private int progressCount;
    private BaseFragment progressFragment;
    private ResolvableError error;
    /** Hands the controller's open errors (refused log-in, untrusted certificate...) to this activity. */
    private ConnectionStatusController statusController;

    private DrawerLayout drawerLayout;
    private TextView titleView;
    private ProgressBar progressBar;
    private View recordPanel;
    /** The connection settings last handed to the service (onSettingsChanged). */
    private String appliedConnectionSettings;
    /** The Play in-app update check: on every resume, its popup dismissed on pause. */
    private AppUpdater appUpdater;
    /** The Microsoft sign-in of an SSO bar (SsoClickListener), created on its first click. */
    private SsoHelper ssoHelper;
    /** Applies a connection configuration received by the Microsoft sign-in; none is set, so it is dropped. */
    ConfigStore configStore;

    // ---------------------------------------------------------------- static navigation

    static Logger2 getLogger() {
        return log;
    }

    static Handler getHandler(BaseActivity activity) {
        return activity.handler;
    }

    static SsoHelper getSsoHelper(BaseActivity activity) {
        return activity.ssoHelper;
    }

    static void setSsoHelper(BaseActivity activity, SsoHelper ssoHelper) {
        activity.ssoHelper = ssoHelper;
    }

    /** Takes a connection configuration file (SsoCallback.saveConfig). */
    interface ConfigStore {
        void applyConfig(byte[] config, String nonce, boolean apply) throws Exception;
    }

    static void setError(BaseActivity activity, ResolvableError error) {
        activity.error = error;
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    /**
     * Marks a bundle as prepared inside the app: the screen it opens was not started from a
     * (push) notification.
     */
    public static void prepareExtras(Bundle extras) {
        extras.putBoolean("ch.welvemex.alert-notification", false);
        extras.putBoolean("ch.welvemex.from-push-notification", false);
    }

    /**
     * Lets the running activity redraw what depends on the settings (title, drawer).
     */
    public static void notifySettingsChanged() {
        final BaseActivity activity = current;
        if (activity != null) {
            activity.handler.post(activity::onSettingsChanged);
        }
    }

    /**
     * Builds navigation options that keep the current screen on the back stack and open the
     * destination only once on top. popUpTo, when given, is popped (inclusive) first.
     */
    public static NavOptions createNavOptions(Integer popUpTo) {
        NavOptions.Builder builder = new NavOptions.Builder().setLaunchSingleTop(true);
        if (popUpTo != null) {
            builder.setPopUpTo(popUpTo, true);
        }
        return builder.build();
    }

    public static void navigateTo(Fragment fragment, int destinationId, NavOptions options) {
        navigateToWithBundle(fragment, destinationId, null, options);
    }

    public static void navigateToWithBundle(Fragment fragment, int destinationId, Bundle arguments, NavOptions options) {
        UITrack.logNavigate("navigate " + destinationId);
        try {
            NavHostFragment.findNavController(fragment).navigate(destinationId, arguments, options);
        } catch (RuntimeException e) {
            log.error("Unable to navigate to " + destinationId + ": " + e.getMessage(), e);
        }
    }

    public static void navigateToWithArguments(Fragment fragment, NavDirections directions) {
        UITrack.logNavigate("navigate " + directions);
        try {
            NavHostFragment.findNavController(fragment).navigate(directions);
        } catch (RuntimeException e) {
            log.error("Unable to navigate with " + directions + ": " + e.getMessage(), e);
        }
    }

    public static void navigateTo(Context context, int destinationId) {
        navigateTo(context, destinationId, null);
    }

    /**
     * Opens the destination in the running activity when there is one in the foreground, else
     * brings the activity up with it.
     */
    public static void navigateTo(Context context, int destinationId, Bundle arguments) {
        final BaseActivity activity = current;
        if (activity != null && activity.inForeground && !activity.isFinishing()) {
            activity.handler.post(() -> activity.openFragment(destinationId, arguments));
        } else {
            openScreen(context, destinationId, arguments);
        }
    }

    /**
     * Shows a dialog destination of the graph; like navigateTo.
     */
    public static void showDialog(Context context, int destinationId, Bundle arguments) {
        navigateTo(context, destinationId, arguments);
    }

    /**
     * Starts (or brings to the front) the activity and opens the destination in it.
     */
    public static void openScreen(Context context, int destinationId, Bundle arguments) {
        UITrack.logNavigate("open screen " + destinationId);
        context.startActivity(createIntent(context, destinationId, arguments));
    }

    /**
     * Like openScreen; used where the app may run in the background.
     */
    public static void startWithFragment(Context context, int destinationId, Bundle arguments) {
        openScreen(context, destinationId, arguments);
    }

    public static Intent createAlertIntent(Context context, Bundle arguments) {
        return createIntent(context, R.id.alarm_details_fragment, arguments);
    }

    public static PendingIntent createPendingIntent(Context context, int destinationId, Bundle arguments) {
        return PendingIntent.getActivity(context, destinationId, createIntent(context, destinationId, arguments),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent createNavigationPendingIntent(Context context, int destinationId, Bundle arguments) {
        return createPendingIntent(context, destinationId, arguments);
    }

    private static Intent createIntent(Context context, int destinationId, Bundle arguments) {
        Intent intent = new Intent(context, BaseActivity.class);
        intent.putExtra(EXTRA_DESTINATION, destinationId);
        if (arguments != null) {
            intent.putExtra(EXTRA_ARGUMENTS, arguments);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Remembers the fragment that showed the progress, so detaching it hides the progress.
     */
    static void notifyProgressShown(BaseFragment fragment) {
        if (fragment.getActivity() instanceof BaseActivity) {
            ((BaseActivity) fragment.getActivity()).progressFragment = fragment;
        }
    }

    /**
     * Detaches the fragment's controller from the service and hides the progress it showed.
     */
    static void detachFragment(BaseFragment fragment) {
        if (!(fragment.getActivity() instanceof BaseActivity)) {
            return;
        }
        BaseActivity activity = (BaseActivity) fragment.getActivity();
        BackgroundServiceController controller = fragment.getServiceController();
        if (controller != null) {
            activity.removeControllerCallback(controller, activity.controllerCallbacks.get(controller));
        }
        if (activity.progressFragment == fragment) {
            activity.progressFragment = null;
            activity.progressCount = 0;
            activity.hideProgress();
        }
    }

    // ---------------------------------------------------------------- lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the application (and binds the background service) before any screen needs it.
        MobileClientApplication.getStartedInstance();
        super.onCreate(savedInstanceState);
        current = this;
        // A crash restarts the app through this activity.
        Thread.setDefaultUncaughtExceptionHandler(new AppCrashHandler(this));
        setContentView(R.layout.base_activity);
        appliedConnectionSettings = connectionSettings();
        appUpdater = new AppUpdater(findViewById(R.id.nav_host_fragment), this,
                MobileClientApplication.getStartedInstance().getAppSettings(), MobileClientApplication.getStartedInstance().getMessages());

        drawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.page_title);
        progressBar = findViewById(R.id.base_progressbar);
        recordPanel = findViewById(R.id.record_panel);

        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(v -> toggleDrawer());
        NavigationView navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this::onDrawerItemSelected);

        if (savedInstanceState == null) {
            handleNavigationIntent(getIntent());
        }
        // Built here, not through createController: its calls come from the controller's threads
        // while it holds its list of open errors, so this activity answers at once and posts.
        statusController = new ConnectionStatusController(this);
        statusController.setHandler(handler);
        statusController.setConnectionManager(this);
        addControllerCallback(statusController, statusController::attachService);
        waitForService();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleNavigationIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UITrack.logNavigate("resume-activity " + getClass().getSimpleName());
        inForeground = true;
        active = true;
        // A failed update check is only logged and does not stop the rest of onResume.
        try {
            appUpdater.checkForUpdate();
        } catch (Exception e) {
            log.error("AppUpdater: Failed to check update! - " + e.getMessage(), e);
        }
    }

    @Override
    protected void onPause() {
        inForeground = false;
        active = false;
        appUpdater.dismissPopUp();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        removeControllerCallback(statusController, controllerCallbacks.get(statusController));
        handler.removeCallbacksAndMessages(null);
        for (AlertDialog dialog : new ArrayList<>(dialogs.values())) {
            dialog.dismiss();
        }
        dialogs.clear();
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    // ---------------------------------------------------------------- service and controllers

    /**
     * Polls until the application has bound the background service, then hands it to the
     * controllers registered so far.
     */
    private void waitForService() {
        if (isDestroyed()) {
            return;
        }
        MobileClientApplication app = MobileClientApplication.getInstanceOrNull();
        DeviceCallbacks service = app != null ? app.getAlertService() : null;
        if (service == null) {
            handler.postDelayed(this::waitForService, SERVICE_POLL_MS);
            return;
        }
        log.debug("Background service is available");
        alertService = service;
        for (ResultCallback callback : new ArrayList<>(controllerCallbacks.values())) {
            callback.onResult(service);
        }
    }

    /**
     * Builds a controller for a view: the controller class gets the view (behind a proxy that
     * runs its calls on the main thread) and the additional constructor arguments.
     */
    public BackgroundServiceController createController(Class controllerClass, Class viewClass, BaseView view,
                                                        Object... additionalData) {
        BaseView uiView = wrapView(viewClass, view);
        Object[] args = new Object[additionalData.length + 1];
        args[0] = uiView;
        System.arraycopy(additionalData, 0, args, 1, additionalData.length);
        try {
            for (Constructor constructor : controllerClass.getConstructors()) {
                Class[] types = constructor.getParameterTypes();
                if (types.length == args.length && types[0].isAssignableFrom(viewClass) && acceptsData(types, additionalData)) {
                    BackgroundServiceController controller = (BackgroundServiceController) constructor.newInstance(args);
                    controller.setHandler(handler);
                    controller.setConnectionManager(uiView);
                    return controller;
                }
            }
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Unable to create controller " + controllerClass.getName(), e);
        }
        throw new IllegalStateException("No constructor " + controllerClass.getSimpleName() + "(" + viewClass.getSimpleName() + ", ...)");
    }

    /**
     * Whether a controller constructor (view first) takes these additional arguments: a
     * controller with several constructors of one length (an id or the alert itself) gets the
     * one that fits. Null fits any object parameter; primitives take their boxes.
     */
    private static boolean acceptsData(Class[] types, Object[] additionalData) {
        for (int i = 0; i < additionalData.length; i++) {
            Class type = types[i + 1];
            Object value = additionalData[i];
            if (value == null) {
                if (type.isPrimitive()) return false;
            } else if (type.isPrimitive()) {
                if (java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0).getClass() != value.getClass()) return false;
            } else if (!type.isInstance(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls from other threads are run on the main thread: void calls are posted, the others
     * wait for their result.
     */
    private BaseView wrapView(final Class viewClass, final BaseView view) {
        InvocationHandler ih = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(view, args);
                }
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    return invokeOnView(method, args);
                }
                if (method.getReturnType() == void.class) {
                    handler.post(() -> {
                        try {
                            invokeOnView(method, args);
                        } catch (Throwable t) {
                            log.error("UI call " + method.getName() + " failed", t);
                        }
                    });
                    return null;
                }
                final AtomicReference<Object> result = new AtomicReference<>();
                final AtomicReference<Throwable> failure = new AtomicReference<>();
                final CountDownLatch done = new CountDownLatch(1);
                answerHandler.post(() -> {
                    try {
                        result.set(invokeOnView(method, args));
                    } catch (Throwable t) {
                        failure.set(t);
                    } finally {
                        done.countDown();
                    }
                });
                done.await();
                if (failure.get() != null) {
                    throw failure.get();
                }
                return result.get();
            }

            private Object invokeOnView(Method method, Object[] args) throws Throwable {
                try {
                    return method.invoke(view, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
        };
        return (BaseView) Proxy.newProxyInstance(viewClass.getClassLoader(), new Class[]{viewClass}, ih);
    }

    /**
     * Registers the callback that attaches the controller to the background service; it runs at
     * once when the service is bound, else as soon as it is.
     */
    public void addControllerCallback(BackgroundServiceController controller, ResultCallback callback) {
        controllerCallbacks.put(controller, callback);
        if (alertService != null) {
            callback.onResult(alertService);
        }
    }

    public void removeControllerCallback(BackgroundServiceController controller, ResultCallback callback) {
        if (controllerCallbacks.get(controller) == callback) {
            controllerCallbacks.remove(controller);
        }
        controller.detachService();
    }

    // ---------------------------------------------------------------- state

    public boolean canInteract() {
        return inForeground && isActivityAvailable();
    }

    public boolean isActivityAvailable() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * True once the background service is bound.
     */
    public boolean isReady() {
        return alertService != null;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public boolean isActive() {
        return active && inForeground && !isFinishing();
    }

    /**
     * Records the user's activity for the inactivity handling of the application.
     */
    public void onViewClicked() {
        MobileClientApplication.getStartedInstance().getAppSettings().setLastAppActivity(Timing2.currentTimeMillis());
    }

    public void stopApplication() {
        UITrack.logUserAction("BaseActivity.stopApplication");
        MobileClientApplication.shutdownApplication(this, DisconnectReason.REGULAR_SHUTDOWN);
    }

    // ---------------------------------------------------------------- navigation inside

    private NavController getNavController() {
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host != null ? host.getNavController() : null;
    }

    private void handleNavigationIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_DESTINATION)) {
            return;
        }
        int destinationId = intent.getIntExtra(EXTRA_DESTINATION, 0);
        Bundle arguments = intent.getBundleExtra(EXTRA_ARGUMENTS);
        intent.removeExtra(EXTRA_DESTINATION);
        // The nav host creates its controller with the fragment; posted so it exists.
        handler.post(() -> openFragment(destinationId, arguments));
    }

    /**
     * Opens a destination (or runs an action) of the graph on top of the current screen.
     */
    public void openFragment(int destinationId, Bundle arguments) {
        NavController navController = getNavController();
        if (navController == null) {
            log.warn("No navigation host to open " + destinationId);
            return;
        }
        UITrack.logNavigate("open " + destinationId);
        try {
            navController.navigate(destinationId, arguments, createNavOptions(null));
        } catch (RuntimeException e) {
            log.error("Unable to open destination " + destinationId + ": " + e.getMessage(), e);
        }
    }

    private void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private boolean onDrawerItemSelected(MenuItem item) {
        UITrack.logUserAction("Drawer." + item.getTitle());
        drawerLayout.closeDrawer(GravityCompat.START);
        NavController navController = getNavController();
        if (navController != null && item.getItemId() == navController.getGraph().getStartDestinationId()) {
            navController.popBackStack(item.getItemId(), false);
        } else {
            openFragment(item.getItemId(), null);
        }
        return true;
    }

    /** Server address, user and password as stored, to tell whether they changed. */
    private static String connectionSettings() {
        AppConfig config = MobileClientApplication.getStartedInstance().getAppSettings();
        return config.getMasterUri() + '\n' + config.getUsername() + '\n' + config.getPassword();
    }

    private void onSettingsChanged() {
        invalidateOptionsMenu();
        // The connection settings are stored where the controller reads them. They are handed over
        // once the user has stopped editing (each field is stored on its own): see
        // applyConnectionSettings.
        handler.removeCallbacks(applyConnectionSettings);
        handler.postDelayed(applyConnectionSettings, CONNECTION_SETTINGS_DELAY_MS);
    }

    /**
     * Entering the connection settings leaves the welcome screen, and handing them to the service
     * (null: keep the stored value) makes it log in again with them; off the main thread, as the
     * settings drawer's reconnect. Other settings written meanwhile change nothing here.
     */
    private final Runnable applyConnectionSettings = () -> {
        final DeviceCallbacks service = alertService;
        String connectionSettings = connectionSettings();
        if (service != null && !connectionSettings.equals(appliedConnectionSettings)) {
            appliedConnectionSettings = connectionSettings;
            // The error that led the user here (ConfigCallback) is resolved by the new settings.
            final ResolvableError resolved = error;
            error = null;
            if (resolved != null) {
                resolved.retry();
            }
            AsyncRunner.runAsync("apply connection settings", () -> {
                service.setWelcomeScreen(false);
                service.connect(null, null, null, false, true);
            });
        }
    };

    // ---------------------------------------------------------------- toolbar and panels

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setToolbarTitle(String title) {
        setTitleText(title);
    }

    public void setRecordPanelVisible(boolean visible) {
        recordPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showProgress() {
        progressCount++;
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressCount = Math.max(0, progressCount - 1);
        if (progressCount == 0) {
            progressBar.setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------------------------- messages and dialogs

    public void showMessage(String text) {
        handler.post(() -> Toast.makeText(this, text, Toast.LENGTH_LONG).show());
    }

    public void showMessage(String text, String buttonLabel) {
        showInfo(text, buttonLabel);
    }

    public void showInfo(String text, String buttonLabel) {
        new AlertDialog.Builder(this).setMessage(text).setPositiveButton(buttonLabel, null).show();
    }

    public void showMessageDialog(String text) {
        showInfo(text, getString(android.R.string.ok));
    }

    public void showPermissionHint(String text) {
        showMessageDialog(text);
    }

    public void setupSnackbar(Snackbar snackbar) {
        TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (text != null) {
            text.setMaxLines(5);
        }
    }

    public void showSnackbar(Snackbar snackbar) {
        setupSnackbar(snackbar);
        snackbar.show();
    }

    public ResultFuture showDialog(String message, String dialogId) {
        return showTitledDialog(null, message, dialogId, getString(android.R.string.ok), null);
    }

    public ResultFuture showDialogWithAction(String message, String dialogId, String actionLabel) {
        return showTitledDialog(null, message, dialogId, actionLabel, getString(android.R.string.cancel));
    }

    public ResultFuture showDialogWithActions(String message, String dialogId, String actionLabel1, String actionLabel2) {
        return showTitledDialog(null, message, dialogId, actionLabel1, actionLabel2);
    }

    /**
     * Asks for a PIN or password: title, message, hint of the field and the expected text, confirmed
     * by the Confirm button. The future succeeds when the entered text equals the expected one; a
     * wrong entry is told to the user and fails it, as cancelling does.
     */
    public ResultFuture createChild(String title, String message, String hint, String expected) {
        final ResultFuture future = new ResultFuture();
        final boolean[] answered = {false};
        final PinDialogBinding pinView = PinDialogBinding.inflate(getLayoutInflater());
        pinView.pinDialogPin.setHint(hint);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setView(pinView.getRoot())
                .setPositiveButton(R.string.confirm, (d, which) -> {
                    answered[0] = true;
                    if (expected != null && expected.equals(pinView.pinDialogPin.getText().toString())) {
                        future.setSuccess(null);
                    } else {
                        UITrack.logUserAction("BaseActivity.createChild.wrongEntry");
                        showMessage(getString(R.string.invalid_password));
                        future.setFailure();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // Posted: a pressed button's message is handled before the dismissal is taken as cancel.
        dialog.setOnDismissListener(d -> handler.post(() -> {
            if (!answered[0]) {
                answered[0] = true;
                future.setFailure();
            }
        }));
        dialog.show();
        return future;
    }

    /**
     * The first action completes the future with success; the second action, cancelling or a
     * later dialog with the same id completes it with failure.
     */
    public ResultFuture showTitledDialog(String title, String message, String dialogId, String actionLabel1, String actionLabel2) {
        final ResultFuture future = new ResultFuture();
        final boolean[] answered = {false};
        AlertDialog old = dialogId != null ? dialogs.remove(dialogId) : null;
        if (old != null) {
            old.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setPositiveButton(actionLabel1, (d, which) -> {
            answered[0] = true;
            future.setSuccess(null);
        });
        if (actionLabel2 != null) {
            builder.setNegativeButton(actionLabel2, null);
        }
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(d -> {
            if (dialogId != null && dialogs.get(dialogId) == dialog) {
                dialogs.remove(dialogId);
            }
            if (!answered[0]) {
                answered[0] = true;
                future.setFailure();
            }
        });
        if (dialogId != null) {
            dialogs.put(dialogId, dialog);
        }
        dialog.show();
        return future;
    }
    // ---------------------------------------------------------------- connection status (StatusView)

    @Override
    public void onConnectionStatusChanged(ConnectionState state) {

    }

    @Override
    public void showErrors(List errors) {

    }

    @Override
    public void setShutdownPossible(boolean show) {

    }

    @Override
    public void showReconnectSuccessful(Context context) {

    }

    @Override
    public void showReconnectFailed(Context context) {

    }

    /**
     * An open error of the controller (a refused log-in, an untrusted certificate): while this
     * activity is in the foreground it tells the user, who may open the connection settings
     * (ActionCallback); the error stays open until the settings are changed.
     */
    @Override
    public boolean canHandleError(final ResolvableError error) {
        if (!inForeground || !isActivityAvailable()) {
            return false;
        }
        handler.post(() -> {
            if (isActivityAvailable()) {
                showDialogWithAction(error.getMessage(), "resolvable-error-" + error.getId(),
                        MobileClientApplication.getStartedInstance().getMessages().getOpenSettingsLabel())
                        .addSuccessCallback(new ActionCallback(this, error));
            }
        });
        return true;
    }

    @Override
    public void showSuccess() {

    }

    @Override
    public ResultFuture createItem(String message, String dialogId) {
        return showDialog(message, dialogId);
    }

    @Override
    public ResultFuture createSubItem(String message, String confirmLabel, String refuseLabel) {
        return showDialogWithActions(message, message, confirmLabel, refuseLabel);
    }
}
