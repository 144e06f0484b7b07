package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.xml.entities.ContinuingAlarmAction;
import ch.welvemex.mobile.domain.AnsweredAlert;
import ch.welvemex.mobile.domain.ContinuingAlert;
import ch.welvemex.mobile.domain.HistoryItem;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.mobile.domain.ServerDegradationSeverity;
import ch.welvemex.mobile.domain.TriggerableAlert;

import java.util.Date;
import java.util.List;

/**
 * Supplies the texts that the controller shows to the user, each as a ready String. Methods
 * without parameters return a fixed text, and methods with parameters build their text from the
 * given values. None of the methods has a default body, so a method added here must be implemented
 * in every implementing class before the code compiles.
 */
public interface MessageProvider {

    /**
     * @return the test message to check bt settings
     */
    String getBTLossDetectionTestMessage();

    String getGroupMembersTitle();

    String getFirstEnterChatName();

    String getNovaChatTitle();

    String getFirstChoseMemberBeforeAdd();

    String getEnterPerson();

    String getEnterLocationTitle();

    String getEnterLocation();

    String getDeclineTitle();

    String getAdditionalPermissions();

    String getAlertListExtension();

    // Constants
    String getAppName();

    String getDeleteMessage();

    String getCopy();

    String getMessageCopied();

    String getYouJoined();

    // Menü
    String getLogInTo(String server);

    String getLogInTitle();

    String getLogOutFrom(String server);

    String getLogOutTitle();

    String getAddIpOutput();

    String getAddTitle();

    // Fragments
    String getOpenHistory();

    String getLogEmailSubject();

    String getBioAuthTitle();

    String getFirstChoseMemberBeforeCreateChat();

    /**
     * This takes an already formatted String rather than a count. Any number or list formatting of
     * the deleted items happens in the caller.
     */
    String getDeletedItems(String deletedItems);

    String getDeletedItem();

    String getRestoreItmes();

    String getUserLeftTheGroup(String deviceName);

    /**
     * This receives the whole HistoryItem, not a name. The implementation chooses which of the
     * item's fields appear in the question.
     */
    String getRemoveFromHistory(HistoryItem item);

    String getOpenChat();

    String getRemoveFromHistoryTitle();

    String getErrorDownloadingAttachment();

    String getUserWasAdded(String name);

    String getFailedToAddPerson();

    String getMoveAlertToHistory();

    String getAddMember();

    String getRemoveMember();

    String getLeaveChat();

    String getCreateChat();

    String getRenameChat();

    String getOverview();

    String getAnswerAgain();

    String getAcknowledgeMessage();

    String getPrivacyPolicyTitle();

    String getHistoryScreenTitle();

    String getUnknown();

    String getTriggerAlertNotification(String name);

    String getUnknownChatMessage();

    String getTriggeringAlert();

    String getErrorTitle();

    String getSuccessfullyLoggedIn();

    String getLoggedIn();

    String getInvalidCredentials();

    String getSearching();

    String getLoggedOutForAlerts();

    String getNoConnection();

    String getRetry();

    /**
     * A second getAlertMessageTitle further down takes a TriggerableAlert. A call with a bare null
     * argument resolves to that one-argument form, not to this one.
     */
    String getAlertMessageTitle();

    String getExtentTime();

    String getExtendingTime();

    String getPersonAlreadyAdded(String name);

    String getErrorEnteringUnsupervisedArea();

    String getErrorExitingUnsupervisedArea();

    String getLoading();

    String getInstallTitle();

    String getVeryGood();

    String getGood();

    String getRoutesAddRemark();

    String getDegradedServerTitle();

    String getFinishedRoute(String routeName);

    String getMissingRequiredPermission(String permission);


    /**
     * @return the title for the lone worker remaining time
     */
    String getValviRo();

    String getValviRoEndDisabledMsg();

    /**
     * The displayed time in seconds will be the time remaining until the call will happen
     *
     * @param seconds the seconds remaining until call
     * @return the message with seconds left countdown
     */
    String getValviRoWaitingForCall(int seconds);

    /**
     * The count is in whole seconds, like the waiting-for-call text above. Callers holding
     * milliseconds must divide first, so 90000 ms is passed as 90.
     */
    String getValviRoCanBeEndedIn(int seconds);

    String getValviRoSuspendFor(int handOverTime);

    /**
     * Both counts are int and are not checked for order by the compiler. Keep seconds first and
     * the total second.
     */
    String getValviRoResetAlert(int seconds, int all);

    String getZipLogsDialogTitle();

    String getZipLogsDialogMessage();

    String getBackgroundPermissionDialog(String permission);

