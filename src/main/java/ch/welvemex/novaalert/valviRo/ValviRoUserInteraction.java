package ch.welvemex.novaalert.valviRo;

import android.content.Context;

import ch.welvemex.androidbase.ui.ValviroUI;

/**
 * Callbacks from the lone-worker logic into the platform UI: notification states, tones, dialogs
 * and messages.
 */
public interface ValviRoUserInteraction {

  /**
   * Notification states are bit flags that addNotificationStatus, setNotificationStatus and
   * removeNotificationStatus combine. 0 means no flag is set, and the value 1 is not used.
   */
  int DISABLED = 0;
  int STAND_BY = 2;
  int SELF_TESTING = 4;
  int IN_SERVICE = 8;
  int PRE_ALERTING = 16;
  int ALERTING = 32;
  int TECHNICAL_PROBLEM = 64;
  int SUSPENDED = 128;
  int NO_LOCATION = 256;
  int NO_CONNECTION = 512;
  int UNSUPERVISED = 1024;
  int UNSUPERVISED_PRE_ALERT = 2048;
  /**
   * 4112 = 4096 + 16, so this value also carries the PRE_ALERTING bit. A bitwise test for
   * PRE_ALERTING matches it too.
   */
  int LIFECHECK_PRE_ALERTING = 4112;

  /**
   * Ask the androidbase specific UI to update icons and menus based on the
   * current configuration.
   * 
   * @param aContext
   *          the context
   */
  void updateUI(Context aContext);

  /**
   * allow the GUI to add new androidbase based notification states since those
   * are cummulative.
   * 
   * @param aNewNotificationStatus
   *          the new notification status to be added to current notification
   *          status
   */
  void addNotificationStatus(int aNewNotificationStatus);

  /**
   * allow the GUI to set a new androidbase based notification state overwriting
   * any previous state.
   * 
   * @param aNewStatus
   *          the new notification status to be set overwriting any current
   *          notification status
   */
  void setNotificationStatus(int aNewStatus);

  /**
   * allow the GUI to remove a certain notification state.
   * 
   * @param aStatus
   *          the notification status to be removed
   */
  void removeNotificationStatus(int aStatus);

  /**
   * Acknowledge a notification (vibrate, screenflash or other visual and/or
   * sound)
   */
  void doAcknowledgeNotification();

  /**
   * Start the alert notification to inform the user about the alarm situation.
   */
  void startPreAlertNotification(boolean aPreAlertFinished);

  /**
   * Stop the pre-alert notification.
   */
  void stopPreAlertNotification();

  /**
   * Signal an error notification to the user.
   */
  void doErrorNotification();

  /**
   * Signal that a call is being dialed.
   */
  void doDialingNotification();

  /**
   * Signal that we are in service.
   */
  void doInServiceNotification();

  /**
   * Signal that we are out of service.
   */
  void doOutOfServiceNotification();

  /**
   * Inform the user that the unsupervised period has ended.
   */
  void doUnsupervisedEndNotification();

  /**
   * Inform the user that the unsupervised period has started.
   */
  void doUnsupervisedStartNotification();

  /**
   * Shows a toast with a short message.
   * 
   * @param aMessage
   *          the message to be shown as a toast.
   */
  void showShortMessage(String aMessage);

  /**
   * Start localization tone, updates icons.
   */
  void startLocalizationTone();

  /**
   * Stops the localization tone, updates icons.
   */
  void stopLocalizationTone();

  /**
   * checks if the localization tone is played
   * 
   * @return true if the localization tone is played , false otherwise
   */
  boolean isLocalizationTonePlaying();

  /**
   * displays a confirmation ui if the user wants to do something based on a
   * given question
   * 
   * @param aMessage
   * @param aSuccessButtonLabel
   * @return the result boolean
   */
  boolean askUserYesNo(String aMessage, String aSuccessButtonLabel);

  /**
   * Start "no location" notification, may update UI toolbar icons.
   */
  void startNoLocationNotification();

  /**
   * Stop "no location" notification, may update UI toolbar icons.
   */
  void stopNoLocationNotification();

  /**
   * Notify the user when the physical panic button has been pressed repeatedly.
   * 
   * @param anEventcount number of times the button has been pressed
   * @param aConsecutiveCountThreshold minimum consecutive pressing to trigger the action associated with that button
   */
  void doPanicButtonDoublePressNotify(int anEventcount, int aConsecutiveCountThreshold);

  /**
   * Start "unsupervised" pre-alert notification.
   */
  void startUnsupervisedPreAlert();

  /**
   * Stop "unsupervised" pre-alert notification.
   */
  void stopUnsupervisedPreAlert();

  /**
   * Ask the user for the block-while-local-call permission.
   */
  void askForBlockWhileLocalCallPermission();

  /**
   * Used by ValviRoContext for busy indicators and confirmation dialogs. The context calls it
   * only when a user interaction exists.
   */
  ValviroUI getGUIInterface();

}
