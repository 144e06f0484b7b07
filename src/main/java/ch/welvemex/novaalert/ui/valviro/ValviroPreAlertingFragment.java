/*
 * Shows a pre-alert or live-check confirmation screen for a state object that must be injected
 * through setState before the view is built. onCreateView reads the state's ongoing-alert bit mask
 * through isAlert to choose colours and status text. It registers periodic updates: every 250 ms
 * for tilt and chart, every 1000 ms for the countdown labels. It also installs a listener on the
 * state that shows and advances a cancel-progress bar. The end button cancels the pre-alert
 * directly, or only after a biometric prompt when bit 32 is set. onDestroyView detaches the
 * listener, stops the progress task and nulls the binding, which every posted callback checks
 * before touching views.
 */
package ch.welvemex.novaalert.ui.valviro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.mobile.controller.movementDetection.IMovementDetector;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.databinding.ValviroPreAlertingFragmentBinding;
import ch.welvemex.novaalert.util.BiometricAuthenticator;
import ch.welvemex.novaalert.util.BiometricPromptCallback;

/**
 *
 * Prealerting Screen
 *
 */
public class ValviroPreAlertingFragment extends ValviroMovementChartFragment {

  /**
   * Set to null in onDestroyView so that periodic and posted runnables that fire later can detect
   * the destroyed view and return early.
   */
  private ValviroPreAlertingFragmentBinding b;

  private UIState.PreAlertingState state;

  /**
   * Repetitive task that advances the progress bar, created in onStopStarted and cancelled on
   * abort or when the view is destroyed.
   */
  private Timing.Task cancelProgress;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    b = ValviroPreAlertingFragmentBinding.inflate(inflater, container, false);

    // Without a state nothing can be rendered, so the activity is asked to reload and the bare
    // inflated root is returned with no updates registered.
    if (state == null) {
      ((IValviroActivity) getActivity()).reloadFragment();
      return b.getRoot();
    }

    // 32: checkpoint (live check) confirmation
    if (state.isMovementEnabled()) {
      b.lcMovementChart.setVisibility(View.VISIBLE);
      // The chart colours depend on bit 32, so a live-check confirmation and an ordinary pre-alert
      // draw the graph differently.
      movementDataSet = setupMovementChart(b.lcMovementChart,
          getColor(isAlert(32) ? R.color.livecheckMovementGraphTop : R.color.preAlertMovementGraphTop),
          getColor(isAlert(32) ? R.color.livecheckMovementGraphBottom : R.color.preAlertMovementGraphBottom)
      );
    } else {
      b.lcMovementChart.setVisibility(View.GONE);
    }

    setupPanicButton(state.isFakePanicButton(), b.btPanicButton);

    //tilt rotate
    if (state.isTiltEnabled()) {
      b.ivTilt.setVisibility(View.VISIBLE);
      // Rotates the tilt icon to the current tilt plus 90 degrees, for example a tilt of 0 gives a
      // rotation of 90.
      registerPeriodicUIUpdate(250, new Runnable() {
        @Override
        public void run() {
          // Periodic updates can outlive the view, so a null binding means onDestroyView has
          // already run.
          if (b == null) {
            return; //view destroyed
          }

          IMovementDetector.SensorValues sv = state.getCurrentSensorValues();
          if (sv == null) {
            return;
          }

          if (sv.isTiltAlert()) {
            b.ivTilt.setRotation(sv.getCurrentTilt() + 90);
          } else {
            b.ivTilt.setRotation(sv.getCurrentTilt() + 90);
          }
        }
      });
    }


    //graph update
    if (state.isMovementEnabled()) {
      registerPeriodicUIUpdate(250, new Runnable() {

        @Override
        public void run() {
          if (b == null) {
            return; //view destroyed
          }

          IMovementDetector.SensorValues sv = state.getCurrentSensorValues();
          if (sv == null) {
            return;
          }

          updateMovementChart(b.lcMovementChart, sv);
        }
      });
    } else {
      b.lcMovementChart.setVisibility(View.GONE);
    }