    String getBackgroundLocationAlways();

    String getBackgroundLocationDialogMessage();

    String getSMSNumber();

    String getLowBattery();

    String getAdditionalPermissionsDialog();

    String getOk();

    String getKpeSettingsTitle();

    /**
     * This overload is chosen by arity alone, so getAlertMessageTitle(null) compiles and reaches
     * this method with a null alert.
     */
    String getAlertMessageTitle(TriggerableAlert alert);

    String getReportTitle();

    String getChangeUsernameAndPasswortOption();

    String getChangePassword();

    String getShutdownApplicationOption();

    String getVeryBad();

    String getBad();

    /**
     * @return the text for a chat message whose sending failed for an unknown reason.
     */
    String getComunicationError();

    /**
     * @return the title of the chat wide comunication error dialog.
     */
    String getComunicationErrorTitle();

    /**
     * @return the title of the unknown error dialog.
     */
    String getUnknownErrorTitle();

    /**
     * Creates the error message for the illegal concurrent access error dialog.
     *
     * @param concurrentUser The name of the concurrent user.
     * @param thisUser       The name of this device.
     * @return The concurrent access error message.
     */
    String getConcurrentResponseMessage(final String concurrentUser, final String thisUser);

    /**
     * @return The concurrent connect dialog message.
     */
    String getConcurrentConnect();

    /**
     * @return The connection title dialog message
     */
    String getConnectionTitle();

    /**
     * @return the Title for the text field description for the number of attachments of a chat message.
     */
    String getAttachments();

    /**
     * Creates a short error notification message for a failed chat message.
     *
     * @param messageId The id of the failed chat message.
     * @return The error message of the given chat message
     */
    String getChatMessageErrorText(String messageId);

    /**
     * Creates the text message which will be send in case the user wants to resend after a error.
     *
     * @return The text for the resend button.
     */
    String getResendText();

    /**
     * Creates the text message which will be displayed for pending chat messages.
     *
     * @return The text for pendings.
     */
    String getChatMessagePendingText();

    /**
     * Creates the message of the mark as read action for a chat message dialog.
     *
     * @return The resource with the message.
     */
    String getMarkAsReadText();

    /**
     * Creates the text message which will be displayed for fields with a minimum character amount requirement.
     *
     * @param amount The amount of minimum characters.
     * @return The formatted message.
     */
    String getMinCharactersRequired(final int amount);

    /**
     * Creates the text message which will be displayed for fields with a maximum character amount requirement.
     *
     * @param amount The amount of maximum characters.
     * @return The formatted message.
     */
    String getMaxCharsAllowed(final int amount);

    /**
     * @return the title for the dialog asking the user if he really wants to clear all continuing alerts
     */
    String getReallyClearContinuingTitle();

    /**
     * @return The message for the dialog asking the user if he really wants to clear all continuing alerts.
     */
    String getReallyClearContinuing();

    /**
     * @return the title for the build in replay action to a chat notification for the chat message.
     */
    String getReplyActionText();

    /**
     * @return The title of the dialog for an invalid entry.
     */
    String getInvalidEntryTitle();

    //---------------------------------------------------------------------------------Integration of SMS / DOWNLOAD

    /**
     * @return The message displayed in case the NovAlert SMS inbox is not installed on the device
     */
    String getNovaalertSMSInsNotInstalled();

    /**
     * @return The message displayed to ask user if we should at least try to send the SMS
     */
    String getTrySendSMS();

    /**
     * @return The message displayed when the user intends to download a file from the backend.
     */
    String getDownloading();

    /**
     * @param fileName The name of the failed file
     * @return The message to be displayed in case that the downloaded file could not be opened.
     */
    String getErrorOpenFile(final String fileName);

    /**
     * @return The message to be displayed in case an URL could not be opened.
     */
    String getErrorOpenUrl();

    /**
     * @return The text for opening an attachment.
     */
    String getOpenAttachment();

    /**
     * @return The title to be shown for downloads
     */
    String getDownloadTitle();

    /**
     * @return The message to be shown in case the download failed.
     */
    String getDownloadFailed(final String fileName);

    String getSomethingWentWrong();

    /**
     * @return The device name of this device.
     */
    String getThisDevice();

    //---------------------------------------------------------------------------------End Integration of SMS / DOWNLOAD


    //---------------------------------------------------------------------------------Integration of SYSTEM

    /**
     * @return The message to be show when the application is running in offline mode.
     */
    String getOfflineWarningMessage();

    /**
     * @return The title to be show when the application is running in offline mode.
     */
    String getOfflineWarningTitle();

