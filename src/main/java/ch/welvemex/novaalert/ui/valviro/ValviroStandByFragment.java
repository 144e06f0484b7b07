/*
 * Builds the stand-by screen from a UIState.StandByState that must be set through setState before
 * the view is created. Without one, it asks the hosting IValviroActivity to reload and returns an
 * unconfigured layout. The state's conformity picks the status text, the instruction icon and what
 * the single button does: show profile violations, start via the activity, or nothing while
 * waiting for a route start. A once-per-second update redraws the numbered self-test progress row
 * whenever the recently-done self-check flag changes.
 */
package ch.welvemex.novaalert.ui.valviro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.welvemex.androidbase.util.FutureAction;
import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.databinding.ValviroStandbyFragmentBinding;
import ch.welvemex.novaalert.ui.BaseFragment;

public class ValviroStandByFragment extends BaseFragment {
  private ValviroStandbyFragmentBinding b;
  private UIState.StandByState state;
  /**
   * Holds the last recent-self-check flag drawn in the progress row. It is reset to false on each
   * view creation, so the first tick redraws if the flag is already true.
   */
  private boolean isSelfTestDoneRecently;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    b = ValviroStandbyFragmentBinding.inflate(inflater, container, false);
    isSelfTestDoneRecently = false;
    // State is null when setState was not called on this instance, and fields are not restored
    // when the system recreates a fragment.
    if (state == null) {
      IValviroActivity activity = (IValviroActivity) getActivity();
      activity.reloadFragment();
      return b.getRoot();
    }
    // The first drawing shows every self-test step with only step 1 active. The periodic check
    // below switches to the single-step view when needed.
    setProgess(false);
    registerPeriodicUIUpdate(1000, new Runnable() {
      @Override
      public void run() {
        if (state.getConformity().shouldSkipSelfCheckBecauseRecentlyDone() != isSelfTestDoneRecently) {
          isSelfTestDoneRecently = state.getConformity().shouldSkipSelfCheckBecauseRecentlyDone();
          setProgess(isSelfTestDoneRecently);
        }
      }
    });
    // Without auto-start on power disconnect, the user is told to log in with the button. With it,
    // the button row is hidden and the automatic log-in icon is shown.
    if (!state.getConformity().isStartIfPowerDisconnected()) {
      b.tvStatus.setText(getString(R.string.don_t_logged_in));
      b.tvInstructionText.setText(getString(R.string.please_log_in));
    } else {
      b.tvStatus.setText(getString(R.string.please_log_in));
      b.tvInstructionText.setText(getString(R.string.log_in_device_put_out));
      b.ivInstructionIcon.setImageResource(R.drawable.valviro_sensor_log_in_auto);
      b.llButtonContainer.setVisibility(View.GONE);
    }
    // A non-empty violation list overrides the texts above and shows the button again for the
    // conflicts dialog, even if the auto-start branch hid it. An empty list only wires the button
    // to start.
    if (state.getConformity().shouldCheckViolations()) {
      if (!config.getValviroConfirmityViolations().isEmpty()) {
        b.tvInstructionText.setText(msg.getInjuredConformityX(state.getConformity().getConformityName()));
        b.llButtonContainer.setVisibility(View.VISIBLE);
        b.btActionButton.setText(msg.getShowConflicts());
        b.ivInstructionIcon.setImageResource(R.drawable.valviro_sensor_technical_error);
        b.btActionButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            UITrack.trackUserAction("ValviroStandBy.showViolations");
            // The click is tracked even when it is then ignored because the fragment is not in the
            // foreground.
            if (!isInForeground()) return;
            showViolationsDialog();
          }
        });
      } else {
        b.btActionButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            UITrack.trackUserAction("ValviroStandBy.startValviro");
            if (!isInForeground()) return;
            ((IValviroActivity) getActivity()).startValviro();
          }
        });
      }
    } else {
      // On a route, the button is hidden and no listener is set.
      if (config.isValviRoOnRoute()) {
        b.llButtonContainer.setVisibility(View.GONE);
        b.tvInstructionText.setText(msg.getStandByMode() + "\n" + msg.getWaitingForRouteStart());
      } else {
        b.btActionButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            UITrack.trackUserAction("ValviroStandBy.startValviro");
            if (!isInForeground()) return;
            ((IValviroActivity) getActivity()).startValviro();
          }
        });
      }
    }
    return b.getRoot();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cleared so that setProgess, which the periodic update calls and which checks for null,
    // leaves a destroyed view alone.
    b = null;
  }

  /**
   * Rebuilds the step row from scratch; the parameter, not the field, picks the layout. With a
   * recent self-check, only one active step labelled 1 is drawn. Otherwise steps 1 to
   * getSelfTestCount() are drawn, the first active and the rest inactive: a count of 3 gives
   * active 1, space, inactive 2, space, inactive 3. A count of 0 leaves the row empty.
   */
  private void setProgess(boolean isSelfTestDoneRecently) {
    if (b == null) return;
    b.flStepView.removeAllViews();
    if (isSelfTestDoneRecently) {
      LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = vi.inflate(R.layout.valviro_progress_icon_active, b.flStepView, false);
      b.flStepView.addView(view);
      ((TextView) view.findViewById(R.id.text)).setText("1");
    } else {
      for (int i = 1; i <= state.getSelfTestCount(); i++) {
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (i <= 1) {
          View view = vi.inflate(R.layout.valviro_progress_icon_active, b.flStepView, false);
          b.flStepView.addView(view);
          if (i != state.getSelfTestCount()) {
            // Inflating with attachToRoot true adds the spacer directly, and none follows the last
            // step.
            vi.inflate(R.layout.valviro_progress_space_between, b.flStepView, true);
          }
          ((TextView) view.findViewById(R.id.text)).setText("" + i);
        } else {
          View view = vi.inflate(R.layout.valviro_progress_icon_inactive, b.flStepView, false);
          b.flStepView.addView(view);
          if (i != state.getSelfTestCount()) {
            vi.inflate(R.layout.valviro_progress_space_between, b.flStepView, true);
          }
          ((TextView) view.findViewById(R.id.text)).setText("" + i);
        }
      }
    }
  }

  /**
   * Puts each configured violation, followed by a blank line, under the conflicts heading in one
   * dialog that offers only OK. Its success callback does nothing.
   */
  protected void showViolationsDialog() {
    String message = msg.getConflictsInProfile() + "\n\n";
    for (String violation : config.getValviroConfirmityViolations()) {
      message = message + violation + "\n\n";
    }
    confirmWithUser(message, msg.getOk()).onSuccess(new FutureAction.SuccessCallback<Void>() {
      @Override
      public void run(Void dummy) {
      }
    });
  }

  /**
   * Must be called before the view is created, since onCreateView and the periodic update read
   * this state.
   */
  public void setState(UIState.StandByState state) {
    this.state = state;
  }
}
