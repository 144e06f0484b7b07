/*
 * Declares the app's text source: every method returns one text. Plain getters give fixed labels,
 * and methods with parameters build a text around names, counts, seconds, dates, log levels or
 * alarm actions. Only formatList has a body, joining names with StringUtils.join; every other
 * method must be implemented. Adding a method here therefore obliges every implementation to
 * supply it.
 */
package connection;

import app.alert3.Alert;
import app.alert3.LogLevel;
import ch.welvemex.mobile.com.xml.entities.AlarmAction;
import ch.welvemex.mobile.domain.TriggerableAlert;

import java.util.Date;
import java.util.List;

public interface StringResources {
	String getFrom();

	String getTextRequestAcknowledge();

	String getSevereAlerts();

	String getNoPermission();

	String getAutostart();

	String getAlertMonitor();

	String getMenuReconnect();

	/**
	 * The needed updates arrive as one String, so any joining happens in the caller.
	 */
	String formatUpdatesNeededError(String updatesNeeded);

	String getAlertViews();

	String formatDeviceErrorReported(String error);

	String getCaregiver();

	String getNoLocalAddressLegend();

	/**
	 * Three inputs go into one summary: the flag last, the count of matching updates sent and the
	 * stored version string.
	 */
	String formatUpdatesSummary(boolean last, int updatesSentMatching, String storedVersion);

	String getAlertMonitorInit();

	String formatHmsi(String prefix, String subject);

	String getSwitchedHome();

	String getAlertTagLowBattery();

	String getUpgradeDialog();

	String getAlertVisualAlert();

	/**
	 * ssi and snr arrive as raw ints; any unit or scaling is left to the implementation.
	 */
	String formatLocSigDetected(int ssi, int snr);

	String getBatteryAlerts();

	/**
	 * Takes an item name plus an int elapsed value; the wording around them belongs to the
	 * implementation.
	 */
	String formatAlertDownHours(String itemName, int elapsed);

	String getHospital();

	String getSquare();

	String getAutoLock();

	String getDisconnected();

	String getAlertListConnectError();

	String getBiometricFailedNetwork();

	String getMuteAllSound();

	String getDriver();

	String getAlertVisual();

	String formatSkippingUpdateMessage(String changedAttributes, String readOnlyAttributes);

	String formatUploadImage(String uri);

	String getNeighbour();

	String getCord();

	String getCreatedBeaconUserTagOfflineEntry();

	String getProtocolMismatch();

	String getAutoSetHome();

	String formatDeviceHasBeenSwitched(String deviceName);

	String getAlertAcknowledgedDisclaimer();

	String getRunning();

	String getCheckout();

	String formatUploadTag(String tagId);

	/**
	 * Takes the same SSI/SNR pair as formatLocSigDetected, preceded by a MAC string. The
	 * capitalized parameter names change nothing.
	 */
	String formatRemoveRssiConfirm(String MAC, int SSI, int SNR);

	String getSortByDate();

	String getTextRequestCaregiver();

	String getServerAddress();

	String getAutoDisconnect();

	String formatChangeDeviceName(String deviceName);

	String formatBeaconExists(String name);

	String getVolume();

	String formatAlertDistanceSimple(String distance);

	String getUploadProfile();

	String getWandering();

	String getBlackoutAlert();

	/**
	 * Receives the whole list rather than one string; formatList below shows a default way to join
	 * such names.
	 */
	String formatEditPersonTitle(List<String> names);

	String getReportTitle();

	String getAlertDetailsTitle();

	String getAlertTimedOutMessage();

	String getPositivePinTitle();

	String getNegativePinTitle();

	String getPinMessage();

	String getPinConfirmText();

	String getNewAlertMessage();

	String getPushAlarmTimeoutMessage();

	/**
	 * The names of those who responded to an alert, as one text: joined with a comma and a space.
	 */
	default String formatList(List<String> names) {
		// Implementations may override this default to join differently.
		return app.diagnostics.StringUtils.join(names, ", ");
	}

	String getAutoRemove();

	String getTextRequestPendant();

	String formatByteSize(int size);

	String formatAlarmDialogStartDescription(String deviceFullName);

	String getTextCancelCaregiver();

	String formatActivatingAlarmDebounceTime(String debounceTime);

	String getAllowDeviceLookup();

	String getUnassignDialog();

	String getItemLocations();

	String getEdit();

	String getBuzzer();

	String getAlertTagRestrictiveReason();

	String getHelpWizard();

	String getMapDataUpdated();

	String getNoStatus();

	String getSchemeQuestion();

	String getAllowLowBars();

	String getAlertTagStunStart();

	String getCorrectionTitle();

	String getMissApiMismatch();

	String getAlertLogFilter();

	String getBeaconConnected();

	String formatConnectedLauncherGateways(int connected);

	String getBeaconHasNoLocation();

	String getAcknowledged();

	String getMediaNotSupported();

	String getHideNameDialog();

	String getShowUserGroup();

	String getAlertRoom();

	String getDemo2();

	String getMaxRestrictive();

	String getStaffInRange();

	String getMaxOverride();