    /**
     * @return The message to be shown when no channel is selected.
     */
    String getNoChannelSelected();
    //---------------------------------------------------------------------------------End Integration of SYSTEM

    /**
     * @return The given file size formatted for display.
     */
    String getDisplayFileSize(int bytes);

    /**
     * @return The total size of all attachments formatted for display.
     */
    String getTotalAttachmentSize(final int bytes);

    /**
     * @return The message displayed when the user tries to attach an image, but the photo is already added to the message.
     */
    String imageAlreadyExits();

    /**
     * @return The message displayed when the user tries to attach a voice message, but it already exists
     */
    String voiceMessageAlreadyExits();

    /**
     * @return The message displayed when the user should hold down the record button.
     */
    String getHoldToRecordVoiceMessage();

    /**
     * @return The message displayed while the audio record is currently running.
     */
    String getRecordRunningText();

    String getUseTemplate();

    String getPINTitle();

    String getEnterPin();

    String getWrongPINTitle();

    String getWrongPIN();

    String getAutoRevokePermissionsTitle();

    String getAutoRevokePermissionsDetailed();

    String getSuccessfullyLoggedOut();

    String getLogOutFailed();

    String getLogInFailed();

    String getChangeUsernameTitle();

    /**
     * @return The localized message to be shown when the creation of a chat should be aborted.
     */
    String getUserAbort();

    String getLogOnOffScreenTitle();

    String getUpdateNow();

    String getPushToTalkMessageName();

    String getSelectLocationTitle();

    String getMapViewTitle();

    String getNoCurrentLocation();

    String getActivate();

    String getDeactivate();

    String getTryAgain();

    String getConfigTitle();

    String getConfirmCheckpointTitle();

    String getConfirmCheckpoint(String checkpoint);

    String getConfirmPositive();

    String getConfirmNegative();

    String getStartRoute();

    String getStopRoute();

    String getReportScreenTitle();

    String getTriggerAlretTitle();

    String getNoConnectionAlertTitle();

    String getNoConnectionAlertMessage();

    String getValidTo();

    String getValidFrom();

    String getIncommingAlertScreenTitle();

    String getOverlayPermissionRequired();

    String getDetailedLocationPermission();

    String getDetailedStoragePermission();

    String getDetailedPhonePermission();

    String getDetailedMicPermission();

    String getDetailedOverlayPermission();

    String getDetailedDnDPermission();

    String getSettingsScreenTitle();

    String getAppUpdateNotificationTitle();

    String getAppUpdateNotificationText();

    String getPushNotificationTitle();

    String getCheckingAppPermissions();

    String getAppUpdateAvailable();

    String getAppUpdateDownloading();

    String getAppUpdateFailed();

    String getRespondPositive();

    String getRespondNegative();

    String getOverlayPermissionRequiredTitle();

    String getDnDPermissionRequired();

    String getDnDPermissionTitle();

    String getMuteLocalisationTone();

    String getLocalisationToneTitle();

    String getLocalisationToneActive();

    String getDisabled();

    String getFailedToSendRouteReport();

    String getPermissionsRequired();

    String getDnDWarningTitle();

    String getDnDWarningMessage();

    String getGPSRequiredTitle();

    String getGPSRequired();

    String getFailedToUploadImage();

    String getTimedOut();

    String getReportErrorTitle();

    String getReportErrorPlaceholder();

    String getReportErrorFailed();

    String getReportErrorSuccess();

    String getReportErrorMessage();

    String getReportErrorButton();

    String getErrorIdentitySetFailed();

    String getErrorLocationSendFailed();

    /**
     * The count is passed in rather than formatted by the caller. The wording for any count,
     * including zero, is left to the implementation, and the message variant below takes the same
     * count.
     */
    String getMissedAlertsTitle(int amount);

    String getMissedAlertsMessage(int amount);

    /**
     * This single-count form takes only the number still to upload. The two-argument form further
     * down also takes the count already uploaded, so choose by how many counts are at hand.
     */
    String getUploadAttachments(int toUpload);

    String getCurrentState();

    String getCurrentServerState();

    String getNowLoggedInForAlarming();

    String getHandoverDisabled();

    String getRouteControl();

    String getRouteScreenTitle();

    String getAlreadyOnRoute();

    /**
     * Both values are Strings, so the time arrives already formatted by the caller. Swapping
     * checkpoint and time still compiles.
     */
    String getNextCheckpoint(String checkpoint, String time);

    String getUpdatingLocalization();

    String getExitUnsupervisedArea();

    String getReallyExitUnsupervisedArea();

    /**
     * The remaining time is in whole minutes, so two hours is passed as 120. Any fraction of a
     * minute is dropped by the caller before this call.
     */
    String getTimeRemainingToCheckpoint(int min);

