/*
 * Base class for screens that passes progress, messages, dialogs, navigation, toasts and snackbars
 * to the hosting BaseActivity, logging or asserting when there is no activity or it is of another
 * type. It also runs two kinds of repeating tasks on a main-thread handler while the fragment is
 * resumed: plain periodic tasks, and tasks that stop once a ValueLatch is ready. onResume restarts
 * both kinds. onPause increments a pause counter, which ends the loops started before it at their
 * next tick. onCreate must run first, because it creates the handler and reads the config and
 * string resources that the posting and dialog methods use. When a subclass supplies a service
 * controller, onResume registers a callback with the activity; onPause closes the tracked dialogs
 * and detaches the UI.
 */
package ch.welvemex.novaalert.ui;

import ch.welvemex.novaalert.R;
import app.alarm.BaseView;

import app.alert3.AlertContext;
import app.alert3.TriggerHandler;

import app.config.AppConfig;

import app.media.ResultFuture;

import app.ui.binding.TwoTextBinding;

import alert.ui.DividerItemDecoration;
import alert.ui.FullScreenDialogFragment;
import alert.ui.TransitionStartListener;
import alert.ui.ViewUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.novaalert.MobileClientApplication;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.alert.AlertApplication;
import connection.DeviceCallbacks;
import connection.StringResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.diagnostics.Asserts;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;
import app.diagnostics.UITrack;
import app.diagnostics.ValueLatch;

import androidx.navigation.NavDirections;

import android.util.Pair;

public abstract class BaseFragment extends Fragment {

    private static final Logger2 log = LoggerFactory2.getLogger(BaseFragment.class);

    /**
     * Created in onCreate with the no-argument Handler constructor, so it is bound to the thread
     * that runs onCreate; it is null before that, and every post method needs it.
     */
    public Handler handler;
    public AppConfig appConfig;
    public StringResources stringResources;

    /**
     * Set again on each onResume when getServiceController returns a controller; the activity
     * receives this callback through addControllerCallback.
     */
    private ResultCallback resultCallback;
    /**
     * Created by the first addDialog; null means no dialog was ever registered. dismissDialogs
     * empties it.
     */
    private List dialogs;
    /**
     * Holds Pair(task, period) entries that are never removed, so every onResume restarts each
     * entry added so far.
     */
    private final List scheduledTasks = new ArrayList<>();
    /**
     * Holds ConditionalTask entries; an entry is dropped only when an onResume finds its latch
     * already ready.
     */
    private final List conditionalTasks = new ArrayList<>();
    /**
     * True from the end of onResume until onPause. canInteract and createController only log when
     * it has the wrong value; they do not change their behaviour.
     */
    private boolean inForeground = false;
    /**
     * Set on each onPause; read only to build the log messages in canInteract.
     */
    private long pausedAt = 0L;
    /**
     * Incremented on each onPause. Each repeating loop captures the value when it starts and stops
     * once the value differs. Example: a loop started with 0 sees 1 after a pause and does not
     * repost, so it never runs beside the loop started by the next onResume.
     */
    private int pauseCount = 0;

    protected BaseFragment() {}

    /**
     * Compares year and day of year in the default time zone. For example, Dec 31 and Jan 1 of the
     * next year give different years, so the result is false.
     */
    public static boolean isSameDay(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar input = Calendar.getInstance();
        input.setTime(date);
        return now.get(Calendar.YEAR) == input.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == input.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The activity only takes part in the null check; the keyboard is hidden through the view.
     */
    public static void hideKeyboard(Activity a, View v) {
        if (a != null && v != null) {
            ViewUtils.hideKeyboard(v);
        }
    }

    /** A tap on the view (outside its input fields) hides the keyboard. */
    public static void setupView(Activity a, View view) {
        view.setOnClickListener(v -> hideKeyboard(a, v));
    }

    /**
     * Runs 100 ms after the click. canInteract is checked again because the fragment may have been
     * paused during the delay.
     */
    private void endFocusChange(BaseActivity a) {
        if (canInteract()) {
            a.onViewClicked();
        }
    }

    /**
     * Hosts other than BaseActivity ignore the click. When a view has focus, the keyboard is
     * hidden first and onViewClicked is delayed by 100 ms; otherwise onViewClicked is called at
     * once.
     */
    private void handleViewClick(View v, View button) {
        Activity a = getActivity();
        if (a instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) a;
            View currentFocus = a.getCurrentFocus();

            if (currentFocus != null) {
                ViewUtils.hideKeyboard(v);
                currentFocus.postDelayed(() -> endFocusChange(activity), 100);
            } else {
                activity.onViewClicked();
            }
        }
    }