	String getNoValues();

	String getAviation();

	String getSchemeIdQuestion();

	String getModuleMosState();

	String getShowAvatars();

	String getRestrictiveTextAlerts();

	String getBatteryLevel();

	String getTextSetHome();

	String formatItemLocationsTotal(int value);

	String getMediaDisabled();

	String getMediaVideoDisabled();

	String getAlert();

	String getStatus();

	String getAlertDeviceCreated();

	String getDismiss();

	String getTextOptions();

	/**
	 * The boolean addNewLine is passed to the implementation along with the action and the device
	 * name.
	 */
	String formatAlarmAction(AlarmAction action, String deviceName, boolean addNewLine);

	String getBlazorUseWebsockets();

	/**
	 * One of several Date formatters here, with formatDateTimeSeconds, formatTimeWithSeconds,
	 * formatClockOnly, formatDateOnly and formatDateTime. The implementation decides which fields
	 * of the java.util.Date appear.
	 */
	String formatTimeDate(Date date);

	String getNotice();

	String getVisibleBeacons();

	String formatAlertOptionDisabling(String optionEnabling);

	String formatDeviceAdded(String deviceName);

	String getUploadAllProfiles();

	String getDepartureSet();

	String getDetectingSensor();

	String getTextDismissed();

	String getBarometer();

	String formatShiftDescription(String status);

	String getBatteryLife();

	String getCustom();

	String getNext();

	String getSystemSound();

	String getUploadLocationSensor();

	String getConfirm();

	String getAlertBaby();

	String getStopAllSound();

	String getTrialPeriodExpired();

	String getMenuManage();

	String getTextSendActive();

	String getFact();

	String getDebug();

	String getDoNotCloseApp();

	String getSupportContent();

	String getAutoDeparture();

	String getEnterpriseEdition();

	String getItemDetails();

	String formatCorruptedScannerProfilesFoundMessage(int corruptProfilesCount);

	String getDeviceKeyIs();

	String getDebugPopup();

	String getBeaconVisible();

	String formatBatteryCriticalWithName(String title);

	String formatDebugLevelWarn(String level);

	String getFailedToConnect();

	String getAlreadyStopped();

	String formatDeviceExists(String address);

	String getStopped();

	String formatValidCount(int deniedPermissionsSize);

	String formatLifecheckManualSaved(String desc);

	String getOptionMapData();

	String getCloudUp();

	String getCameraUtilityTitle();

	String getAlarmDialogStopTitle();

	/**
	 * Takes an Alert.NotificationType, as getPushChannelDescription does, so the text can differ
	 * per notification type.
	 */
	String formatReconnecting(Alert.NotificationType type);

	String getBarcodeDisabled();

	String getTextPanic();

	String getBeaconInAStructure();

	String getTextEscape();

	String getCookieRequired();

	String getAlertRefTagLost();

	String getFilterFull();

	String getAcknowledgedStatus();

	String getWanderingAlert();

	String getAllowRemoveOthers();

	String getSquareText();

	/**
	 * Takes a long count of seconds. formatDurationVerbose also takes a long, while formatDuration
	 * takes an int.
	 */
	String formatDurationShort(long secondsToExit);

	String formatTextMenuClrOption(String action);

	String getAlertListUpdated();

	String getSyncAllItems();

	String getDeviceHasMoved();

	String getSquareTextLabel();

	String getWaitForTheBrowserToClose();

	String formatAlertWanderingPeriodActivated(String wanderingPeriod);

	String getShowImageQuestion();

	String getDismissAllCurrent();

	String getNoMovementAlert();

	String getStatusMaps();

	String formatStopStun(int began, String visualAlertLoc);

	String getSafeMonitoring();

	String getAlive();

	String getStartAllItems();

	String formatInvalidLicense(String license);

	String formatAlertDeviceSometimesCancel(int inactiveForSeconds);

	String getMenuExit();

	String getWifiDisabled();

	String getUserHasBeenUpdated();

	String getSimpleMenuShowSetup();

	String getAlertLockLowBattery();

	String getAlertLauncher();

	String getAutoRunOnDeviceStartup();

	String getUsersPosition();

	String getVisualAlert();

	String getRssiLog();

	String getAllDevices();

	String getAlertLockTriggered();

	String formatAlertLargerGroup(int groupSize);

	String getHelpWikiBody();

	String getPrepareRemoval();

	String getStoreAndForward();

	String getItemAlertOptions();

	String getNoCategory();

	/**
	 * Combines a TriggerableAlert with a text string; which alert fields appear is up to the
	 * implementation.
	 */
	String formatSentMessage(TriggerableAlert alert, String text);

	String getDeviceRemoved();

	String getElOpened();

	String formatLocalizationLocationDisabled(String localizationReason);

	String getTextDidNotShowCaregiverInstructions();

	String getAlertDistance();

	String getEloType();

	String getAlertLockTimeout();

	String getMapImage();

	String getAlertNotSynced();

	String getTransactionIsNotActive();

	/**
	 * Takes an epoch value, not a span like formatDurationAgo; formatOutsideSince takes the same
	 * kind of argument.
	 */
	String formatTimeAgo(long epoch);

