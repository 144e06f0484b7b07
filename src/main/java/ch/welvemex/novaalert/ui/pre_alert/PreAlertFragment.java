/*
 * Shows a countdown screen before a background alert of a given type goes out, and lets the user
 * cancel it from this screen. onCreateView reads the alert type, number and start timestamp from
 * the arguments, derives the end time, registers a receiver for finish and cancel-progress
 * broadcasts and starts a once-a-second countdown. onResume registers the controller and onPause
 * drops it. The null controller acts as a "not in front" flag, so a delayed task can show the
 * screen again while time is left and it is not closed. The closed flag and endTime together
 * decide whether the pre-alert still counts as active.
 */
package ch.welvemex.novaalert.ui.pre_alert;

import binding.PreAlertBinding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.alert.AlertApplication;

import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.PreAlertController;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;
import ch.welvemex.novaalert.ui.BaseFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.alarm.EmptyStateView;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;
import app.diagnostics.UITrack;

import connection.AlertType;

public class PreAlertFragment extends BaseFragment implements EmptyStateView
{

    private static final Logger2 logger = LoggerFactory2.getLogger(PreAlertFragment.class);

    /**
     * Set when the pre-alert ends by user cancel or a finish broadcast; stops isActive and
     * bringToFront from reviving it.
     */
    private boolean closed = false;

    /**
     * Non-null only between onResume and onPause, so bringToFront reads null as "fragment not in
     * front".
     */
    private PreAlertController controller;

    /**
     * Absolute end of the countdown in milliseconds, on the same clock as
     * Timing2.currentTimeMillis.
     */
    private long endTime;

    /**
     * Kept so bringToFront can rebuild the fragment with the same type, number and timestamp.
     */
    private Bundle arguments;

    private BroadcastReceiver receiver;

    /**
     * Stays 0 when no alert type is passed in the arguments.
     */
    private int durationSeconds;

    private AlertType alertType;

    private PreAlertBinding binding;

    /**
     * repeating task that updates the cancel progress while a cancel is running
     */
    private Timing2.TimingTaskHandle cancelTimer;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        binding = PreAlertBinding.inflate(inflater, container, false);
        binding.cancelPanel.setVisibility(View.GONE); // hide the progress panel at the beginning
        arguments = getArguments();
        String type = getArguments().getString("ch.welvemex.background-alert-type", null);
        if (type != null)
        {
            alertType = AlertType.valueOf(type);
            int num = getArguments().getInt("ch.welvemex.background-alert-num");
            // The duration depends on both the alert type and its number, as looked up in
            // alertSettings.
            durationSeconds = alertSettings.getPreAlertDuration(alertType, num);
        }
        else
        {
            logger.error("PreAlert: Background alert type is not set! That wasn't supposed to happen!");
        }

