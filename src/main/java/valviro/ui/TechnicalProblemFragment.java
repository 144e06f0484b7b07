package valviro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.diagnostics.UITrack;
import app.braderel.SupervisionTask.ScheduledAlert;
import app.ui.binding.ButtonTextBinding;

import ch.welvemex.novaalert.ui.BaseFragment;

/**
 * Shows a technical problem label with a confirm button. When the model has seconds, the button
 * counts down and the timeout is reported without a click.
 */
public class TechnicalProblemFragment extends BaseFragment {

    private ButtonTextBinding binding;
    private ScheduledAlert model;
    private ValviroEndPresenter callback;

    private int secondsLeft;

    public void setModelAndCallback(ScheduledAlert model, ValviroEndPresenter callback) {
        this.model = model;
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ButtonTextBinding.inflate(inflater, container, false);

        // Verify the required state is there.
        if (model == null) {
            if (callback != null) { callback.onMissingState(); }
            return binding.getRoot();
        }

        binding.valueView.setText(model.getLabel());
        binding.actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Log the user action.
                UITrack.logUserAction("ValviroTechnicalProblem.confirm");

                // CrashSafety: Exit if the view is destroyed (in a different thread).
                if (!canInteract()) { return; }

                // Return when the technical issue is acknowledged.
                callback.onTimeoutReached();
            }
        });

        // Only count down if seconds have to be displayed.
        if (model.hasSeconds()) {
            // Starts from the model's seconds and is decremented once per second on the handler.
            secondsLeft = model.getSeconds();

            scheduleTask(1000, this::scheduleCountdown);
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void scheduleCountdown() {
        handler.post(this::updateCountdown);
    }

    private void updateCountdown() {

        // CrashSafety: Exit if the view is destroyed (in a different thread).
        if (binding == null) { return; }

        // The value is shown before the decrement. With 3 seconds the button shows 3s, 2s, 1s and
        // 0s, and the timeout is first reported on the tick that shows 0s. Nothing is reported
        // while the fragment has no activity.
        binding.actionButton.setText(stringResources.getConfirmText() + " (" + secondsLeft + "s)");

        // Return if the countdown ends.
        if (secondsLeft <= 0 && getActivity() != null) {
            callback.onTimeoutReached();
        }

        secondsLeft--;
    }
}
