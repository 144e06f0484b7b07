/*
 * Shows a technical-problem text from a UIState.AckTextState set through setState, with a confirm
 * button that forwards to the hosting IValviroActivity. When the state has a timeout, a
 * once-per-second update counts down on the button label and confirms automatically at zero.
 */
package ch.welvemex.novaalert.ui.valviro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.welvemex.mobile.common.UITrack;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.novaalert.databinding.ValviroTechnicalProblemFragmentBinding;
import ch.welvemex.novaalert.ui.BaseFragment;

public class ValviroTechnicalProblemFragment extends BaseFragment {
  private ValviroTechnicalProblemFragmentBinding b;
  private UIState.AckTextState state;
  private int time;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    b = ValviroTechnicalProblemFragmentBinding.inflate(inflater, container, false);
    if (state == null) {
      IValviroActivity activity = (IValviroActivity) getActivity();
      // A fragment with no activity skips the reload.
      if(activity != null) activity.reloadFragment();
      return b.getRoot();
    }
    b.tvInstructionText.setText(state.getText());
    b.btConfirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UITrack.trackUserAction("ValviroTechnicalProblem.confirm");
        if (!isInForeground()) return;
        ((IValviroActivity) getActivity()).confirmTechnicalProblemValviro();
      }
    });
    if (state.hasTimeout()) {
      time = state.getTimeout();
      // Each tick is posted to the gui handler and checks b, since it can run after onDestroyView.
      // Example: a timeout of 3 shows 3s, 2s, 1s, 0s, and the 0s tick confirms. Any later tick
      // confirms again, because time keeps falling below zero.
      registerPeriodicUIUpdate(1000, () -> gui.post(() -> {
        if (b == null) {
          return;
        }
        b.btConfirmButton.setText(msg.getOk() + " (" + time + "s)");
        if (time <= 0 && getActivity() != null) {
          ((IValviroActivity) getActivity()).confirmTechnicalProblemValviro();
        }
        time--;
      }));
    }
    return b.getRoot();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    b = null;
  }

  public void setState(UIState.AckTextState state) {
    this.state = state;
  }
}
