package ch.welvemex.novaalert.ui.valviro;

import binding.LoneWorkerBinding;

import app.alert.AlertApplication;
import app.alert2.AlertComponents;
import app.alarm.NotifyView;
import app.braderel.SupervisionTask;
import app.media.ResultFuture;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import valviro.ValviRoNotifier;
import valviro.ui.ImageMessageFragment;
import valviro.ui.ValviroEndFragment;
import valviro.ui.ValviroEndPresenter;
import valviro.ui.ValviroFragment;
import valviro.ui.PreAlertingFragment;
import valviro.ui.SelfTestFragment;
import valviro.ui.StandByFragment;
import valviro.ui.TechnicalProblemFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.controller.ValviroController;
import ch.welvemex.novaalert.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;
import app.diagnostics.UITrack;
import app.diagnostics.ValueHolder;
import app.diagnostics.ValueLatch;

/**
 * Host for the lone-worker screens. Each state callback swaps in one child fragment under the tag
 * "CURRENT".
 */
public class ValviRoFragment extends BaseFragment implements NotifyView, ValviroEndPresenter
{
    private ValviroController controller;
    private Timing2.TimingTaskHandle pendingTimeout;
    private boolean pendingReload = false;
    private LoneWorkerBinding binding;

    private static final Logger2 LOG = LoggerFactory2.getLogger(ValviRoFragment.class);

    /**
     * Package-level access for PanicConfirmRunnable, which reads the controller when it runs.
     */
    static ValviroController getController(ValviRoFragment fragment)
    {
        return fragment.controller;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);

        binding = LoneWorkerBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    private void showFragment(Fragment fragment)
    {
        prepareFragmentChange();

        binding.loadingIndicator.setVisibility(View.GONE);
        // The tag "CURRENT" is what configHasChanged and schedulePanicTimeout look up later.
        getParentFragmentManager().beginTransaction().replace(R.id.mainContent,
            fragment, "CURRENT").disallowAddToBackStack().commitAllowingStateLoss();
    }

    /**
     * The parameter only matches the success callback's shape. The alarm is sent off the UI
     * thread.
     */
    private void sendPanicAlert(Void o)
    {
        AsyncRunner.runAsync("Async PanicButtonClicked", new PanicConfirmRunnable(this));
    }

    private void onPanicAborted()
    {
        UITrack.logUserAction("Valviro.panicButton.abort");
        showError(stringResources.panicAborted());
    }

    @Override
    public void onEndConfirmed()
    {
        controller.cancelAlarm();
    }

    @Override
    public void stateShowInfo(String title, String info, int imageResourceId)
    {
        ImageMessageFragment fragment = new ImageMessageFragment();
        fragment.setTitle(title);
        fragment.setSubtitle(info);
        fragment.setImageResource(imageResourceId);

        fragment.setCallback(this);

        showFragment(fragment);
    }