	String getGateways();

	String getCaregiverAlertModes();

	String getSoundCompleted();

	String getRestrictiveAlerts();

	String getAlertNotReady();

	String getAdd();

	String getContactSupport();

	String getBeaconPairing();

	String getCordAlert();

	String getHospitalArea();

	String formatTriggerVolumeOnRing(String deviceName, String maxVolume);

	String getMenuOptions();

	String formatAlertDeviceAlreadyLost(String previousAlertType);

	String getNonSevere();

	String getAlertTransportError();

	String getBasicMenuClear();

	String getLocationAlerts();

	/**
	 * Pairs a detail string with a LogLevel. formatServerLogEntryItem, formatLevelLabel and
	 * serverDegradedMessage also take a LogLevel.
	 */
	String formatServerLogEntry(String detail, LogLevel level);

	String getSent();

	String formatLocalizationPollFailed(String pollFinishReason);

	/**
	 * AlertType is used without an import, so it resolves to a type in this package.
	 */
	String getAlertTypeLabel(AlertType alertType);

	String getSameAsText();

	String getManDownAlert();

	String getDeparture();

	String getDetailsMapLegend();

	String getExitMose();

	String getDiscovered();

	String getZones();

	String getDisableAutoRemoveMessage();

	String getNotRinging();

	String getItemLocationsStarted();

	String formatApproachingYou(int seconds);

	String getStatusCaption();

	String getTextRequestIntro();

	String getItemLocationsDisabled();

	String formatUploadFileError(String errorCode);

	String getMoreOptions();

	String getBusiness();

	String getTextCord();

	String formatChannel(String prefix);

	String formatWindingDown(String visualAlertLocation);

	String getUtility();

	String getNoMovementSubStatusUpdate();

	String getPowerConnectionAndLoading();

	String getAlertDoorOpened();

	String getAlarm();

	String getCount();

	String getPermissionRequired();

	String getUseBarsForSquares();

	String getAlarmActivatedReason();

	String getAlertItemMoved();

	String getDisconnecting();

	String getAlertButtonAnswer();

	String formatActiveAlerts(int active);

	String getAlertDefaultBody();

	String getTts();

	String getPower();

	String getSplashScreen();

	String getRssi();

	String getStart();

	String getContinueScan();

	String getBeaconBlocked();

	String formatRemovingState(int seconds);

	String getGroupFull();

	String getToggleRemoveQuestion();

	String getColorMap();

	String formatDateTimeSeconds(Date date);

	String formatLowSignalError(int signalStrength);

	String getLicensed();

	String getMapEditor();

	String getCordNames();

	String getRssiApplied();

	String getHistoryDisabled();

	String getAutoAway();

	String getOptionTablet();

	String getStatusList();

	String getAlertCaregiverSent();

	String formatAlertCheckedOutHours(String active);

	/**
	 * An item name and two int factors go into one adjustment text.
	 */
	String formatAdjustRssi(String itemName, int downFactor, int maxFactor);

	String getAlarmDialogStartTitle();

	String getItemHasMoved();

	String getExit();

	String formatCountdown(int seconds);

	String getManualSave();

	String formatDisconnectToast(String name);

	String formatRenamingItemFull(String name);

	String getAlertShiftInconsistent();

	String formatItemLocationsDisabled(Date date);

	String getSelect();

	String formatAlertArmedDurationRemaining(String remaining);

	String getColor();

	String getMilesRangeInfo();

	String getConnectedTo();

	String getWhatNextLauncher();

	String getHospitalsAlert();

	String getHeader();

	String formatUnknownBarcode(String barcode);

	String getTriggered();

	String getAutoReady();

	String getCaregiverActive();

	String formatHostileError(String name);

	String getCloseWindow();

	String getWdaysStatus();

	String getFailedToSendEmail();

	String getMenuLogin();

	String getExitingAlert();

	String getSevereNonAlerts();

	String getItemLocationsStopped();

	String getDisableAutoRemove();

	String getSimpleMenuMenu();

	String getAlways();

	String formatServerLogEntryItem(String deviceName, LogLevel level);

	String formatGatewaysAdded(int count);

	String getCordAlertTitle();

	/**
	 * Takes an address string with the same SSI/SNR int pair as formatRemoveRssiConfirm.
	 */
	String formatRssiUpdateDialog(String address, int SSI, int SNR);

	String getAlertEscape();

	String getSevereAlert();

	String getAlertLogCleared();

	String getSomethingWentWrongMsg();

	String getAlertMapLoadException();

	String getAudible();

	String getMuteDuringCalls();

	String formatLevelLabel(LogLevel level);

	String getMuteWhileCharging();

	String getThumbprint();

	String formatAlertGoneHours(int duration);

	String getFailedStartAutoCheck();

	String getAllowTabletView();

	String getViewAlertDescription();

	String getMap();

	String getAlertShiftChanges();

	String getDefaultToast();

	String formatAutoDownloadMaker(String link);

	String getMosGateway();

	String getServerLogLevel();

