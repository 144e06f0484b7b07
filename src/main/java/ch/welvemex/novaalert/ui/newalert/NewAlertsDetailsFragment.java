/*
 * Shows one alert in a Compose view and lets the user accept, reject, acknowledge, mute, call or
 * open its chat. A controller created in onResume and dropped in onPause calls back through the
 * LoadingView methods, and most of them end in refreshActions, which re-renders the UI with a
 * button mode chosen from the alert state and the last reaction. A positive or negative press may
 * pass biometric and alert-PIN checks before the reaction reaches the controller. Once the
 * controller reports the answer, the fragment opens attachments, starts an auto-close countdown or
 * leaves. When a Listener is set, exits and navigation are reported to it instead of being carried
 * out here.
 */
package ch.welvemex.novaalert.ui.newalert;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.alarm.AlarmAttachmentViewModel;
import app.alarm.LoadingView;
import app.alert.AlertApplication;
import app.alert3.Alert;
import ch.welvemex.mobile.domain.Attachment;
import app.alert3.AlertReaction2;
import app.alert3.HistoryItem;
import app.alert3.StatusCode;
import app.biometric.AuthCallback;
import app.biometric.BiometricAuth;
import app.ui.alertdetail.AlertEvents;
import app.ui.alertdetail.ResponseAction;
import app.ui.alertdetail.ResponseButtonType;

import alert.ui.AttachmentOpener;
import alert.ui.FullScreenDialogFragment;

import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.NewAlertDetailController;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseActivity;
import ch.welvemex.novaalert.ui.BaseFragment;
import ch.welvemex.novaalert.ui.history.ToolbarImageBehavior;

import app.diagnostics.Asserts;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;
import app.diagnostics.UITrack;

import app.media.AttachmentCache;

import androidx.core.util.Pair;

