/*
 * Drives the ValviRo alarm screen. A controller obtained in onResume pushes UI states into the
 * state* callbacks; each callback builds a matching fragment and swaps it into one container under
 * the tag CURRENT. User actions arriving through the IValviroActivity methods are forwarded back
 * to that controller. The controller exists only between onResume and onPause. While paused, a
 * reload request is deferred to the next resume, and a one-shot timer may bring the screen back to
 * front with the last UI state. askUserForDuration blocks its caller until the user picks a
 * duration in a dialog built on the UI thread.
 */
package ch.welvemex.novaalert.ui.valviro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.androidbase.providers.AndroidUtils;
import ch.welvemex.androidbase.ui.ValviroUI;
import ch.welvemex.androidbase.util.FutureAction;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.common.Reference;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.controller.ValviroController;
import ch.welvemex.novaalert.valviRo.AndroidValviRoUI;
import ch.welvemex.novaalert.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ValviroActivity extends BaseActivity implements ValviroUI, IValviroActivity {

    /**
     * Null while paused. The forwarding methods below dereference it without a check, so they are
     * only valid while resumed.
     */
    private ValviroController valviroController;
    /**
     * Pending bring-to-front task, set by a pause that scheduled one and cleared on the next
     * resume.
     */
    private Timing.Task bringLWToFrontTask;

    private static final Logger log = LoggerFactory.getLogger(ValviroActivity.class);
    /**
     * Set when reloadFragment finds no controller; the next resume consumes it.
     */
    private boolean reloadOnResume = false;

    public ValviroActivity() {
        super(R.layout.valviro_activity, R.id.menu_item_valviro, 6);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(BaseMobileClientApplication.getBaseApplication().getMessages().getValviRoScreenTitle());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The screen is visible again, so any scheduled bring-to-front is dropped.
        if (bringLWToFrontTask != null) {
            bringLWToFrontTask.cancel();
            bringLWToFrontTask = null;
        }
        valviroController = createController(ValviroController.class, ValviroUI.class, this);
        // The flag is cleared only once a controller was obtained, so a null result keeps the
        // reload pending for a later resume.
        if (reloadOnResume) {
            if (valviroController != null) {
                reloadOnResume = false;
                valviroController.reload();
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // At most one task is pending. A negative timeout disables scheduling, while 0 or more
        // enables it.
        if (bringLWToFrontTask == null) {
            if (config.getValviRoToFrontTimeout() >= 0) {
                bringLWToFrontTask = startBringLwToFront();
            }
        }
        // Cleared only after scheduling, because startBringLwToFront reads the controller to
        // decide and to capture the last state.
        valviroController = null;
    }

    /**
     * Returns null when nothing should be scheduled: no controller, the controller declines, or
     * manual position entry is on screen. The caller stores that null, so the next pause tries
     * again.
     */
    private Timing.Task startBringLwToFront() {
        if (valviroController == null || !valviroController.shouldBringValviroToForeground()) {
            return null;
        }
        // Capture last state now. It might change until the task is executed.
        final UIState lastState = valviroController.getLastUIState();
        if (lastState instanceof UIState.InServiceState) {
            Fragment currentFrag = getSupportFragmentManager().findFragmentByTag("CURRENT");
            if (currentFrag instanceof ValviroInServiceFragment && ((ValviroInServiceFragment) currentFrag).isEnteringManualPosition()) {
                // Manual Pos is shown. Ignore scheduling the valviro to foreground
                return null;
            }
        }
        // The timeout is in seconds; for example, 30 becomes a 30000 ms delay.
        return Timing.createOnetimeTask(config.getValviRoToFrontTimeout() * 1000, new Runnable() {
            @Override
            public void run() {
                // Uses the application context because the activity may be gone by the time the
                // task fires.
                AndroidValviRoUI.bringValviRoToFront(getApplicationContext(), lastState);
            }
        }, true);
    }

    @Override
    public void showShortMessage(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void stateShowInfo(String contextText, String headerText, int statusIconId) {
        // Each state callback builds a fresh fragment, gives it the state and then swaps it in;
        // earlier fragments are not reused.
        ValviroInfoFragment fragment = new ValviroInfoFragment();
        fragment.setContextText(contextText);
        fragment.setHeaderText(headerText);
        fragment.setIconId(statusIconId);
        exchangeFragment(fragment);
    }

    @Override
    public void statePreAlerting(UIState.PreAlertingState preAlertingState) {
        ValviroPreAlertingFragment fragment = new ValviroPreAlertingFragment();
        fragment.setState(preAlertingState);
        exchangeFragment(fragment);
    }

    @Override
    public void stateEndValviroAlert(UIState.EndValviRoAlert endValviRoAlert) {
        ValviroEndAlertFragment fragment = new ValviroEndAlertFragment();
        fragment.setState(endValviRoAlert);
        exchangeFragment(fragment);
    }

    @Override
    public void stateSelfTestInfo(UIState.SelfTestInfoState selfTestInfoState) {
        ValviroSelftestFragment fragment = new ValviroSelftestFragment();
        fragment.setState(selfTestInfoState);
        exchangeFragment(fragment);
    }

    @Override
    public void stateAckText(UIState.AckTextState ackTextState) {
        ValviroTechnicalProblemFragment fragment = new ValviroTechnicalProblemFragment();
        fragment.setState(ackTextState);
        exchangeFragment(fragment);
    }

    @Override
    public void stateStandBy(UIState.StandByState standByState) {
        ValviroStandByFragment fragment = new ValviroStandByFragment();
        fragment.setState(standByState);
        exchangeFragment(fragment);

    }

    @Override
    public void stateUninitialized() {
        // do nothing yet.
    }

    @Override
    public void configHasChanged() {
        // Only the end-alert fragment reacts to config changes. Any other fragment, or none
        // (null), is left alone.
        Fragment currentFrag = getSupportFragmentManager().findFragmentByTag("CURRENT");
        if (currentFrag instanceof ValviroEndAlertFragment) {
            ((ValviroEndAlertFragment) currentFrag).configChanged();
        }
    }

    @Override
    public void stateInService(UIState.InServiceState inServiceState) {
        ValviroInServiceFragment fragment = new ValviroInServiceFragment();
        fragment.setInService(inServiceState);
        exchangeFragment(fragment);

        // Entering the in-service state clears the config flag that lets the user reset the alarm,
        // writing only when it is set.
        if (config.canUserResetAlarm()) {
            config.setCanUserResetAlarm(false);
        }
    }

    /**
     * Replaces the container's content under the tag CURRENT, the tag that configHasChanged and
     * startBringLwToFront look up. commitAllowingStateLoss lets a controller callback swap
     * fragments even after state was saved. Without a back stack, back cannot return to an earlier
     * state's fragment.
     */
    private void exchangeFragment(Fragment fragment) {
        setNotBusy();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.valviro_fragment, fragment, "CURRENT").disallowAddToBackStack().commitAllowingStateLoss();
    }

    @Override
    public void startValviro() {
        valviroController.startValviro();
    }

    @Override
    public void cancelActionValviro() {
        valviroController.cancelActionValviro();
    }

    @Override
    public void confirmTechnicalProblemValviro() {
        valviroController.confirmTechnicalProblemValviro();
    }

    @Override
    public void onMuteLocalizationTone() {
        valviroController.onMuteLocalizationTone();
    }

    @Override
    public void setupPanicButton(Boolean withPermission, View button) {

        // withPermission is unboxed here, so it must not be null.
        if (withPermission) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UITrack.trackUserAction("Valviro.panicButton");
                    // Only a confirmed dialog triggers the alarm; declining tracks the abort and
                    // shows a message.
                    confirmWithUser(msg.getValviRoReallyTriggerButton(), msg.getYes(), msg.getNo())
                            .onSuccess(new FutureAction.SuccessCallback<Void>() {
                                @Override
                                public void run(Void aVoid) {
                                    // The controller call runs off the UI thread and reads the
                                    // controller field at the moment it runs.
                                    Threading.executeAsync("Async PanicButtonClicked", new Runnable() {
                                        @Override
                                        public void run() {
                                            UITrack.trackUserAction("Valviro.panicButton.confirm");
                                            valviroController.onPanicButtonClicked();
                                        }
                                    });
                                }
                            }).onFailure(new Runnable() {
                        @Override
                        public void run() {
                            UITrack.trackUserAction("Valviro.panicButton.abort");
                            showShortMessage(msg.getUserAbort());
                        }
                    });
                }
            });
        } else {
            // Without permission the panic button is removed from the layout.
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public void cancelPreAlert() {
        valviroController.cancelPreAlert();
    }

    @Override
    public String getCurrentManualLocation() {
        return valviroController.getCurrentManualLocation();
    }

    @Override
    public void reloadFragment() {
        // While paused the controller is null, so the reload is remembered and performed in
        // onResume.
        if (valviroController != null) {
            valviroController.reload();
        } else {
            log.warn("Failed to Reload ValviRo controller. Perform reload on Resume!");
            reloadOnResume = true;
        }
    }

    @Override
    public void skippValviroSelfcheck() {
        valviroController.skipValviroSelfcheck();
    }

    @Override
    public void endAlertValviro() {
        valviroController.endAlertValviro();
    }

    @Override
    public void resetAlertValviRo() {
        valviroController.resetAlertValviRo();
    }

    @Override
    public boolean ensureConnection() {
        return valviroController.checkConnection();
    }

    @Override
    public boolean isConnected() {
        return valviroController.isConnected();
    }

    @Override
    public Context getAndroidContext() {
        return this;
    }

    @Override
    public Reference<Integer> askUserForDuration(final String text, final int longestReasonableTime) {
        UITrack.trackUserAction("Valviro.askForDuration");
        final ManualResetEvent<Integer> actualTimeToWait = new ManualResetEvent<>(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Resources res = getResources();
                final String context = res.getString(R.string.enter_unsupervised_duration);
                // The listed durations go through getTimeExtensionChoices, which filters them
                // against the limit and multiplies each by 60 for getTimeSpanInWords.
                askUserTime(context, getTimeExtensionChoices(longestReasonableTime, new int[]{5, 10, 20, 30, 45, 60, 90, 120, 180, 300})).onSuccess(new FutureAction.SuccessCallback<Integer>() {
                    @Override
                    public void run(Integer result) {
                        UITrack.trackUserAction("Valviro.askForDuration.resul=" + result);
                        // The abort entry carries -1, so it maps to null just like a cancelled
                        // dialog.
                        if (result <= 0) {
                            actualTimeToWait.set(null);
                        } else {
                            actualTimeToWait.set(result);
                        }
                    }
                }).onFailure(new Runnable() {
                    @Override
                    public void run() {
                        actualTimeToWait.set(null);
                    }
                });
            }
        });

        Reference<Integer> resultRef = new Reference<>();
        try {
            // waitOne returns only after one of the callbacks above has set the event.
            Integer time = actualTimeToWait.waitOne();
            resultRef.set(time);
        } catch (InterruptedException ex) {
            resultRef.set(null);
        }
        return resultRef;
    }

    /**
     * presetDurations must be non-empty and ascending, since reading stops at the first preset
     * above the limit. With a limit of 50 the choices are 5, 10, 20, 30, 45, then 50, then abort.
     * With 60 they are 5 to 60 with no extra entry. With 3 they are just 3 and abort.
     */
    protected List<Pair<Integer, String>> getTimeExtensionChoices(final int longestReasonableTime, final int[] presetDurations) {
        int lastTimeChoice = presetDurations[0];
        List<Pair<Integer, String>> timeChoices = new ArrayList<>();
        for (int i = 0; i < presetDurations.length; i++) {
            if (presetDurations[i] > longestReasonableTime) {
                break;
            }
            lastTimeChoice = presetDurations[i];
            timeChoices.add(new Pair<>(lastTimeChoice, msg.getTimeSpanInWords(lastTimeChoice * 60)));
        }

        // Offer the longestReasonableTime itself unless it is already the last preset choice.
        if (lastTimeChoice != longestReasonableTime || timeChoices.isEmpty()) {
            timeChoices.add(new Pair<>(longestReasonableTime, msg.getTimeSpanInWords(longestReasonableTime * 60)));
        }
        // Abort is always the last entry, marked by the value -1.
        timeChoices.add(new Pair<>(-1, msg.getAbort()));
        return timeChoices;
    }
    /**
     * Must run on the UI thread because it builds and shows a dialog. The future fails when the
     * dialog is cancelled and succeeds with the chosen pair's value; items follow the list order,
     * so the clicked index maps straight to times.
     */
    public FutureAction<Integer> askUserTime(final String prompt, final List<Pair<Integer, String>> times) {
        final FutureAction<Integer> future = new FutureAction<Integer>();
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(prompt);
        alert.setCancelable(true);
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                future.markAsFailure();
            }
        });

        String[] items = new String[times.size()];
        for (int i = 0; i < times.size(); i++) {
            items[i] = times.get(i).second;
        }

        alert.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i("ABCDEF", "" + times.get(which).first);
                future.markAsSucessful(times.get(which).first);
            }
        });

        AlertDialog alertDialog = alert.create();

        AndroidUtils.setDialogBackground(alertDialog, this);

        alertDialog.show();
        return future;
    }

}
