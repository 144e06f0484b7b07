/*
 * Shows one step of a self-test sequence described by a state object injected through setState.
 * onCreateView maps the state's current ValviRoState to a header, icon and instruction text. It
 * optionally starts a 250 ms movement-graph or tilt update and shows the cancel and skip buttons
 * according to the state and config. It then draws a row of numbered step indicators. onResume
 * handles the biometric step: if authentication is unavailable it reports failure to the state,
 * otherwise after 500 ms it shows the prompt and reports confirmation or failure. Both reports
 * cast the state to SelfTestUiAckInfoState.
 */
package ch.welvemex.novaalert.ui.valviro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.mobile.controller.movementDetection.IMovementDetector;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.databinding.ValviroSelftestFragmentBinding;
import ch.welvemex.novaalert.ui.BaseFragment;
import ch.welvemex.novaalert.util.BiometricAuthenticator;
import ch.welvemex.novaalert.util.BiometricPromptCallback;

/**
 * class to represent a selftest step of a lone worker instance
 */
public class ValviroSelftestFragment extends BaseFragment {
  private static final Logger log = LoggerFactory.getLogger(ValviroSelftestFragment.class);
  /**
   * Nulled in onDestroyView; the periodic runnables check it before drawing.
   */
  private ValviroSelftestFragmentBinding b;
  private UIState.SelfTestInfoState state;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    b = ValviroSelftestFragmentBinding.inflate(inflater, parent, false);

    // A missing state makes the activity reload, and the empty layout is returned without any
    // listeners or updates.
    if (state == null) {
      ((IValviroActivity) getActivity()).reloadFragment();
      return b.getRoot();
    }

    //set infos based on confirmation
    switch (state.getCurrentState()) {
      // States not listed keep the layout's default texts. The connection and permission steps set
      // no icon.
      case SELF_TEST_CONNECTION:
        b.tvHeader.setText(getString(R.string.sensor_connection_check));
        b.tvInstructionText.setText(msg.getReconnectStart());
        break;

      case SELF_TEST_CORD_IN:
        b.tvHeader.setText(getString(R.string.sensor_cord_check));
        b.ivInstructionIcon.setImageResource(R.drawable.valviro_sensor_cord_in);
        b.tvInstructionText.setText(msg.getValviRoTestCordIn());
        break;

      case SELF_TEST_CORD_OUT:
        b.tvHeader.setText(getString(R.string.sensor_cord_check));
        b.tvInstructionText.setText(msg.getValviRoTestCordOut());
        b.ivInstructionIcon.setImageResource(R.drawable.valviro_sensor_cord_out);
        break;

      case SELF_TEST_ESCAPE:
        b.tvHeader.setText(getString(R.string.sensor_sensor_check));
        b.ivInstructionIcon.setImageResource(R.drawable.valviro_sensor_shake);
        b.tvInstructionText.setText(msg.getValviRoTestEscape());
        break;

      case SELF_TEST_LOCALIZATION:
        b.tvHeader.setText(getString(R.string.sensor_localisation_check));
        b.ivInstructionIcon.setImageResource(R.drawable.valviro_sensor_localisation);
        b.tvInstructionText.setText(msg.getValviRoTestLocation());
        break;

      case SELF_TEST_MAN_DOWN_HORIZONTAL:
        b.tvHeader.setText(getString(R.string.sensor_sensor_check));
        b.ivInstructionIcon.setImageResource(R.drawable.valviro_sensor_horizonztal);
        b.tvInstructionText.setText(msg.getValviRoTestManDownHorizontal());
        break;

      case SELF_TEST_MAN_DOWN_VERTICAL:
        b.tvHeader.setText(getString(R.string.sensor_sensor_check));
        b.ivInstructionIcon.setImageResource(R.drawable.valviro_sensor_vertical);
        b.tvInstructionText.setText(msg.getValviRoTestManDownUpright());
        break;

      case SELF_TEST_NO_MOVEMENT:
        b.tvHeader.setText(getString(R.string.sensor_sensor_check));
        b.ivInstructionIcon.setImageResource(R.drawable.valviro_sensor_not_shake);
        b.tvInstructionText.setText(msg.getValviRoTestNoMovement());
        break;

      case SELF_TEST_PANIC_BUTTON:
        b.tvHeader.setText(getString(R.string.sensor_panic_check));
        b.ivInstructionIcon.setImageResource(R.drawable.valviro_sensor_press_panic);
        b.tvInstructionText.setText(msg.getValviRoTestPanicButton());
        break;

      case SELF_TEST_PERMISSIONS:
        b.tvHeader.setText(getString(R.string.sensor_prermission_check));
        b.tvInstructionText.setText(msg.getCheckingAppPermissions());
        break;

      case SELF_TEST_BIO_AUTH:
        b.tvHeader.setText(getString(R.string.biometric_authentification));
        b.ivInstructionIcon.setImageResource(R.drawable.valviro_sensor_fingerprint);
        b.tvInstructionText.setText(getString(R.string.log_in_using_bio_creds));
        break;
    }