	String getAlertKiosk();

	String getBtTestStart();

	String getBtTestTitle();

	String getBtTestMessage();

	/**
	 * This method and the five after it drop the get/format prefix but still return a String like
	 * the rest.
	 */
	String activateKnox();

	String deactivateKnox();

	String activatingKnoxLicense();

	String deactivatingKnoxLicense();

	String kioskModeEnabled();

	String kioskModeDisabled();

	/**
	 * The flag activation is passed with errorCode and errorMessage, so one method covers both the
	 * activation and the deactivation license text.
	 */
	String buildKnoxLicenseMessage(boolean activation, int errorCode, String errorMessage);

	String getInvalidCurrentPin();

	String getAlertSettings();

	String getEntered();

	String getSevereHistory();

	String formatAlertLocatePeriodExpiredSummary(int locateMinutes);

	String getDeviceRecognized();

	String getExceptionOnBlackListMsg();

	String getCaseSensitive();

	String getLauncherBuildInfo();

	String getSevereAlertsMute();

	String formatAlertBeaconRestrictiveReason(String beaconMac);

	String getStatusGuide();

	String getAltimeter();

	String getMapSave();

	String formatMergeItemTitle(String itemName);

	String formatRssiDeleteDialog(String groupName);

	String getGroups();

	String getLingerSensor();

	String getAlertStepsComplete();

	String formatAltitudeResponse(double avgSpeed);

	String getAlertSignalLevel();

	String getItemAlertArmedDevice();

	String getStats();

	String formatGeneratingCertificatesFirstTime(String oldLabel);

	String getIntake();

	String getSevereNonHistory();

	String getGroupAlerts();

	String getOsDisabled();

	String getAcknowledgeDisclaimer2();

	String getExperimental();

	String getShowNextMaps();

	String formatAlreadyCheckedInError(String error);

	String getCalling();

	String getUpdatesArchived();

	String getPleaseUseOnPremise();

	String formatWaitingOnResponse(String probingString);

	String formatPrevTimeoutValue(int duration);

	String getMapDisabledMsg();

	String formatTrampledCount(int hostileGroupSize);

	String getLifecheckNotifications();

	String getAlertLocationError();

	String formatAlarmType(int alertId);

	String formatConnectedQueuedMessages(int pendingMessages);

	String getAlertNow();

	String getYearMonth();

	String getDeviceLocations();

	String getIndexedDb();

	String getCdingDialog();

	String getAssigned();

	String getAccessDisabled();

	String formatStopStunError(String destination);

	String getUpdateNeeded();

	String getBasicUser();

	String getAlertExit();

	String getAlertLogEmpty();

	String getViewTrendDescription();

	String getEmergencyButton();

	String formatTimeWithSeconds(Date date);

	String getExitLocation();

	String getAlertMiddlewareUnavailable();

	String formatAlertAppUpdateSummary(String link, String deviceName);

	String formatClockOnly(Date date);

	String getAlertGap();

	/**
	 * Two ints, allowed and hostile, go into one text in that order.
	 */
	String formatAllowedTrampled(int allowed, int hostile);

	String getInvalidScheme();

	/**
	 * Maps an int error code to text, as getErrorText does; the mapping lives in the
	 * implementation.
	 */
	String getExceptionMessage(int errorCode);

	String getSuspendFailedAttendance();

	String getOptionConnectivity();

	String getAutoCheckIn();

	String getAddress();

	String getMapGroupEditor();

	String getExportMapsDescribed();

	String getUtilitiesMenu();

	String getAlertSevere();

	String getSplitWithText();

	String getPleaseWait();

	String getCloudSync();

	String getBadAppVersion();

	String getWanderingAlarm();

	String getMenDownAlert();

	String getOffMap();

	String getAlertMapUpdated();

	String formatDateOnly(Date date);

	String formatDeviceUpdatedMsg(String deviceName);

	String getBiometricEnableConfirm();

	String getAndroid();

	/**
	 * Takes itemToRecord and items in that order; formatCheckedIn has the same shape.
	 */
	String formatCheckedOut(int itemToRecord, int items);

	String getUpdatesFailed();

	String getLinkToProfile();

	String getRssiFaulty();

	String getUploadAndSyncRequested();

	String formatDurationAgo(long duration);

	String getIsHostile();

	String getMuteDuringVibration();

	String getDailyTestEnable();

	String getEndOfShift();

	String formatDiffVelocityToast(int itemToRecord);

	String getAppUpdateInitiated();

	String formatOutsideSince(long epoch);

	String getMenNoDownAlert();

	String getAlternatorCheck();

	String getBiometricEnrolled();

	String formatAuthorizeTitle(String systemGateways);

	String getLastSeen();

	String getDisplayOnBladeGateways();

	String getTranslationsUpdated();

	String formatCheckedIn(int itemToRecord, int items);

	String formatInboxFull(int size);

	String getPasswordRequired();

	String getSiteMode();

	String getExportToCsv();

	String formatMapNotFound(String path);

	String getMapMarkers();

	String formatAlertsPendingDots(int inBox);