    // Bit 32 is checked first and wins, so a mask of 36 (32 | 4) shows the live-check title rather
    // than the tilt text.
    if (isAlert(32)) {
      b.tvStatusText.setText("+ " + getResources().getString(R.string.confirm_lifecheck_title));
      b.scMainPage.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.preAlertLiveCheckBackground));
      b.tvPreAlertTime.setTextColor(getResources().getColor(R.color.preAlertLiveCheckBackground));
    } else {
      b.scMainPage.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.preAlertBackground));
      b.tvPreAlertTime.setTextColor(getResources().getColor(R.color.preAlertBackground));

      //pre alert for which sensor
      if (isAlert(4)) {
        // The checks run in the order 4, 8, 2, 1, 16 and the first set bit decides the text, so a
        // mask of 6 (4 | 2) shows the tilt text. If none of these bits is set, the layout's
        // default text remains.
        b.tvStatusText.setText("+ " + this.getString(R.string.pre_alert) + " " + this.getString(R.string.tilt_alert));
      } else if (isAlert(8)) {
        b.tvStatusText.setText("+ " + this.getString(R.string.pre_alert) + " " + this.getString(R.string.no_movement_alert));
      } else if (isAlert(2)) {
        b.tvStatusText.setText("+ " + this.getString(R.string.pre_alert) + " " + this.getString(R.string.escape_alert));
      } else if (isAlert(1)) {
        b.tvStatusText.setText("+ " + this.getString(R.string.pre_alert) + " " + this.getString(R.string.cord_alert));
      } else if (isAlert(16)) {
        b.tvStatusText.setText("+ " + this.getString(R.string.pre_alert) + " " + this.getString(R.string.panic_alert));
      }
    }

    b.btEndButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UITrack.trackUserAction("ValviroPreAlerting.endButton");

        // An ordinary pre-alert is cancelled at once, while a live-check confirmation first goes
        // through the biometric prompt. An empty onCancel leaves the screen and countdown
        // unchanged.
        if (!isAlert(32)) {
          ((IValviroActivity) getActivity()).cancelPreAlert();
        } else {
          BiometricAuthenticator.executeBiometricPromptIfNeeded(BiometricAuthenticator.InternalBioAuthType.ValviRoConfirmLifeCheck, ValviroPreAlertingFragment.this, config, false, new BiometricPromptCallback() {
            @Override
            public void success(boolean biometricPromptWasNeeded) {
              gui.post(() -> ((IValviroActivity) getActivity()).cancelPreAlert());
            }

            @Override
            public void onCancel(boolean biometricPromptWasNeeded) {
            }
          });
          return;
        }

      }
    });

    //update labels
    registerPeriodicUIUpdate(1000, new Runnable() {

      @Override
      public void run() {
        // The timer's runnable reposts through gui before updating views. Both labels are rebuilt
        // from state.getTimeLeft() each second.
        gui.post(new Runnable() {

          @Override
          public void run() {
            if (b == null) {
              return; //view destroyed
            }

            if (isAlert(32)) {
              b.btEndButton.setText(msg.getConfirmIn(state.getTimeLeft()));
              b.tvPreAlertTime.setText(msg.getWelvemexTimeRemainingToCheckpoint(state.getTimeLeft()));
            } else {
              b.btEndButton.setText(msg.getAbortIn(state.getTimeLeft()));
              b.tvPreAlertTime.setText(msg.getWelvemexTimeRemainingToCheckpoint(state.getTimeLeft()));
            }
          }
        });
      }
    });

    // Replaced with null in onDestroyView, so the state stops calling into this fragment after its
    // view is gone.
    state.setOnPreAlertChangedListener(new UIState.PreAlertingState.IPreAlertChanged() {

      @Override
      public void onStopStarted(final int cancelPreAlertAfter, final long cancelPreAlertStartedMilliseconds) {

        gui.post(() -> {
          if (b == null) {
            return; //view destroyed
          }

          b.lCancelPreAlertView.setVisibility(View.VISIBLE);
        });

        cancelProgress = Timing.createRepetitiveTask(100, () -> gui.post(() -> {
          if (b == null) {
            return; //view destroyed
          }

          long now = Timing.currentMilliseconds();

          // Elapsed time divided by cancelPreAlertAfter, times 100: started 1500 ms ago with 3000
          // gives 50. The value is not clamped, so it passes 100 once the period is over. A zero
          // cancelPreAlertAfter yields float infinity, which the int cast turns into
          // Integer.MAX_VALUE.
          int progressPercentage = (int) (((float) (now - cancelPreAlertStartedMilliseconds) / (float) cancelPreAlertAfter) * 100);

          b.progressBar.setProgress(progressPercentage);

        }), true);
      }

      @Override
      public void onStopAborted() {
        // Only acts if onStopStarted created a task; the reference is kept after cancel, so a
        // later abort cancels it again.
        if (cancelProgress != null) {
          gui.post(() -> {
            if (b == null) {
              return; //view destroyed
            }

            b.lCancelPreAlertView.setVisibility(View.GONE);
          });

          cancelProgress.cancel();
        }
      }
    });

    // The marquee only scrolls while the TextView is selected and single-line, so all three calls
    // are needed.
    b.tvStatusText.setSelected(true);
    b.tvStatusText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    b.tvStatusText.setSingleLine(true);

    return b.getRoot();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (state != null) {
      state.setOnPreAlertChangedListener(null);
    }

    if (cancelProgress != null) {
      cancelProgress.cancel();
    }

    b = null;
  }

  /**
   * True only when every bit of alert is set in the mask: with a mask of 36, isAlert(32) and
   * isAlert(4) are true and isAlert(8) is false. Throws a NullPointerException if state was never
   * set.
   */
  public boolean isAlert(int alert) {

    return (state.getOngoingAlerts() & alert) == alert;
  }

  public void setupPanicButton(Boolean fakePanicButton, View btPanicButton) {
    ((IValviroActivity) getActivity()).setupPanicButton(fakePanicButton, btPanicButton);
  }

  public void setState(UIState.PreAlertingState state) {
    this.state = state;
  }
}