import ui.history.detail.HistoryFragmentType;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NewAlertsDetailsFragment extends BaseFragment implements LoadingView
{
  private static final Logger2                 log          = LoggerFactory2.getLogger(NewAlertsDetailsFragment.class);
  /**
   * Set by newInstance or read from the arguments in onCreateView; passed to the controller and
   * used as the key when navigating to attachments.
   */
  private String                               alertGuid;
  /**
   * When non-null, closing and navigation are handed to this listener instead of being done by the
   * fragment itself.
   */
  private Listener                             listener;
  @Nullable
  private FullScreenDialogFragment             chatSource;
  private Fragment                             attachmentFragment;
  private Fragment                             reportFragment;
  private boolean                              fromNotification;
  private boolean                              fromPushNotification;
  private ComposeView                          composeView;
  /**
   * Only takes effect while the device keyguard is locked.
   */
  private boolean                              compactLayout;
  /**
   * Last reaction reported by alertAnswered, null until then; it feeds both the button mode and
   * the ok flag when rendering.
   */
  private AlertReaction2                       reaction = null;
  private Alert                                alert;
  /**
   * Exists only between onResume and onPause, which is why many handlers check it for null.
   */
  private NewAlertDetailController             controller;
  /**
   * Created once on the first render and reused by later renders, so its callbacks always read the
   * current fields.
   */
  private AlertEvents                  actionListener;
  private ToolbarImageBehavior.ToolbarFadeListener toolbarBehavior;

  /**
   * Runs when the auto-close countdown started in autoOpenAttachment ends.
   */
  private void onAlertWindowTimeout()
  {
    finishWithEvent("AlertWindowTimeout");
  }

  /**
   * Reached from the PIN dialog's success callback, so the timeout is checked again; time may have
   * passed while the dialog was open.
   */
  private void handleReaction(AlertReaction2 answer, String extendedResponse, Void result)
  {
    UITrack.logUserAction("NewAlertsDetail." + answer + (extendedResponse != null ? ", ExtendedResponse: " + extendedResponse : ""));
    if (canInteract() && checkTimedOut())
    {
      log.warn(answer + " button was clicked but alert is already timed out - show ok button");
      Toast.makeText(getActivity(), stringResources.getAlertTimedOutMessage(), Toast.LENGTH_LONG).show();
      return;
    }
    if (controller == null)
      return;
    controller.submitResponse(answer, extendedResponse);
  }

  private void reportEvent(String event)
  {
    if (listener != null)
    {
      listener.onEventWithSource(event, chatSource);
    }
  }

  /**
   * Each press is tracked before the canInteract check, so presses that are then ignored still
   * show up in the user-action log.
   */
  private void handleButton(ResponseAction button, String extendedResponse)
  {
    switch (button)
    {
      case Positive:
        UITrack.logUserAction("NewAlertsDetail.positive");
        if (!canInteract()) return;
        if (checkTimedOut())
        {
          log.warn("Positive button was clicked but alert is already timed out - show ok button");
          Toast.makeText(getActivity(), stringResources.getAlertTimedOutMessage(), Toast.LENGTH_LONG).show();
          return;
        }
        // Alert PIN is required for a positive answer under ALWAYS_PIN or POSITIVE_ONLY.
        boolean confirmPositive = alert.getPinMode().equals(Alert.PinMode.ALWAYS_PIN) || alert.getPinMode()
            .equals(Alert.PinMode.POSITIVE_ONLY);
        final boolean pin = confirmPositive;
        BiometricAuth.authenticateFromFragment(BiometricAuth.AuthAction.AlertAcknowledgePositive,
            NewAlertsDetailsFragment.this, appConfig, pin, new AuthCallback()
            {
              @Override public void onSuccess(boolean viaDevicePin)
              {
                // A device-PIN success already counts as confirmation, so the alert PIN is
                // skipped: with pin true and viaDevicePin true, sendReaction submits directly;
                // with viaDevicePin false, the alert-PIN dialog follows.
                sendReaction(pin && !viaDevicePin, true, extendedResponse);
              }

              @Override public void onFailure(boolean alarmSilenced)
              {
                // A failed authentication goes on only when the alarm was silenced, and then the
                // alert PIN is still asked for if the pin mode requires it.
                if (!alarmSilenced)
                  return;
                sendReaction(pin, true, extendedResponse);
              }
            });
        break;
      case Negative:
        UITrack.logUserAction("NewAlertsDetail.negative");
        if (!canInteract()) return;
        if (checkTimedOut())
        {
          log.warn("Negative button was clicked but alert is already timed out - show ok button");
          Toast.makeText(getActivity(), stringResources.getAlertTimedOutMessage(), Toast.LENGTH_LONG).show();
          return;
        }
        // Mirror of the positive path: alert PIN is required under ALWAYS_PIN or NEGATIVE_ONLY.
        boolean confirmNegative = alert.getPinMode().equals(Alert.PinMode.ALWAYS_PIN) || alert.getPinMode()
            .equals(Alert.PinMode.NEGATIVE_ONLY);
        final boolean pinNeg = confirmNegative;
        BiometricAuth.authenticateFromFragment(BiometricAuth.AuthAction.AlertAcknowledgeNegative,
            NewAlertsDetailsFragment.this, appConfig, pinNeg, new AuthCallback()
            {
              @Override public void onSuccess(boolean viaDevicePin)
              {
                sendReaction(pinNeg && !viaDevicePin, false, extendedResponse);
              }

              @Override public void onFailure(boolean alarmSilenced)
              {
                if (!alarmSilenced)
                  return;
                sendReaction(pinNeg, false, extendedResponse);
              }
            });
        break;
      case Close:
        UITrack.logUserAction("NewAlertsDetail.close");
        if (canInteract())
        {
          reportEvent("UserClose");
          // Pops back to the history destination, removing it as well because the flag is
          // inclusive.
          popBackStackTo(R.id.action_history, true);
        }
        break;
      case Ok:
        UITrack.logUserAction("NewAlertsDetail.notice");
        // Acknowledge-only answer, used when the alert needs no real response.
        if (canInteract()) controller.submitResponse(AlertReaction2.USER_NOTICED, null);
        break;
    }
  }

  /**
   * Without an attachment, the window either counts down or leaves. Example: a close-inactive
   * timeout of -1 on an alert with phone numbers becomes 10, so buttons switch to Close and
   * onAlertWindowTimeout runs after 10000 ms; a timeout of 0, or -1 without phone numbers,
   * finishes at once.
   */
  private void autoOpenAttachment(Attachment attachment, boolean multipleAttachments)
  {
    if (attachment != null)
    {
      openAttachmentOrShow(attachment, multipleAttachments);
    }
    else
    {
      int autoCloseTimeout = appConfig.getCloseInactiveTimeout();
      if (autoCloseTimeout == -1 && !alert.getPhoneNumbers().isEmpty())
        autoCloseTimeout = 10;
      if (autoCloseTimeout > 0)
      {
        // Renders the Close button for the duration of the countdown.
        updateActionBar(true);
        Timing2.runOnce(autoCloseTimeout * 1000, this::onAlertWindowTimeout, true);
      }
      else
      {
        finishWithEvent("AlertAnswered");
      }
    }
  }

  /**
   * Maps positive to ACCEPTED and negative to REJECTED. With pin, a child dialog checks the
   * alert's own PIN and only its success callback submits, through handleReaction.
   */
  private void sendReaction(boolean pin, boolean positive, String extendedResponse)
  {
    AlertReaction2 reaction2 = positive ? AlertReaction2.ACCEPTED : AlertReaction2.REJECTED;
    if (pin)
    {
      String title;
      if (positive)
        title = stringResources.getPositivePinTitle();
      else
        title = stringResources.getNegativePinTitle();
      createChild(title, stringResources.getPinMessage(), stringResources.getPinConfirmText(), alert.getPin())
          .addSuccessCallback(ret -> handleReaction(reaction2, extendedResponse, (Void) ret));
    }
    else
    {
      controller.submitResponse(reaction2, extendedResponse);
    }
  }

  private void refreshActions()
  {
    updateActionBar(false);
  }
  
  /**
   * ok is true when no response is required or the user accepted or noticed, and only while the
   * controller reports the alert active; timeout forces the Close button regardless of state.
   */
  private void updateActionBar(boolean timeout)
  {
    if (composeView == null)
      return;

    boolean ok = alert.getResponseState() == StatusCode.NOT_REQUIRED || reaction == AlertReaction2.ACCEPTED || reaction == AlertReaction2.USER_NOTICED;
    ok &= controller != null && controller.isAlertActive();

    if (actionListener == null)
    {
      actionListener = new AlertEvents()
      {
        @Override public void onCall(Alert.PhoneNumber phone)
        {
          UITrack.logUserAction("NewAlertsDetail.callButton");
          if (!canInteract()) return;
          controller.sendAlertAction(phone);
        }

        @Override public void onChat()
        {
          UITrack.logUserAction("NewAlertsDetail.chat");

          if (!canInteract()) return;

          String id;
          // A continuing external alert's id takes precedence over the group alarm id as the chat
          // key.
          if (alert.hasExtContinuingAlert())
            id = alert.getExtContinuingAlert().getId();
          else
            id = alert.getGroupAlarmID();
          log.debug("Try to navigate to alert chat with id " + id);
          if (listener != null)
          {
            reportEvent("ChatClicked");
            listener.onEvent(id);
          }
          else
          {
            // Without a listener the fragment navigates itself, passing ChatID -1 and the alert id
            // as AlertID.
            navigateWithArguments(ActionToChatDetailDirections.actionToChatDetail().setChatId(-1).setAlertId(id));
          }
        }

        @Override public void onMute()
        {
          UITrack.logUserAction("NewAlertsDetail.mute");
          if (!canInteract()) return;
          controller.dismissAlert(alert);
        }

        @Override public void onButton(ResponseAction alertButton, String selected)
        {
          handleButton(alertButton, selected);
        }

        @Override public void onFragmentReady(HistoryFragmentType type, Fragment destination)
        {
          // Child fragments are remembered so onDestroyView can remove them.
          if (type == HistoryFragmentType.AlertAttachment) attachmentFragment = destination;
          else if (type == HistoryFragmentType.AlertReport) reportFragment = destination;
        }
      };
    }

    ResponseButtonType buttonMode = timeout ? ResponseButtonType.Close : resolveButtonMode();
    boolean compact = AlertApplication.isKeyguardLocked2(getContext(), appConfig.isLockScreenIgnored()) && compactLayout;
    NewAlertDetailComposeHelper.Companion.setNewAlertDetailUi(composeView, alert, appConfig, ok, alertGuid, getChildFragmentManager(), buttonMode,
        compact, actionListener);
  }

  private void openAttachmentOrShow(@Nullable final  Attachment attachment, boolean multipleAttachments)
  {
    if (attachment != null)
    {
      // Posted so the progress view appears after the current call returns.
      handler.post(this::showProgress);

      refreshActions();

      // More than one auto-open attachment leads to the chooser screen instead of opening one
      // directly.
      if (multipleAttachments)
      {
        log.info("AlertAttachment: showing attachment chooser because there is more than one attachment to auto open...");
        if (listener != null)
        {
          reportEvent("OpenAttachmentsOnResponse");
          listener.onAttachmentsOpened(alertGuid);
        }
        else
        {
          Bundle extras = new Bundle();
          extras.putString("ch.welvemex.alert-guid", alertGuid);
          BaseActivity.prepareExtras(extras);
          navigateWithArgs(R.id.action_preparedAttachmentsFragment, extras);
        }
      }
      else
      {
        if (controller == null)
          return;

        // The first element of the returned pair is the downloaded flag; the pair itself is passed
        // on unchanged.
        Pair videoTuple = AttachmentCache.prepareAttachmentFile(attachment);
        final boolean isDownloaded = (Boolean) videoTuple.first;
        // A download is needed only when the file is not present and the controller is not already
        // fetching it.
        boolean downloadNeeded = !isDownloaded && !controller.isDownloading(attachment);
        log.info("AlertAttachment: Auto-Opening attachment " + attachment.getTitle() + ". Is attachment downloaded: " + downloadNeeded);
        if (listener != null)
        {
          reportEvent("OpenAttachmentOnResponse");
          listener.onAttachmentResponse(alert, attachment, videoTuple, downloadNeeded);
        }
        else
        {
          FragmentActivity activity = getActivity();
          if (activity == null)
          {
            log.warn("AlertAttachment: Unable to auto open attachments - activity is not available");
            return;
          }

          AlarmAttachmentViewModel attachmentViewModel = new AlarmAttachmentViewModel(attachment,
              alert.getServerGUID(), "", videoTuple);
          if (downloadNeeded)
          {
            AttachmentOpener.openAttachment(attachmentViewModel, -1, -1, activity, activity.getSupportFragmentManager());
          }
          else
          {
            AttachmentOpener.showAttachmentProgress(attachment, attachmentViewModel, activity.getSupportFragmentManager());
          }
          // After handing the attachment to AttachmentOpener, the fragment leaves its own screen.
          navigateBack();
        }
      }
    }
    else
    {
      // A null attachment ends the alert window instead.
      finishWithEvent("Answered");
    }
  }

  /**
   * Also re-renders when timed out, so callers get the updated buttons as a side effect; a null
   * alert counts as not timed out.
   */
  private boolean checkTimedOut()
  {
    if (alert != null && alert.isTimedOut())
    {
      refreshActions();
      return true;
    }
    return false;
  }

  private void handleAcceptedReaction(AlertReaction2 reaction)
  {
    if (getActivity() == null)
      return;

    final Attachment attachment;
    final boolean multipleAttachments;
    // Attachments are considered only for ACCEPTED alerts with sub items. The last candidate
    // marked to open on alert wins, and multiple turns true from the second candidate on: for
    // A(open), B(no), C(open) the result is C with multiple true, which leads to the chooser.
    if (alert.hasSubItems() && reaction == AlertReaction2.ACCEPTED)
    {
      List<Attachment> attachmentList = alert.getAttachments();

      Attachment result = null;
      boolean multiple = false;
      for (Attachment candidate : attachmentList)
      {
        if (candidate.shouldOpenOnAlert())
        {
          if (result != null)
          {
            multiple = true;
          }
          result = candidate;
        }
      }
      attachment = result;
      multipleAttachments = multiple;
    }
    else
    {
      attachment = null;
      multipleAttachments = false;
    }

    // ACCEPTED and REJECTED wait 1000 ms before continuing; REJECTED always carries a null
    // attachment and so ends in the countdown-or-leave path, like every other reaction without the
    // delay.
    if (reaction == AlertReaction2.ACCEPTED || reaction == AlertReaction2.REJECTED)
    {
      hideProgress();
      handler.postDelayed(() -> autoOpenAttachmentDelayed(attachment, multipleAttachments), 1000);
    }
    else
    {
      autoOpenAttachment(null, false);
    }
  }

  private void autoOpenAttachmentDelayed(Attachment attachment, boolean multipleAttachments)
  {
    autoOpenAttachment(attachment, multipleAttachments);
  }

  /**
   * Checks run in order. USER_TIMEOUT, or a timed-out alert needing no response, gives Ok. With no
   * reaction yet and nothing sent, a TIMEOUT or NOT_REQUIRED state gives Ok, the only-positive
   * setting gives Positive, and otherwise both buttons stay. Any other case, such as an ACCEPTED
   * reaction, gives Close.
   */
  private ResponseButtonType resolveButtonMode()
  {
    ResponseButtonType mode = ResponseButtonType.PositiveAndNegative;
    if (reaction != null && reaction == AlertReaction2.USER_TIMEOUT
        || (alert.isTimedOut() && !alert.isResponseRequired()))
    {
      mode = ResponseButtonType.Ok;
    }
    else if (reaction == null && !alert.isAlreadySent())
    {
      StatusCode state = alert.getResponseState();
     if (state == StatusCode.TIMEOUT || state == StatusCode.NOT_REQUIRED
          || (alert.isTimedOut() && !alert.isResponseRequired()))
      {
        mode = ResponseButtonType.Ok;
      }
      else if (appConfig.isOnlyPositiveResponseAllowed())
      {
        mode = ResponseButtonType.Positive;
      }
    }
    else
    {
      mode = ResponseButtonType.Close;
    }
    return mode;
  }

  /**
   * A server GUID with one of these prefixes marks an alarm raised by the app itself. An exception
   * while checking is logged and treated as not local.
   */
  private boolean isLocalAlarm()
  {
    boolean isLocalAlarm = false;
    try
    {
      if (alert != null && !StringUtils.isNullOrEmpty(alert.getServerGUID()))
      {
        if (alert.getServerGUID().startsWith("__NOT_CONNECTED_LOCAL_ALARM__")
            || alert.getServerGUID().startsWith("__LOW_BATTERY_LOCAL_ALARM__")
            || alert.getServerGUID().startsWith("__APP_UPDATE_REQUIRED_ALARM__"))
        {
          isLocalAlarm = true;
        }
      }
    }
    catch (Exception e)
    {
      log.error("Failed to check alert on answer!", e);
    }
    return isLocalAlarm;
  }

  @Override
  public void alertAnswered(AlertReaction2 reaction)
  {
    log.debug("Alert " + (alert != null ? alert.getServerGUID() : "<unknown>") + " answered with reaction '" + reaction + "' ");

    if (isLocalAlarm())
    {
      log.debug("Close local alert");
      if (getActivity() != null)
      {
        closeWindow();
      }
      return;
    }
    // Local alarms have already returned above; from here the reaction is stored and rendered.
    // USER_TIMEOUT stops after the re-render, and ABORTED arriving from a push notification keeps
    // the window open.
    this.reaction = reaction;
    refreshActions();
    if (reaction == AlertReaction2.USER_TIMEOUT)
    {
      return;
    }
    if (reaction == AlertReaction2.ABORTED && fromPushNotification)
    {
      return;
    }
    handleAcceptedReaction(reaction);
  }

  @Override
  @NonNull
  protected BackgroundServiceController getServiceController()
  {
    return controller;
  }

  /**
   * Must be called before events occur for them to be routed to the listener.
   */
  public void setListeners(@Nullable FullScreenDialogFragment source, Listener listener)
  {
    this.listener = listener;
    this.chatSource = source;
  }

  public void setCompactLayout(boolean compact)
  {
    this.compactLayout = compact;
  }

  @Override
  public void alertTimeoutElapsed(AtomicBoolean ab)
  {
    // Without an activity the flag is left untouched, so the caller sees the timeout as not
    // handled.
    if (getActivity() == null)
      return;
    checkTimedOut();
    ab.set(true);
  }

  @Override
  public void setNewAlert(Alert alert)
  {
    // The alert must be set before refreshActions, which reads it whenever the Compose view
    // exists.
    showProgress();
    this.alert = alert;
    refreshActions();
  }

  @Override
  public void isInForeGround(AtomicBoolean ab)
  {
    // Reports foreground as having a live controller, which holds only between onResume and
    // onPause.
    ab.set(controller != null);
  }

  @Override
  public void setUnknownAlert()
  {
    log.error("Alert not found! This should not have happened!");
    if (getActivity() == null)
    {
      return;
    }
    // Close this alert window
    if (listener != null)
    {
      reportEvent("UnknownAlert");
    }
    else
    {
      closeWindow();
    }
  }

  @Override
  public void showDrafts()
  {
    refreshActions();
  }

  @Override
  public void gotoHistoryItem(HistoryItem item)
  {
    if (!canInteract())
      return;
    showProgress();
    Bundle extras = new Bundle();
    extras.putString("ch.welvemex.alert-guid", item.getItemId());
    BaseActivity.prepareExtras(extras);
    reportEvent("GoToHistory");
    navigateWithArgs(R.id.action_alertPagerFragment, extras);
  }

  @Override
  public void setWaitingForAlarmFromPushNotification(int count)
  {
    // The count is not shown; only a fixed message appears.
    showMessage(stringResources.getNewAlertMessage());
  }

  //region Lifecycle

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // setTurnScreenOn exists from API 27, so the screen is woken only on those versions.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1)
    {
      Activity activity = getActivity();
      if (activity != null)
      {
        activity.setTurnScreenOn(true);
      }
    }

    // newInstance presets fromNotification to true; otherwise it is read from the arguments, which
    // must be present.
    if (!fromNotification)
    {
      Bundle extras = getArguments();
      fromNotification = extras.getBoolean("ch.welvemex.alert-notification", false);
    }
    Bundle args = getArguments();
    if (args.containsKey("ch.welvemex.alert-guid"))
    {
      alertGuid = args.getString("ch.welvemex.alert-guid", null);
    }

    Asserts.assertTrue(alertGuid != null, "Server GUID not given!");
    composeView = new ComposeView(requireContext());
    return composeView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    if (alert != null && alert.isTimedOut())
    {
      boolean leaveCritical = appConfig.canSeePendingAlerts();
      int closeTimeout = appConfig.getPendingAlertsTimeout();
      // With pending alerts visible and a timeout above -1, cleanup happens once
      // (Timing2.nanoTime() - getElapseAt()) / 1000 reaches the timeout; a timeout of -1 never
      // cleans up, and hidden pending alerts always do.
      boolean cleanup = leaveCritical && closeTimeout > -1 ? ((int) ((Timing2.nanoTime() - alert.getElapseAt()) / 1000L)) >= closeTimeout : !leaveCritical;
      if (cleanup)
      {
        log.debug("Close and move alert " + alert.getServerGUID() + " to history");
        if (listener != null)
        {
          reportEvent("PendingAlertsTimeout");
        }
        else
        {
          closeWindow();
        }
        // The alert is marked noticed before the controller is dropped below.
        controller.applyAlertState(AlertReaction2.USER_NOTICED, alert);
      }
    }
    // Later controller callbacks and handlers see null and skip their work until the next
    // onResume.
    controller = null;
  }

  @Override
  public void onResume()
  {
    Bundle args = getArguments();
    fromPushNotification = args.getBoolean("ch.welvemex.from-push-notification", false);

    // A fresh controller is built on each resume from the guid, both notification flags and the
    // prepared alarm value, which is empty when absent.
    String preparedAlarm = args.getString("novaalert-prepared-ind-alarm", "");
    final Object[] params = new Object[] {alertGuid, fromNotification, fromPushNotification, preparedAlarm};
    controller = (NewAlertDetailController) createController(NewAlertDetailController.class, LoadingView.class, this, params);
    checkTimedOut();
    super.onResume();
  }

  @Override public void onDestroy()
  {
    super.onDestroy();
  }

  @Override public void onDestroyView()
  {
    // State may already be saved at this point, so removals use commitAllowingStateLoss.
    if (attachmentFragment != null)
      getChildFragmentManager().beginTransaction().remove(attachmentFragment).commitAllowingStateLoss();

    if (reportFragment != null)
      getChildFragmentManager().beginTransaction().remove(reportFragment).commitAllowingStateLoss();

    if (toolbarBehavior != null)
    {
      toolbarBehavior.detach();
      toolbarBehavior = null;
    }
    // A null view makes updateActionBar return early for any late refresh.
    composeView = null;
    super.onDestroyView();
  }

  //endregion

  @Override
  public void setWaitingForAlarmFromPushNotificationTimeout()
  {
    log.info("setWaitingForAlarmFromPushNotificationTimeout()");
    if (!canInteract())
      return;
    showProgress();
    showMessage(stringResources.getPushAlarmTimeoutMessage());
    // Ends like an unknown alert: the window closes, or the listener is told.
    setUnknownAlert();
  }

  /**
   * With a listener, only the event is reported. Otherwise, when pending alerts are visible and
   * alerts remain, the window closes, else the fragment navigates back; with no controller, alerts
   * are assumed to remain.
   */
  void finishWithEvent(String event)
  {
    if (listener != null)
    {
      reportEvent(event);
    }
    else if (canInteract())
    {
      boolean hasAlarms = true;
      if (controller != null && !controller.hasAlerts())
      {
        hasAlarms = false;
      }
      if (appConfig.canSeePendingAlerts() && hasAlarms)
      {
        closeWindow();
      }
      else
      {
        navigateBack();
      }
    }
  }

  /**
   * Sets the fields directly and mirrors them into the arguments, so onCreateView finds the same
   * guid and notification flag again after the fragment is recreated.
   */
  public static NewAlertsDetailsFragment newInstance(String alertId)
  {
    Asserts.assertTrue(alertId != null, "Must have an alert ID!");

    NewAlertsDetailsFragment fragment = new NewAlertsDetailsFragment();
    fragment.alertGuid = alertId;
    fragment.fromNotification = true;

    Bundle args = new Bundle();
    args.putString("ch.welvemex.alert-guid", alertId);
    args.putBoolean("ch.welvemex.alert-notification", true);
    args.putBoolean("ch.welvemex.from-push-notification", false);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Receives events and attachment requests that the fragment would otherwise handle itself when
   * hosted in a dialog.
   */
  public interface Listener
  {
    void onEvent(@NonNull String event);

    void onEventWithSource(@NonNull String event, @Nullable FullScreenDialogFragment source);

    void onAttachmentResponse(Alert alert, Attachment alertAttachment, Pair videoTuple, boolean downloadNeeded);

    void onAttachmentsOpened(String groupAlarmID);
  }
}