	String getTextCheckInNeeded();

	String getAttention();

	String formatRangeLeft(String left);

	String getMaxRestrictiveRequested();

	String getBladeLicenseReadyMsg();

	String getBeaconHasDisconnected();

	String getGroupReunite();

	String getUploadSensorPackage();

	String formatDurationVerbose(long seconds);

	String getMapStoring();

	String getAlertGroupButtonAnswer();

	String getNewState();

	String formatItemAlreadyRenamed(String newName);

	String getArtifactsUpdated();

	String getMedical();

	String getRangeLock();

	String getMapEditorLegend();

	String getVerifyUninstall();

	String formatAlertDistanceDeparture(String distance);

	String getAlertCaregiverRequestClose();

	String getAlertHospitalEntry();

	String getChildLock();

	String formatBackgroundedAppsError(String appName);

	String getCredentials();

	String getBlackoutSummary();

	String getHome();

	String getIncludeAlerts();

	String getRemovalDialog();

	String getHourDay();

	String getRespiteOnlyDescription();

	String getLiveFeedFeature();

	String getReminder();

	String getUserTag();

	String getBuilding();

	String getDismissAlert();

	String getSolar();

	String getBeaconDiscovered();

	String formatDoorOpenViolation(int duration);

	String getExitMosi();

	String getAlertWandering();

	String getClkNotice();

	String getCancel();

	String getAnsweringAlert();

	String getAnswerAgain();

	String getProfileIsCorrupt();

	String getStatusPast();

	String formatNearStunMsg(String visualAlertLocation);

	String getSetHighRange();

	String getGeneratingCertificate1();

	String getHomeAlerts();

	String getAccept();

	String getIssued();

	String getAlertWindowSummary();

	String getUrgent();

	String getMuteWhileChargingLabel();

	String getSentString();

	String formatAlarmAdditional(String action);

	String getSendEmail();

	String getSafe();

	String getOkText();

	String getRecentlyLost();

	String getElapsed();

	String formatCancel(int time);

	String getDeputy();

	String getJobReport();

	String getSaveCredentials();

	String getProtection();

	String getUploadGatewaysFailed();

	String formatMkswk(String server);

	String getItemLocationsEnabled();

	String getQuickMenuSetup();

	String getOnShowKeyboardIssue();

	String getCredentialsInvalid();

	// Texts read by the alert notices, the chat messages, the notification channels, the
	// connection controller, the address check and the macro screen.

	String getConnectionLostTitle();

	/**
	 * One of three connection-lost texts (title, message, summary), each fetched on its own.
	 */
	String getConnectionLostMessage();

	String getConnectionLostSummary();

	String getReconnectLabel();

	String getReconnectMessage();

	String getReconnectingMessage();

	String getLowBatteryText();

	String getBtButtonLowBatteryMessage();

	String getBtButtonNoConnectionMessage();

	String getBtButtonNoConnectionSummary();

	String getUpdateRequiredMessage();

	String getUpdateRequiredSummary();

	String getServiceChannelName();

	String getAlertChannelName();

	String getAlertChannelDescription();

	String getPermissionChannelName();

	String getPermissionChannelDescription();

	String getValviroChannelName();

	String getValviroChannelDescription();

	String getRouteChannelName();

	String getRouteChannelDescription();

	String getPttCallChannelName();

	String getPushGroupName();

	/**
	 * Varies by notification type, like formatReconnecting.
	 */
	String getPushChannelDescription(Alert.NotificationType type);

	String getEmptyAddress();

	String getMissingPort();

	String getMissingHost();

	String getInvalidProtocol();

	String getInvalidPort();

	String getLocaleTag();

	String getBeaconVisibleAlertName();

	String getImageLabel();

	String getAudioLabel();

	String getFlagLabel();

	/**
	 * The boolean own marks the user's own action. The four methods below split the same case into
	 * fixed own texts and texts that take another user's name.
	 */
	String getAlarmUpdateText(AlarmAction action, String alarmName, boolean own);

	String getOwnActionOneText();

	String getActionOneText(String user);

	String getOwnActionTwoText();

	String getActionTwoText(String user);

	String getPttMessageText();

	/**
	 * Takes an int error code like getExceptionMessage; the two are separate methods, and both
	 * must be implemented.
	 */
	String getErrorText(int errorCode);

	/**
	 * A failed attachment download, with the cause when there is one.
	 */
	String downloadFailed(String cause);

	/**
	 * The error line of a chat message's detail screen around the localized chat error.
	 */
	String localizeError(String error);

	String getAttachmentTitleHint();

	// Texts of the attachment viewers (image viewer with the own position, progress dialog, opener).

	String myLocationDialogTitle();

	String myLocationDialogText();

	String myLocationDialogButton();

	String locationLabel(String label);

	String locationError();

	String downloadProgress();

	String getOpenFailedMessage();

	String getUnsupportedTypeMessage(String type);

	/**
	 * Takes seconds as an int, unlike the long-based duration formatters above.
	 */
	String formatDuration(int seconds);

	String confirmedMessage();

	String confirmedLoggedInMessage();