    private void showProgressAndNotify() {
        showProgress();
        // Runs even when showProgress returned early because there was no activity.
        BaseActivity.notifyProgressShown(BaseFragment.this);
    }

    private void attachCallbacks(DeviceCallbacks callbacks) {
        // Asked again on every attach rather than cached; a null controller leaves the callbacks
        // unattached.
        BackgroundServiceController service = getServiceController();
        if (service != null) {
            service.attachService(callbacks);
        }
    }

    /**
     * Runs on the handler through postToast; the toast is dropped when the fragment has no
     * activity by then.
     */
    private void showToast(String msg) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
    }

    // Runs the task now and then again after each period while the fragment stays resumed
    private void runRepeatedly(final int period, final Runnable task) {
        // When the fragment is not resumed, nothing runs and nothing is posted; onResume starts
        // the loop later from scheduledTasks.
        if (isResumed()) {
            final int generation = pauseCount;
            // The anonymous Runnable runs once directly on the calling thread, then reposts
            // itself, so the same instance carries the captured generation.
            new Runnable() {
                @Override
                public void run() {
                    // Returning without a repost ends the chain, both after a pause and when a
                    // newer resume has started its own loop.
                    if (BaseFragment.this.isResumed() && generation == pauseCount) {
                        if (BaseFragment.this.getActivity() != null) {
                            task.run();
                        } else {
                            Asserts.assertTrue(false,
                                "This should not happen, if this asserts, then we need to further investigate the Fragment Lifecycle=)");
                            log.error("There is a fragment with no activity?!");
                        }
                        // The repost comes after the task, so the period counts from the end of
                        // the task. An exception from the task skips the repost and ends the loop.
                        BaseFragment.this.handler.postDelayed(this, period);
                    }
                }
            }.run();
        }
    }

    // Like runRepeatedly, but stops as soon as the latch is ready
    private void runUntilReady(final int period, final ValueLatch latch, final Runnable task) {
        // If the latch is already ready, the task never runs. If the fragment is only paused,
        // onResume restarts the loop while the latch is not ready.
        if (latch.isReady() || !isResumed()) {
            return;
        }

        final int generation = pauseCount;
        new Runnable() {
            @Override
            public void run() {
                // Checked before every run. Example with a period of 1000 ms: if the latch becomes
                // ready at 2.5 s, the tick at 3 s returns without running or reposting.
                if (latch.isReady() || !BaseFragment.this.isResumed() || generation != pauseCount) {
                    return;
                }

                if (BaseFragment.this.getActivity() != null) {
                    task.run();
                } else {
                    Asserts.assertTrue(false,
                        "This should not happen, if this asserts, then we need to further investigate the Fragment Lifecycle=)");
                    log.error("There is a fragment with no activity?!");
                }
                BaseFragment.this.handler.postDelayed(this, period);
            }
        }.run();
    }

    /**
     * Each dialog is dismissed only when it is showing. A failure is logged per dialog so the
     * remaining ones still close, and the list is emptied afterwards.
     */
    private void dismissDialogs() {
        if (dialogs == null) {
            return;
        }

        for (Object d : dialogs) {
            Dialog dlg = (Dialog) d;

            try {
                if (dlg.isShowing()){
                    dlg.dismiss();
                }

            } catch (Exception e) {
                log.error("Failed to close dialog! "+e.getMessage(), e);
            }
        }
        dialogs.clear();
    }

    static List getScheduledTasks(BaseFragment c) {
        // Returns the field itself, so changes made through it affect which tasks onResume
        // restarts.
        return c.scheduledTasks;
    }

    static Logger2 getLogger() {
        return log;
    }

    /**
     * Walks the whole view tree recursively. Every view except EditText gets a touch listener,
     * which replaces any listener it had; the listener returns false, so the touch still reaches
     * normal handling. Tapping an input field therefore keeps the keyboard open, and the children
     * of containers are still visited.
     */
    public static void hideKeyboardOnTouch(final Activity a, View v) {
        if (!(v instanceof EditText)) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    hideKeyboard(a, v);
                    return false;
                }
            });
        }

        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View innerView = ((ViewGroup) v).getChildAt(i);
                hideKeyboardOnTouch(a, innerView);
            }
        }
    }

    /**
     * Without an activity the message is dropped; a host that is not a BaseActivity triggers an
     * assertion instead.
     */
    public void showMessage(String text) {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.showMessage(text);
        } else {
            Asserts.assertTrue(false, activity.getClass().getName() + " is expected to extend BaseActivity");
        }
    }

    protected BackgroundServiceController createController(Class serviceClass, Class controllerClass, BaseView listener,
                                                           Object... additionalData) {
        // Controllers are meant to be created before onResume; a call while in the foreground is
        // only logged and still goes on.
        if (inForeground) {
            log.error("Cannot create controller on fragment that has already called onResume!");
        }

        Activity a = getActivity();
        // The cast that follows needs the host to be a BaseActivity.
        Asserts.assertTrue(a instanceof BaseActivity, "can only register UIs on "+ BaseActivity.class);

        return ((BaseActivity) a).createController(serviceClass, controllerClass, listener, additionalData);
    }

    public int getColorCompat(int id) {
        // The theme is null, so colours that refer to theme attributes are not resolved.
        return getResources().getColor(id, null);
    }

    protected BackgroundServiceController getServiceController() {
        // Subclasses override this to return their controller; null keeps onResume from
        // registering a callback.
        return null;
    }

    public Handler getHandler() {
        return handler;
    }

    public StringResources getStringResources() {
        return stringResources;
    }

    public void postShowProgress() {
        // Posted, so it can be called from other threads once onCreate has created the handler.
        handler.post(this::showProgressAndNotify);
    }

    /**
     * The answer comes from BaseActivity.canInteract. No activity, or one of another type, gives
     * false, and the second case is also recorded in Crashlytics. A fragment that is not in the
     * foreground only adds a warning.
     */
    public boolean canInteract() {
        long sincePaused = Timing2.nanoTime() - pausedAt;
        Activity a = getActivity();
        if (a == null) {
            String msg = "Fragment can not be in foreground because Activity is null! Paused since: " + sincePaused;
            log.warn(msg);
            return false;
        }

        if (!(a instanceof BaseActivity)) {
            String msg = "Activity " + a + "is not instance eof BaseActivity! Paused since: " + sincePaused;
            log.warn(msg);

            FirebaseCrashlytics.getInstance().log(msg);
            FirebaseCrashlytics.getInstance().recordException(new Throwable("Unable to perform UI event because Activity is not instance of BaseActivity!"));
            return false;
        }

        if (!inForeground) {
            String msg = "Fragment is not in foreground and paused since " + sincePaused + "ms. IsResumed: " + isResumed() + ". Activity is Finishing: " + a.isFinishing();
            log.warn("Unable to perform UI event because Fragment is paused! - " + msg);
        }
        return ((BaseActivity) a).canInteract();
    }

    /**
     * True while the fragment has its view (between onCreateView and onDestroyView) and an
     * activity; posted callbacks check this before touching views.
     */
    public boolean isViewAvailable() {
        return getView() != null && getActivity() != null;
    }

    /**
     * False when there is no activity or it is not a BaseActivity; otherwise the activity decides.
     */
    public boolean isActivityAvailable() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).isActivityAvailable();
        }

        return false;
    }

    public boolean isReady() {
        Activity activity = getActivity();
        return activity instanceof BaseActivity && ((BaseActivity) activity).isReady();
    }

    /** Whether the app is logged in to the server now. */
    public boolean isOnline() {
        DeviceCallbacks service = AlertApplication.getInstance().getAlertService();
        // False while the application has no alert service yet.
        return service != null && service.isRegisteredWithServer();
    }

    /**
     * Same pattern as showProgress: dropped without an activity, assertion for other hosts.
     */
    public void hideProgress() {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.hideProgress();
        } else {
            Asserts.assertTrue(false, activity.getClass().getName() + " is expected to extend BaseActivity");
        }
    }

    public void detachUi() {
        // Called at the end of onPause; the activity's static helper receives this fragment.
        BaseActivity.detachFragment(this);
    }


    public void showProgress() {
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            baseActivity.showProgress();
            // The activity class is told which fragment showed the progress, right after the
            // activity shows it.
            BaseActivity.notifyProgressShown(this);
        } else {
            Asserts.assertTrue(false, activity.getClass().getName() + " is expected to extend BaseActivity");
        }
    }

    /**
     * Plays the success animation of the full-screen dialog hosting this fragment; outside such a
     * dialog nothing is shown. Posted, so it may be called from other threads.
     */
    public void showSuccess() {
        Fragment parent = getParentFragment();
        if (parent instanceof FullScreenDialogFragment) {
            handler.post(((FullScreenDialogFragment) parent)::showSuccessAnimation);
        }
    }

    public void showScreen(int menuId) {
        // Navigates with null options.
        BaseActivity.navigateTo(this, menuId, null);
    }

    public void navigateWithArgs(int menuId, Bundle bundle) {
        BaseActivity.navigateToWithBundle(this, menuId, bundle, null);
    }

    public void navigateWithFlag(int menuId, boolean addToBackStack) {
        // With addToBackStack the options come from createNavOptions(null); without it the options
        // are null, as in showScreen.
        BaseActivity.navigateTo(this, menuId, addToBackStack ? BaseActivity.createNavOptions(null) : null);
    }

    public void navigateWithArguments(NavDirections args) {
        BaseActivity.navigateToWithArguments(this, args);
    }

    /** A yes/no question; the future succeeds on yes. */
    public ResultFuture showConfirmation(String message, String yesLabel, String noLabel) {
        // Shown with no title and no dialog id. Null without an activity, as in createDialog.
        return createDialog(null, message, null, yesLabel, noLabel);
    }

    /** Goes back to the previous destination of the navigation graph. */
    public void navigateBack() {
        // NavHostFragment.findNavController throws IllegalStateException when this fragment is not
        // inside a navigation host.
        androidx.navigation.fragment.NavHostFragment.findNavController(this).popBackStack();
    }

    /** Goes back to the given destination of the navigation graph, and past it when inclusive. */
    public void popBackStackTo(int destinationId, boolean inclusive) {
        androidx.navigation.fragment.NavHostFragment.findNavController(this).popBackStack(destinationId, inclusive);
    }

    /** Closes the window: finishes the hosting activity, if there is one. */
    public void closeWindow() {
        if (getActivity() != null) {
            // Without an activity nothing happens.
            getActivity().finish();
        }
    }

    /** True between onResume and onPause. */
    public boolean isInForeground() {
        return inForeground;
    }

    /** True while the fragment is in the foreground of an active BaseActivity. */
    public boolean isActive() {
        Activity activity = getActivity();
        // All three must hold: the fragment is in the foreground, the host is a BaseActivity, and
        // that activity reports itself active.
        return inForeground && activity instanceof BaseActivity && ((BaseActivity) activity).isActive();
    }

    /** A short notice to the user (a toast); may be called from other threads. */
    public void showNotice(String text) {
        postToast(text);
    }

    /** The user leaves the wizard (cancel, back from the first or the last page). */
    public void exitWizard() {
        // Runs navigateBack directly, unlike finishWizard, which posts it.
        navigateBack();
    }

    /**
     * The wizard's work is done: back to the screen it was opened from. Posted, so it may be
     * called from other threads; does nothing once the view is gone.
     */
    public void finishWizard() {
        handler.post(() -> {
            // The post runs later, so the view may have been destroyed in between.
            if (isViewAvailable()) {
                navigateBack();
            }
        });
    }

    /**
     * Returns the activity's showDialog future. It is null when there is no activity or the host
     * is of another type, so callers must check it. The failure is written to the Crashlytics log
     * before the two cases are told apart.
     */
    public ResultFuture createItem(String message, String group) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).showDialog(message, group);
        } else {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(
                    "ASSERT_INFO: Failed to show Dialog in Fragment  '" + getClass().getName() + "' with message '" + message + "'");
            if (activity == null) {
                log.warn("Activity is not available: Dialog with message '" + message + "' in '" + getClass().getName() + "'can not be displayed!");
                return null;
            } else {
                Asserts.assertTrue(false, "Activity " + activity.getClass().getName() + " is expected to extend BaseActivity");
                return null;
            }
        }
    }

    /**
     * Non-group handlers: when the alert has text, it is shown in a full-screen dialog, with a
     * confirmed or unconfirmed title and the handler's source label as heading; nothing else
     * happens. Group handlers get a toast chosen by confirmation and the stored login state, and
     * then the stored state is updated.
     */
    public void updateStatus(AlertContext alertContext, TriggerHandler triggerHandler) {
        if (!triggerHandler.isGroup()) {
            if (alertContext.hasText()) {
                String title = getResources().getString(alertContext.isConfirmed() ? R.string.alert_confirmed_title : R.string.alert_unconfirmed_title);
                TwoTextBinding binding = TwoTextBinding.inflate(LayoutInflater.from(getContext()));


                binding.secondTextView.setText(title);
                binding.firstTextView.setText(alertContext.getText());
                FullScreenDialogFragment.newInstanceWithView(getChildFragmentManager(), triggerHandler.getSourceLabel(), binding.getRoot()).show();
            }
            return;
        }

        // From here only group handlers remain. Without an activity there is neither a toast nor
        // an update of the stored state.
        if (getActivity() == null) {
            return;
        }

        boolean currentUser = false;
        if (triggerHandler.getTriggers().containsKey("IS_USER_LOGGED_IN")) {
            // Compared as upper case with "TRUE", so "true" and "True" count as logged in, while
            // "yes" or a missing key count as not logged in.
            currentUser = ((String) triggerHandler.getTriggers().get("IS_USER_LOGGED_IN")).toUpperCase().equals("TRUE");
        }
        // The toast uses the logged-in state stored on the handler before this call: a user logged
        // in was logged out by the macro. The state sent with this alert is copied in only
        // afterwards, at the end.
        if (alertContext.isConfirmed()) {
            if (triggerHandler.isGroup()) {
                if (currentUser) {
                    this.postToast(stringResources.confirmedLoggedOutMessage());
                } else {
                    this.postToast(stringResources.confirmedLoggedInMessage());
                }
            } else {
                this.postToast(stringResources.confirmedMessage());
            }
        } else {
            if (triggerHandler.isGroup()) {
                if (currentUser) {
                    this.postToast(stringResources.unconfirmedLoggedOutMessage());
                } else {
                    this.postToast(stringResources.unconfirmedLoggedInMessage());
                }
            } else {
                this.postToast(stringResources.unconfirmedMessage());
            }
        }

        if (alertContext.getExtras().containsKey("IS_USER_LOGGED_IN")) {
            // Only when the alert carries the key; otherwise the stored value is kept.
            triggerHandler.getTriggers().put("IS_USER_LOGGED_IN", alertContext.getExtras().get("IS_USER_LOGGED_IN"));
        }
    }

    public boolean isDismissed() {
        // Always false in this class.
        return false;
    }

    /**
     * The screen shows another child screen: the dialogs this screen opened are closed.
     */
    protected void prepareFragmentChange() {
        dismissDialogs();
    }

    /**
     * Registered dialogs are closed on onPause and in prepareFragmentChange. A dialog added twice
     * is dismissed only once, because the second entry is no longer showing.
     */
    public void addDialog(Dialog d) {
        if (dialogs == null) {
            dialogs = new ArrayList<>();
        }
        dialogs.add(d);
    }


    /**
     * The task is stored for good and restarted on each resume. When called while resumed it
     * starts at once; otherwise the next onResume starts it. Scheduling the same task twice gives
     * two entries and two loops.
     */
    protected void scheduleTask(final int period, Runnable task) {
        scheduledTasks.add(new Pair(task, period));
        runRepeatedly(period, task);
    }

    /**
     * Asks for a PIN or password (BaseActivity.createChild). Returns null under the same
     * conditions as createItem.
     */
    public ResultFuture createChild(String title, String message, String confirmLabel, String expected) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).createChild(title, message, confirmLabel, expected);
        } else {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(
                    "ASSERT_INFO: Failed to show Dialog in Fragment  '" + getClass().getName() + "' with message '" + message + "'");
            if (activity == null) {
                log.warn("Activity is not available: Dialog with message '" + message + "' in '" + getClass().getName() + "'can not be displayed!");
                return null;
            } else {
                Asserts.assertTrue(false, "Activity " + activity.getClass().getName() + " is expected to extend BaseActivity");
                return null;
            }
        }
    }

    protected void scheduleConditionalTask(final int period, ValueLatch condition, Runnable task) {
        // The entry stays in the list until an onResume finds its latch ready.
        conditionalTasks.add(new ConditionalTask(condition, task, period));
        runUntilReady(period, condition, task);
    }

    /**
     * Runs each scheduled task once more, beside its own loop, on the handler. Nothing runs when
     * the fragment is not resumed or has no activity by then.
     */
    public void runScheduledTasks() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isResumed() && getActivity() != null) {
                    for (Object periodicTask : scheduledTasks) {
                        Pair p = (Pair) periodicTask;
                        ((Runnable) p.first).run();
                    }
                }
            }
        });
    }

    public void showSnackbar(Snackbar snackbar) {
        FragmentActivity activity = getActivity();

        // Unlike showMessage, another host type drops the snackbar without an assertion.
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        BaseActivity baseActivity = (BaseActivity) activity;
        baseActivity.showSnackbar(snackbar);
    }

    /**
     * A question with a confirm and a cancel button; the future succeeds on confirm. Null without
     * an activity (as createDialog).
     */
    public ResultFuture showConfirmDialog(String message, String title, String confirmLabel) {
        return createDialog(title, message, null, confirmLabel, stringResources.getCancel());
    }

    public void showInfoDialog(String message, String buttonLabel) {
        FragmentActivity activity = getActivity();
        // Hosts other than BaseActivity show nothing and raise no assertion.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showInfo(message, buttonLabel);
        }
    }

    /**
     * Asks for a PIN with a title, a message and the field's hint; the future succeeds when the
     * entered text equals pin, and fails on cancel or a wrong PIN (which is also shown).
     */
    public ResultFuture askForPin(String title, String message, String hint, String pin) {
        // The buttons use the confirm and cancel labels from the string resources.
        return showSecretDialog(title, message, hint, stringResources.getConfirm(), stringResources.getCancel(), pin);
    }

    /** As askForPin, for the admin password, with a message above the field. */
    public ResultFuture showAdminConfirmDialog(String title, String message, String confirmLabel, String password) {
        return showSecretDialog(title, message, null, confirmLabel, stringResources.getCancel(), password);
    }

    /**
     * A question with yes and no; with a password the answer must also give it (as
     * showAdminConfirmDialog). The future succeeds on yes.
     */
    public ResultFuture askQuestion(String title, String message, String yesLabel, String noLabel, String password) {
        if (password != null) {
            return showSecretDialog(title, message, null, yesLabel, noLabel, password);
        }
        return createDialog(title, message, null, yesLabel, noLabel);
    }

    /**
     * The future completes once. The confirm button sets answered before the dialog closes, so the
     * dismiss listener does not fail a future that already succeeded. A null secret never matches,
     * so it always gives the wrong-PIN toast and a failure. Example: with secret 1234, typing 1234
     * succeeds and typing 123 fails.
     */
    private ResultFuture showSecretDialog(String title, String message, String hint, String confirmLabel, String cancelLabel, final String secret) {
        final ResultFuture future = new ResultFuture();
        final boolean[] answered = {false};
        final EditText field = new EditText(requireContext());
        // The password variation hides the typed characters.
        field.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        field.setHint(hint);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireContext())
                .setTitle(title).setView(field);
        if (message != null) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(confirmLabel, (d, which) -> {
            answered[0] = true;
            if (secret != null && secret.equals(field.getText().toString())) {
                future.setSuccess(null);
            } else {
                postToast(getString(ch.welvemex.novaalert.R.string.wrong_pin));
                future.setFailure();
            }
        });
        // The cancel button has no listener. AlertDialog buttons close the dialog anyway, and the
        // dismiss listener then fails the future.
        builder.setNegativeButton(cancelLabel, null);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        // Also covers closing by the back key or a touch outside, which call neither button
        // listener.
        dialog.setOnDismissListener(d -> {
            if (!answered[0]) {
                answered[0] = true;
                future.setFailure();
            }
        });
        // Closed with the screen (the dismiss fails the future), so its window does not leak.
        getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            // Uses the fragment's lifecycle, not its view's, so the dialog stays open across view
            // recreation until the fragment is destroyed.
            if (event == Lifecycle.Event.ON_DESTROY) dialog.dismiss();
        });
        dialog.show();
        return future;
    }

    /**
     * Prepares the snackbar the way the activity shows its own, without showing it yet.
     */
    public void registerSnackbar(Snackbar snackbar) {
        FragmentActivity activity = getActivity();

        if (!(activity instanceof BaseActivity)) {
            return;
        }
        ((BaseActivity) activity).setupSnackbar(snackbar);
    }

    protected void setupRecyclerView(RecyclerView list) {
        // A vertical list with list_divider drawn between the items.
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.list_divider));
    }

    protected void setupRecyclerViewNoAnimation(RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) list.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public void postToast(String text) {
        // Posted, so any thread may call it once onCreate has run.
        handler.post(() -> showToast(text));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read once from the started application; later changes there are not seen
        // by this fragment.
        handler = new Handler();
        appConfig = MobileClientApplication.getStartedInstance().getAppSettings();
        stringResources = MobileClientApplication.getStartedInstance().getMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        UITrack.logNavigate("pause-fragment " + getClass().getSimpleName());
        try {
            // Dialogs close before the counter changes, so a dialog failure cannot keep the loops
            // running; the try also keeps the rest of onPause going.
            dismissDialogs();
        } catch (Exception e) {
            log.error("Unexpected exception while closing dialogs! "+e.getMessage(), e);
        }

        inForeground = false;
        // Each running loop sees the new count at its next tick and stops.
        pauseCount++;
        pausedAt = Timing2.currentTimeMillis();
        // Detaches the controller's callback and ends the progress this screen showed.
        detachUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        UITrack.logNavigate("resume-fragment " + getClass().getSimpleName());
        // Restarts a loop for every stored task. Each of them runs at once on the calling thread.
        for (Object task : scheduledTasks) {
            Pair p = (Pair) task;
            runRepeatedly((Integer) p.second, (Runnable) p.first);
        }
        // Finished entries are collected first and removed after the loop, because removing from
        // an ArrayList while iterating over it throws ConcurrentModificationException.
        List finishedTasks = null;
        for (Object task : conditionalTasks) {
            ConditionalTask t = (ConditionalTask) task;
            // A task whose latch is already ready is dropped without another run.
            if (ConditionalTask.getCondition(t).isReady()) {
                if (finishedTasks == null) {
                    finishedTasks = new ArrayList();
                }
                finishedTasks.add(t);
            } else {
                runUntilReady(ConditionalTask.getDelay(t), ConditionalTask.getCondition(t), ConditionalTask.getTask(t));
            }
        }
        if (finishedTasks != null) {
            for (Object finishedTask : finishedTasks) {
                conditionalTasks.remove(finishedTask);
            }
        }
        BackgroundServiceController controller = getServiceController();
        if (controller != null) {
            // When the activity calls this back, the callbacks are attached to the controller's
            // service. The cast that follows needs a BaseActivity host.
            resultCallback = callbacks -> attachCallbacks(callbacks);
            ((BaseActivity) getActivity()).addControllerCallback(controller, resultCallback);
        }

        // Set last, so this step follows the task restarts and the controller registration.
        inForeground = true;
    }


    /**
     * The message is passed as both of the first two arguments. Null without an activity or with
     * another host type, as in createItem.
     */
    public ResultFuture createSubItem(String message, String confirmLabel, String refuseLabel) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).showDialogWithActions(message, message, confirmLabel, refuseLabel);
        } else {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(
                    "ASSERT_INFO: Failed to show Dialog in Fragment  '" + getClass().getName() + "' with message '" + message + "'");
            if (activity == null) {
                log.warn("Activity is not available: Dialog with message '" + message + "' in '" + getClass().getName() + "'can not be displayed!");
                return null;
            } else {
                Asserts.assertTrue(false, "Activity " + activity.getClass().getName() + " is expected to extend BaseActivity");
                return null;
            }
        }
    }

    protected void animateEnter(View view) {
        // Needs an activity whose window has an enter transition.
        Transition enterTransition = getActivity().getWindow().getEnterTransition();
        enterTransition.addListener(new TransitionStartListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                // The listener removes itself, so the animation runs only on the first start of
                // the transition.
                getActivity().getWindow().getEnterTransition().removeListener(this);
                view.setVisibility(View.INVISIBLE);
                // Example: a view 200 px high moves 210 px down at once, hidden, then slides back
                // up over 250 ms while visible.
                final int offset = view.getHeight() + 10;
                view.animate().setDuration(0).yBy(offset).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                        // The view's animator keeps its listener, so it is cleared here; otherwise
                        // the end of this slide would start another one.
                        view.animate().setDuration(250).yBy(-offset).setListener(null);
                    }
                });
            }
        });
    }


    protected void setupClickHandler(View view) {
        // The view is also passed as the one whose keyboard is hidden before the click is
        // forwarded.
        view.setOnClickListener(button -> handleViewClick(view, button));
    }

    /**
     * Returns the activity's showTitledDialog future, or null when there is no activity or the
     * host is of another type, as in createItem.
     */
    public ResultFuture createDialog(String title, String message, String dialogId, String actionLabel1, String actionLabel2) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).showTitledDialog(title, message, dialogId, actionLabel1, actionLabel2);
        } else {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(
                    "ASSERT_INFO: Failed to show Dialog in Fragment  '" + getClass().getName() + "' with message '" + message + "'");
            if (activity == null) {
                log.warn("Activity is not available: Dialog with message '" + message + "' in '" + getClass().getName() + "'can not be displayed!");
                return null;
            } else {
                Asserts.assertTrue(false, "Activity " + activity.getClass().getName() + " is expected to extend BaseActivity");
                return null;
            }
        }
    }

    /**
     * Holds the latch, the task and the period in milliseconds for onResume. The fields are final
     * and are read through the static getters.
     */
    private static class ConditionalTask {
        private final ValueLatch condition;
        private final Runnable task;
        private final int delay;

        static Runnable getTask(ConditionalTask t) {
            return t.task;
        }

        static int getDelay(ConditionalTask t) {
            return t.delay;
        }

        static ValueLatch getCondition(ConditionalTask t) {
            return t.condition;
        }

        private ConditionalTask(ValueLatch condition, Runnable task, int delay) {
            this.condition = condition;
            this.task = task;
            this.delay = delay;
        }
    }
}