    String getEnterUnsupervisedDuration();

    String getEnterUnsupervisedArea();

    String getReallyStopValviRoSupervision();

    String getNFCRequiredTitle();

    String getNFCRequired();

    /**
     * Writing final on a parameter of an interface method does not make it part of the signature.
     * Implementations may leave it out and reassign the parameter, so it has no effect on them.
     */
    String getReallyStopRoute(final String route);

    String getErrorSendingLocation();

    String getSendingCheckpoint();

    String getTimeRemainingToCheckpointShort(int timeRemaining);

    /**
     * @param route The name of the route to stop
     * @return The error message to be displayed in case the route could not be stopped
     */
    String routeCouldNotBeStopped(final String route);

    String getConfigChanged();

    String getAreYouSure();

    String getSynchronizingAlertWithServer();

    String getUnsupportedClientVersionTitle();

    String getWrongCredentialsTitle();

    String getUnsupportedClientVersion();

    String getBluetoothSosButtonConnectionLost();

    /**
     * @return the message for the Bluetooth SOS button out of battery dialog
     */
    String getBluetoothSosButtonPowerCritical();

    String getBluetoothSosButtonConnected();

    /**
     * This takes the device name as plain text, not a device object. The caller decides which name
     * is shown.
     */
    String getNotSupported(String deviceName);
    
    String getUnknownSslError();
    
    String getServerCertificateNotTrustedError();
    
    String getClientCertificateNotTrustedError();
    
    String getZippingFailed();

    String getZippedSuccessfully();

    String getSoSButtonActive();

    String getConnectionBroken();

    String getGSensorCalibratorScreenTitle();

    String getGoToAlertTitle();

    String getMovementAlertBound();

    String getEscapeAlertBound();

    String getOr();

    String getAlertIsNotAssigned();

    String getDebugLocationScreenTitle();

    String getCurrentNetwork();

    String getLastLocation();

    String getNoConnectionTitle();

    /**
     * Get the message to indicate that we use the old location
     *
     * @param millis The age of the location in millis
     * @return The message to send to the user
     */
    String getUseOldLocationWithAge(final long millis);

    String getUseNoLocation();

    String getWaitingForRouteStart();

    String getResponses();

    String getWelvemexTimeRemainingToCheckpoint(int timeRemaining);

    String getErrorReportCancelled();

    String getUploading();

    String getStandByMode();

    String getAlreadyAnsweredTitle();

    String getMenuItemDeleteContinuingAlerts();

    String getReconnectStart();

    String getReconnectSuccessful();

    String getReconnectTitle();

    String getReconnectFailed();

    String getWillReconnect();

    String getHistoryTitle();

    String getTimeSpanInWords(long timeSpan);

    /**
     * Trigger alert message
     * @param alertName The name of the alert
     * @return The message to be displayed
     */
    String getReallyTriggerAlert(final String alertName);

    /**
     * Arity, not argument type, separates this from the one-argument form. A call with a null
     * alert still selects this overload, and the name is passed in separately from the alert.
     */
    String getReallyTriggerAlert(TriggerableAlert alert, final String alertName);

    String getTriggerableScreenTitle();

    String getPassiveWiFiCheckpoint(String checkpointName);

    String getPassiveNFCCheckpoint(String checkpointName);

    String getPassiveBTBeaconCheckpoint(String checkpointName);

    String getDescriptionFor(TriggerableAlert alert);

    String getTriggerWithDegradedServer(String alertName);

    String getTriggeredAlarmWithDegradedServer(String alertName);

    String getUnknownAlert();

    String getLocalisation();

    String getRegisterLossDetection(String deviceName);

    String getExternalPanicButtonConfigWrong();

    String getDeregisterLossDetection(String deviceName);

    String getRegisterBTButtonSucceeded(String deviceName);

    String getRegisterBTButtonFailed();

    String getDeRegisterBTButtonFailed();

    String getConnected();

    String getDeRegisterBTButtonSucceeded(String deviceName);

    /**
     * Unlike most members, this transforms text supplied by the caller instead of returning a
     * message. Its result for empty or null input is not fixed by this interface.
     */
    String capitalizeFirstLetter(String text);

    String disablingKioskMode();

    String enablingKioskMode();

    String enterSearchString();

    String getAbort();

    String getAbortAlertFirst();

    String getAbortIn(int seconds);

    String getAboutTitle();

    String getAccessDenied();

    String getAccessToAlertDenied();

    String getActivateBtButtonDialog();

    String getActivateButtonTitle();

    String getActivateCordDialog();

    String getActivateLicense();

    String getAddPerson();