	String confirmedLoggedOutMessage();

	String unconfirmedMessage();

	String unconfirmedLoggedInMessage();

	String unconfirmedLoggedOutMessage();

	String scanQrMenuTitle();

	String getReallyTrigger(String name);

	String getActiveGroupTitle();

	String getActiveGroupMessage(String groupName);

	String bioAuthButtonText();

	String getLogInTitle();

	String getLogOutTitle();

	String getLogInTo(String groupName);

	String getLogOutFrom(String groupName);

	String enableCordTitle();

	String disableCordTitle();

	String enableConfirmMessage();

	String disableConfirmMessage();

	String enableBluetoothTitle();

	String disableBluetoothTitle();

	String enableBluetoothMenu();

	String disableBluetoothMenu();

	String batteryStatusMenu();

	String buttonDisconnectedMenu();

	String appName();

	String alertTriggering();

	String microphoneName();

	String permissionMissing(String permission);

	/**
	 * Why the app asks for the permission again after the user denied it once.
	 */
	String permissionRationale(String permission);

	String voiceMessagesUnsupported();

	String recordingLabel();

	String confirmMacroTitle(String name);

	String confirmMacroMessage();

	String getErrorTitle();

	String getFieldRequired();

	String getInvalidCharacters();

	String getRetryMessage();

	String clearAlertsTitle();

	String responseRequiredMessage();

	/**
	 * The limit is passed in, so the text states whatever maximum the caller enforces.
	 */
	String messageTooLong(int maxLen);

	/**
	 * The page number is an int inserted into the text.
	 */
	String getPage(int page);

	String getResendText();

	String getPendingText();

	String getToday();

	String membersLabel();

	/**
	 * "Muted till" with the time of the mute end, and its date when that is not today.
	 */
	String mutedUntil(long till);

	String leaveChat();

	String deleteChat();

	String leaveAlertChatTitle();

	String leaveAlertChatMessage();

	String leaveAlertChatConfirm();

	String ownName();

	String getCopiedToClipboard();

	String getNoChannelSelectedText();

	/**
	 * For a count of items; oneItemSelected below is a separate singular text.
	 */
	String selectedItems(int count);

	String oneItemSelected();

	String getTimeoutTitle();

	String getTimeoutMessage();

	String clearMenuTitle();

	String clearTitle();

	String getPttRequestFailedText();

	String getPttRequestSentText();

	String getPttNotReadyText(int seconds);

	String getUnsupportedMessageText();

	String getNotSupportedTitle();

	String getAttachmentUploadNotSupported();

	/**
	 * A second microphone-name method next to microphoneName; each must be implemented.
	 */
	String getMicrophoneName();

	String cameraName();

	String cameraPermissionDenied();

	String getRecordingTooShort();

	String getRecordingDone();

	String getLeaveChatFailedMessage();

	String oneHour();

	/**
	 * Takes a count of hours; oneHour above is the separate singular text.
	 */
	String hours(int hours);

	String oneMonth();

	/**
	 * ok is one of several confirm labels, with getOk, getOkText and getOkLabel; each is a
	 * distinct method.
	 */
	String ok();

	String selfTestBioAuthText();

	String selfTestBioAuthFailedText();

	String selfTestConnectionText();

	String selfTestConnectionFailedText();

	String selfTestCordOutText();

	String selfTestCordInText();

	String selfTestCordFailedText();

	String selfTestEscapeText();

	String selfTestEscapeFailedText();

	String selfTestLocalizationText();

	String selfTestLocalizationFailedText();

	String selfTestLocalizationInterruptedText();

	String selfTestManDownHorizontalText();

	String selfTestManDownVerticalText();

	String selfTestManDownFailedText();

	String selfTestNoMovementText();

	String selfTestNoMovementFailedText();

	String selfTestPanicButtonText();

	String selfTestPanicButtonFailedText();

	String selfTestPermissionsText();

	String formatRemainingTime(int seconds);

	String routeFinishedMessage(String route);

	// Texts read by the location screens: manual position, QR scanner, in-house map.

	String getCameraPermissionRationale();

	String getOpenSettingsLabel();

	/**
	 * The only method here that returns CharSequence instead of String, so an implementation may
	 * return styled text.
	 */
	CharSequence getText(String text);

	String getLocationLabel();

	String getNoCurrentLocation();

	String loading();

	/**
	 * Takes a span in seconds as a long.
	 */
	String elapsedSince(long seconds);

	String localizationUnavailable();

	String refreshHint(String screen);

	String addressLabel(String address);

	String mapLabel();

	String getNotOnlineText();

	String getReallyMakeCall(String number);

	String getYes();

	String getNo();

	// Texts read by the lone-worker screens, states, self-test and notification.

	String boundedMessage(String name, int min, int max);

	String cancelLabel();

	String enterUnsupervisedFailed();

	String enterUnsupervisedFailedTitle();

	String enteringUnsupervisedArea();

	String getAltTitle();

	String getBatteryLowThreshold();

	String getBatteryText();

	String getCancelLabel();

	String getCancelledMessage();

	String getConfigurationUnavailableText();