        binding.cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                UITrack.logUserAction("PreAlert.cancel");
                logger.debug("PreAlert: cancel pre alert by button click");
                cancelPreAlert();
            }
        });

        long timestamp = getArguments().getLong("ch.welvemex.pre-alert-timestamp");
        // The multiplication converts seconds to milliseconds, e.g. timestamp 10000 and 30 s give
        // endTime 40000.
        endTime = timestamp + (durationSeconds * 1000);
        logger.debug("PreAlert: Show pre alert for background alert of type " + alertType + " (" + getRemainingSeconds() + "s left)");
        receiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                final String action = intent.getAction();
                if (action == null)
                {
                    return;
                }
                switch (action)
                {
                    case "ch.welvemex.novaalert.ui.pre_alert.cancel_start":
                        // The cancel progress is measured against this value in milliseconds,
                        // since updateProgress divides a millisecond difference by it.
                        final int cancelTime = intent.getExtras().getInt("ch.welvemex.novaalert.ui.pre_alert.cancel_time");
                        final long startTime = intent.getExtras().getLong("ch.welvemex.novaalert.ui.pre_alert.cancel_strat_time");
                        uiHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showPanel();
                            }
                        });
                        // Stops a timer from an earlier cancel_start, so only one repeater writes
                        // the progress bar.
                        if (cancelTimer != null)
                        {
                            cancelTimer.cancel();
                        }
                        // Redraws the progress every 100 ms from the broadcast's start time, so
                        // the bar stays correct however late the broadcast arrives.
                        cancelTimer = Timing2.runRepeatingNow(100, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                scheduleProgress(startTime, cancelTime);
                            }
                        }, true);
                        break;
                    // The panel is hidden only if a cancel timer was ever started. The handle is
                    // not cleared, so a later cancel_start cancels it again harmlessly.
                    case "ch.welvemex.novaalert.ui.pre_alert.cancel_abort":
                        if (cancelTimer != null)
                        {
                            uiHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    hidePanel();
                                }
                            });
                            cancelTimer.cancel();
                        }
                        break;
                    case "ch.welvemex.novaalert.ui.pre_alert.finish":
                        logger.debug("PreAlert: close pre alert by intent");
                        // Marked closed before close() so the delayed restart in onPause cannot
                        // bring the screen back.
                        PreAlertFragment.this.closed = true;
                        if (cancelTimer != null)
                        {
                            cancelTimer.cancel();
                        }
                        close();
                        break;
                }
            }

            private void hidePanel()
            {
                binding.cancelPanel.setVisibility(View.GONE);
            }

            // Hops to uiHandler because the repeating timer is not assumed to run on the UI
            // thread, and views may only be touched there.
            private void scheduleProgress(
                    final long startTime,
                    final int cancelTime)
            {
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateProgress(startTime, cancelTime);
                    }
                });
            }

            private void updateProgress(
                    long startTime,
                    int cancelTime)
            {
                //calculate time difference between start and now
                long diff = Timing2.currentTimeMillis() - startTime;
                // Fraction of the cancel time elapsed, e.g. diff 1500 and cancelTime 3000 give 0.5
                // and progress 50. Values past 100 are left to the progress bar.
                final float percentage = (float) diff / cancelTime;
                int progress = (int) (percentage * 100);
                binding.cancelProgress.setProgress(progress);
            }

            private void showPanel()
            {
                binding.cancelPanel.setVisibility(View.VISIBLE);
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("ch.welvemex.novaalert.ui.pre_alert.finish");
        filter.addAction("ch.welvemex.novaalert.ui.pre_alert.cancel_start");
        filter.addAction("ch.welvemex.novaalert.ui.pre_alert.cancel_abort");
        // The flag form of registerReceiver exists from API 26. RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= 26)
        {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            getActivity().registerReceiver(receiver, filter);
        }

        // Any alert type not listed here sets no message text.
        switch (alertType)
        {
            case PANIC_BUTTON:
                binding.messageText.setText(formatter.formatMessage(getString(R.string.td_pre_alert_message_panic_button)));
                break;
            case CORD:
                binding.messageText.setText(formatter.formatMessage(getString(R.string.td_pre_alert_message_cord)));
                break;
            case LOSS:
                binding.messageText.setText(formatter.formatMessage(getString(R.string.td_pre_alert_message_loss)));
                break;
        }

        startCountdown();
        return binding.getRoot();
    }

    @Override
    public void onDestroy()
    {
        if (cancelTimer != null)
        {
            cancelTimer.cancel();
        }
        try
        {
            // unregisterReceiver throws if the receiver is not registered. The catch also covers a
            // null activity, so destruction continues either way.
            getActivity().unregisterReceiver(receiver);
        }
        catch (Exception e)
        {
            logger.error("Failed to unregister receiver." + e.getMessage(), e);
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Clearing the controller marks the fragment as no longer in front, which is the condition
        // bringToFront checks.
        controller = null;
        try
        {
            // bring the pre alert to front again after 250ms
            Timing2.runOnce(250, new Runnable()
            {
                @Override
                public void run()
                {
                    restartPreAlert();
                }
            }, false);
        }
        catch (Exception e)
        {
            logger.error("PreAlert: Failed to restart the Pre alert", e);
        }
    }

    @Override
    public void onResume()
    {
        // Registers this fragment as the EmptyStateView, so the controller can call showEmpty and
        // isActive on it.
        controller = registerController(PreAlertController.class, EmptyStateView.class, this);
        super.onResume();
    }

    private void restartPreAlert()
    {
        // Posted to uiHandler because the Timing2 callback is not assumed to run on the UI thread.
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                bringToFront();
            }
        });
    }

    private void bringToFront()
    {
        if (MobileClientApplication.isAppAlive())
        {
            // Re-shows only if the pre-alert is paused, not ended by cancel or finish, and has at
            // least one whole second left.
            if (controller == null && !closed && getRemainingSeconds() > 0)
            {
                try
                {
                    logger.debug("PreAlert: bring pre alert to front");
                    // With an attached activity the fragment is swapped in place. Otherwise a new
                    // BaseActivity is started from the application context with the same
                    // arguments.
                    if (getActivity() != null)
                    {
                        showFragment(R.id.fragment_pre_alert, arguments);
                    }
                    else
                    {
                        BaseActivity.startWithFragment(AlertApplication.getInstance(), R.id.fragment_pre_alert, arguments);
                    }
                }
                catch (Exception e)
                {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }

    @Override
    protected BackgroundServiceController getController()
    {
        return controller;
    }

    @Override
    public boolean isActive()
    {
        // Tells the controller the pre-alert is still running until it is closed or the countdown
        // reaches 0.
        return !closed && getRemainingSeconds() > 0;
    }

    @Override
    public void showEmpty()
    {
        close();
    }

    public int getRemainingSeconds()
    {
        // Integer division truncates toward zero, e.g. 2500 ms left gives 2, and anything below
        // 1000 ms, including negative, gives 0.
        return (int) ((endTime - Timing2.currentTimeMillis()) / 1000);
    }

    /**
     * Start the countdown which shows the remaining seconds and closes the pre alert
     * when no time is left.
     */
    public void startCountdown()
    {
        // Ticks once per second and posts each tick to uiHandler, since view updates must happen
        // on the UI thread.
        runRepeating(1000, new Runnable()
        {
            @Override
            public void run()
            {
                uiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (binding == null)
                        {
                            return;
                        }
                        final int i = getRemainingSeconds();
                        // Because of truncation, the screen closes once less than a full second
                        // remains.
                        if (i > 0)
                        {
                            binding.cancelButton.setText(formatter.formatSeconds(i));
                        }
                        else
                        {
                            close();
                        }
                    }
                });
            }
        });
    }

    private void cancelPreAlert()
    {
        // Closed is set before the attempt, so even if the controller is missing or throws, the
        // delayed restart will not show the screen again.
        this.closed = true;
        try
        {
            // The controller is null while the fragment is paused, so a cancel is only forwarded
            // while it is resumed.
            if (controller != null)
            {
                controller.handlePreAlert(alertType);
                close();
            }
            else
            {
                FirebaseCrashlytics.getInstance().recordException(new Throwable("PreAlert: failed to cancel pre alert - controller is null"));
                logger.error("PreAlert: failed to cancel pre alert - controller is null");
            }
        }
        catch (Exception e)
        {
            logger.error("PreAlert: unexpected exception while cancel pre alert", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