    //init sensors
    if (state.hasSensorData()) {
      // The movement graph takes precedence: when both movement and tilt are enabled, only the
      // graph is shown and updated.
      if (state.isMovementEnabled()) {
        b.mgMovement.setVisibility(View.VISIBLE);
        b.llMovementSpaceholder.setVisibility(View.GONE);

        //setup graph update
        registerPeriodicUIUpdate(250, () -> gui.post(() -> {
          // Runs on gui every 250 ms; sv and b may both be null, in which case the frame is
          // skipped. invalidate forces the graph to redraw with the new values.
          IMovementDetector.SensorValues sv = state.getCurrentSensorValues();

          if (sv != null && b != null) {
            b.mgMovement.setValviroData(sv);
            b.mgMovement.invalidate();
          }
        }));
      } else if (state.isTiltEnabled()) {
        //tilt rotate
        b.ivTilt.setVisibility(View.VISIBLE);
        b.llTiltSpaceholder.setVisibility(View.GONE);
        registerPeriodicUIUpdate(250, () -> gui.post(() -> {
          if (b == null) {
            return; //view destroyed
          }

          IMovementDetector.SensorValues sv = state.getCurrentSensorValues();
          if (sv == null) {
            return;
          }
          // Rotation is the current tilt plus 90 degrees, so a tilt of 0 shows the icon at 90.
          b.ivTilt.setRotation(sv.getCurrentTilt() + 90);
        }));
      }
    }

    //abort
    if (!state.canAbortSelfTest()) {
      // A hidden cancel button gets no click listener.
      b.btCancelButton.setVisibility(View.GONE);
    } else {
      b.btCancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          UITrack.trackUserAction("ValviroSelftest.valviroCancel");

          ((IValviroActivity) getActivity()).cancelActionValviro();
        }
      });
    }

    //skipping
    if (config.getValviroSelfCheckMode().equals("SKIPPABLE")) {
      // Skipping is offered only when the config mode equals "SKIPPABLE". A null mode would throw
      // here because equals is called on it.
      b.btSkipButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          UITrack.trackUserAction("ValviroSelftest.valviroSkip");
          ((IValviroActivity) getActivity()).skippValviroSelfcheck();
        }
      });
    } else {
      b.btSkipButton.setVisibility(View.GONE);
    }

    // When both buttons are hidden, the whole container is hidden as well, so no empty row is left
    // on screen.
    if (b.btCancelButton.getVisibility() == View.GONE && b.btSkipButton.getVisibility() == View.GONE) {
      b.llCancelButtonContainer.setVisibility(View.GONE);
    }

    // Cleared first so the row holds only the indicators built in this pass.
    b.flStepView.removeAllViews();

    //init self test count
    for (int i = 1; i <= state.getSelfTestCount(); i++) {
      LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // Steps 1 up to the current count are active and the rest inactive. With a count of 5 and a
      // current count of 2, steps 1 and 2 are active and 3 to 5 inactive. A spacer follows every
      // icon except the fifth, giving 9 children. A count of 0 adds nothing.
      if (i <= state.getCurrentSelfTestCount()) {
        //active
        View icon = layoutInflater.inflate(R.layout.valviro_progress_icon_active, b.flStepView, false);
        b.flStepView.addView(icon);
        if (i != state.getSelfTestCount()) {
          // Inflating with attachToRoot true adds the spacer to flStepView directly, so no addView
          // is needed.
          layoutInflater.inflate(R.layout.valviro_progress_space_between, b.flStepView, true);
        }

        ((TextView) icon.findViewById(R.id.text)).setText("" + i);
      } else {
        //inactive
        View icon = layoutInflater.inflate(R.layout.valviro_progress_icon_inactive, b.flStepView, false);
        b.flStepView.addView(icon);

        if (i != state.getSelfTestCount()) {
          layoutInflater.inflate(R.layout.valviro_progress_space_between, b.flStepView, true);
        }

        ((TextView) icon.findViewById(R.id.text)).setText("" + i);
      }
    }

    return b.getRoot();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Only the biometric step does work on resume; every other state, or a missing state, returns
    // at once.
    if (state == null || state.getCurrentState() != ValviRoState.SELF_TEST_BIO_AUTH) {
      return;
    }

    log.debug("SelfCheck: Check bio authentication");

    // When the device cannot authenticate, the step fails immediately with a message instead of
    // showing a prompt.
    if (!BiometricAuthenticator.canAuthenticate(getContext(), BiometricAuthenticator.InternalBioAuthType.ValviRo)) {
      log.warn("SelfCheck: Bio auth not available");

      ((UIState.SelfTestUiAckInfoState) state).onSelfTestFailed(getString(R.string.bio_auth_not_available));

      return;
    }

    // The prompt is started 500 ms after resume through a one-time task and then posted to gui,
    // with this fragment as its host.
    Timing.createOnetimeTask(500, () ->
        gui.post(() ->
            BiometricAuthenticator.executeBiometricPromptIfNeeded(BiometricAuthenticator.InternalBioAuthType.ValviRo, ValviroSelftestFragment.this, config, false, new BiometricPromptCallback() {
              @Override
              public void success(boolean biometricPromptWasNeeded) {
                log.debug("SelfCheck: Bio auth succeeded");
                ((UIState.SelfTestUiAckInfoState) state).onSelfTestConfirmed();
              }

              @Override
              public void onCancel(boolean biometricPromptWasNeeded) {
                log.warn("SelfCheck: Bio auth cancelled");

                // A cancel that arrives while the fragment is not in the foreground is not
                // reported, so the step is neither confirmed nor failed.
                if (!isInForeground()) {
                  return;
                }

                ((UIState.SelfTestUiAckInfoState) state).onSelfTestFailed(getString(R.string.bio_auth_canceled_user));
              }
            })
        ), true);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Unlike the pre-alert screen, no state listener is registered here, so only the binding needs
    // clearing.
    b = null;
  }

  /**
   * to init ui based on state
   *
   * @param state an object that indicates what the user have to confirm
   */
  public void setState(UIState.SelfTestInfoState state) {
    this.state = state;
  }
}