	String getConfigurationUnavailableTitle();

	String getConfirmLabel();

	String getConfirmText();

	String getConfirmTitle();

	String getConnectionCheckText();

	String getContinuingAccess();

	String getCordInCheckText();

	String getCordOutCheckText();

	/**
	 * The single int goes into the countdown text; this signature does not fix its unit.
	 */
	String getCountdownText(int a);

	String getDefaultText();

	String getDetailsLine();

	String getDialLabel(String a);

	String getEndConfirmMessage();

	String getEndNotAllowedMessage();

	String getEndPinTitle();

	String getEscapeCheckText();

	String getExtraStatus();

	String getLocalizationCheckText();

	String getLowerThresholdLabel();

	String getManDownConfig();

	String getManDownHorizontalCheckText();

	String getManDownVerticalCheckText();

	String getMaxLogFileSize();

	String getMobileIdentity();

	String getNoLabel();

	String getNoMovementCheckText();

	String getNotAvailableMessage();

	String getNotificationTitle();

	String getOkLabel();

	String getPanicButtonCheckText();

	String getPermissionsCheckText();

	String getPositionText();

	String getProblemText(String a);

	String getResetConfirmMessage();

	/**
	 * trial and maxTrials, e.g. 2 and 3, go into the reset label; getStartLabel takes the same
	 * pair.
	 */
	String getResetLabel(int trial, int maxTrials);

	String getResetPinTitle();

	String resetConfig();

	String resetConfigQuestion();

	/**
	 * issuer, subject, validFrom and validUntil take no arguments, unlike setTo and valueMessage,
	 * which receive both name and value.
	 */
	String issuer();

	String subject();

	String validFrom();

	String validUntil();

	String getRestartConfirmation();

	String getSecondaryStatusLine();

	String getSelfTestFailure(String a);

	String getSelfTestMode();

	String getShowViolationsText();

	String getStartLabel(int trial, int maxTrials);

	String getStatusLine();

	String getStatusSummary();

	String getStopConfirmation();

	String getStopLabel();

	String getUpperThresholdLabel();

	String getViolations();

	String getViolationsIntro();

	String getWaitLabel(int a);

	String getYesLabel();

	/**
	 * Despite the is prefix, this returns a String text, not a boolean; isSoundPreAlert below does
	 * the same.
	 */
	String isCallInMessageEnabled();

	String isSoundPreAlert();

	String leaveUnsupervisedFailed();

	String leaveUnsupervisedQuestion();

	String leaveUnsupervisedTitle();

	String leavingUnsupervisedArea();

	String localizedName(String a);

	String noAlertTypeEnabled();

	String noLocationSource();

	String notConfigured(String a);

	String notInRangeMessage(String name, int min, int max);

	String overlayPermissionText();

	String panicAborted();

	String panicConfirm();

	String panicQuestion();

	String panicTitle();

	String rangeMessage(String name, int min, int max);

	String reconnecting();

	String selectUnsupervisedTime();

	String selfTestLocalizationTypesFailedText(String a);

	/**
	 * Both the name and the value are strings, so the caller formats any number first.
	 */
	String setTo(String name, String value);

	String unsupervisedAborted();

	String valueMessage(String name, String value);

	String getAlertLabel(String a);

	String getResetFailure(String a);

	String getStartFailure(String a);

	String getUploadingAttachmentsText();

	String getLocalizingText();

	String getLocalizationFailedText();

	String getTriggeringText();

	String getTriggeredText();

	String getTriggeredByServerText();

	String getAccessDeniedTitle();

	String getAccessDeniedDetail();

	String getAbortedText();

	String getStartedText();

	String getDefaultAcceptedName();

	String getDefaultRejectedName();

	String alertDeletionDisabled();

	String alertDeletionDenied();

	String alertDeleted();

	/**
	 * The count arrives as a String, so the caller formats the number before passing it.
	 */
	String alertsDeleted(String count);

	String clearAll();

	String clearAllTitle();

	String undo();

	String addPersonFailedMessage();

	String addPersonNotSupportedMessage();

	String addUserToAlertTitle();

	String alertDismissedMessage();

	String alertStoppedAsFalseAlarmMessage();

	String alertStoppedMessage();

	String alertTriggeredMessage();

	String alertUpdatedMessage();

	/**
	 * Takes the size as an int, as formatByteSize does.
	 */
	String attachmentSizeText(int size);

	String contactDetailRequiredMessage();

	String createUserTitle();

	String enterSearchTermMessage();

	String invalidEmailMessage();

	String mailLabel();

	String phoneLabel();

	String smsLabel();

	String nameRequiredMessage();

	String noSearchResultsMessage();

	String removeAttachmentQuestion();

	String replacePictureQuestion();

	String replaceVoiceQuestion();

	String saveLabel();

	String searchingMessage();

	String serverDegradedMessage(String message, LogLevel level);

	String serverDegradedTitle();

	String triggerAnywayLabel();

	String getBeaconCheckpointText(String label);

	String getButtonCheckpointQuestion(String label);

	String getCheckpointPinTitle();

