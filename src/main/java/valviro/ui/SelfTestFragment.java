/*
 * Shows one self-test step of a triggered alert. setStateAndCallback must run before onCreateView,
 * which fills the texts and icon by alert type and schedules a 250 ms task that refreshes either
 * the movement graph or the direction arrow. It also wires the cancel and skip buttons and draws a
 * row of priority markers. For the biometric step, onResume starts authentication after 500 ms,
 * and BioAuthCallback reports the result back by triggering the alert it reads through getState.
 * Refresh steps are posted to handler and re-check binding and the alert's listener, because
 * either may be cleared in the meantime.
 */
package valviro.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.biometric.BiometricAuth;
import app.biometric.BiometricAuth.AuthAction;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;
import app.diagnostics.UITrack;
import app.braderel.SelfTestStep;
import app.braderel.SupervisionTask.TriggeredAlertBase;
import app.braderel.SupervisionTask.TriggeredAlert;
import app.movement2.MovementDetector.DetectionState;
import app.ui.binding.MovementGraphBinding;

import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseFragment;

public class SelfTestFragment extends BaseFragment {

    /**
     * Shared by every instance and exposed through getLogger so BioAuthCallback logs under this
     * class.
     */
    private static final Logger2 logger = LoggerFactory2.getLogger(SelfTestFragment.class);

    private MovementGraphBinding binding;
    private ValviroEndPresenter callback;

    /**
     * Read by every refresh step and, through getState, by BioAuthCallback.
     */
    private TriggeredAlert state;

    static Logger2 getLogger() {
        return logger;
    }

    /**
     * Package-private so BioAuthCallback, which holds only the fragment, can reach the alert; it
     * returns the state current at call time.
     */
    static TriggeredAlert getState(SelfTestFragment fragment) {
        return fragment.state;
    }

    /**
     * Reads the sample before checking binding; a null sample means the alert was cancelled, so
     * nothing is drawn.
     */
    private void refreshValviroData() {

        // CrashSafety: The alert may have been cancelled in a different thread.
        DetectionState sample = state.getListener();
        if (sample == null) { return; }

        if (binding != null) {
            binding.movementGraphView.setValviroData(sample);
            binding.movementGraphView.invalidate();
        }
    }

    private void scheduleDataRefresh() {
        // Posting moves the graph update onto handler's thread instead of the scheduler's.
        handler.post(this::refreshValviroData);
    }

    private void scheduleRotationCheck() {
        // Task scheduled for the pending state; it posts scheduleDataRefresh, which posts
        // refreshValviroData in turn, so the redraw runs after two hand-offs through handler.
        handler.post(this::scheduleDataRefresh);
    }

    /**
     * Turns the second icon to the sample's average acceleration plus 90 degrees; an average of 0
     * gives a rotation of 90.
     */
    private void updateArrowRotation() {

        // CrashSafety: Exit if the view is destroyed (in a different thread).
        if (binding == null) { return; }

        // CrashSafety: The alert may have been cancelled in a different thread.
        DetectionState sample = state.getListener();
        if (sample == null) { return; }

        // Update the orientation indicating the movement.
        binding.secondIconView.setRotation(sample.getAverageAcceleration() + 90f);
    }

    /**
     * Task scheduled for the active state; it only posts the arrow update to handler.
     */
    private void scheduleArrowUpdate() {
        handler.post(this::updateArrowRotation);
    }

    private void startBioAuth() {
        // A new BioAuthCallback is created for each attempt and bound to this fragment, so the
        // result goes to whichever alert is set when it arrives.
        BiometricAuth.authenticateFromFragment(AuthAction.ValviRo, SelfTestFragment.this, appConfig, false, new BioAuthCallback(SelfTestFragment.this));
    }

    /**
     * Run once by the 500 ms timer from onResume; the prompt itself starts on handler's thread.
     */
    private void scheduleBioAuth() {
        handler.post(this::startBioAuth);
    }