    String getAlertAborted();

    String getAlertAlreadyAnswered(AnsweredAlert alert);

    String getAlertAlreadyAnsweredTitle();

    String getAlertCanNoteBeMoved();

    String getAlertCouldNotBeTriggered();

    String getAlertCouldNotBeTriggeredTitle();

    /**
     * BackgroundAlertType is neither imported nor qualified, so Java resolves it from this
     * interface's own package. Moving the interface to another package needs an added import for
     * it.
     */
    String getAlertDescriptionForBackgroundAlert(BackgroundAlertType type);

    String getAlertDetailsTitle();

    String getAlertDeviceConfigurationTitle();

    String getAlertImageTitle();

    String getAlertNotTriggered();

    String getAlertNotificationChannelName();

    String getAlertNotificationDescription();

    String getAlertSuccessfullyTriggered();

    String getAlertingOver();

    /**
     * An empty list satisfies this signature. What text results for no names, or for duplicate
     * names, is decided by the implementation.
     */
    String getAlreadyAnsweredBy(List<String> names);

    String getAlreadyAnsweredByTitle();

    String getAndroidVersionInfo();

    String getAnsweredAlertScreenTitle();

    String getAnsweringAlert();

    String getAppUpdateReady();

    String getAtChats(int amount);

    String getAttachmentNotSupported();

    String getAttachmentUploadNotSupported();

    String getAttentionTitle();

    String getAutomaticallyCheckpoint();

    String getBatteryLevel();

    String getBatteryWhitelist();

    String getBatteryWhitelistTitle();

    String getBeaconVisibleAlertTitle();

    String getBioAuthFailed();

    String getBluetoothPermissionDetailed();

    String getBtButtonConfigWrongWarning();

    String getBtButtonScreenTitle();

    String getBtTestMessage();

    String getBtTestStart();

    String getBtTestTitle();

    String getCalibrationInterval();

    String getCalibrationMovementDuration();

    String getCalibrationMovementDurationTitle();

    String getCalibrationMovementIntervalTitle();

    String getCalibrationMovementLower();

    String getCalibrationMovementLowerTitle();

    /**
     * The two ints and the two floats are only checked by type, so swapping interval with
     * duration, or lower with upper, still compiles. Keep the argument order interval, duration,
     * lower, upper, for example 10, 3, 0.2f, 1.5f.
     */
    String getCalibrationMovementSummary(int interval, int duration, float lower, float upper);

    String getCalibrationMovementUpper();

    String getCalibrationMovementUpperTitle();

    String getCalibrationNumberNotPositive();

    String getCalibrationPositionAngle();

    String getCalibrationPositionAngleInvalid();

    String getCalibrationPositionAngleTitle();

    String getCalibrationPositionDuration();

    String getCalibrationPositionDurationTitle();

    String getCalibrationPositionIntervalTitle();

    /**
     * All three arguments are int, so their order is not checked by the compiler. Pass interval,
     * duration and angle in that sequence.
     */
    String getCalibrationPositionSummary(int interval, int duration, int angle);

    String getCalibrationSensorErrorDeactivated();

    String getCalibrationSensorErrorInvalid();

    /**
     * The movement here is a double, while the movement summary takes float bounds. Passing such a
     * value on to that summary needs an explicit cast that drops precision, so 0.1 becomes
     * 0.100000001 as a float.
     */
    String getCalibrationSensorMovement(double movement);

    String getCalibrationSensorPosition(int angle);

    String getCalibrationSensorStepHorizontal();

    String getCalibrationSensorStepUp();

    String getCalibrationSensorStepVertical();

    String getCamera();

    String getCameraPermissionRequired();

    String getCell();

    String getCellular();

    String getCertificateIssuer();

    String getCertificateSubject();

    String getCertificateTitle();

    String getChangeCredentials();

    String getChangeMasterURI();

    String getChangeMasterURIOption();

    String getChangeMasterURITitle();

    String getChangePasswordTitle();

    String getChangeUsername();

    /**
     * This combines a ContinuingAlarmAction, free text and the own flag into one message. The flag
     * gives two variants of the same action.
     */
    String getChatAlertUpdateMessage(ContinuingAlarmAction action, String text, boolean own);

    String getChatErrorMessage(int errorCode);

    String getChatHeaderToday();

    String getChatInputHint();

    String getChatMembersText();

    String getClearAnsweredAlertsHistory();

    String getClearAnsweredAlertsHistoryTitle();

    String getClearHistory();

    String getClearHistoryTitle();

    String getClearLocation();

    String getClearTriggeredAlertsHistory();

    String getClearTriggeredAlertsHistoryTitle();