	String getExtendTimeFailedText(String reason);

	String getExtendTimeTitle();

	String getNfcCheckpointText(String label);

	String getNoText();

	String getResumeRouteQuestion(String route);

	String getResumeText();

	String getResumingRouteText();

	String getRetryText();

	String getStartRouteFailedText(String reason);

	String getStopRouteFailedText(String reason);

	String getStopRouteQuestion(String route);

	String getStopRouteText();

	String getStoppingRouteText();

	String getUnsupportedCheckpointText();

	String getWifiCheckpointText(String label);

	String getWrongQrCodeText();

	String getYesText();

	String loggedOutStatusText();

	/**
	 * loggedIn and total, e.g. 3 and 10, both go into one count text.
	 */
	String userCountText(int loggedIn, int total);

	String usersTitle();

	String missedCheckpointTitle(String checkpoint, String route);

	String missedCheckpointText();

	String noConnectionText();

	/**
	 * Takes the remaining seconds as an int.
	 */
	String remainingTimeTitle(int seconds);

	String getRouteReportTitle();

	String getSendingReportText();

	String getReportFailedText();

	String getReportSendFailed();

	String getDiscardText();

	String getDiscardReportQuestion();

	String getMinLengthHint(int minLength);

	String getReportSentText();

	/**
	 * Takes a long timestamp; its formatting is left to the implementation.
	 */
	String getArchivedReportMessage(long timestamp);

	String getUploadText();

	String getUpdateAvailableText();

	String getUpdateActionText();

	String getUpdateStartedText();

	String getUpdateFailedText();

	String getUpdateDownloadedText();

	String getRestartActionText();

	String getNovaalertSMSInsNotInstalled();

	String getRemovePhotoQuestion();

	String getEmptyMessageError();

	String getFileNotFoundError();

	String getUploadFailed();

	String formatDateTime(Date date);

	String startRouteQuestion(String route);

	String routeTitle();

	String startButton();

	String enterPinText();

	String scanNfcTagText(String route);

	// Settings drawer (ui/setting/SettingFragment)

	String getShutdownTitle();

	String getPasswordMessage();

	String getPasswordHint();

	String getAuthorizationTitle();

	String getValviRoRunning();

	String getSettingsPasswordTitle();

	String getMenuNotAvailable();

	/**
	 * Takes a long timestamp, whereas formatSecondsAgo below takes a span in seconds.
	 */
	String formatLastSeen(long timestamp);

	String formatSecondsAgo(long seconds);

	String getActivationLabel();

	String getBattery();

	String getButtonActivationNotAllowed();

	String getButtonRegistered(String name);

	String getClose();

	String getCordOnlyDisabledHint();

	String getDeregisterButtonQuestion(String id);

	String getDeregisterDeviceQuestion(String id);

	String getDeregistrationFailed();

	String getDeviceActivationNotAllowed();

	String getDeviceDeregistered(String name);

	String getEnableGpsQuestion();

	String getLastScanLabel();

	String getLocationDisabled();

	String getLocationWarning();

	String getLocatorRegistered(String name);

	String getOk();

	String getPanicButtonHint();

	String getRegisterButtonQuestion(String id);

	String getRegisterLocatorQuestion(String id);

	String getRegistrationFailed();

	String getScanButtonsTitle();

	String getScanLossBeaconsTitle();

	String getScanPermission();

	String getSettings();

	String getTestButtonMessage();

	String getTestDeviceMessage();

	String getTestTitle();

	String getWaitingForScan();

	String getPermissionMissing(String permission);

	String getMuteNotAvailableMessage();

	/**
	 * The wait in seconds is an int, as in muteAvailableIn.
	 */
	String getMuteWaitMessage(int seconds);

	String getMutedMessage();

	String getMutePinTitle();

	String getStandbyStatusText(String standard);

	/**
	 * getPreAlertingTitle, getEndButtonText and getSilentEndButtonText each take an int seconds
	 * for their text.
	 */
	String getPreAlertingTitle(int seconds);

	String getEndButtonText(int seconds);

	String getSilentEndButtonText(int seconds);

	String muteLabel();

	String muteAvailableIn(int seconds);

	String localisationToneTitle();

	String pinDialogMessage();

	String pinDialogHint();

	String connectionDetailsTitle();

	String scanResultsTitle();

	String networkDetailsTitle();

	String connectionStateTitle();

	String noAccelerometerSensor();

	String calibrationFailed();

	String holdPhoneVertical();

	String holdPhoneHorizontal();

	String holdPhoneUp();

	String calibrationNotAvailable();

	String getLastTimeLabel();

	String getNoLocationMessage();

	String getBatteryLabel();

	String getTiltSensorIdTitle();

	String getInvalidValueText();

	String getSensorRangeTitle();

	String getMovementSensorIdTitle();

	String getThresholdValueTitle();

	String getAxisValueTitle();

	String getTiltRangeErrorText();

	String getTiltValueTitle();

	/**
	 * Takes whole degrees as an int; formatDecimal below handles a double.
	 */
	String formatAngle(int degrees);

	String formatDecimal(double value);
}