    /**
     * onCreateView reads both fields, so they must be set before the view is built.
     */
    public void setStateAndCallback(TriggeredAlert state, ValviroEndPresenter callback) {
        this.state = state;
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before the state check so the missing-state path still returns a view.
        binding = MovementGraphBinding.inflate(inflater, container, false);

        // Verify the required state is there.
        if (state == null) {
            if (callback != null) { callback.onMissingState(); }
            return binding.getRoot();
        }

        // Set the texts for the type.
        switch (state.getAlertType()) {
            // Each type sets its title and value text; the connection and permissions steps keep
            // the layout's default first icon, and a type with no case leaves all three views
            // unchanged.
            case SELF_TEST_CONNECTION:
                binding.titleView.setText(getString(R.string.connectionCheckTitle));
                binding.valueView.setText(stringResources.getConnectionCheckText());
                break;
            case SELF_TEST_CORD_IN:
                binding.titleView.setText(getString(R.string.pulledCordMessageShort));
                binding.firstIconView.setImageResource(R.drawable.nan_icon_lw_alert_cord_not_pulled);
                binding.valueView.setText(stringResources.getCordInCheckText());
                break;
            case SELF_TEST_CORD_OUT:
                binding.titleView.setText(getString(R.string.pulledCordMessageShort));
                binding.valueView.setText(stringResources.getCordOutCheckText());
                binding.firstIconView.setImageResource(R.drawable.nan_icon_lw_alert_man_down_cord_pulled);
                break;
            case SELF_TEST_ESCAPE:
                binding.titleView.setText(getString(R.string.valviroCheckEscapeTitle));
                binding.firstIconView.setImageResource(R.drawable.nan_icon_lw_alert_escape);
                binding.valueView.setText(stringResources.getEscapeCheckText());
                break;
            case SELF_TEST_LOCALIZATION:
                binding.titleView.setText(getString(R.string.lifeCheckLocationServicesTitle));
                binding.firstIconView.setImageResource(R.drawable.nan_icon_lw_alert_lifecheck);
                binding.valueView.setText(stringResources.getLocalizationCheckText());
                break;
            case SELF_TEST_MAN_DOWN_HORIZONTAL:
                binding.titleView.setText(getString(R.string.valviroCheckEscapeTitle));
                binding.firstIconView.setImageResource(R.drawable.nan_icon_lw_alert_escape_move);
                binding.valueView.setText(stringResources.getManDownHorizontalCheckText());
                break;
            case SELF_TEST_MAN_DOWN_VERTICAL:
                binding.titleView.setText(getString(R.string.valviroCheckEscapeTitle));
                binding.firstIconView.setImageResource(R.drawable.nan_icon_lw_alert_man_down_coun);
                binding.valueView.setText(stringResources.getManDownVerticalCheckText());
                break;
            case SELF_TEST_NO_MOVEMENT:
                binding.titleView.setText(getString(R.string.valviroCheckEscapeTitle));
                binding.firstIconView.setImageResource(R.drawable.nan_icon_lw_alert_inmobile_coun);
                binding.valueView.setText(stringResources.getNoMovementCheckText());
                break;
            case SELF_TEST_PANIC_BUTTON:
                binding.titleView.setText(getString(R.string.panicButtonCheckTitle));
                binding.firstIconView.setImageResource(R.drawable.nan_ptt);
                binding.valueView.setText(stringResources.getPanicButtonCheckText());
                break;
            case SELF_TEST_PERMISSIONS:
                binding.titleView.setText(getString(R.string.permissionsCheckTitle));
                binding.valueView.setText(stringResources.getPermissionsCheckText());
                break;
            // Only an in-progress text is shown here; the prompt is started from onResume.
            case SELF_TEST_BIO_AUTH:
                binding.titleView.setText(getString(R.string.biometricsTitle));
                binding.firstIconView.setImageResource(R.drawable.nan_icon_lw_alert_body_status);
                binding.valueView.setText(getString(R.string.biometricAuthenticating));
                break;
        }

        // Pending takes precedence: an alert that is both pending and active shows only the
        // movement graph and schedules only the graph refresh.
        if (state.isPending() || state.isActive()) {
            if (state.isPending()) {
                binding.movementGraphView.setVisibility(View.VISIBLE);
                scheduleTask(250, this::scheduleRotationCheck);
            } else if (state.isActive()) {
                binding.secondIconView.setVisibility(View.VISIBLE);
                scheduleTask(250, this::scheduleArrowUpdate);
            }
        }

        // Only set the button listener if the button needs to be visible.
        if (!state.isAckRequired2()) {
            // When no acknowledgement is required, the cancel button is hidden and gets no
            // listener.
            binding.firstButton.setVisibility(View.GONE);
        } else {
            binding.firstButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Log the user action.
                    UITrack.logUserAction("ValviroSelftest.valviroCancel");

                    // The presenter decides what clearing means; this screen changes nothing
                    // itself.
                    callback.onAlertCleared();
                }
            });
        }

        // Enable skipping only if it is configured as skippable.
        if (stringResources.getSelfTestMode().equals("SKIPPABLE")) {
            // Skip is wired only when the configured mode equals SKIPPABLE exactly, since
            // String.equals compares case-sensitively.
            binding.secondButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Log the user action.
                    UITrack.logUserAction("ValviroSelftest.valviroSkip");

                    // Skipping asks the presenter for a reset instead of clearing the alert.
                    callback.onResetRequested();
                }
            });
        } else {
            binding.secondButton.setVisibility(View.GONE);
        }

        // Remove the left part of the layout if there is no button there.
        if (binding.firstButton.getVisibility() == View.GONE && binding.secondButton.getVisibility() == View.GONE) {
            // With both buttons gone the left column would be empty, so it is hidden as well.
            binding.leftLayout.setVisibility(View.GONE);
        }

        // Overflow layout might contain multiple views, so remove all from previous runs.
        binding.tagsLayout.removeAllViews();

        // Add the right value for outlining the current step if below the threshold.
        for (int i = 1; i <= state.getPriority(); i++) {

            // Create a layout inflater.
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Only mark as successful to the part before the current threshold.
            if (i <= state.getRetries()) {

                // Inflate the current layout and add it to the overflow view.
                View view = layoutInflater.inflate(R.layout.priority_success, binding.tagsLayout, false);
                // Markers run from 1 to getPriority, and those up to getRetries use the success
                // layout. With priority 3 and retries 1, the row reads success 1, connector,
                // failed 2, connector, failed 3; a priority of 0 adds nothing.
                binding.tagsLayout.addView(view);

                // Add the connector triangle shape if it requires an extra priority view added.
                if (i != state.getPriority()) {
                    // Passing true attaches the connector directly, so no addView is needed; no
                    // connector follows the last marker.
                    layoutInflater.inflate(R.layout.priority_connector, binding.tagsLayout, true);
                }

                // The label is looked up in the marker just inflated, not in the whole row.
                TextView priorityView = (TextView) view.findViewById(R.id.priorityView);
                // Concatenating with an empty string turns the index into its decimal text.
                priorityView.setText("" + (i));
            } else {

                // Inflate the current layout and add it to the overflow view.
                View view = layoutInflater.inflate(R.layout.priority_failed, binding.tagsLayout, false);
                binding.tagsLayout.addView(view);

                // Add the connector triangle shape if it requires an extra priority view added.
                if (i != state.getPriority()) {
                    // Same connector rule as in the success branch.
                    layoutInflater.inflate(R.layout.priority_connector, binding.tagsLayout, true);
                }

                TextView priorityView = (TextView) view.findViewById(R.id.priorityView);
                priorityView.setText("" + (i));
            }
        }

        return binding.getRoot();
    }

    /**
     * The status changed: the cancel and skip buttons are shown again by the rules onCreateView
     * applies.
     */
    public void updateButtons() {
        // Re-applies onCreateView's button rules to an existing view, and returns without effect
        // if there is no view or no state yet.
        if (binding == null || state == null) { return; }
        // Unlike onCreateView, this can make the cancel button visible again, and it replaces the
        // listener each time acknowledgement is required.
        binding.firstButton.setVisibility(state.isAckRequired2() ? View.VISIBLE : View.GONE);
        if (state.isAckRequired2()) {
            binding.firstButton.setOnClickListener(v -> {
                UITrack.logUserAction("ValviroSelftest.valviroCancel");
                callback.onAlertCleared();
            });
        }
        // Only visibility is set here; the skip listener is the one attached in onCreateView.
        binding.secondButton.setVisibility(stringResources.getSelfTestMode().equals("SKIPPABLE") ? View.VISIBLE : View.GONE);
        boolean noButtons = binding.firstButton.getVisibility() == View.GONE && binding.secondButton.getVisibility() == View.GONE;
        // Unlike onCreateView, this also shows the left layout again once a button reappears.
        binding.leftLayout.setVisibility(noButtons ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Refresh steps that are still scheduled see null and exit without touching the views.
        binding = null;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning to the bio-auth step repeats the check and schedules
        // another prompt.
        super.onResume();

        // Only continue if the state is biometric authentication.
        if (state == null || state.getAlertType() != SelfTestStep.SELF_TEST_BIO_AUTH) { return; }

        // Check if the biometric authentication is available.
        logger.debug("SelfCheck: Check bio authentication");
        // Without usable biometrics the alert is triggered at once with the no-hardware text, and
        // no prompt is scheduled.
        if (!BiometricAuth.canAuthenticate(getContext(), AuthAction.ValviRo)) {
            logger.warn("SelfCheck: Bio auth not available");
            ((TriggeredAlertBase) state).trigger(getString(R.string.biometricNoHardware));
            return;
        }

        // Schedule the authentication after a short delay.
        Timing2.runOnce(500, this::scheduleBioAuth, true);
    }
}