    String getClose();

    String getCommonNotificationChannelName();

    String getCommunicationWentWrong();

    String getConcurrentConnectTitle();

    String getConfigReadOnly();

    String getConfigReadOnlyTitle();

    String getConfigReceived();

    String getConfirmIn(int seconds);

    String getConfirmTitle();

    String getConflictKeyMustBeDefined(String key);

    /**
     * Key and value are both Strings, so the order key then value is not checked at compile time.
     */
    String getConflictKeyMustBeSetToX(String key, String value);

    String getConflictNoLocalisation();

    String getConflictNoPassiveAlert();

    String getConflictValueIsInvalid(String key, String value);

    String getConflicts();

    String getConflictsInProfile();

    /**
     * The min and max bounds are both int, so passing them in the wrong order compiles without
     * error. The pre-alert and silent pre-alert variants that follow have the same signature, and
     * only the method chosen selects which text is built.
     */
    String getConformityIntegerRangeError(String name, int min, int max);

    String getConformityPreAlertRangeError(String name, int min, int max);

    String getConformitySilentPreAlertRangeError(String name, int min, int max);

    String getConnecting();

    String getConnectionSettingsScreenTitle();

    String getContinueRoute();

    String getContinuingAlertFalse();

    String getContinuingAlertStarted();

    String getContinuingAlertStop();

    String getContinuingAlertStopped();

    String getContinuingAlertStoppedAsFalseAlert();

    String getContinuingAlertUpdate();

    String getContinuingAlertUpdated();

    String getContinuingAlertsScreenTitle();

    String getContinuingRoute();

    String getContinuingScreenTitle();

    String getCordActive();

    String getCordAlert();

    String getCurrentPosition(String position);

    String getDataSaverWhitelistText();

    String getDataSaverWhitelistTitle();

    /**
     * A java.util.Date holds only an instant with no time zone. The zone and format used for
     * display are therefore decided inside the implementation, and this applies equally to the
     * time and date-time variants.
     */
    String getDate(Date date);

    String getDateTime(Date date);

    String getDateTimeAccurate(Date date);

    String getDeactivateBtButtonDialog();

    String getDeactivateButtonTitle();

    String getDeactivateCordDialog();

    String getDeactivateDemoMode();

    String getDeactivateDemoModeTitle();

    String getDeactivateLicense();

    String getDebugConnectionScreenTitle();

    String getDebugSensorProfilScreenTitle();

    String getDeleteAlertChat();

    String getDemoWelcomeTitle();

    String getDeregisterBtButton(String deviceName);

    /**
     * Both overloads are named getDetails, and the compiler picks one from the argument's declared
     * type, not from the alert's runtime class. An alert held in a variable of any other type must
     * be cast to AnsweredAlert or ContinuingAlert before either overload applies.
     */
    String getDetails(AnsweredAlert alert);

    String getDetails(ContinuingAlert alert);

    String getDetailsTitle();

    String getDeviceAdminTitle();

    String getDeviceAdminDescription();

    String getDisclaimerText();

    String getDisclaimerTitle();

    String getDocumentDescription();

    String getEMailAddress();

    String getEnterManualLocation();

    String getErrorUnknownTagAction();

    String getGPSDisabled();

    String getGPSEnabled();

    String getGPSLocation();

    String getGiveUp();

    String getGotLocation();

    String getHandover();

    String getHours(int hours);

    String getImageError();

    String getInjuredConformity();

    String getInjuredConformityX(String name);

    String getInputMustNotBeEmpty();

    String getInvalidEncryption();

    String getInvalidHost();

    String getInvalidMasterUri();

    String getInvalidPassword();

    String getInvalidPort();

    String getInvalidProductionModePassword();

    String getInvalidQRCode();

    String getInvalidUsername();

    /**
     * The boolean gives two variants of the licensing failure text. The error code and the error
     * message are passed separately, so callers must keep them paired.
     */
    String getKpeLicensingFailed(boolean activate, int errorCode, String errorMessage);

    String getLanguageCode();

    String getLastUpdated();

    String getLeaveContinuingAlertChatTitle();

    String getLocalizationFailed();

    String getLocalizationTitle();

    String getLocationNotOnMap();

    String getLocationPermission();

    String getValviRoActive();

    String getValviRoCalling(String number);

    String getValviRoLoggingOff();

    /**
     * The current position and the total are both int. Passing them swapped compiles and yields a
     * text with the numbers reversed.
     */
    String getValviRoLoggingOn(int current, int all);

    String getValviRoLogonError(String error);

    String getValviRoLogoutError(String error);

    String getValviRoMonitoringSuspended(int minutes);

