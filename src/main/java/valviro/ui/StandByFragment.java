package valviro.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.diagnostics.UITrack;
import app.braderel.SupervisionTask.CountedTask;
import app.media.ResultFuture;
import app.ui.binding.FlexboxBinding;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseFragment;

import java.util.List;

/**
 * Stand-by screen. It shows the supervision status, a row of indicator tags, and a button that
 * either requests the PIN to start supervision or lists the violations.
 */
public class StandByFragment extends BaseFragment {

    private FlexboxBinding binding;
    private ValviroEndPresenter callback;

    private CountedTask state;

    private boolean flagged;

    /**
     * Must be called before the view is created. A null state makes onCreateView report missing
     * state.
     */
    public void setStateAndCallback(CountedTask state, ValviroEndPresenter callback) {
        this.callback = callback;
        this.state = state;
    }

    protected void showViolations() {
        // Each violation follows the intro, separated by blank lines. Violations A and B give the
        // intro, A and B, each followed by two newlines. With none, only the intro is shown.
        String message = stringResources.getViolationsIntro() + "\n\n";
        for (String violation: (List<String>) appConfig.getConformityViolations()) {
            message += violation + "\n\n";
        }

        createDialog(null, message, null, stringResources.getConfirmText(), null).addSuccessCallback(new ResultFuture.Callback() {
            @Override
            public void onResult(Object result) {

            }
        });
    }

    /**
     * Redraws the tags for the given flag value. When flagged, a single success tag labelled 1 is
     * shown. Otherwise getCount tags are shown, where only the first is success. Count 3 gives 1
     * success, then 2 and 3 failed. A count of 0 or less shows none.
     */
    private void populateViolations(boolean flagged) {

        // CrashSafety: Exit if the view is destroyed (in a different thread).
        if (binding == null) { return; }

        // Overflow layout might contain multiple views, so remove all from previous runs.
        binding.tagsLayout.removeAllViews();

        // Show only the first indicator if flagged.
        if (flagged) {

            // Create a layout inflater.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflate the current layout and add it to the overflow view.
            View view = inflater.inflate(R.layout.priority_success, binding.tagsLayout, false);
            binding.tagsLayout.addView(view);

            TextView priorityView = (TextView) view.findViewById(R.id.priorityView);
            priorityView.setText("1");
            return;
        }

        // Add the right value for outlining the current step if below the threshold.
        for (int i = 1; i <= state.getCount(); i++) {

            // Create a layout inflater.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Only mark as successful to the part before the current threshold.
            if (i <= 1) {

                // Inflate the current layout and add it to the overflow view.
                View view = inflater.inflate(R.layout.priority_success, binding.tagsLayout, false);
                binding.tagsLayout.addView(view);

                // Add the connector triangle shape if it requires an extra priority view added.
                if (i != state.getCount()) {
                    // A connector follows every tag but the last.
                    inflater.inflate(R.layout.priority_connector, binding.tagsLayout, true);
                }

                TextView priorityView = (TextView) view.findViewById(R.id.priorityView);
                priorityView.setText("" + (i));
            } else {

                // Inflate the current layout and add it to the overflow view.
                View view = inflater.inflate(R.layout.priority_failed, binding.tagsLayout, false);
                binding.tagsLayout.addView(view);

                // Add the connector triangle shape if it requires an extra priority view added.
                if (i != state.getCount()) {
                    inflater.inflate(R.layout.priority_connector, binding.tagsLayout, true);
                }

                TextView priorityView = (TextView) view.findViewById(R.id.priorityView);
                priorityView.setText("" + (i));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // flagged is reset with each new view, so it matches the unflagged tags drawn first. The 1
        // s check then redraws only when the status changes.
        binding = FlexboxBinding.inflate(inflater, container, false);

        // State is not flagged by default.
        flagged = false;

        // Verify the required state is there.
        if (state == null) {
            if (callback != null) { callback.onMissingState(); }
            return binding.getRoot();
        }

        // Add the current violations as icons.
        populateViolations(false);

        // Check every second whether the flag has changed.
        scheduleTask(1000, new Runnable() {
            @Override
            public void run() {

                // Check if the devices has triggered the flag, changing the behaviour of the layout.
                if (state.getStandard().isBlocking() != flagged) {
                    // The new value is stored before redrawing, so each change redraws once.
                    flagged = state.getStandard().isBlocking();
                    populateViolations(flagged);
                }
            }
        });

        // Missing configuration replaces the stand-by text and hides the buttons. The enabled
        // branch below still makes the left layout visible again when violations exist.
        if (!state.getStandard().isLocationRequired()) {

            binding.valueView.setText(getString(R.string.menuStandby));
            binding.titleView.setVisibility(View.GONE);
        } else {

            binding.titleView.setVisibility(View.VISIBLE);
            binding.valueView.setText(getString(R.string.missingConfigurationShort));
            binding.titleView.setText(getString(R.string.valviroOverrideCall));
            binding.iconView.setImageResource(R.drawable.nan_icon_lw_coun);

            // Hide the layout with buttons.
            binding.leftLayout.setVisibility(View.GONE);
        }

        // When disabled, the action button starts the PIN flow. If the server configuration is
        // unavailable instead, the buttons are hidden and the problem is shown in the title.
        if (!state.getStandard().isEnabledByDefault()) {

            // Check if the server configuration is unavailable.
            if (appConfig.isConfigurationUnavailable()) {

                // Hide the layout with buttons.
                binding.leftLayout.setVisibility(View.GONE);

                // Show the user that the server configuration is unavailable.
                binding.titleView.setVisibility(View.VISIBLE);
                binding.titleView.setText(stringResources.getConfigurationUnavailableTitle() + "\n" + stringResources.getConfigurationUnavailableText());
            } else {

                binding.actionButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Log the user action.
                        UITrack.logUserAction("ValviroStandBy.startValviro");

                        // CrashSafety: Exit if the view is destroyed (in a different thread).
                        if (!canInteract()) { return; }

                        // Show pin input to confirm start of Valviro tasks.
                        callback.onPinRequested();
                    }
                });
            }
        } else {

            // Check if there are violations.
            if (!appConfig.getConformityViolations().isEmpty()) {
                // When enabled with violations, the button lists them instead of requesting the
                // PIN.
                binding.titleView.setVisibility(View.VISIBLE);
                binding.titleView.setText(stringResources.getStandbyStatusText(state.getStandard().getName()));
                binding.leftLayout.setVisibility(View.VISIBLE);
                binding.actionButton.setText(stringResources.getShowViolationsText());
                binding.iconView.setImageResource(R.drawable.nan_ic_alert_pulled_cord);

                binding.actionButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Log the user action.
                        UITrack.logUserAction("ValviroStandBy.showViolations");

                        // CrashSafety: Exit if the view is destroyed (in a different thread).
                        if (!canInteract()) { return; }

                        // Show a popup about the current violations.
                        showViolations();
                    }
                });
            } else {

                binding.actionButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Log the user action.
                        UITrack.logUserAction("ValviroStandBy.startValviro");

                        // CrashSafety: Exit if the view is destroyed (in a different thread).
                        if (!canInteract()) { return; }

                        // Show pin input to confirm start of Valviro tasks from stand-by state.
                        callback.onPinRequested();
                    }
                });
            }
        }

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
