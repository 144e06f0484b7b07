package ch.welvemex.novaalert.ui.localisation_tone;

import app.ui.binding.FragmentLocalisationToneBinding;

import app.alert.trigger.TriggerStateView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.alert.AlertApplication;

import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.LocalisationToneController;
import ch.welvemex.novaalert.MobileClientApplication;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;
import ch.welvemex.novaalert.ui.BaseFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.alarm.LinkListView;

import app.diagnostics.Timing2;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

import app.alert3.HistoryItem;
import app.alert3.TriggerEvent;

/**
 * Provides a way to show the localisation tone to the user which can be muted manually.
 *
 */
public class LocalisationToneFragment extends BaseFragment implements LinkListView {
  private static final Logger2 LOG = LoggerFactory2.getLogger(LocalisationToneFragment.class);

  private LocalisationToneController controller;
  private FragmentLocalisationToneBinding binding;
  private Bundle arguments;
  /**
   * Set by muteTone and when no duration is configured; once true, bringToFront no longer reopens
   * the screen.
   */
  private boolean muted = false;
  /**
   * Wall-clock milliseconds at which the mute button unlocks.
   */
  private long toneEndTimestamp;
  /** which trigger does this tone belong to */
  private long triggerTimestamp;

  /** Lets the mute click listener mute the tone of the given fragment. */
  static void muteFromFragment(LocalisationToneFragment fragment) {
    fragment.muteTone();
  }

  private void postBringToFront() {
    handler.post(() -> bringToFront());
  }

  private void bringToFront() {
    // A non-null controller means the fragment is resumed and already showing, so there is nothing
    // to bring forward.
    if (!MobileClientApplication.isAppAlive() || controller != null || muted) {
      // app not alive, tone still shown or already muted
      return;
    }

    try {
      LOG.debug("Localisation tone: bring localization tone to front");
      if (getActivity() != null) {
        // Reuses the arguments captured in onCreateView so the reopened screen computes the same
        // end time.
        navigateWithArgs(R.id.action_localisation_tone, arguments);
      } else {
      	// not attached to an activity
        BaseActivity.navigateTo(AlertApplication.getInstance(), R.id.action_localisation_tone, arguments);
      }

    } catch (Exception e) {
      LOG.error(e.getMessage(), e);
    }
  }

  private void postCountdownUpdate() {
  	handler.post(() -> updateCountdownText());
  }

  private void updateCountdownText() {
    // Does nothing until onCreateView has set the binding.
    if (binding == null) {
      return;
    }

    int remaining = getRemainingSeconds();
    // For example, 7500 ms left gives 7 and shows the countdown text; at 0 or below the plain
    // label appears and the button is enabled.
    if (remaining > 0) {
      binding.muteButton.setText(stringResources.muteAvailableIn(remaining));
    } else {
      binding.muteButton.setText(stringResources.muteLabel());
      binding.muteButton.setEnabled(true);
    }
  }

  private int getRemainingSeconds() {
    // The difference is cast and then divided, so the result truncates: 1500 ms left gives 1.
    return (int) (toneEndTimestamp - Timing2.currentTimeMillis()) / 1000;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    this.binding = FragmentLocalisationToneBinding.inflate(inflater, container, false);
    binding.titleText.setText(AlertApplication.getInstance().getMessages().localisationToneTitle());
    binding.additionalInfo.setVisibility(View.GONE);
    // Stays disabled until updateCountdownText sees the countdown reach zero.
    binding.muteButton.setEnabled(false);

    binding.muteButton.setOnClickListener(new MuteClickListener(this));

    // A negative first duration means there is no tone to show, so the screen is marked muted,
    // which stops it being brought back, and it leaves at once.
    if (appConfig.getLocalisationToneFirst() < 0) {
      // no duration provided
      muted = true;
      this.navigateBack();
      return this.binding.getRoot();
    } else {
      LOG.debug("Localisation tone: show localisation tone");
    }

    this.arguments = this.getArguments();

    // For example, a tone timestamp of 100000 and a duration of 10 seconds give an end of 110000.
    toneEndTimestamp = this.getArguments().getLong("ch.welvemex.localisation-tone-timestamp") + appConfig.getLocalisationToneFirst() * 1000;
    // Passed to the controller in onResume to identify the trigger this tone belongs to.
    this.triggerTimestamp = this.getArguments().getLong("ch.welvemex.trigger-timestamp");

    this.scheduleTask(1000, () -> postCountdownUpdate());
    return binding.getRoot();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Clearing the controller is what lets bringToFront act once the screen is no longer in front.
    controller = null;

    // bring the tone back to front shortly after pausing
    try {
      // After a 250 ms delay the call is posted to the handler, so bringToFront runs on the
      // handler's thread.
      Timing2.runOnce(250, new Runnable() {
        @Override
        public void run() {
          postBringToFront();
        }
      }, false);
    } catch (Exception e) {
      LOG.error("Localisation tone: Unexpected exception while restarting pre alert", e);
    }
  }

  @Override
  public void onResume() {
    // A new controller is created on every resume with triggerTimestamp as its argument;
    // getServiceController returns it from here on.
    controller = (LocalisationToneController) this.createController(LocalisationToneController.class, LinkListView.class, this, new Object[]{this.triggerTimestamp});
    super.onResume();
  }

  @Override
  protected BackgroundServiceController getServiceController() {
    return controller;
  }

  public boolean isNotMuted() {
    return !muted;
  }

  private void muteTone() {
    // Set before the tone is stopped, so even when the controller is null or stopping throws,
    // bringToFront no longer reopens the screen.
    muted = true;

    try {
      if (controller != null) {
        LOG.debug("Localisation tone: Mute localisation tone");
        controller.stopTone();
        navigateBack();
      } else {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Localisation tone: failed to mute tone - controller is null"));
        LOG.error("Localisation tone: failed to mute tone - controller is null");
      }
    } catch (Exception e) {
      LOG.error("Localisation tone: unexpected exception while muting localisation tone", e);
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  @Override
  public void setHistoryItem(HistoryItem historyItem) {
    LOG.debug("History item found");
    // Only self-triggered items show the trigger state; others leave the container untouched.
    if (!historyItem.isSelfTriggered()) {
      return;
    }

    FragmentLocalisationToneBinding b = this.binding;
    if (b == null) {
      return;
    }
    b.triggerStateContainer.setVisibility(View.VISIBLE);

    TriggerEvent trigger = historyItem.getSelfTriggered();

    TriggerStateView triggerStateView = TriggerStateView.newInstance(false);
    triggerStateView.setAlert(trigger);

    // Adds a new child fragment on each call; commitAllowingStateLoss lets the commit go through
    // even after the fragment's state has been saved.
    getChildFragmentManager().beginTransaction().add(this.binding.triggerStateContainer.getId(), triggerStateView).commitAllowingStateLoss();
  }
}