    String getValviRoMute(int seconds);

    String getValviRoMuteOnlyIn(int seconds);

    String getValviRoMuted();

    String getValviRoNoConnection();

    String getValviRoNoCurrentLocation();

    /**
     * The button name comes first and the count second. Their types differ, so the compiler
     * catches a swap.
     */
    String getValviRoPanicButtonUsage(String buttonName, int count);

    String getValviRoReallyEndAlert();

    String getValviRoReallyResetAlert();

    String getValviRoReallyTriggerButton();

    String getValviRoResetAlertError(String error);

    String getValviRoScreenTitle();

    String getValviRoSelfTestFailed(String reason);

    String getValviRoStarted();

    String getValviRoStateAlerting();

    String getValviRoStateInService();

    String getValviRoStateNoLocation();

    String getValviRoStatePreAlert();

    String getValviRoStateSelfTesting();

    String getValviRoStateStandBy();

    String getValviRoStateSuspended();

    String getValviRoStateTechnicalProblem();

    String getValviRoStateUnsupervised();

    String getValviRoStillRunning();

    String getValviRoStillRunningTitle();

    String getValviRoTechnicalProblem(String problem);

    String getValviRoTestCordError();

    String getValviRoTestCordIn();

    String getValviRoTestCordOut();

    String getValviRoTestEscape();

    String getValviRoTestEscapeError();

    String getValviRoTestLocation();

    String getValviRoTestLocationError();

    String getValviRoTestLocationErrorDetail(String detail);

    String getValviRoTestManDownError();

    String getValviRoTestManDownHorizontal();

    String getValviRoTestManDownUpright();

    String getValviRoTestNoLocalizationConfigured();

    String getValviRoTestNoMovement();

    String getValviRoTestNoMovementError();

    String getValviRoTestPanicButton();

    String getValviRoTestPanicButtonError();

    String getValviRoTriggerError();

    String getValviroConfigurationError();

    String getValviroNotificationChannelName();

    String getValviroNotificationDescription();

    String getValviroServersideLifecheckTriggered();

    String getLossAlert();

    String getLossDetectionNotAllowedToDisable();

    String getLost();

    String getMacroFailed();

    String getMacroFailedTitle();

    String getMacroParameter();

    String getMacroSuccess();

    String getMacroSuccessTitle();

    String getMacroTitle();

    String getMapTitle();

    String getMessageCouldNotBeSent();

    String getMicrophone();

    String getMissedCheckpointOnRoute(String checkpoint, String route);

    String getMuteAlert();

    String getMuteTitle();

    String getMutedTill(Date date);

    String getNameRequired();

    String getNearbyDevices();

    String getNeverUpdated();

    String getNewAlerts(int amount);

    String getNewAlertsScreenTitle();

    String getNewMessages(int amount);

    String getNextLocation();

    String getNo();

    String getNoDataEntered();

    String getNoReconnectRequired();

    String getNoResponseRequired();

    String getNoResultsFound();

    String getNotAllowedToDisableBtButton();

    String getNotLoggedIn();

    String getNotificationTitle();

    String getWelvemexDateTime(Date date);

    String getNowLoggedOutForAlarming();

    String getOkIn(int seconds);

    String getOneFieldRequired();

    String getOneHour();

    String getOneMonth();

    String getOpenConfigFile();

    String getOverlayPermission();

    String getOwnChatUser();

    String getPIN();

    String getPTTMessageDescription();

    String getPanicAlert();

    String getPassiveCheckpoint();

    String getPendingScreenTitle();

    String getPermissionNotificationChannelName();

    String getPermissionNotificationDescription();

    /**
     * The logged-in count comes before the total. For three of five persons, pass 3 then 5,
     * because the compiler cannot catch a swap.
     */
    String getPersonsLoggedIn(int loggedIn, int all);

    String getPhone();

    String getPhoneNumber();

    String getPhoneNumber2();

    String getPhoneNumberTitle();

    String getPostNotificationPermissionText();

    String getPostNotificationPermissionTitle();

    String getPreAlertDesc(String alertName);

    String getPreAlertTitle();

    String getProductionModeEnabled();

    String getPttCallError();

    String getPttCallMessage(String name);

    String getPttCallSend();

    String getPttCallTimeOut(int seconds);

    String getPttCallTitle(String name);

    String getPttSwitchChannel();

    String getPttTitle();

    /**
     * This method yields one description for each notification type passed in. It is keyed by
     * IncommingAlert.NotificationType as written.
     */
    String getPushChannelDescription(IncommingAlert.NotificationType notificationType);

    String getQRCodeScanner();

    String getQuitNovaalert();