    @Override
    public void showError(String message)
    {
        Toast.makeText(this.getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public Context getAndroidContext()
    {
        return this.getContext();
    }

    @Override
    public void stateSelfTestInfo(SupervisionTask.TriggeredAlert alert)
    {
        SelfTestFragment fragment = new SelfTestFragment();
        fragment.setStateAndCallback(alert, this);

        showFragment(fragment);
    }

    @Override
    public void stateStandBy(SupervisionTask.CountedTask task)
    {
        StandByFragment fragment = new StandByFragment();
        fragment.setStateAndCallback(task, this);

        showFragment(fragment);
    }

    @Override
    public void stateEndValviroAlert(SupervisionTask.ValviRoTimer supervision)
    {
        ValviroEndFragment fragment = new ValviroEndFragment();
        fragment.setState(supervision, this);

        showFragment(fragment);
    }

    @Override
    public void statePreAlerting(SupervisionTask.TimedSupervision timed)
    {
        PreAlertingFragment fragment = new PreAlertingFragment();
        fragment.setSessionAndCallback(timed, this);

        showFragment(fragment);
    }

    @Override
    public void stateInService(SupervisionTask.ManagedSupervision state)
    {
        ValviroFragment fragment = new ValviroFragment();
        fragment.initialize(state, this);

        showFragment(fragment);

        // A pending lone-worker start is considered handled once this screen is shown.
        if (appConfig.isValviRoStartPending())
        {
            appConfig.setValviRoStartPending(false);
        }
    }

    @Override
    public void stateTechnicalProblem(SupervisionTask.ScheduledAlert state)
    {
        TechnicalProblemFragment fragment = new TechnicalProblemFragment();
        fragment.setModelAndCallback(state, this);

        showFragment(fragment);
    }

    @Override
    public void stateUninitialized()
    {
    }

    @Override
    public void configHasChanged()
    {
        Fragment current = getParentFragmentManager().findFragmentByTag("CURRENT");
        if (current instanceof SelfTestFragment)
        {
            ((SelfTestFragment) current).updateButtons();
        }
    }

    @Override
    public void onMissingState()
    {
        if (controller != null)
        {
            controller.reapplyState();
        }
        else
        {
            // reload is retried in onResume
            LOG.warn("Failed to Reload ValviRo controller. Perform reload on Resume!");
            // No controller is bound while paused, so the reload waits for the next onResume.
            pendingReload = true;
        }
    }

    @Override
    public boolean canRequestAlarm()
    {
        return controller.isEnabled();
    }

    /**
     * Shows a list of labels and completes the returned future with the chosen pair's first value.
     * A cancel completes it as a failure.
     */
    public ResultFuture showOptionsDialog(String title, final List<Pair<Integer, String>> options)
    {
        final ResultFuture future = new ResultFuture();

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
        builder.setTitle(title);

        builder.setCancelable(true);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                future.setFailure();
            }
        });

        String[] items = new String[options.size()];

        for (int i = 0; i < options.size(); i++)
        {
            items[i] = options.get(i).second;
        }

        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Log.i("ABCDEF", "" + options.get(which).first);