    /**
     * The report id is a long. An int id widens to it implicitly, but a long id must not be
     * narrowed before the call.
     */
    String getReUploadErrorReport(long reportId);

    String getReallyContinueRoute(String route);

    String getReallyDeleteFile();

    String getReallyMakeCall(String number);

    String getReallyMoveTimedOut();

    String getReallyMoveTimedOutTitle();

    String getReallyRemoveContinuing(ContinuingAlert alert);

    String getReallyRemoveContinuingTitle();

    String getReallyRestartWorkerSupervision();

    String getReallyRunMacro();

    String getReallyRunMacroTitle();

    String getReallyStartRoute(String route);

    String getReallyTriggerAlertTitle();

    String getRegisterBtButton(String deviceName);

    String getRegisterLossDetectionSucceeded(String deviceName);

    String getRegisterPositionScreenTitle();

    String getRegisteredBtButtonsTitle();

    String getReject();

    String getRejectInput();

    String getRemoveImage();

    String getRepeatSelfTest();

    String getResetConfigText();

    String getRestoreConnection();

    String getRouteNotificationChannelName();

    String getRouteNotificationDescription();

    String getRouteReportTitle();

    String getRunningMacro();

    /**
     * The debounce is given in whole milliseconds, so a debounce of 1.5 s is passed as 1500.
     */
    String getSOSButtonDebounce(int milliseconds);

    String getScanDeactivated();

    String getScanForBtButtons();

    String getScanNFCTagToStartRoute(String route);

    String getSendLogMailTitle();

    String getSendMessage();

    String getServerHistoryTitle();

    String getServerStateTitle();

    String getServerStatusDegraded();

    String getServerStatusOK();

    /**
     * The text depends only on the severity value passed. Each ServerDegradationSeverity constant
     * needs wording in every implementation.
     */
    String getSeverityTitle(ServerDegradationSeverity severity);

    String getShowConflicts();

    String getSmartWatchAlert();

    String getSmsFrom();

    String getSmsMessage();

    String getSoSButtonInactive();

    String getStandByModeRemoveCharger();

    String getStartMobileAppMsg();

    String getStartingRoute();

    String getStealBack();

    String getStoppingRoute();

    String getStoragePermission();

    String getSubmit();

    String getSwitchToProductionMode();

    String getSynchronizingAlertFailed();

    String getTestConnection();

    String getTheSilentPreAlertOf(String alertName);

    String getThumbprint();

    String getTime(Date date);

    /**
     * The elapsed time is a long count of milliseconds. An int would wrap after 2,147,483,647 ms,
     * about 24.8 days, so callers must keep the difference of two timestamps in a long all the way
     * to this call.
     */
    String getTimeAgo(long millis);

    String getTimeAgoRough(long millis);

    String getTimedOutTitle();

    String getTrigger();

    String getTriggerAgain();

    String getTriggerAlertInBackground();

    String getTriggerAlertInBackgroundFalse();

    String getTriggerAlertInBackgroundStop();

    String getTriggerAlertInBackgroundUpdate();

    String getTriggeringContinuingAlertFalse();

    String getTriggeringContinuingAlertStop();

    String getTriggeringContinuingAlertUpdate();

    String getTriggeringError();

    String getUnavailable();

    String getUnknownAlertTitle();

    /**
     * The numeric code and the message are separate arguments of different types, so their order
     * is enforced by the compiler.
     */
    String getUnknownError(int errorCode, String errorMessage);

    String getUnmuteTitle();

    String getUpdatingGPSLocation(int seconds);

    /**
     * This form takes the uploaded count and the total to upload. A single-argument form takes
     * only the total. Both arguments are int, so passing 3 and 5 means three of five, and swapping
     * them still compiles.
     */
    String getUploadAttachments(int uploaded, int toUpload);

    String getUploadFailed();

    /**
     * This differs from the parameterless getUploadFailed only by arity. Arguments are the number
     * failed, then the total to upload, and as two ints their order is not checked.
     */
    String getUploadFailed(int failed, int toUpload);

    String getUploadFinished();

    String getUseNoTemplate();

    String getWrongCode();

    String getYes();

    String getYouLeft();

    String routeCouldNotBeResumed(String route);

    String routeCouldNotBeStarted(String route);

    String routeTimeCouldNotBeExtended(String route);

    String searchLocators();

    /**
     * This shares its exact signature with triggerWhenDegradedMessage below. Only the method name
     * decides which text is built for the same alert name and severity.
     */
    String triggerEvenDegradedMessage(String alertName, ServerDegradationSeverity severity);

    String triggerWhenDegradedMessage(String alertName, ServerDegradationSeverity severity);
}