                future.setSuccess(options.get(which).first);
            }
        });

        final Dialog dialog = builder.create();
        AlertComponents.prepareDialog(dialog, getContext());
        dialog.show();

        addDialog(dialog);

        return future;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // A negative delay setting turns the timeout off. The null check keeps a second pause from
        // scheduling a second timeout.
        if (pendingTimeout == null && appConfig.getValviRoToFrontTimeout() >= 0)
        {
            // Must run before the controller is cleared below, because schedulePanicTimeout reads
            // it.
            pendingTimeout = schedulePanicTimeout();
        }
        controller.pause();
        controller = null;
    }

    @Override
    public void onResume()
    {
        // Coming back in time cancels the scheduled reopening of the lone-worker UI.
        if (pendingTimeout != null)
        {
            pendingTimeout.cancel();
            pendingTimeout = null;
        }
        controller = (ValviroController) createController(ValviroController.class, NotifyView.class, this);

        // Retries a reload that onMissingState could not do while no controller was bound.
        if (pendingReload && controller != null)
        {
            pendingReload = false;
            controller.reapplyState();
        }

        super.onResume();
    }

    private Timing2.TimingTaskHandle schedulePanicTimeout()
    {
        // Returns null, so nothing is scheduled, unless the controller reports it is not running,
        // or if a manual position request is open on the current screen.
        if (!controller.isNotRunning())
        {
            return null;
        }

        final SupervisionTask state = controller.getState();

        if (state instanceof SupervisionTask.ManagedSupervision)
        {
            String frTag = "CURRENT";
            FragmentManager fragmentManager = getParentFragmentManager();
            Fragment frCurrent = fragmentManager.findFragmentByTag(frTag);

            if (frCurrent instanceof ValviroFragment)
            {
                if (((ValviroFragment) frCurrent).isManualPositionRequested())
                {
                    return null;
                }
            }
        }

        // The setting is in seconds, e.g. 30 gives 30000 ms before the lone-worker UI is shown
        // again for the captured state.
        return Timing2.runOnce(appConfig.getValviRoToFrontTimeout() * 1000, new Runnable()
        {
            @Override
            public void run()
            {
                ValviRoNotifier.showValviRoUi(AlertApplication.getInstance(), state);
            }
        }, true);
    }

    @Override
    public boolean isWorkerReady()
    {
        return controller.isReady();
    }

    @Override
    public String getEnteredPin()
    {
        if (controller == null)
        {
            return null;
        }

        return controller.getValviroId();
    }

    @Override
    public void onPinRequested()
    {
        controller.dismissWarning();
    }

    @Override
    public void onPinVerified()
    {
        controller.stopCountdown();
    }

    @Override
    public void onResetRequested()
    {
        controller.resumeCountdown();
    }

    @Override
    public void onResetConfirmed()
    {
        controller.pauseCountdown();
    }

    @Override
    public void onPanicRequested()
    {
        UITrack.logUserAction("Valviro.panicButton");

        showConfirmDialog(stringResources.panicQuestion(), stringResources.panicTitle(), stringResources.panicConfirm())
            .addSuccessCallback(result -> sendPanicAlert((Void) result))
            .addFailureCallback(this::onPanicAborted);
    }

    /**
     * The emergency button of the in-service and pre-alert screens: the panic, once confirmed.
     */
    @Override
    public void onLockoutStarted()
    {
        onPanicRequested();
    }

    @Override
    public void onAlertStarted()
    {
        controller.acknowledgeValviro();
    }

    @Override
    public void onAlertCleared()
    {
        controller.stopWarning();
    }

    @Override
    public void onTimeoutReached()
    {
        controller.confirmAlarm();
    }

    /**
     * Blocks the calling thread until the dialog posted through handler reports a choice or a
     * cancel. A cancel, the -1 entry or an interrupt yields a null value.
     */
    @Override
    public ValueHolder askForDuration(String title, final int maxMinutes)
    {
        UITrack.logUserAction("Valviro.askForDuration");

        final ValueLatch latch = new ValueLatch(false);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                showOptionsDialog(getResources().getString(R.string.countdown_tabBar_alert), buildDurationOptions(maxMinutes,
                    new int[]{5, 10, 20, 30, 45, 60, 90, 120, 180, 300})).addSuccessCallback(new ResultFuture.Callback()
                    {
                        @Override
                        public void onResult(Object result)
                        {
                            handleResult((Integer) result);
                        }

                        public void handleResult(Integer minutes)
                        {
                            UITrack.logUserAction("Valviro.askForDuration.resul=" + minutes);

                            // The cancel entry carries -1, so any value of zero or less means no
                            // duration.
                            if (minutes <= 0)
                            {
                                latch.setValue(null);
                            }
                            else
                            {
                                latch.setValue(minutes);
                            }

                        }
                    }).addFailureCallback(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            latch.setValue(null);
                        }
                    });
            }
        });

        ValueHolder value = new ValueHolder();

        try
        {
            value.setValue((Integer) latch.awaitValue());
        }
        catch (InterruptedException e)
        {
            value.setValue(null);
        }

        return value;
    }

    /**
     * presets must be non-empty and ascending: the first value seeds last and the loop stops at
     * the first preset above max. Example with max 50: 5, 10, 20, 30, 45, then 50 appended, then
     * cancel. With max 3: no preset fits, so only 3 and cancel.
     */
    protected List<Pair<Integer, String>> buildDurationOptions(int max, int[] presets)
    {
        List<Pair<Integer, String>> options = new ArrayList<>();
        int last = presets[0];

        for (int preset : presets)
        {
            if (preset > max)
            {
                break;
            }
            last = preset;

            // Values are minutes; formatDuration receives them times 60.
            options.add(new Pair<>(preset, stringResources.formatDuration(preset * 60)));
        }

        // Adds max itself when it is not a preset, or when every preset was larger than max.
        if (last != max || options.isEmpty())
        {
            last = max;
            options.add(new Pair<>(last, stringResources.formatDuration(last * 60)));
        }

        // -1 marks the cancel entry, which the duration callback turns into null.
        options.add(new Pair<>(-1, stringResources.cancelLabel()));

        return options;
    }

    @Override
    protected BackgroundServiceController getServiceController()
    {
        return controller;
    }
}
