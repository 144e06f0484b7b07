/*
 * Turns Android string resources into the texts the app shows, and formats numbers, durations,
 * dates and times for them, as the StringResources implementation. The constructor calls
 * initialize, which reads the default locale once. German, French and Dutch get 24-hour, day-first
 * date patterns, other languages get 12-hour, month-first ones, and initialize stores the
 * Resources that every lookup goes through. Most members fetch one resource through getString and,
 * where the text has a slot, put an argument in place of a token such as <x>, <y>, <k>, <l>, <u>,
 * <a>, <m> or _x_; the resource must contain that same token. The helpers formatDurationShort,
 * formatClock, formatElapsed and formatDurationVerbose break a count of seconds into larger units,
 * and many message builders call them. The stored three-letter language code also decides whether
 * the ago word comes before or after a duration.
 */
package app.alert2;

import ch.welvemex.novaalert.R;
import android.content.res.Resources;

import ch.welvemex.mobile.com.xml.entities.AlarmAction;
import ch.welvemex.mobile.domain.TriggerableAlert;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import app.alert.AlertApplication;
import app.alert3.LogLevel;
import app.alert3.Alert.NotificationType;
import connection.AlertType;
import connection.StringResources;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;

/**
 * Builds the user facing texts from the string resources and formats dates, times and durations
 * according to the device language.
 */
public class ResourceTextFormatter implements StringResources {

    /**
     * The six patterns are chosen together by initialize from the device language. Each is built
     * with Locale.getDefault() at that moment, so the am/pm marker follows that locale. They stay
     * fixed until initialize runs again, even if the device language changes in between.
     */
    private DateFormat timeDateFormat;
    private DateFormat dateTimeFormat;
    private DateFormat timeFormat;
    private DateFormat dateFormat;
    /**
     * In the 24-hour set this pattern puts the time before the date, as timeDateFormat does. In
     * the 12-hour set it puts the date first, as dateTimeFormat does, so its layout depends on the
     * language.
     */
    private DateFormat dateTimeSecondsFormat;
    private DateFormat timeSecondsFormat;
    /**
     * Every getString lookup goes through this. It is assigned at the end of initialize, so
     * nothing may call getString before initialize has finished.
     */
    private Resources resources;
    /**
     * The three-letter ISO 639-2 code of the default locale, such as deu, fra or nld, read in
     * initialize. formatTimeAgo and formatDurationAgo compare it with fra to decide whether the
     * ago word goes first.
     */
    private String language;

    /**
     * All setup happens in initialize. Because initialize is public, a later call on the same
     * instance rereads the locale and replaces both the date patterns and the Resources.
     */
    public ResourceTextFormatter(Resources res) {
        initialize(res);
    }

    /**
     * Turns an error code string into a message, and the string must parse as a decimal int. Codes
     * 510 to 535 give fixed English server texts, 641 and 642 give texts from resources, and any
     * other number gives Unknown error code. Text that does not parse, including null, blanks or
     * digits with spaces around them, lands in the catch and is returned as received. So "512"
     * gives Server: Alarm not found!, while "E12" comes back as E12.
     */
    private String describeErrorCode(String errorCode) {
        try {
            switch (Integer.parseInt(errorCode)) {
                case 510:
                    return "Server: Required parameter is missing!";
                case 511:
                    return "Server: Empty params are not allowed!";
                case 512:
                    return "Server: Alarm not found!";
                case 513:
                    return "Server: Alarm date not found!";
                case 514:
                    return "Server: Parameters do not match!";
                case 515:
                    return "Server: DbConnectionString not set!";
                case 516:
                    return "Server: Attachment not found in database";
                case 517:
                    return "Server: Unknown AttachmentType received!";
                case 518:
                    return "Server: Unable to download invalid AttachmentType!";
                case 519:
                    return "Server: Unknown error!";
                case 520:
                    return "Server: Attachment not found in file system!";
                case 521:
                    return "Server: File size is too large - file can not be handled!";
                case 522:
                    return "Server: No location data found in database!";
                case 523:
                    return "Server: Directory does not exits!";
                case 524:
                    return "Server: Localization URL not defined!";
                case 525:
                    return "Server: Location has no value!";
                case 526:
                    return "Server: URL not specified!";
                case 527:
                    return "Server: Got no response from URL!";
                case 528:
                    return "Server: URL response was not OK!";
                case 529:
                    return "Server: URL request failed!";
                case 530:
                    return "Server: Failed to get Image from URL!";
                case 531:
                    return "Server: File is empty!";
                case 532:
                    return "Server: Could not get tags MAC address!";
                case 533:
                    return "Server: Voice file does not exist!";
                case 534:
                    return "Server: No infrastructure location data found!";
                case 535:
                    return "Server: Map not found in DB!";
                // Unlike the fixed English texts above, these two codes are looked up in
                // resources, so they follow the device language.
                case 642:
                    return getString(R.string.exception_527);
                case 641:
                    return getString(R.string.exception_551);
            }
            // Every parsed number the switch does not list, such as 500 or 640, ends here, and the
            // number itself is not part of the returned text.
            return "Unknown error code";
        } catch (Exception e) {
            // not a number: show the code as received
        }
        // Reached only after the parse fails, because every path through the switch returns a
        // value.
        return errorCode;
    }

    /**
     * Describes how long ago epoch (milliseconds) was, using Timing2.currentTimeMillis as now.
     * Under 60 seconds it shows seconds, under 3,600 whole minutes only, and anything longer shows
     * hours plus leftover minutes, with no cap at days. For example, 3,725 seconds ago gives past
     * 3725, hr 1 and mins 62 % 60 = 2, so 1 hour, 2 minutes with labels from unitLabel. 610
     * seconds gives 10 minutes, dropping the seconds. A future epoch makes past negative and falls
     * into the seconds branch.
     */
    private String formatElapsed(long epoch) {
        // Integer division truncates toward zero, so 1,999 ms counts as 1 second and -1,999 ms as
        // -1.
        long past = (Timing2.currentTimeMillis() - epoch) / 1000;
        long mins = past / 60;
        // Keeps only the minutes left after whole hours. In the under-hour branch past is below
        // 3,600, so the value is unchanged there and equals the total minutes.
        mins = mins % 60;
        // Total whole hours, not wrapped into days, so 50 hours reads as 50 hours.
        long hr = past / (60 * 60);

        String timeElapsed;
        if (isUnderMinute(past)) {
            // past can be 0 here, and 0 takes the plural label because unitLabel treats only
            // exactly 1 as singular.
            timeElapsed = past + " " + unitLabel(past, ElapsedUnit.SECOND);
        } else if (isUnderHour(past)) {
            timeElapsed = mins + " " + unitLabel(mins, ElapsedUnit.MINUTE);
        } else {
            // The minutes part is appended only when it is above zero, so exactly 7,200 seconds
            // reads as 2 hours with no trailing 0 minutes.
            timeElapsed = hr + " " + unitLabel(hr, ElapsedUnit.HOUR) +
                    (mins > 0 ? ", " + mins + " " + unitLabel(mins, ElapsedUnit.MINUTE) : "");
        }
        return timeElapsed;
    }

    /**
     * Unit label in singular or plural.
     *
     * @param value the amount of the unit
     * @param unit  the unit of elapsed
     * @return the unit to use for display
     */
    private String unitLabel(long value, ElapsedUnit unit) {
        // Only a value of exactly 1 is singular. Zero, negative values and anything above 1 get
        // the plural resource, so 0 seconds uses the plural seconds label.
        boolean plural = value != 1;

        String unitString;
        switch (unit) {
            case HOUR:
                unitString = plural ? getString(R.string.hours) : getString(R.string.hour);
                break;
            case MINUTE:
                unitString = plural ? getString(R.string.minutes) : getString(R.string.minute);
                break;
            case SECOND:
                unitString = plural ? getString(R.string.seconds) : getString(R.string.second);
                break;
            // All three ElapsedUnit constants have a case above, so this branch is not reached
            // with the enum as it stands.
            default:
                unitString = null;
        }
        return unitString;
    }

    /**
     * The thresholds compare whole seconds and are strict: 86,399 is under a day, 86,400 is not.
     */
    private boolean isUnderDay(long past) {
        return past < 24 * 60 * 60;
    }

    /**
     * 3,599 counts as under an hour; 3,600 does not, so callers take their hour branch for it.
     */
    private boolean isUnderHour(long past) {
        return past < 60 * 60;
    }

    /**
     * Strict comparison: 59 is under a minute, 60 is not, so 60 seconds reads as 1 minute in the
     * callers.
     */
    private boolean isUnderMinute(long past) {
        return past < 60;
    }

    @Override
    public String getFrom() {
        return getString(R.string.FROM);
    }

    @Override
    public String getTextRequestAcknowledge() {
        return getString(R.string.text_request_acknowledge);
    }

    @Override
    public String getSevereAlerts() {
        return getString(R.string.severe_alerts);
    }

    @Override
    public String getNoPermission() {
        return getString(R.string.no_permission);
    }

    @Override
    public String getAutostart() {
        return getString(R.string.autostart);
    }

    @Override
    public String getAlertMonitor() {
        return getString(R.string.alert_monitor);
    }

    @Override
    public String getMenuReconnect() {
        return getString(R.string.menu_reconnect);
    }

    @Override
    public String formatUpdatesNeededError(String updatesNeeded) {
        // String.replace is literal and replaces every occurrence of <x>, so no regex escaping is
        // needed. A null argument makes it throw NullPointerException.
        return getString(R.string.updates_needed_error).replace("<x>", updatesNeeded);
    }

    @Override
    public String getAlertViews() {
        return getString(R.string.alert_views);
    }

    @Override
    public String formatDeviceErrorReported(String error) {
        return getString(R.string.device_error_reported).replace("<x>", error);
    }

    @Override
    public String getCaregiver() {
        return getString(R.string.Caregiver);
    }

    @Override
    public String getNoLocalAddressLegend() {
        return getString(R.string.no_local_address_legend);
    }

    @Override
    public String formatUpdatesSummary(boolean last, int updatesSentMatching, String storedVersion) {
        // Picks the last-summary or regular template, then fills it with replaceAll, where $ and
        // backslashes in the replacement are special. The count needs no escaping, because its
        // decimal text holds only digits and perhaps a minus sign. quoteReplacement keeps
        // storedVersion literal, so a stored value such as v$1 is copied as v$1 rather than read
        // as a group reference.
        return getString(last ? R.string.updates_summary_last : R.string.updates_summary)
                .replaceAll("<x>", "" + updatesSentMatching)
                .replaceAll("<y>", Matcher.quoteReplacement(storedVersion));
    }

    @Override
    public String getAlertMonitorInit() {
        return getString(R.string.alert_monitor_init);
    }

    @Override
    public String formatHmsi(String prefix, String subject) {
        // The inner call fills <k> with the prefix, and the outer call then fills <x> in that
        // result with the subject. Concatenating with an empty string turns a null subject into
        // the word null.
        return StringUtils.replace(StringUtils.replace(getString(R.string.hmsi), "<k>", prefix), "<x>", "" + subject);
    }

    @Override
    public String getSwitchedHome() {
        return getString(R.string.switchedHome);
    }

    @Override
    public String getAlertTagLowBattery() {
        return getString(R.string.alert_tag_low_battery);
    }

    @Override
    public String getUpgradeDialog() {
        return getString(R.string.upgrade_dialog);
    }

    @Override
    public String getAlertVisualAlert() {
        return getString(R.string.alert_visual_alert);
    }

    @Override
    public String formatLocSigDetected(int ssi, int snr) {
        // Both numbers become decimal text by concatenation before the literal replacements, so a
        // negative reading keeps its minus sign. <x> takes ssi and <y> takes snr.
        return getString(R.string.loc_sig_detected).replace("<x>", "" + ssi).replace("<y>", "" + snr);
    }

    @Override
    public String getBatteryAlerts() {
        return getString(R.string.battery_alerts);
    }

    @Override
    public String formatAlertDownHours(String itemName, int elapsed) {
        // elapsed is a count of seconds shown through formatDurationShort: 5,400 gives 1 hour, 30
        // minutes, and a day or more gives the more-than-a-day text. The item name is quoted for
        // replaceAll so $ and backslashes stay literal, and a null name becomes the word null
        // through the concatenation.
        return getString(R.string.alert_down_hours).
                replaceAll("<x>", formatDurationShort(elapsed)).
                replaceAll("<y>", Matcher.quoteReplacement("" + itemName));
    }

    @Override
    public String getHospital() {
        return getString(R.string.hospital);
    }

    @Override
    public String getSquare() {
        return getString(R.string.square);
    }

    @Override
    public String getAutoLock() {
        return getString(R.string.auto_lock);
    }

    @Override
    public String getDisconnected() {
        return getString(R.string.disconnected);
    }

    @Override
    public String getAlertListConnectError() {
        return getString(R.string.alert_list_connect_error);
    }

    @Override
    public String getBiometricFailedNetwork() {
        return getString(R.string.biometric_failed_network);
    }

    @Override
    public String getMuteAllSound() {
        return getString(R.string.mute_all_sound);
    }

    @Override
    public String getDriver() {
        return getString(R.string.driver);
    }

    @Override
    public String getAlertVisual() {
        return getString(R.string.alert_visual);
    }

    @Override
    public String formatSkippingUpdateMessage(String changedAttributes, String readOnlyAttributes) {
        return getString(R.string.skipping_update_message).replace("<x>", changedAttributes).replace("<y>", readOnlyAttributes);
    }

    @Override
    public String formatUploadImage(String uri) {
        return StringUtils.replace(getString(R.string.upload_image), "<x>", uri);
    }

    @Override
    public String getNeighbour() {
        return getString(R.string.neighbour);
    }

    @Override
    public String getCord() {
        return getString(R.string.cord);
    }

    @Override
    public String getCreatedBeaconUserTagOfflineEntry() {
        return getString(R.string.created_beacon_user_tag_offline_entry);
    }

    @Override
    public String getProtocolMismatch() {
        return getString(R.string.protocol_mismatch);
    }

    @Override
    public String getAutoSetHome() {
        return getString(R.string.auto_set_home);
    }

    @Override
    public String formatDeviceHasBeenSwitched(String deviceName) {
        return getString(R.string.device_has_been_switched).replace("<x>", deviceName);
    }

    @Override
    public String getAlertAcknowledgedDisclaimer() {
        return getString(R.string.alert_acknowledged_disclaimer);
    }

    @Override
    public String getRunning() {
        return getString(R.string.running);
    }

    @Override
    public String getCheckout() {
        return getString(R.string.checkout);
    }

    @Override
    public String formatUploadTag(String tagId) {
        return getString(R.string.upload_tag).replace("<x>", tagId);
    }

    @Override
    public String formatRemoveRssiConfirm(String MAC, int SSI, int SNR) {
        // Three nested replacements run from the inside out. <k> takes the MAC, then <l> takes SSI
        // and finally <u> takes SNR, each step working on the text the previous one produced.
        return StringUtils.replace(StringUtils.replace(StringUtils.replace(getString(R.string.remove_rssi_confirm), "<k>", MAC), "<l>", "" + SSI), "<u>", "" + SNR);
    }

    @Override
    public String getSortByDate() {
        return getString(R.string.sort_by_date);
    }

    @Override
    public String getTextRequestCaregiver() {
        return getString(R.string.text_request_caregiver);
    }

    @Override
    public String getServerAddress() {
        return getString(R.string.server_address);
    }

    @Override
    public String getAutoDisconnect() {
        return getString(R.string.auto_disconnect);
    }

    @Override
    public String formatChangeDeviceName(String deviceName) {
        return StringUtils.replace(getString(R.string.change_device_name), "<x>", deviceName);
    }

    @Override
    public String formatBeaconExists(String name) {
        return StringUtils.replace(getString(R.string.beacon_exists), "<x>", name);
    }

    @Override
    public String getVolume() {
        return getString(R.string.volume);
    }

    @Override
    public String formatAlertDistanceSimple(String distance) {
        return getString(R.string.alert_distance_simple).replace("<x>", distance);
    }

    @Override
    public String getUploadProfile() {
        return getString(R.string.upload_profile);
    }

    @Override
    public String getWandering() {
        return getString(R.string.wandering);
    }

    @Override
    public String getBlackoutAlert() {
        return getString(R.string.blackout_alert);
    }

    @Override
    public String formatEditPersonTitle(List<String> names) {
        // The names are joined with a comma and a space before the one <x> replacement, so a list
        // of A and B fills the slot with "A, B". An empty list gives whatever StringUtils.join
        // returns for no elements.
        return getString(R.string.edit_person_title).replace("<x>", StringUtils.join(names, ", "));
    }

    @Override
    public String getReportTitle() {
        return getString(R.string.alert_report_title);
    }

    @Override
    public String getAlertDetailsTitle() {
        return getString(R.string.alert_details_title);
    }

    @Override
    public String getAlertTimedOutMessage() {
        return getString(R.string.alert_timed_out_message);
    }

    @Override
    public String getPositivePinTitle() {
        return getString(R.string.positive_pin_title);
    }

    @Override
    public String getNegativePinTitle() {
        return getString(R.string.negative_pin_title);
    }

    @Override
    public String getPinMessage() {
        return getString(R.string.pin_message);
    }

    @Override
    public String getPinConfirmText() {
        return getString(R.string.pin_confirm_text);
    }

    @Override
    public String getNewAlertMessage() {
        return getString(R.string.new_alert_message);
    }

    @Override
    public String getPushAlarmTimeoutMessage() {
        return getString(R.string.push_alarm_timeout_message);
    }

    @Override
    public String getAutoRemove() {
        return getString(R.string.autoremove);
    }

    @Override
    public String getTextRequestPendant() {
        return getString(R.string.text_request_pendant);
    }

    /**
     * Zero gives an empty string rather than 0 KB. Below 1,048,576 bytes the size is shown in
     * whole KB, truncated, so 1,536 gives 1 KB and 500 gives 0 KB. Below 1,073,741,824 bytes it is
     * shown in MB with up to two decimals, and above that in GB the same way. Negative sizes fall
     * into the KB branch. The decimal text comes from Java's default double form, so 1.5 prints as
     * 1.5 and 2.0 as 2.0.
     */
    @Override
    public String formatByteSize(int size) {
        if (size == 0) return "";
        if (size < 1024 * 1024) return (int) (size / 1024d) + " KB";
        // Multiplying by 100, rounding and dividing by 100 keeps two decimals. For example,
        // 2,500,000 bytes is 2.3842 MB, which becomes 238.42, rounds to 238 and prints as 2.38 MB.
        if (size < 1024 * 1024 * 1024) return Math.round(size / 1048576d * 100d) / 100d + " MB";
        // An int holds at most 2,147,483,647 bytes, which is 1.99999 GB, rounds to 200 hundredths
        // and prints as 2.0 GB.
        return Math.round(size / (1024d * 1048576d) * 100d) / 100d + " GB";
    }

    @Override
    public String formatAlarmDialogStartDescription(String deviceFullName) {
        return StringUtils.replace(getString(R.string.alarm_dialog_start_description), "<x>", deviceFullName);
    }

    @Override
    public String getTextCancelCaregiver() {
        return getString(R.string.text_cancel_caregiver);
    }

    @Override
    public String formatActivatingAlarmDebounceTime(String debounceTime) {
        return getString(R.string.activating_alarm_debounce_time).replace("<x>", debounceTime);
    }

    @Override
    public String getAllowDeviceLookup() {
        return getString(R.string.allow_device_lookup);
    }

    @Override
    public String getUnassignDialog() {
        return getString(R.string.unassign_dialog);
    }

    @Override
    public String getItemLocations() {
        return getString(R.string.item_locations);
    }

    @Override
    public String getEdit() {
        return getString(R.string.edit);
    }

    @Override
    public String getBuzzer() {
        return getString(R.string.buzzer);
    }

    @Override
    public String getAlertTagRestrictiveReason() {
        return getString(R.string.alert_tag_restrictive_reason);
    }

    @Override
    public String getHelpWizard() {
        return getString(R.string.help_wizard);
    }

    @Override
    public String getMapDataUpdated() {
        return getString(R.string.map_data_updated);
    }

    @Override
    public String getNoStatus() {
        return getString(R.string.no_status);
    }

    @Override
    public String getSchemeQuestion() {
        return getString(R.string.scheme_question);
    }

    @Override
    public String getAllowLowBars() {
        return getString(R.string.allow_low_bars);
    }

    @Override
    public String getAlertTagStunStart() {
        return getString(R.string.alert_tag_stun_start);
    }

    @Override
    public String getCorrectionTitle() {
        return getString(R.string.correction_title);
    }

    @Override
    public String getMissApiMismatch() {
        return getString(R.string.miss_api_mismatch);
    }

    @Override
    public String getAlertLogFilter() {
        return getString(R.string.alert_log_filter);
    }

    @Override
    public String getBeaconConnected() {
        return getString(R.string.beacon_connected);
    }

    @Override
    public String formatConnectedLauncherGateways(int connected) {
        // Only a count of exactly 1 picks the singular template. Zero and every larger count use
        // the plural one, and both fill <k> with the number.
        if (connected == 1)
            return StringUtils.replace(getString(R.string.connected_launcher_gateway), "<k>", "" + connected);
        return StringUtils.replace(getString(R.string.connected_launcher_gateways), "<k>", "" + connected);
    }

    @Override
    public String getBeaconHasNoLocation() {
        return getString(R.string.beacon_has_no_location);
    }

    @Override
    public String getAcknowledged() {
        return getString(R.string.acknowledged);
    }

    @Override
    public String getMediaNotSupported() {
        return getString(R.string.media_not_supported);
    }

    @Override
    public String getHideNameDialog() {
        return getString(R.string.hide_name_dialog);
    }

    @Override
    public String getShowUserGroup() {
        return getString(R.string.show_user_group);
    }

    @Override
    public String getAlertRoom() {
        return getString(R.string.alert_room);
    }

    @Override
    public String getDemo2() {
        return getString(R.string.demo2);
    }

    @Override
    public String getMaxRestrictive() {
        return getString(R.string.max_restrictive);
    }

    @Override
    public String getStaffInRange() {
        return getString(R.string.staff_in_range);
    }

    @Override
    public String getMaxOverride() {
        return getString(R.string.max_override);
    }

    @Override
    public String getNoValues() {
        return getString(R.string.no_values);
    }

    @Override
    public String getAviation() {
        return getString(R.string.aviation);
    }

    @Override
    public String getSchemeIdQuestion() {
        return getString(R.string.schemeIdQuestion);
    }

    @Override
    public String getModuleMosState() {
        return getString(R.string.module_mos_state);
    }

    @Override
    public String getShowAvatars() {
        return getString(R.string.show_avatars);
    }

    @Override
    public String getRestrictiveTextAlerts() {
        return getString(R.string.restrictive_text_alerts);
    }

    @Override
    public String getBatteryLevel() {
        return getString(R.string.battery_level);
    }

    @Override
    public String getTextSetHome() {
        return getString(R.string.text_set_home);
    }

    @Override
    public String formatItemLocationsTotal(int value) {
        // The integer's decimal text holds no $ or backslash, so the unquoted replaceAll puts it
        // in literally. The same holds for the other int-only replaceAll calls in this class.
        return getString(R.string.item_locations_total).replaceAll("<x>", "" + value);
    }

    @Override
    public String getMediaDisabled() {
        return getString(R.string.media_disabled);
    }

    @Override
    public String getMediaVideoDisabled() {
        return getString(R.string.media_video_disabled);
    }

    @Override
    public String getAlert() {
        return getString(R.string.alert);
    }

    @Override
    public String getStatus() {
        return getString(R.string.status);
    }

    @Override
    public String getAlertDeviceCreated() {
        return getString(R.string.alert_device_created);
    }

    @Override
    public String getDismiss() {
        return getString(R.string.dismiss);
    }

    @Override
    public String getTextOptions() {
        return getString(R.string.text_options);
    }

    /**
     * With addNewLine true the short action text is returned without the device name; with false
     * the status template gets deviceName in <x>. Actions other than the four listed return null,
     * and a null action makes the enum switch throw NullPointerException. Callers therefore pass a
     * non-null action and must handle a null result.
     */
    @Override
    public String formatAlarmAction(AlarmAction action, String deviceName, boolean addNewLine) {
        switch (action) {
            case STOP:
                return addNewLine ? getString(R.string.alarm_stop) : getString(R.string.alarm_stop_status).replace("<x>", deviceName);
            case ALERT:
                return addNewLine ? getString(R.string.alarm_activated) : getString(R.string.alarm_activated_status).replace("<x>", deviceName);
            case UPDATE:
                return addNewLine ? getString(R.string.alarm_update) : getString(R.string.alarm_update_status).replace("<x>", deviceName);
            case STOP_AS_FALSE_ALARM:
                return addNewLine ? getString(R.string.alarm_invalid) : getString(R.string.alarm_invalid_status).replace("<x>", deviceName);
            default:
                return null;
        }
    }

    @Override
    public String getBlazorUseWebsockets() {
        return getString(R.string.blazor_use_websockets);
    }

    @Override
    public String formatTimeDate(Date date) {
        // Uses the pattern chosen by initialize: 24-hour time then day-first date for deu, fra and
        // nld, otherwise 12-hour time with the am/pm marker then month-first date.
        return timeDateFormat.format(date);
    }

    @Override
    public String getNotice() {
        return getString(R.string.notice);
    }

    @Override
    public String getVisibleBeacons() {
        return getString(R.string.visible_beacons);
    }

    @Override
    public String formatAlertOptionDisabling(String optionEnabling) {
        return getString(R.string.alert_option_disabling).replace("<x>", optionEnabling);
    }

    @Override
    public String formatDeviceAdded(String deviceName) {
        return StringUtils.replace(getString(R.string.device_added), "<x>", deviceName);
    }

    @Override
    public String getUploadAllProfiles() {
        return getString(R.string.upload_all_profiles);
    }

    @Override
    public String getDepartureSet() {
        return getString(R.string.departureSet);
    }

    @Override
    public String getDetectingSensor() {
        return getString(R.string.detecting_sensor);
    }

    @Override
    public String getTextDismissed() {
        return getString(R.string.text_dismissed);
    }

    @Override
    public String getBarometer() {
        return getString(R.string.barometer);
    }

    @Override
    public String formatShiftDescription(String status) {
        return getString(R.string.shift_description).replaceAll("<x>", status);
    }

    @Override
    public String getBatteryLife() {
        return getString(R.string.battery_life);
    }

    @Override
    public String getCustom() {
        return getString(R.string.custom);
    }

    @Override
    public String getNext() {
        return getString(R.string.next);
    }

    @Override
    public String getSystemSound() {
        return getString(R.string.system_sound);
    }

    @Override
    public String getUploadLocationSensor() {
        return getString(R.string.upload_location_sensor);
    }

    @Override
    public String getConfirm() {
        return getString(R.string.confirm);
    }

    @Override
    public String getAlertBaby() {
        return getString(R.string.alert_baby);
    }

    @Override
    public String getStopAllSound() {
        return getString(R.string.stop_all_sound);
    }

    @Override
    public String getTrialPeriodExpired() {
        return getString(R.string.trial_period_expired);
    }

    @Override
    public String getMenuManage() {
        return getString(R.string.menu_manage);
    }

    @Override
    public String getTextSendActive() {
        return getString(R.string.text_send_active);
    }

    @Override
    public String getFact() {
        return getString(R.string.fact);
    }

    @Override
    public String getDebug() {
        return getString(R.string.debug);
    }

    @Override
    public String getDoNotCloseApp() {
        return getString(R.string.do_not_close_app);
    }

    @Override
    public String getSupportContent() {
        return getString(R.string.support_content);
    }

    @Override
    public String getAutoDeparture() {
        return getString(R.string.auto_departure);
    }

    @Override
    public String getEnterpriseEdition() {
        return getString(R.string.enterprise_edition);
    }

    @Override
    public String getItemDetails() {
        return getString(R.string.item_details);
    }

    @Override
    public String formatCorruptedScannerProfilesFoundMessage(int corruptProfilesCount) {
        return getString(R.string.corrupted_scanner_profiles_found_message).replaceAll("<x>", "" + corruptProfilesCount);
    }

    @Override
    public String getDeviceKeyIs() {
        return getString(R.string.device_key_is);
    }

    @Override
    public String getDebugPopup() {
        return getString(R.string.debug_popup);
    }

    @Override
    public String getBeaconVisible() {
        return getString(R.string.beacon_visible);
    }

    @Override
    public String formatBatteryCriticalWithName(String title) {
        return getString(R.string.battery_critical_with_name).replace("<x>", title);
    }

    @Override
    public String formatDebugLevelWarn(String level) {
        return getString(R.string.debug_level_warn).replace("<x>", level);
    }

    @Override
    public String getFailedToConnect() {
        return getString(R.string.failed_to_connect);
    }

    @Override
    public String getAlreadyStopped() {
        return getString(R.string.allready_stopped);
    }

    @Override
    public String formatDeviceExists(String address) {
        return StringUtils.replace(getString(R.string.device_exists), "<x>", address);
    }

    @Override
    public String getStopped() {
        return getString(R.string.stopped);
    }

    @Override
    public String formatValidCount(int deniedPermissionsSize) {
        // Only 1 takes the singular word; 0 and every other count take the plural word. The number
        // comes first, followed by one space and the word.
        return deniedPermissionsSize == 1 ? deniedPermissionsSize + " " + getString(R.string.textValid) : deniedPermissionsSize + " " + getString(R.string.textValids);
    }

    @Override
    public String formatLifecheckManualSaved(String desc) {
        return getString(R.string.lifecheck_manual_saved).replace("<x>", desc);
    }

    @Override
    public String getOptionMapData() {
        return getString(R.string.option_map_data);
    }

    @Override
    public String getCloudUp() {
        return getString(R.string.cloud_up);
    }

    @Override
    public String getCameraUtilityTitle() {
        return getString(R.string.camera_utility_title);
    }

    @Override
    public String getAlarmDialogStopTitle() {
        return getString(R.string.alarm_dialog_stop_title);
    }

    /**
     * Maps each handled alert type to its label, and any other type gets the unknown text. A null
     * type makes the switch throw NullPointerException. CORD reuses text_cord and BEACON_VISIBLE
     * reuses beacon_visible, the resources behind getTextCord and getBeaconVisible, so editing
     * either text changes both places. WATCH_EMERGENCY_BUTTON shares its resource with
     * getEmergencyButton.
     */
    @Override
    public String getAlertTypeLabel(AlertType alertType) {
        switch (alertType) {
            case MAN_DOWN:
                return getString(R.string.alert_man_down);
            case NO_MOVEMENT:
                return getString(R.string.alert_no_movement);
            case LOSS:
                return getString(R.string.alert_tag_loss);
            case BEACON_VISIBLE:
                return getString(R.string.beacon_visible);
            case BATTERY_CRITICAL:
                return getString(R.string.battery_critical);
            case WATCH_EMERGENCY_BUTTON:
                return getString(R.string.emergency_button);
            case MANUAL_LIFECHECK:
                return getString(R.string.lifecheck_manual);
            case PANIC_BUTTON:
                return getString(R.string.panic_alert);
            case CORD:
                return getString(R.string.text_cord);
            case ESCAPE:
                return getString(R.string.escape_alert);
            default:
                return getString(R.string.text_unknown);
        }
    }

    @Override
    public String getBarcodeDisabled() {
        return getString(R.string.barcode_disabled);
    }

    @Override
    public String getTextPanic() {
        return getString(R.string.text_panic);
    }

    @Override
    public String getBeaconInAStructure() {
        return getString(R.string.beacon_in_a_structure);
    }

    @Override
    public String getTextEscape() {
        return getString(R.string.text_escape);
    }

    @Override
    public String getCookieRequired() {
        return getString(R.string.cookie_required);
    }

    @Override
    public String getAlertRefTagLost() {
        return getString(R.string.alert_ref_tag_lost);
    }

    @Override
    public String getFilterFull() {
        return getString(R.string.filter_full);
    }

    /**
     * Returns the same resource as getAcknowledged, so the status and the plain label cannot
     * differ.
     */
    @Override
    public String getAcknowledgedStatus() {
        return getString(R.string.acknowledged);
    }

    @Override
    public String getWanderingAlert() {
        return getString(R.string.wandering_alert);
    }

    @Override
    public String getAllowRemoveOthers() {
        return getString(R.string.allow_remove_others);
    }

    @Override
    public String getSquareText() {
        return getString(R.string.square_text);
    }

    /**
     * Shows a count of seconds with at most two units. Below 60 it shows only seconds, and below
     * 3,600 minutes plus any leftover seconds. Below 86,400 it shows hours plus any leftover
     * minutes, with seconds dropped, and a day or more gives one fixed more-than-a-day text. For
     * example, 45 gives 45 seconds, 125 gives 2 minutes, 5 seconds, 3,725 gives 1 hour, 2 minutes,
     * and 90,000 gives the fixed text. Many callers pass ints, which widen to long.
     */
    @Override
    public String formatDurationShort(long secondsToExit) {

        long secs = secondsToExit;
        // Seconds left after whole minutes; only the under-hour branch uses it.
        long secl = secs % 60;
        long mins = secs / 60;
        // Minutes left after whole hours; only the under-day branch uses it. mins itself is a
        // total and is used only where it is below 60.
        long minm = mins % 60;
        // Whole hours, which run from 1 to 23 in the under-day branch that uses them.
        long hr = secondsToExit / (60 * 60);

        if (isUnderMinute(secondsToExit)) {
            // Negative input lands here too, since any value below 60 counts as under a minute,
            // and it takes the plural label.
            return secondsToExit + " " + unitLabel(secondsToExit, ElapsedUnit.SECOND);
        } else if (isUnderHour(secondsToExit)) {
            // The seconds part is added only when above zero, so 120 gives 2 minutes and 121 gives
            // 2 minutes, 1 second.
            return mins + " " + unitLabel(mins, ElapsedUnit.MINUTE)
                    + (secl > 0 ? ", " + secl + " " + unitLabel(secl, ElapsedUnit.SECOND) : "");
        } else if (isUnderDay(secondsToExit)) {
            // Leftover seconds are never shown in this branch: 3,659 gives 1 hour and 3,660 gives
            // 1 hour, 1 minute.
            return hr + " " + unitLabel(hr, ElapsedUnit.HOUR)
                    + (minm > 0 ? ", " + minm + " " + unitLabel(minm, ElapsedUnit.MINUTE) : "");
        } else return getString(R.string.more_than_day_text);
    }

    @Override
    public String formatTextMenuClrOption(String action) {
        return getString(R.string.text_menu_clr_option).replace("<x>", action);
    }

    @Override
    public String getAlertListUpdated() {
        return getString(R.string.alert_list_updated);
    }

    @Override
    public String getSyncAllItems() {
        return getString(R.string.sync_all_items);
    }

    @Override
    public String getDeviceHasMoved() {
        return getString(R.string.device_has_moved);
    }

    /**
     * Returns the same square_text resource as getSquareText.
     */
    @Override
    public String getSquareTextLabel() {
        return getString(R.string.square_text);
    }

    @Override
    public String getWaitForTheBrowserToClose() {
        return getString(R.string.wait_for_the_browser_to_close);
    }

    @Override
    public String formatAlertWanderingPeriodActivated(String wanderingPeriod) {
        return getString(R.string.alert_wandering_period_activated).replace("<x>", wanderingPeriod);
    }

    @Override
    public String getShowImageQuestion() {
        return getString(R.string.showImageQuestion);
    }

    @Override
    public String getDismissAllCurrent() {
        return getString(R.string.dismiss_all_current);
    }

    @Override
    public String getNoMovementAlert() {
        return getString(R.string.no_movement_alert);
    }

    @Override
    public String getStatusMaps() {
        return getString(R.string.status_maps);
    }

    @Override
    public String formatStopStun(int began, String visualAlertLoc) {
        // Builds three lines joined with newlines: the stop message with began, the location label
        // with visualAlertLoc, and the from-gateway text. A null location prints as the word null.
        return getString(R.string.stop_stun_message) + ": " + began + "\n" + getString(R.string.stop_stun_location) + ": " + visualAlertLoc + "\n" + getString(R.string.fromGateway);
    }

    @Override
    public String getSafeMonitoring() {
        return getString(R.string.safe_monitoring);
    }

    @Override
    public String getAlive() {
        return getString(R.string.ALIVE);
    }

    @Override
    public String getStartAllItems() {
        return getString(R.string.start_all_items);
    }

    @Override
    public String formatInvalidLicense(String license) {
        return getString(R.string.invalid_license).replace("<x>", license);
    }

    @Override
    public String formatAlertDeviceSometimesCancel(int inactiveForSeconds) {
        // The int widens to long for formatDurationShort, so a day or more of inactivity turns
        // into the more-than-a-day text.
        return getString(R.string.alert_device_sometimes_cancel).replaceAll("<x>", formatDurationShort(inactiveForSeconds));
    }

    @Override
    public String getMenuExit() {
        return getString(R.string.menu_exit);
    }

    @Override
    public String getWifiDisabled() {
        return getString(R.string.wifi_disabled);
    }

    @Override
    public String getUserHasBeenUpdated() {
        return getString(R.string.user_has_been_updated);
    }

    @Override
    public String getSimpleMenuShowSetup() {
        return getString(R.string.simple_menu_show_setup);
    }

    @Override
    public String getAlertLockLowBattery() {
        return getString(R.string.alert_lock_low_battery);
    }

    @Override
    public String getAlertLauncher() {
        return getString(R.string.alert_launcher);
    }

    @Override
    public String getAutoRunOnDeviceStartup() {
        return getString(R.string.auto_run_on_device_startup);
    }

    @Override
    public String getUsersPosition() {
        return getString(R.string.users_position);
    }

    @Override
    public String getVisualAlert() {
        return getString(R.string.visual_alert);
    }

    @Override
    public String getRssiLog() {
        return getString(R.string.rssi_log);
    }

    @Override
    public String getAllDevices() {
        return getString(R.string.all_devices);
    }

    @Override
    public String getAlertLockTriggered() {
        return getString(R.string.alert_lock_triggered);
    }

    @Override
    public String formatAlertLargerGroup(int groupSize) {
        return StringUtils.replace(getString(R.string.alert_larger_group), "<x>", "" + groupSize);
    }

    @Override
    public String getHelpWikiBody() {
        return getString(R.string.help_wiki_body);
    }

    @Override
    public String getPrepareRemoval() {
        return getString(R.string.prepareRemoval);
    }

    @Override
    public String getStoreAndForward() {
        return getString(R.string.storeandforward);
    }

    @Override
    public String getItemAlertOptions() {
        return getString(R.string.item_alert_options);
    }

    @Override
    public String getNoCategory() {
        return getString(R.string.nocategory);
    }

    /**
     * StringUtils.isEmpty decides whether text counts as empty, and that choice picks the
     * template. With text, <x> gets the alert description and <y> gets the text; without it, only
     * <x> is filled. alert must not be null, because its description is read in both cases.
     */
    @Override
    public String formatSentMessage(TriggerableAlert alert, String text) {
        boolean empty = StringUtils.isEmpty(text);
        String msize = !empty ? getString(R.string.sent_with_text) : getString(R.string.sent_without_text);
        msize = StringUtils.replace(msize, "<x>", alert.getDescription());
        // Only the with-text template gets its <y> filled; the other one is returned as it stands
        // after the <x> step.
        if (!empty) msize = StringUtils.replace(msize, "<y>", text);
        return msize;
    }

    @Override
    public String getDeviceRemoved() {
        return getString(R.string.device_removed);
    }

    @Override
    public String getElOpened() {
        return getString(R.string.elopened);
    }

    @Override
    public String formatLocalizationLocationDisabled(String localizationReason) {
        return getString(R.string.localization_location_disabled).replace("<x>", localizationReason);
    }

    @Override
    public String getTextDidNotShowCaregiverInstructions() {
        return getString(R.string.text_did_not_show_caregiver_instructions);
    }

    @Override
    public String getAlertDistance() {
        return getString(R.string.alert_distance);
    }

    @Override
    public String getEloType() {
        return getString(R.string.elotype);
    }

    @Override
    public String getAlertLockTimeout() {
        return getString(R.string.alert_lock_timeout);
    }

    @Override
    public String getMapImage() {
        return getString(R.string.map_image);
    }

    @Override
    public String getAlertNotSynced() {
        return getString(R.string.alert_not_synced);
    }

    @Override
    public String getTransactionIsNotActive() {
        return getString(R.string.transaction_is_not_active);
    }

    @Override
    public String formatTimeAgo(long epoch) {

        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(epoch);

        // Each Calendar.getInstance uses the default time zone and the system clock, while
        // formatElapsed measures from Timing2.currentTimeMillis.
        Calendar now = Calendar.getInstance();

        // if event was today, use elapsed time, else use date
        String s;
        // Year and day of year must both match; day of year alone would treat the same date in
        // another year as today.
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR) && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            if ("fra".equals(language)) s = getString(R.string.AGO) + " " + formatElapsed(epoch);
            else s = formatElapsed(epoch) + " " + getString(R.string.AGO);
        } else s = formatDateOnly(then.getTime());

        return s;
    }

    @Override
    public String getGateways() {
        return getString(R.string.Gateways);
    }

    @Override
    public String getCaregiverAlertModes() {
        return getString(R.string.caregiver_alert_modes);
    }

    @Override
    public String getSoundCompleted() {
        return getString(R.string.sound_completed);
    }

    @Override
    public String getRestrictiveAlerts() {
        return getString(R.string.restrictive_alerts);
    }

    @Override
    public String getAlertNotReady() {
        return getString(R.string.alert_not_ready);
    }

    @Override
    public String getAdd() {
        return getString(R.string.ADD);
    }

    @Override
    public String getContactSupport() {
        return getString(R.string.contact_support);
    }

    @Override
    public String getBeaconPairing() {
        return getString(R.string.beacon_pairing);
    }

    @Override
    public String getCordAlert() {
        return getString(R.string.cord_alert);
    }

    @Override
    public String getHospitalArea() {
        return getString(R.string.hospital_area);
    }

    @Override
    public String formatTriggerVolumeOnRing(String deviceName, String maxVolume) {
        // <k> takes the device name first, and then <x> takes the maximum volume in the result.
        return StringUtils.replace(StringUtils.replace(getString(R.string.trigger_volume_on_ring), "<k>", deviceName), "<x>", maxVolume);
    }

    @Override
    public String getMenuOptions() {
        return getString(R.string.menu_options);
    }

    @Override
    public String formatAlertDeviceAlreadyLost(String previousAlertType) {
        return getString(R.string.alert_device_already_lost).replace("<x>", previousAlertType);
    }

    @Override
    public String getNonSevere() {
        return getString(R.string.non_severe);
    }

    @Override
    public String getAlertTransportError() {
        return getString(R.string.alert_transport_error);
    }

    @Override
    public String getBasicMenuClear() {
        return getString(R.string.basic_menu_clear);
    }

    @Override
    public String getLocationAlerts() {
        return getString(R.string.location_alerts);
    }

    @Override
    public String formatServerLogEntry(String detail, LogLevel level) {
        // The level prefix and the detail are joined with " - " before going into <x>. A level
        // without a prefix gives an empty title, so the slot then starts with " - ".
        String title = formatLevelLabel(level);
        return getString(R.string.server_log_entry).replace("<x>", title + " - " + detail);
    }

    @Override
    public String getSent() {
        return getString(R.string.sent);
    }

    @Override
    public String formatLocalizationPollFailed(String pollFinishReason) {
        return StringUtils.replace(getString(R.string.localization_poll_failed), "<x>", pollFinishReason);
    }

    @Override
    public String formatReconnecting(NotificationType type) {
        // <x> gets the enum constant's declared name, not a translated text. A null type throws
        // NullPointerException from name().
        return getString(R.string.reconnecting).replace("<x>", type.name());
    }

    @Override
    public String getSameAsText() {
        return getString(R.string.same_as_text);
    }

    @Override
    public String getManDownAlert() {
        return getString(R.string.man_down_alert);
    }

    @Override
    public String getDeparture() {
        return getString(R.string.departure);
    }

    @Override
    public String getDetailsMapLegend() {
        return getString(R.string.details_map_legend);
    }

    @Override
    public String getExitMose() {
        return getString(R.string.exit_mose);
    }

    @Override
    public String getDiscovered() {
        return getString(R.string.discovered);
    }

    @Override
    public String getZones() {
        return getString(R.string.ZONES);
    }

    @Override
    public String getDisableAutoRemoveMessage() {
        return getString(R.string.disable_auto_remove_message);
    }

    @Override
    public String getNotRinging() {
        return getString(R.string.not_ringing);
    }

    @Override
    public String getItemLocationsStarted() {
        return getString(R.string.item_locations_started);
    }

    @Override
    public String formatApproachingYou(int seconds) {
        // The seconds are shown through formatDurationShort before the replacement, so 75 gives 1
        // minute, 15 seconds.
        return StringUtils.replace(getString(R.string.approaching_you), "<x>", formatDurationShort(seconds));
    }

    @Override
    public String getStatusCaption() {
        return getString(R.string.STATUS);
    }

    @Override
    public String getTextRequestIntro() {
        return getString(R.string.text_request_intro);
    }

    @Override
    public String getItemLocationsDisabled() {
        return getString(R.string.item_locations_disabled);
    }

    @Override
    public String formatUploadFileError(String errorCode) {
        // The base text always appears. When StringUtils.isEmpty reports a code, " - " and the
        // text from describeErrorCode follow. So "512" adds Server: Alarm not found!, and a
        // non-numeric code is appended exactly as it came.
        return getString(R.string.upload_file_error) + (StringUtils.isEmpty(errorCode) ? "" : " - " + describeErrorCode(errorCode));
    }

    @Override
    public String getMoreOptions() {
        return getString(R.string.more_options);
    }

    @Override
    public String getBusiness() {
        return getString(R.string.business);
    }

    @Override
    public String getTextCord() {
        // Same text_cord resource as the CORD alert type label in getAlertTypeLabel.
        return getString(R.string.text_cord);
    }

    @Override
    public String formatChannel(String prefix) {
        return getString(R.string.channel).replace("<x>", prefix);
    }

    @Override
    public String formatWindingDown(String visualAlertLocation) {
        return getString(R.string.winding_down).replace("<x>", visualAlertLocation);
    }

    @Override
    public String getUtility() {
        return getString(R.string.utility);
    }

    @Override
    public String getNoMovementSubStatusUpdate() {
        return getString(R.string.no_movement_sub_status_update);
    }

    @Override
    public String getPowerConnectionAndLoading() {
        return getString(R.string.power_connection_and_loading);
    }

    @Override
    public String getAlertDoorOpened() {
        return getString(R.string.alert_door_opened);
    }

    @Override
    public String getAlarm() {
        return getString(R.string.ALARM);
    }

    @Override
    public String getCount() {
        return getString(R.string.count);
    }

    @Override
    public String getPermissionRequired() {
        return getString(R.string.permission_required);
    }

    @Override
    public String getUseBarsForSquares() {
        return getString(R.string.use_bars_for_squares);
    }

    @Override
    public String getAlarmActivatedReason() {
        return getString(R.string.alarm_activated_reason);
    }

    @Override
    public String getAlertItemMoved() {
        return getString(R.string.alert_item_moved);
    }

    @Override
    public String getDisconnecting() {
        return getString(R.string.disconnecting);
    }

    @Override
    public String getAlertButtonAnswer() {
        return getString(R.string.alert_button_answer);
    }

    @Override
    public String formatActiveAlerts(int active) {
        return getString(R.string.active_alerts).replaceAll("<x>", "" + active);
    }

    @Override
    public String getAlertDefaultBody() {
        return getString(R.string.alert_default_body);
    }

    @Override
    public String getTts() {
        return getString(R.string.tts);
    }

    @Override
    public String getPower() {
        return getString(R.string.power);
    }

    @Override
    public String getSplashScreen() {
        return getString(R.string.splash_screen);
    }

    @Override
    public String getRssi() {
        return getString(R.string.rssi);
    }

    @Override
    public String getStart() {
        return getString(R.string.START);
    }

    @Override
    public String getContinueScan() {
        return getString(R.string.continue_scan);
    }

    @Override
    public String getBeaconBlocked() {
        return getString(R.string.beacon_blocked);
    }

    @Override
    public String formatRemovingState(int seconds) {
        // seconds is written as a bare number here, not through formatDurationShort, so 90 shows
        // as 90.
        return getString(R.string.removing_state).replace("<x>", "" + seconds);
    }

    @Override
    public String getGroupFull() {
        return getString(R.string.group_full);
    }

    @Override
    public String getToggleRemoveQuestion() {
        return getString(R.string.toggleRemoveQuestion);
    }

    @Override
    public String getColorMap() {
        return getString(R.string.color_map);
    }

    @Override
    public String formatDateTimeSeconds(Date date) {
        return dateTimeSecondsFormat.format(date);
    }

    @Override
    public String formatLowSignalError(int signalStrength) {
        return getString(R.string.low_signal_error).replaceAll("<x>", "" + signalStrength);
    }

    @Override
    public String getLicensed() {
        return getString(R.string.licensed);
    }

    @Override
    public String getMapEditor() {
        return getString(R.string.map_editor);
    }

    @Override
    public String getCordNames() {
        return getString(R.string.cord_names);
    }

    @Override
    public String getRssiApplied() {
        return getString(R.string.rssi_applied);
    }

    @Override
    public String getHistoryDisabled() {
        return getString(R.string.history_disabled);
    }

    @Override
    public String getAutoAway() {
        return getString(R.string.auto_away);
    }

    @Override
    public String getOptionTablet() {
        return getString(R.string.option_tablet);
    }

    @Override
    public String getStatusList() {
        return getString(R.string.status_list);
    }

    @Override
    public String getAlertCaregiverSent() {
        return getString(R.string.alert_caregiver_sent);
    }

    @Override
    public String formatAlertCheckedOutHours(String active) {
        // This template uses _x_ as its token instead of <x>, so the resource must contain _x_ for
        // the value to appear.
        return getString(R.string.alert_checked_out_hours).replaceAll("_x_", active);

    }

    @Override
    public String formatAdjustRssi(String itemName, int downFactor, int maxFactor) {
        // Same three-token scheme as formatRemoveRssiConfirm: <k> takes the item name, <l>
        // downFactor and <u> maxFactor, filled in that order.
        return StringUtils.replace(StringUtils.replace(StringUtils.replace(getString(R.string.adjust_rssi), "<k>", itemName), "<l>", "" + downFactor), "<u>", "" + maxFactor);
    }

    @Override
    public String getAlarmDialogStartTitle() {
        return getString(R.string.alarm_dialog_start_title);
    }

    @Override
    public String getItemHasMoved() {
        return getString(R.string.item_has_moved);
    }

    @Override
    public String getExit() {
        return getString(R.string.EXIT);
    }

    /**
     * A countdown uses the clock layout of formatClock, so 75 seconds shows as 01:15 and 3,725 as
     * 01:02.
     */
    @Override
    public String formatCountdown(int seconds) {
        return formatClock(seconds);
    }

    @Override
    public String getManualSave() {
        return getString(R.string.manual_save);
    }

    @Override
    public String formatDisconnectToast(String name) {
        return getString(R.string.disconnect_toast).replaceAll("<x>", Matcher.quoteReplacement(name));
    }

    @Override
    public String formatRenamingItemFull(String name) {
        return StringUtils.replace(getString(R.string.renaming_item_full), "<k>", name);
    }

    @Override
    public String getAlertShiftInconsistent() {
        return getString(R.string.alert_shift_inconsistent);
    }

    /**
     * Uses the same same-day test as formatTimeAgo. Today gives only the time from
     * formatClockOnly, and any other day gives time and date from formatTimeDate, appended after
     * one space to the message text.
     */
    @Override
    public String formatItemLocationsDisabled(Date date) {
        Calendar then = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        then.setTime(date);

        // today: time only, else time and date
        String dt;
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR) && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            dt = formatClockOnly(date);
        } else {
            dt = formatTimeDate(date);
        }
        return getString(R.string.item_locations_disabled_msg) + " " + dt;
    }

    @Override
    public String getSelect() {
        return getString(R.string.select);
    }

    @Override
    public String formatAlertArmedDurationRemaining(String remaining) {
        return getString(R.string.alert_armed_duration_remaining).replace("<x>", remaining);
    }

    @Override
    public String getColor() {
        return getString(R.string.COLOR);
    }

    @Override
    public String getMilesRangeInfo() {
        return getString(R.string.milesrangeinfo);
    }

    @Override
    public String getConnectedTo() {
        return getString(R.string.connectedTo);
    }

    @Override
    public String getWhatNextLauncher() {
        return getString(R.string.what_next_launcher);
    }

    @Override
    public String getHospitalsAlert() {
        return getString(R.string.hospitals_alert);
    }

    @Override
    public String getHeader() {
        return getString(R.string.HEADER);
    }

    @Override
    public String formatUnknownBarcode(String barcode) {
        return getString(R.string.unknown_barcode).replace("<x>", barcode);
    }

    @Override
    public String getTriggered() {
        return getString(R.string.triggered);
    }

    @Override
    public String getAutoReady() {
        return getString(R.string.auto_ready);
    }

    @Override
    public String getCaregiverActive() {
        return getString(R.string.caregiver_active);
    }

    @Override
    public String formatHostileError(String name) {
        return getString(R.string.hostile_error).replace("<x>", name);
    }

    @Override
    public String getCloseWindow() {
        return getString(R.string.close_window);
    }

    @Override
    public String getWdaysStatus() {
        return getString(R.string.wdays_status);
    }

    @Override
    public String getFailedToSendEmail() {
        return getString(R.string.failed_to_send_email);
    }

    @Override
    public String getMenuLogin() {
        return getString(R.string.menu_login);
    }

    @Override
    public String getExitingAlert() {
        return getString(R.string.exiting_alert);
    }

    @Override
    public String getSevereNonAlerts() {
        return getString(R.string.severe_non_alerts);
    }

    @Override
    public String getItemLocationsStopped() {
        return getString(R.string.item_locations_stopped);
    }

    @Override
    public String getDisableAutoRemove() {
        return getString(R.string.disable_auto_remove);
    }

    @Override
    public String getSimpleMenuMenu() {
        return getString(R.string.simple_menu_menu);
    }

    @Override
    public String getAlways() {
        return getString(R.string.always);
    }

    @Override
    public String formatServerLogEntryItem(String deviceName, LogLevel level) {
        // Same layout as formatServerLogEntry, but with the device name after the level prefix and
        // the item template.
        String title = formatLevelLabel(level);
        return getString(R.string.server_log_entry_item).replace("<x>", title + " - " + deviceName);
    }

    @Override
    public String formatGatewaysAdded(int count) {
        // The count follows the text after a space instead of filling a placeholder.
        return getString(R.string.gateways_added) + " " + count;
    }

    @Override
    public String getCordAlertTitle() {
        return getString(R.string.cord_alert_title);
    }

    @Override
    public String formatRssiUpdateDialog(String address, int SSI, int SNR) {
        // Same <k>, <l>, <u> order as formatRemoveRssiConfirm, with the address in <k>.
        return StringUtils.replace(StringUtils.replace(StringUtils.replace(getString(R.string.rssi_update_dialog), "<k>", address), "<l>", "" + SSI), "<u>", "" + SNR);
    }

    @Override
    public String getAlertEscape() {
        return getString(R.string.alert_escape);
    }

    @Override
    public String getSevereAlert() {
        return getString(R.string.severe_alert);
    }

    @Override
    public String getAlertLogCleared() {
        return getString(R.string.alert_log_cleared);
    }

    @Override
    public String getSomethingWentWrongMsg() {
        return getString(R.string.something_went_wrong_msg);
    }

    @Override
    public String getAlertMapLoadException() {
        return getString(R.string.alert_map_load_exception);
    }

    @Override
    public String getAudible() {
        return getString(R.string.AUDIBLE);
    }

    @Override
    public String getMuteDuringCalls() {
        return getString(R.string.mute_during_calls);
    }

    /**
     * Maps ERROR, FATAL, INFO and WARN to their prefix texts. Any other level gives an empty
     * string rather than null, so callers can concatenate it directly. A null level throws
     * NullPointerException from the switch.
     */
    @Override
    public String formatLevelLabel(LogLevel level) {
        String title;
        switch (level) {
            case ERROR:
                title = getString(R.string.debug_prefix_error);
                break;
            case FATAL:
                title = getString(R.string.debug_prefix_fatal);
                break;
            case INFO:
                title = getString(R.string.debug_prefix_info);
                break;
            case WARN:
                title = getString(R.string.debug_prefix_warn);
                break;
            default:
                title = "";
        }
        return title;
    }

    @Override
    public String getMuteWhileCharging() {
        return getString(R.string.mute_while_charging);
    }

    @Override
    public String getThumbprint() {
        return getString(R.string.certificateThumbprint);
    }

    @Override
    public String formatAlertGoneHours(int duration) {
        // duration is seconds and goes through formatDurationShort, so values of a day or more
        // become the more-than-a-day text.
        return getString(R.string.alert_gone_hours).replaceAll("<x>", formatDurationShort(duration));
    }

    @Override
    public String getFailedStartAutoCheck() {
        return getString(R.string.failed_start_auto_check);
    }

    @Override
    public String getAllowTabletView() {
        return getString(R.string.allow_tablet_view);
    }

    @Override
    public String getViewAlertDescription() {
        return getString(R.string.viewAlertDescription);
    }

    @Override
    public String getMap() {
        return getString(R.string.map);
    }

    @Override
    public String getAlertShiftChanges() {
        return getString(R.string.alert_shift_changes);
    }

    @Override
    public String getDefaultToast() {
        return getString(R.string.default_toast);
    }

    @Override
    public String formatAutoDownloadMaker(String link) {
        return getString(R.string.auto_download_maker).replace("<x>", link);
    }

    @Override
    public String getMosGateway() {
        return getString(R.string.mos_gateway);
    }

    @Override
    public String getServerLogLevel() {
        return getString(R.string.server_log_level);
    }

    @Override
    public String getAlertKiosk() {
        return getString(R.string.alert_kiosk);
    }

    @Override
    public String getBtTestStart() {
        return getString(R.string.test_bt_button_start);
    }

    @Override
    public String getBtTestTitle() {
        return getString(R.string.test_bt_button_title);
    }

    @Override
    public String getBtTestMessage() {
        return getString(R.string.test_bt_button_message);
    }

    @Override
    public String activateKnox() {
        return getString(R.string.kpe_activate_license);
    }

    @Override
    public String deactivateKnox() {
        return getString(R.string.kpe_deactivate_license);
    }

    @Override
    public String activatingKnoxLicense() {
        return getString(R.string.kpe_license_activating);
    }

    @Override
    public String deactivatingKnoxLicense() {
        return getString(R.string.kpe_license_deactivating);
    }

    @Override
    public String kioskModeEnabled() {
        return getString(R.string.kpe_kiosk_mode_activated);
    }

    @Override
    public String kioskModeDisabled() {
        return getString(R.string.kpe_kiosk_mode_deactivated);
    }

    /**
     * The activation flag picks the failed-activation or failed-deactivation template. The int
     * code needs no escaping, and quoteReplacement keeps $ and backslashes in errorMessage literal
     * under replaceAll. A null errorMessage makes quoteReplacement throw NullPointerException.
     */
    @Override
    public String buildKnoxLicenseMessage(boolean activation, int errorCode, String errorMessage) {
        return getString(activation ? R.string.kpe_license_activation_failed : R.string.kpe_license_deactivation_failed)
                .replaceAll("<x>", errorCode + "").replaceAll("<y>", Matcher.quoteReplacement(errorMessage));
    }

    @Override
    public String getInvalidCurrentPin() {
        return getString(R.string.invalid_current_pin);
    }

    @Override
    public String getAlertSettings() {
        return getString(R.string.alert_settings);
    }

    @Override
    public String getEntered() {
        return getString(R.string.entered);
    }

    @Override
    public String getSevereHistory() {
        return getString(R.string.severe_history);
    }

    @Override
    public String formatAlertLocatePeriodExpiredSummary(int locateMinutes) {
        return getString(R.string.alert_locate_period_expired_summary).replace("<x>", "" + locateMinutes);
    }

    @Override
    public String getDeviceRecognized() {
        return getString(R.string.device_recognized);
    }

    @Override
    public String getExceptionOnBlackListMsg() {
        return getString(R.string.exception_on_black_list_msg);
    }

    @Override
    public String getCaseSensitive() {
        return getString(R.string.case_sensitive);
    }

    @Override
    public String getLauncherBuildInfo() {
        // replaceFirst takes a regex: the escaped parentheses match the literal three characters,
        // and only their first occurrence is replaced.
        return getString(R.string.launcherBuildInfo) // '(v)' to be the app version
                .replaceFirst("\\(v\\)", "(" + AlertApplication.appVersion + ")");
    }

    @Override
    public String getSevereAlertsMute() {
        return getString(R.string.severe_alerts_mute);
    }

    @Override
    public String formatAlertBeaconRestrictiveReason(String beaconMac) {
        return getString(R.string.alert_beacon_restrictive_reason).replace("<x>", beaconMac);
    }

    @Override
    public String getStatusGuide() {
        return getString(R.string.status_guide);
    }

    @Override
    public String getAltimeter() {
        return getString(R.string.altimeter);
    }

    @Override
    public String getMapSave() {
        return getString(R.string.map_save);
    }

    @Override
    public String formatMergeItemTitle(String itemName) {
        return getString(R.string.merge_item_title).replace("<x>", itemName);
    }

    @Override
    public String formatRssiDeleteDialog(String groupName) {
        return StringUtils.replace(getString(R.string.rssi_delete_dialog), "<k>", groupName);
    }

    @Override
    public String getGroups() {
        return getString(R.string.groups);
    }

    @Override
    public String getLingerSensor() {
        return getString(R.string.linger_sensor);
    }

    @Override
    public String getAlertStepsComplete() {
        return getString(R.string.alert_steps_complete);
    }

    @Override
    public String formatAltitudeResponse(double avgSpeed) {
        // The double prints in Java's default form, always with a dot, so 1.5 gives 1.5 and 2
        // gives 2.0. This template takes its value in <m>.
        return StringUtils.replace(getString(R.string.altitude_response), "<m>", "" + avgSpeed);
    }

    @Override
    public String getAlertSignalLevel() {
        return getString(R.string.alert_signal_level);
    }

    @Override
    public String getItemAlertArmedDevice() {
        return getString(R.string.item_alert_armed_device);
    }

    @Override
    public String getStats() {
        return getString(R.string.stats);
    }

    @Override
    public String formatGeneratingCertificatesFirstTime(String oldLabel) {
        return StringUtils.replace(getString(R.string.generating_certificates_first_time), "<x>", oldLabel);
    }

    @Override
    public String getIntake() {
        return getString(R.string.intake);
    }

    @Override
    public String getSevereNonHistory() {
        return getString(R.string.severe_non_history);
    }

    @Override
    public String getGroupAlerts() {
        return getString(R.string.group_alerts);
    }

    @Override
    public String getOsDisabled() {
        return getString(R.string.os_disabled);
    }

    @Override
    public String getAcknowledgeDisclaimer2() {
        return getString(R.string.acknowledge_disclaimer2);
    }

    @Override
    public String getExperimental() {
        return getString(R.string.experimental);
    }

    @Override
    public String getShowNextMaps() {
        return getString(R.string.show_next_maps);
    }

    @Override
    public String formatAlreadyCheckedInError(String error) {
        return getString(R.string.already_checked_in_error).replace("<x>", error);
    }

    @Override
    public String getCalling() {
        return getString(R.string.calling);
    }

    @Override
    public String getUpdatesArchived() {
        return getString(R.string.updates_archived);
    }

    @Override
    public String getPleaseUseOnPremise() {
        return getString(R.string.please_use_on_premise);
    }

    @Override
    public String formatWaitingOnResponse(String probingString) {
        return getString(R.string.waiting_on_response).replace("<x>", probingString);
    }

    @Override
    public String formatPrevTimeoutValue(int duration) {
        return getString(R.string.prev_timeout_value).replace("<x>", "" + duration);
    }

    @Override
    public String getMapDisabledMsg() {
        return getString(R.string.map_disabled_msg);
    }

    @Override
    public String formatTrampledCount(int hostileGroupSize) {
        // Same number-then-word rule as formatValidCount: only 1 is singular, and 0 uses the
        // plural word.
        if (hostileGroupSize == 1)
            return hostileGroupSize + " " + getString(R.string.trampled);
        return hostileGroupSize + " " + getString(R.string.trampleds);
    }

    @Override
    public String getLifecheckNotifications() {
        return getString(R.string.lifecheck_notifications);
    }

    @Override
    public String getAlertLocationError() {
        return getString(R.string.alert_location_error);
    }

    @Override
    public String formatAlarmType(int alertId) {
        return getString(R.string.alarm_type).replace("<x>", "" + alertId);
    }

    @Override
    public String formatConnectedQueuedMessages(int pendingMessages) {
        return getString(R.string.connected_queued_messages).replace("<x>", "" + pendingMessages);
    }

    @Override
    public String getAlertNow() {
        return getString(R.string.alert_now);
    }

    @Override
    public String getYearMonth() {
        return getString(R.string.year_month);
    }

    @Override
    public String getDeviceLocations() {
        return getString(R.string.device_locations);
    }

    @Override
    public String getIndexedDb() {
        return getString(R.string.indexedDb);
    }

    @Override
    public String getCdingDialog() {
        return getString(R.string.cding_dialog);
    }

    @Override
    public String getAssigned() {
        return getString(R.string.assigned);
    }

    @Override
    public String getAccessDisabled() {
        return getString(R.string.access_disabled);
    }

    @Override
    public String formatStopStunError(String destination) {
        return getString(R.string.stop_stun_error).replaceAll("<x>", "" + destination);
    }

    @Override
    public String getUpdateNeeded() {
        return getString(R.string.update_needed);
    }

    @Override
    public String getBasicUser() {
        return getString(R.string.basic_user);
    }

    @Override
    public String getAlertExit() {
        return getString(R.string.alert_exit);
    }

    @Override
    public String getAlertLogEmpty() {
        return getString(R.string.alert_log_empty);
    }

    @Override
    public String getViewTrendDescription() {
        return getString(R.string.viewTrendDescription);
    }

    @Override
    public String getEmergencyButton() {
        // Same resource that getAlertTypeLabel returns for WATCH_EMERGENCY_BUTTON.
        return getString(R.string.emergency_button);
    }

    @Override
    public String formatTimeWithSeconds(Date date) {
        return timeSecondsFormat.format(date);
    }

    @Override
    public String getExitLocation() {
        return getString(R.string.exit_location);
    }

    @Override
    public String getAlertMiddlewareUnavailable() {
        return getString(R.string.alert_middleware_unavailable);
    }

    @Override
    public String formatAlertAppUpdateSummary(String link, String deviceName) {
        // Order matters: <y> is filled first, and the <x> step then runs over the whole text,
        // including the inserted device name.
        String s = StringUtils.replace(getString(R.string.alert_app_update_summary), "<y>", deviceName);
        return StringUtils.replace(s, "<x>", link);
    }

    @Override
    public String formatClockOnly(Date date) {
        return timeFormat.format(date);
    }

    @Override
    public String getAlertGap() {
        return getString(R.string.alert_gap);
    }

    @Override
    public String formatAllowedTrampled(int allowed, int hostile) {
        return getString(R.string.allowed_trampled).replace("<x>", "" + allowed).replace("<y>", "" + hostile);
    }

    @Override
    public String getInvalidScheme() {
        return getString(R.string.invalid_scheme);
    }

    /**
     * Formats seconds as a clock: "00:ss" under a minute, "mm:ss" under an hour, else "hh:mm".
     */
    public String formatClock(long secondsToExit) {

        // Seconds within the current minute, used only in the under-hour branch; 125 gives 5.
        long secs = secondsToExit % 60;
        // Total minutes, below 60 in the only branch that prints it.
        long mins = secondsToExit / 60;
        // Minutes within the current hour, used only in the last branch; 3,725 gives 2.
        long minm = mins % 60;
        // Hours are not wrapped at 24, so 90,000 seconds shows as 25:00.
        long hr = secondsToExit / (60 * 60);

        // A capacity of 8 covers the five characters of the usual output; the builder grows if
        // hours reach three digits.
        StringBuilder buf = new StringBuilder(8);
        if (isUnderMinute(secondsToExit)) {
            // Zero-pads to two digits, so 9 gives 00:09 and 45 gives 00:45.
            buf.append("00:").append(secondsToExit < 10 ? "0" + secondsToExit : secondsToExit);
        } else if (isUnderHour(secondsToExit)) {
            // Zero seconds print as :00 and one-digit seconds get a leading zero, so 125 gives
            // 02:05 and 600 gives 10:00.
            buf.append(mins < 10 ? "0" + mins : mins).append("").append(secs > 0 ? (secs < 10 ? ":0" + secs : ":" + secs) : ":00");
        } else {
            // Seconds are not shown at this size: 3,725 gives 01:02 and 3,600 gives 01:00.
            buf.append(hr < 10 ? "0" + hr : hr).append("").append(minm > 0 ? (minm < 10 ? ":0" + minm : ":" + minm) : ":00");
        }
        return buf.toString();
    }

    @Override
    public String getExceptionMessage(int errorCode) {
        switch (errorCode) {
            case 625:
                return getString(R.string.exception_525);
            case 626:
                return getString(R.string.exception_526);
            case 630:
                return getString(R.string.exception_530);
            case 627:
                return getString(R.string.exception_527);
            case 434:
                return getString(R.string.exception_434);
            case 435:
                return getString(R.string.exception_435);
            case 436:
                return getString(R.string.exception_436);
            case 628:
                return getString(R.string.exception_528);
            case 629:
                return getString(R.string.exception_529);
            default:
                return getString(R.string.exception_500);
        }
    }

    @Override
    public String getSuspendFailedAttendance() {
        return getString(R.string.suspend_failed_attendance);
    }

    @Override
    public String getOptionConnectivity() {
        return getString(R.string.option_connectivity);
    }

    @Override
    public String getAutoCheckIn() {
        return getString(R.string.autocheckin);
    }

    @Override
    public String getAddress() {
        return getString(R.string.address);
    }

    @Override
    public String getMapGroupEditor() {
        return getString(R.string.map_group_editor);
    }

    @Override
    public String getExportMapsDescribed() {
        return getString(R.string.export_maps_described);
    }

    @Override
    public String getUtilitiesMenu() {
        return getString(R.string.utilities_menu);
    }

    @Override
    public String getAlertSevere() {
        return getString(R.string.alert_severe);
    }

    @Override
    public String getSplitWithText() {
        return getString(R.string.split_with_text);
    }

    @Override
    public String getPleaseWait() {
        return getString(R.string.please_wait);
    }

    @Override
    public String getCloudSync() {
        return getString(R.string.cloud_sync);
    }

    @Override
    public String getBadAppVersion() {
        return getString(R.string.badAppVersion);
    }

    @Override
    public String getWanderingAlarm() {
        return getString(R.string.wandering_alarm);
    }

    @Override
    public String getMenDownAlert() {
        return getString(R.string.men_down_alert);
    }

    @Override
    public String getOffMap() {
        return getString(R.string.OFFMAP);
    }

    @Override
    public String getAlertMapUpdated() {
        return getString(R.string.alert_map_updated);
    }

    @Override
    public String formatDateOnly(Date date) {
        return dateFormat.format(date);
    }

    @Override
    public String formatDeviceUpdatedMsg(String deviceName) {
        return getString(R.string.device_updated_msg).replace("<x>", deviceName);
    }

    @Override
    public String getBiometricEnableConfirm() {
        return getString(R.string.biometric_enable_confirm);
    }

    /**
     * Every plain lookup passes through here, and it needs resources set by initialize. An id
     * missing from the resource tables makes Resources.getString throw
     * Resources.NotFoundException. Being protected, it can be overridden to change where all plain
     * texts come from, though the format-argument lookups call resources directly.
     */
    protected String getString(int token) {
        return resources.getString(token);
    }

    @Override
    public String getAndroid() {
        return getString(R.string.android);
    }

    /**
     * A count of 0 or 1 gives the bare label. From 2 on, the position and total follow after a
     * space, so 3 and 5 give the label plus 3/5.
     */
    @Override
    public String formatCheckedOut(int itemToRecord, int items) {
        if (itemToRecord <= 1) {
            return getString(R.string.CHECKED_OUT);
        } else {
            return getString(R.string.CHECKED_OUT) + " " + itemToRecord + "/" + items;
        }
    }

    @Override
    public String getUpdatesFailed() {
        return getString(R.string.updates_failed);
    }

    @Override
    public String getLinkToProfile() {
        return getString(R.string.link_to_profile);
    }

    @Override
    public String getRssiFaulty() {
        return getString(R.string.rssi_faulty);
    }

    @Override
    public String getUploadAndSyncRequested() {
        return getString(R.string.upload_and_sync_requested);
    }

    /**
     * Uses the same ordering rule as formatTimeAgo, but the seconds go through
     * formatDurationShort. So this form can show seconds next to minutes, and a day or more
     * becomes the more-than-a-day text instead of a date.
     */
    @Override
    public String formatDurationAgo(long duration) {
        if ("fra".equals(language)) return getString(R.string.AGO) + " " + formatDurationShort(duration);
        else return formatDurationShort(duration) + " " + getString(R.string.AGO);
    }

    @Override
    public String getIsHostile() {
        return getString(R.string.is_hostile);
    }

    @Override
    public String getMuteDuringVibration() {
        return getString(R.string.mute_during_vibration);
    }

    @Override
    public String getDailyTestEnable() {
        return getString(R.string.daily_test_enable);
    }

    @Override
    public String getEndOfShift() {
        return getString(R.string.end_of_shift);
    }

    @Override
    public String formatDiffVelocityToast(int itemToRecord) {
        return getString(R.string.diff_velocity_toast).replace("<x>", "" + itemToRecord);
    }

    @Override
    public String getAppUpdateInitiated() {
        return getString(R.string.app_update_initiated);
    }

    @Override
    public String formatOutsideSince(long epoch) {
        // epoch is milliseconds and is always shown in the time-then-date pattern, even for today.
        String s = formatTimeDate(new Date(epoch));
        return getString(R.string.OUTSIDE_SINCE).replace("<x>", s);
    }

    @Override
    public String getMenNoDownAlert() {
        return getString(R.string.men_no_down_alert);
    }

    @Override
    public String getAlternatorCheck() {
        return getString(R.string.alternator_check);
    }

    @Override
    public String getBiometricEnrolled() {
        return getString(R.string.biometric_enrolled);
    }

    @Override
    public String formatAuthorizeTitle(String systemGateways) {
        return StringUtils.replace(getString(R.string.authorize_title), "<x>", systemGateways);
    }

    @Override
    public String getLastSeen() {
        return getString(R.string.last_seen);
    }

    @Override
    public String getDisplayOnBladeGateways() {
        return getString(R.string.displayOnBladeGateways);
    }

    /**
     * Reads the default locale once, builds all six date patterns from it, then stores res.
     * German, French and Dutch get 24-hour times and day.month.year dates. Every other language
     * gets 12-hour times with the locale's am/pm marker and month/day/year dates. Calling it again
     * after a locale change rebuilds the patterns; until then the old ones stay in use.
     */
    public void initialize(Resources res) {

        // getISO3Language returns three-letter codes such as deu, so comparisons against
        // two-letter codes would never match here.
        language = Locale.getDefault().getISO3Language();
        // Only these three codes get the day-first 24-hour layout. A locale without a language, or
        // any other language, takes the else branch.
        if (language.equals("deu") || language.equals("fra") || language.equals("nld")) {
            timeDateFormat = new SimpleDateFormat("HH:mm   dd.MM.yyyy", Locale.getDefault());
            dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.getDefault());
            timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            dateTimeSecondsFormat = new SimpleDateFormat("HH:mm:ss   dd.MM.yyyy", Locale.getDefault());
            timeSecondsFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        } else {
            // hh is the 12-hour clock from 01 to 12 and aa the am/pm marker of the default locale,
            // so 14:05 prints as 02:05 with the pm marker.
            timeDateFormat = new SimpleDateFormat("hh:mm aa   MM/dd/yyyy", Locale.getDefault());
            dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy  hh:mm aa", Locale.getDefault());
            timeFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
            dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            dateTimeSecondsFormat = new SimpleDateFormat("MM/dd/yyyy  hh:mm:ss aa", Locale.getDefault());
            timeSecondsFormat = new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault());
        }

        // Set after the patterns; getString and the format-argument lookups all rely on it being
        // non-null.
        this.resources = res;
    }

    @Override
    public String getTranslationsUpdated() {
        return getString(R.string.translations_updated);
    }

    @Override
    public String formatCheckedIn(int itemToRecord, int items) {
        // Same rule as formatCheckedOut: 0 or 1 gives the bare label, and larger counts append
        // position/total.
        if (itemToRecord <= 1) {
            return getString(R.string.CHECKED_IN);
        } else {
            return getString(R.string.CHECKED_IN) + " " + itemToRecord + "/" + items;
        }
    }

    @Override
    public String formatInboxFull(int size) {
        // Uses the _x_ token like formatAlertCheckedOutHours, not <x>.
        return getString(R.string.inbox_full).replaceAll("_x_", "" + size);
    }

    @Override
    public String getPasswordRequired() {
        return getString(R.string.password_required);
    }

    @Override
    public String getSiteMode() {
        return getString(R.string.site_mode);
    }

    @Override
    public String getExportToCsv() {
        return getString(R.string.exportToCSV);
    }

    @Override
    public String formatMapNotFound(String path) {
        return StringUtils.replace(getString(R.string.map_not_found), "<x>", path);
    }

    @Override
    public String getMapMarkers() {
        return getString(R.string.map_markers);
    }

    @Override
    public String formatAlertsPendingDots(int inBox) {
        return getString(R.string.alerts_pending_dots).replaceAll("<x>", "" + inBox);
    }

    @Override
    public String getTextCheckInNeeded() {
        return getString(R.string.text_check_in_needed);
    }

    @Override
    public String getAttention() {
        return getString(R.string.attention);
    }

    @Override
    public String formatRangeLeft(String left) {
        return StringUtils.replace(getString(R.string.range_left), "<x>", left);
    }

    @Override
    public String getMaxRestrictiveRequested() {
        return getString(R.string.max_restrictive_requested);
    }

    @Override
    public String getBladeLicenseReadyMsg() {
        return getString(R.string.blade_license_ready_msg);
    }

    @Override
    public String getBeaconHasDisconnected() {
        return getString(R.string.beacon_has_disconnected);
    }

    @Override
    public String getGroupReunite() {
        return getString(R.string.group_reunite);
    }

    @Override
    public String getUploadSensorPackage() {
        return getString(R.string.upload_sensor_package);
    }

    /**
     * Splits seconds into days, hours, minutes and seconds by subtracting each whole unit in turn.
     * It prints all four with fixed English unit words that have no singular form. For example,
     * 90,061 takes 1 day (86,400) and leaves 3,661, then 1 hour and leaves 61, then 1 minute and 1
     * second, giving 1 Days 1 Hours 1 Minutes 1 Seconds. Zero prints four zeros, and any negative
     * value throws IllegalArgumentException.
     */
    @Override
    public String formatDurationVerbose(long seconds) {
        if (seconds < 0) throw new IllegalArgumentException("Duration must be greater than zero!");

        long days = TimeUnit.SECONDS.toDays(seconds);
        // Each subtraction leaves only the remainder for the next, smaller unit, so hours end up
        // between 0 and 23 and minutes between 0 and 59.
        seconds -= TimeUnit.DAYS.toSeconds(days);
        long hours = TimeUnit.SECONDS.toHours(seconds);
        seconds -= TimeUnit.HOURS.toSeconds(hours);
        long minutes = TimeUnit.SECONDS.toMinutes(seconds);
        seconds -= TimeUnit.MINUTES.toSeconds(minutes);
        // Converting seconds to seconds returns the same number, which is the remainder below 60
        // at this point.
        long secs = TimeUnit.SECONDS.toSeconds(seconds);

        StringBuilder sb = new StringBuilder(64);
        sb.append(days);
        sb.append(" Days ");
        sb.append(hours);
        sb.append(" Hours ");
        sb.append(minutes);
        sb.append(" Minutes ");
        sb.append(secs);
        sb.append(" Seconds");

        return sb.toString();
    }

    @Override
    public String getMapStoring() {
        return getString(R.string.map_storing);
    }

    @Override
    public String getAlertGroupButtonAnswer() {
        return getString(R.string.alert_group_button_answer);
    }

    @Override
    public String getNewState() {
        return getString(R.string.new_state);
    }

    @Override
    public String formatItemAlreadyRenamed(String newName) {
        return getString(R.string.item_already_renamed);
    }

    @Override
    public String getArtifactsUpdated() {
        return getString(R.string.artifacts_updated);
    }

    @Override
    public String getMedical() {
        return getString(R.string.medical);
    }

    @Override
    public String getRangeLock() {
        return getString(R.string.range_lock);
    }

    @Override
    public String getMapEditorLegend() {
        return getString(R.string.map_editor_legend);
    }

    @Override
    public String getVerifyUninstall() {
        return getString(R.string.verify_uninstall);
    }

    @Override
    public String formatAlertDistanceDeparture(String distance) {
        return StringUtils.replace(getString(R.string.alert_distance_departure), "<x>", distance);
    }

    @Override
    public String getAlertCaregiverRequestClose() {
        return getString(R.string.alert_caregiver_request_close);
    }

    @Override
    public String getAlertHospitalEntry() {
        return getString(R.string.alert_hospital_entry);
    }

    @Override
    public String getChildLock() {
        return getString(R.string.childlock);
    }

    @Override
    public String formatBackgroundedAppsError(String appName) {
        return getString(R.string.backgroundedAppsError).replace("<x>", appName);
    }

    @Override
    public String getCredentials() {
        return getString(R.string.credentials);
    }

    @Override
    public String getBlackoutSummary() {
        return getString(R.string.blackout_summary);
    }

    @Override
    public String getHome() {
        return getString(R.string.HOME);
    }

    @Override
    public String getIncludeAlerts() {
        return getString(R.string.include_alerts);
    }

    @Override
    public String getRemovalDialog() {
        return getString(R.string.removal_dialog);
    }

    @Override
    public String getHourDay() {
        return getString(R.string.hour_day);
    }

    @Override
    public String getRespiteOnlyDescription() {
        return getString(R.string.respite_only_description);
    }

    @Override
    public String getLiveFeedFeature() {
        return getString(R.string.live_feed_feature);
    }

    @Override
    public String getReminder() {
        return getString(R.string.reminder);
    }

    @Override
    public String getUserTag() {
        return getString(R.string.USER_TAG);
    }

    @Override
    public String getBuilding() {
        return getString(R.string.building);
    }

    @Override
    public String getDismissAlert() {
        return getString(R.string.dismiss_alert);
    }

    @Override
    public String getSolar() {
        return getString(R.string.solar);
    }

    @Override
    public String getBeaconDiscovered() {
        return getString(R.string.beacon_discovered);
    }

    @Override
    public String formatDoorOpenViolation(int duration) {
        return StringUtils.replace(getString(R.string.door_open_violation), "<a>", "" + duration);
    }

    @Override
    public String getExitMosi() {
        return getString(R.string.exit_mosi);
    }

    @Override
    public String getAlertWandering() {
        return getString(R.string.alert_wandering);
    }

    @Override
    public String getClkNotice() {
        return getString(R.string.clknotice);
    }

    @Override
    public String getCancel() {
        return getString(R.string.CANCEL);
    }

    @Override
    public String getAnsweringAlert() {
        return getString(R.string.answering_alert);
    }

    @Override
    public String getAnswerAgain() {
        return getString(R.string.answer_again);
    }

    @Override
    public String getProfileIsCorrupt() {
        return getString(R.string.profile_is_corrupt);
    }

    @Override
    public String getStatusPast() {
        return getString(R.string.status_past);
    }

    @Override
    public String formatNearStunMsg(String visualAlertLocation) {
        // The same location fills both <x> and <y>.
        return getString(R.string.near_stun_msg).replace("<x>", visualAlertLocation).replace("<y>", visualAlertLocation);
    }

    @Override
    public String getSetHighRange() {
        return getString(R.string.set_high_range);
    }

    @Override
    public String getGeneratingCertificate1() {
        return getString(R.string.generating_certificate1);
    }

    @Override
    public String getHomeAlerts() {
        return getString(R.string.home_alerts);
    }

    @Override
    public String getAccept() {
        return getString(R.string.ACCEPT);
    }

    @Override
    public String getIssued() {
        return getString(R.string.issued);
    }

    @Override
    public String getAlertWindowSummary() {
        return getString(R.string.alert_window_summary);
    }

    @Override
    public String getUrgent() {
        return getString(R.string.urgent);
    }

    /**
     * Same mute_while_charging resource as getMuteWhileCharging.
     */
    @Override
    public String getMuteWhileChargingLabel() {
        return getString(R.string.mute_while_charging);
    }

    @Override
    public String getSentString() {
        return getString(R.string.sent_string);
    }

    @Override
    public String formatAlarmAdditional(String action) {
        return getString(R.string.alarm_additional).replace("<x>", action);
    }

    @Override
    public String getSendEmail() {
        return getString(R.string.send_email);
    }

    @Override
    public String getSafe() {
        return getString(R.string.safe);
    }

    @Override
    public String getOkText() {
        return getString(R.string.oktxt);
    }

    @Override
    public String getRecentlyLost() {
        return getString(R.string.recently_lost);
    }

    @Override
    public String getElapsed() {
        return getString(R.string.elapsed);
    }

    /**
     * Zero or a negative time gives the plain cancel label. A positive time fills <x> of the
     * valued template, so 5 puts 5 into that text.
     */
    @Override
    public String formatCancel(int time) {
        if (time <= 0) {
            return getString(R.string.CANCEL);
        } else {
            return getString(R.string.cancel_val).replaceAll("<x>", "" + time);
        }
    }

    @Override
    public String getDeputy() {
        return getString(R.string.deputy);
    }

    @Override
    public String getJobReport() {
        return getString(R.string.JOB_REPORT);
    }

    @Override
    public String getSaveCredentials() {
        return getString(R.string.save_credentials);
    }

    @Override
    public String getProtection() {
        return getString(R.string.protection);
    }

    @Override
    public String getUploadGatewaysFailed() {
        return getString(R.string.upload_gateways_failed);
    }

    @Override
    public String formatMkswk(String server) {
        return StringUtils.replace(getString(R.string.mkswk), "<k>", server);
    }

    @Override
    public String getItemLocationsEnabled() {
        return getString(R.string.item_locations_enabled);
    }

    @Override
    public String getQuickMenuSetup() {
        return getString(R.string.quick_menu_setup);
    }

    @Override
    public String getOnShowKeyboardIssue() {
        return getString(R.string.on_show_keyboard_issue);
    }

    @Override
    public String getCredentialsInvalid() {
        return getString(R.string.credentials_invalid);
    }

    /**
     * Selects which singular and plural resource pair unitLabel returns. A new constant needs its
     * own case there, otherwise the label comes out null.
     */
    private enum ElapsedUnit {
        SECOND, MINUTE, HOUR
    }

    @Override
    public String getConnectionLostTitle() {
        return getString(R.string.no_connection_alert_title);
    }

    @Override
    public String getConnectionLostMessage() {
        return getString(R.string.no_connection_alert_msg);
    }

    @Override
    public String getConnectionLostSummary() {
        return getString(R.string.connection_broken);
    }

    @Override
    public String getReconnectLabel() {
        return getString(R.string.reconnect);
    }

    /**
     * The caller puts the trigger name in place of <x>.
     */
    @Override
    public String getReconnectMessage() {
        return getString(R.string.reconnecting);
    }

    @Override
    public String getReconnectingMessage() {
        return getString(R.string.reconnect_start);
    }

    @Override
    public String getLowBatteryText() {
        return getString(R.string.low_battery);
    }

    @Override
    public String getBtButtonLowBatteryMessage() {
        return getString(R.string.bluetooth_sos_button_power_critical);
    }

    @Override
    public String getBtButtonNoConnectionMessage() {
        return getString(R.string.bluetooth_sos_button_connection_lost);
    }

    /**
     * Returns the same resource as getBtButtonNoConnectionMessage, so summary and message show one
     * text.
     */
    @Override
    public String getBtButtonNoConnectionSummary() {
        return getString(R.string.bluetooth_sos_button_connection_lost);
    }

    @Override
    public String getUpdateRequiredMessage() {
        return getString(R.string.unsupported_client_version);
    }

    @Override
    public String getUpdateRequiredSummary() {
        return getString(R.string.unsupported_client_version_title);
    }

    @Override
    public String getServiceChannelName() {
        return getString(R.string.notification_channel_common);
    }

    @Override
    public String getAlertChannelName() {
        return getString(R.string.notification_channel_alert);
    }

    @Override
    public String getAlertChannelDescription() {
        return getString(R.string.alert_channel_desc);
    }

    @Override
    public String getPermissionChannelName() {
        return getString(R.string.notification_channel_permissions);
    }

    @Override
    public String getPermissionChannelDescription() {
        return getString(R.string.permission_channel_desc);
    }

    @Override
    public String getValviroChannelName() {
        return getString(R.string.notification_channel_lw);
    }

    @Override
    public String getValviroChannelDescription() {
        return getString(R.string.valviro_channel_desc);
    }

    @Override
    public String getRouteChannelName() {
        return getString(R.string.notification_channel_route);
    }

    @Override
    public String getRouteChannelDescription() {
        return getString(R.string.route_channel_desc);
    }

    @Override
    public String getPttCallChannelName() {
        return getString(R.string.push_to_talk_title);
    }

    @Override
    public String getPushGroupName() {
        return getString(R.string.push_notifications);
    }

    @Override
    public String getPushChannelDescription(NotificationType type) {
        // <x> gets the enum constant's declared name unchanged, as in formatReconnecting.
        return getString(R.string.push_channel_desc).replace("<x>", type.name());
    }

    @Override
    public String getEmptyAddress() {
        return getString(R.string.input_must_not_be_empty);
    }

    @Override
    public String getMissingPort() {
        return getString(R.string.invalid_master_uri);
    }

    @Override
    public String getMissingHost() {
        return getString(R.string.invalid_ip);
    }

    @Override
    public String getInvalidProtocol() {
        return getString(R.string.invalid_encrpytion);
    }

    @Override
    public String getInvalidPort() {
        return getString(R.string.invalid_port);
    }

    @Override
    public String getLocaleTag() {
        // Comes from the language_code resource of whichever translation the resources resolve to,
        // not from the language field read in initialize.
        return getString(R.string.language_code);
    }

    @Override
    public String getBeaconVisibleAlertName() {
        return getString(R.string.bt_beacon_visible);
    }

    @Override
    public String getImageLabel() {
        return getString(R.string.alert_image_title);
    }

    @Override
    public String getAudioLabel() {
        return getString(R.string.alert_message_title);
    }

    @Override
    public String getFlagLabel() {
        return getString(R.string.na_sms_message);
    }

    /**
     * Own updates get the text without a name; the others get the alert name in <x>. Actions not
     * listed return null. A null action makes the switch throw NullPointerException.
     */
    @Override
    public String getAlarmUpdateText(AlarmAction action, String alarmName, boolean own) {
        // Every call with own set to true ignores alarmName. A null alarmName with own false makes
        // String.replace throw NullPointerException.
        switch (action) {
            case UPDATE:
                return own ? getString(R.string.chat_alert_own_msg_update) : getString(R.string.chat_alert_msg_update).replace("<x>", alarmName);
            case ALERT:
                return own ? getString(R.string.chat_alert_own_msg_alert) : getString(R.string.chat_alert_msg_alert).replace("<x>", alarmName);
            case STOP:
                return own ? getString(R.string.chat_alert_own_msg_stop) : getString(R.string.chat_alert_msg_stop).replace("<x>", alarmName);
            case STOP_AS_FALSE_ALARM:
                return own ? getString(R.string.chat_alert_own_msg_false) : getString(R.string.chat_alert_msg_false).replace("<x>", alarmName);
            default:
                return null;
        }
    }

    @Override
    public String getOwnActionOneText() {
        return getString(R.string.chat_you_joined);
    }

    @Override
    public String getActionOneText(String user) {
        return getString(R.string.chat_user_added).replace("<x>", user);
    }

    @Override
    public String getOwnActionTwoText() {
        return getString(R.string.chat_you_left);
    }

    @Override
    public String getActionTwoText(String user) {
        return getString(R.string.chat_user_left).replace("<x>", user);
    }

    @Override
    public String getPttMessageText() {
        return getString(R.string.push_to_talk_message_description);
    }

    /**
     * Chat error codes; any code not listed gives the unknown chat error.
     */
    @Override
    public String getErrorText(int errorCode) {
        // Same numeric codes as getExceptionMessage, but each maps to a chat error text.
        switch (errorCode) {
            case 625:
                return getString(R.string.chat_error_timeout);
            case 626:
                return getString(R.string.chat_error_communication);
            case 627:
                return getString(R.string.chat_error_file);
            case 628:
                return getString(R.string.chat_error_recorder);
            case 629:
                return getString(R.string.chat_error_concurrent_ptt);
            case 630:
                return getString(R.string.chat_error_concurrent_upload);
            case 434:
                return getString(R.string.chat_error_db);
            case 435:
                return getString(R.string.chat_error_server);
            case 436:
                return getString(R.string.chat_error_channel_existence);
            default:
                return getString(R.string.chat_error_unknown);
        }
    }

    @Override
    public String formatDuration(int seconds) {
        // The int widens to long for formatDurationVerbose, so a negative value throws
        // IllegalArgumentException here too.
        return formatDurationVerbose(seconds);
    }

    @Override
    public String confirmedMessage() {
        return getString(R.string.macro_success);
    }

    @Override
    public String confirmedLoggedInMessage() {
        return getString(R.string.macro_success_log_in);
    }

    @Override
    public String confirmedLoggedOutMessage() {
        return getString(R.string.macro_success_log_out);
    }

    @Override
    public String unconfirmedMessage() {
        return getString(R.string.macro_failed);
    }

    @Override
    public String unconfirmedLoggedInMessage() {
        return getString(R.string.macro_failed_log_in);
    }

    @Override
    public String unconfirmedLoggedOutMessage() {
        return getString(R.string.macro_failed_log_out);
    }

    @Override
    public String scanQrMenuTitle() {
        return getString(R.string.scan_qr_code);
    }

    @Override
    public String getReallyTrigger(String name) {
        return getString(R.string.really_trigger_alert_message).replace("<x>", name);
    }

    @Override
    public String getActiveGroupTitle() {
        return getString(R.string.logged_in);
    }

    @Override
    public String getActiveGroupMessage(String groupName) {
        // The group name goes on its own line after the logged-in text.
        return getString(R.string.now_logged_in_for_alerts) + "\n" + groupName;
    }

    @Override
    public String bioAuthButtonText() {
        return getString(R.string.biometric_authentification);
    }

    @Override
    public String getLogInTitle() {
        return getString(R.string.log_in);
    }

    @Override
    public String getLogOutTitle() {
        return getString(R.string.log_out);
    }

    @Override
    public String getLogInTo(String groupName) {
        return getString(R.string.macro_log_in_dialog).replace("<x>", groupName);
    }

    @Override
    public String getLogOutFrom(String groupName) {
        return getString(R.string.macro_log_out_dialog).replace("<x>", groupName);
    }

    @Override
    public String enableCordTitle() {
        return getString(R.string.activate_cord_dialog);
    }

    @Override
    public String disableCordTitle() {
        return getString(R.string.deactivate_cord_dialog);
    }

    @Override
    public String enableConfirmMessage() {
        return getString(R.string.activate);
    }

    @Override
    public String disableConfirmMessage() {
        return getString(R.string.deactivate);
    }

    @Override
    public String enableBluetoothTitle() {
        return getString(R.string.activate_bt_button_dialog);
    }

    @Override
    public String disableBluetoothTitle() {
        return getString(R.string.deactivate_bt_button_dialog);
    }

    @Override
    public String enableBluetoothMenu() {
        return getString(R.string.activate_bt_button);
    }

    @Override
    public String disableBluetoothMenu() {
        return getString(R.string.deactivate_bt_button);
    }

    @Override
    public String batteryStatusMenu() {
        return getString(R.string.test_connection);
    }

    @Override
    public String buttonDisconnectedMenu() {
        return getString(R.string.restore_connection);
    }

    @Override
    public String appName() {
        // The beta label from AlertApplication follows the app name after exactly one space,
        // whatever the label holds.
        return getString(R.string.app_name) + " " + AlertApplication.getBetaLabel();
    }

    @Override
    public String alertTriggering() {
        return getString(R.string.trigger_alert_in_background);
    }

    @Override
    public String microphoneName() {
        return getString(R.string.record_permission);
    }

    @Override
    public String permissionMissing(String permission) {
        return getString(R.string.missing_permission_x).replace("<x>", permission);
    }

    @Override
    public String permissionRationale(String permission) {
        return getString(R.string.permission_rationale_x).replace("<x>", permission);
    }

    @Override
    public String voiceMessagesUnsupported() {
        return getString(R.string.uploading_alert_attachments_not_supported);
    }

    @Override
    public String recordingLabel() {
        return getString(R.string.record_running);
    }

    @Override
    public String confirmMacroTitle(String name) {
        return getString(R.string.really_run_macro_title).replace("<x>", name);
    }

    @Override
    public String confirmMacroMessage() {
        return getString(R.string.really_run_macro);
    }

    @Override
    public String getErrorTitle() {
        return getString(R.string.error);
    }

    @Override
    public String getFieldRequired() {
        return getString(R.string.one_field_required);
    }

    @Override
    public String getInvalidCharacters() {
        return getString(R.string.invalid_characters);
    }

    @Override
    public String getRetryMessage() {
        return getString(R.string.retry);
    }

    @Override
    public String clearAlertsTitle() {
        return getString(R.string.clear_alerts);
    }

    @Override
    public String responseRequiredMessage() {
        return getString(R.string.alert_response_required);
    }

    @Override
    public String messageTooLong(int maxLen) {
        // Uses the _x_ token, like formatAlertCheckedOutHours and formatInboxFull.
        return getString(R.string.message_too_long).replaceAll("_x_", "" + maxLen);
    }

    @Override
    public String getPage(int page) {
        return getString(R.string.page_x).replace("<x>", "" + page);
    }

    @Override
    public String getResendText() {
        return getString(R.string.chat_resend);
    }

    @Override
    public String getPendingText() {
        return getString(R.string.chat_pending_msg_detail);
    }

    @Override
    public String getToday() {
        return getString(R.string.chat_header_today);
    }

    @Override
    public String membersLabel() {
        return getString(R.string.chat_info_members);
    }

    /**
     * till is epoch milliseconds. A time later today shows only the clock time; any other day
     * shows time and date, after the mute-till text and one space.
     */
    @Override
    public String mutedUntil(long till) {
        Date tillDate = new Date(till);
        Calendar tillCal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        tillCal.setTime(tillDate);
        boolean sameDay = tillCal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && tillCal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
        return getString(R.string.mute_till) + " " + (sameDay ? formatClockOnly(tillDate) : formatTimeDate(tillDate));
    }

    @Override
    public String downloadFailed(String cause) {
        // A null or empty cause, as StringUtils.isNullOrEmpty decides, gives the base text alone;
        // otherwise " - " and the cause follow.
        return getString(R.string.download_failed) + (StringUtils.isNullOrEmpty(cause) ? "" : " - " + cause);
    }

    @Override
    public String localizeError(String error) {
        return getString(R.string.chat_error_msg_detail).replace("<x>", error);
    }

    @Override
    public String getAttachmentTitleHint() {
        return getString(R.string.attachment_title_hint);
    }

    @Override
    public String myLocationDialogTitle() {
        return getString(R.string.my_location_dialog_title);
    }

    @Override
    public String myLocationDialogText() {
        return getString(R.string.my_location_dialog_text);
    }

    @Override
    public String myLocationDialogButton() {
        return getString(R.string.my_location_dialog_button);
    }

    @Override
    public String locationLabel(String label) {
        // A null label becomes an empty string first, because String.replace would throw on null.
        return getString(R.string.my_location_label).replace("<x>", label == null ? "" : label);
    }

    @Override
    public String locationError() {
        return getString(R.string.my_location_error);
    }

    @Override
    public String downloadProgress() {
        return getString(R.string.attachment_download_progress);
    }

    @Override
    public String getOpenFailedMessage() {
        return getString(R.string.attachment_open_failed);
    }

    @Override
    public String getUnsupportedTypeMessage(String type) {
        return getString(R.string.attachment_type_unsupported).replace("<x>", type);
    }

    @Override
    public String leaveChat() {
        return getString(R.string.leave_chat);
    }

    @Override
    public String deleteChat() {
        return getString(R.string.chat_delete);
    }

    /**
     * The title, the confirm button and leaveChat all use leave_chat, so one edit changes all
     * three.
     */
    @Override
    public String leaveAlertChatTitle() {
        return getString(R.string.leave_chat);
    }

    @Override
    public String leaveAlertChatMessage() {
        return getString(R.string.chat_leave_continuing_alert);
    }

    @Override
    public String leaveAlertChatConfirm() {
        return getString(R.string.leave_chat);
    }

    @Override
    public String ownName() {
        return getString(R.string.own_chat_user);
    }

    @Override
    public String getCopiedToClipboard() {
        return getString(R.string.message_copied);
    }

    @Override
    public String getNoChannelSelectedText() {
        return getString(R.string.ptt_no_channel_selected);
    }

    @Override
    public String selectedItems(int count) {
        // Uses the format-argument form of Resources.getString, so this resource holds a format
        // specifier for count rather than a <x> token.
        return resources.getString(R.string.selected_items, count);
    }

    @Override
    public String oneItemSelected() {
        return getString(R.string.one_item_selected);
    }

    @Override
    public String getTimeoutTitle() {
        return getString(R.string.timed_out_title);
    }

    @Override
    public String getTimeoutMessage() {
        return getString(R.string.timed_out);
    }

    @Override
    public String clearMenuTitle() {
        return getString(R.string.delet_continuing_alerts);
    }

    @Override
    public String clearTitle() {
        return getString(R.string.are_you_sure);
    }

    @Override
    public String getPttRequestFailedText() {
        return getString(R.string.ptt_call_error);
    }

    @Override
    public String getPttRequestSentText() {
        return getString(R.string.ptt_call_send);
    }

    @Override
    public String getPttNotReadyText(int seconds) {
        return getString(R.string.ptt_call_time_out).replace("<x>", "" + seconds);
    }

    @Override
    public String getUnsupportedMessageText() {
        return getString(R.string.unknown_chat_message);
    }

    @Override
    public String getNotSupportedTitle() {
        return getString(R.string.attachment_not_supported);
    }

    @Override
    public String getAttachmentUploadNotSupported() {
        // Same resource as voiceMessagesUnsupported.
        return getString(R.string.uploading_alert_attachments_not_supported);
    }

    @Override
    public String getMicrophoneName() {
        // Same resource as microphoneName.
        return getString(R.string.record_permission);
    }

    @Override
    public String cameraName() {
        return getString(R.string.camera_permission);
    }

    @Override
    public String cameraPermissionDenied() {
        return getString(R.string.camera_permission_needed);
    }

    @Override
    public String getRecordingTooShort() {
        return getString(R.string.hold_button_to_record_voice);
    }

    @Override
    public String getRecordingDone() {
        return getString(R.string.recording_done);
    }

    /**
     * Reuses the chat communication error text that getErrorText returns for code 626.
     */
    @Override
    public String getLeaveChatFailedMessage() {
        return getString(R.string.chat_error_communication);
    }

    @Override
    public String oneHour() {
        return getString(R.string.one_hour);
    }

    @Override
    public String hours(int hours) {
        return getString(R.string.x_hours).replace("<x>", "" + hours);
    }

    @Override
    public String oneMonth() {
        return getString(R.string.one_month);
    }

    @Override
    public String ok() {
        return getString(R.string.ok);
    }

    /**
     * Same resource as bioAuthButtonText.
     */
    @Override
    public String selfTestBioAuthText() {
        return getString(R.string.biometric_authentification);
    }

    @Override
    public String selfTestBioAuthFailedText() {
        return getString(R.string.bio_auth_failed);
    }

    /**
     * Reuses the reconnect-start text from getReconnectingMessage, and the failed variant below
     * reuses getConnectionLostMessage's text.
     */
    @Override
    public String selfTestConnectionText() {
        return getString(R.string.reconnect_start);
    }

    @Override
    public String selfTestConnectionFailedText() {
        return getString(R.string.no_connection_alert_msg);
    }

    @Override
    public String selfTestCordOutText() {
        return getString(R.string.lone_worker_test_cord_out);
    }

    @Override
    public String selfTestCordInText() {
        return getString(R.string.lone_worker_test_cord_in);
    }

    @Override
    public String selfTestCordFailedText() {
        return getString(R.string.lone_worker_test_cord_error);
    }

    @Override
    public String selfTestEscapeText() {
        return getString(R.string.lone_worker_test_escape);
    }

    @Override
    public String selfTestEscapeFailedText() {
        return getString(R.string.lone_worker_test_escape_error);
    }

    @Override
    public String selfTestLocalizationText() {
        return getString(R.string.lone_worker_test_location);
    }

    @Override
    public String selfTestLocalizationFailedText() {
        return getString(R.string.lone_worker_test_location_error);
    }

    /**
     * Same resource as selfTestLocalizationFailedText, so interruption and failure read alike.
     */
    @Override
    public String selfTestLocalizationInterruptedText() {
        return getString(R.string.lone_worker_test_location_error);
    }

    @Override
    public String selfTestManDownHorizontalText() {
        return getString(R.string.lone_worker_test_man_down_horizontal);
    }

    @Override
    public String selfTestManDownVerticalText() {
        return getString(R.string.lone_worker_test_man_down_upright);
    }

    @Override
    public String selfTestManDownFailedText() {
        return getString(R.string.lone_worker_test_man_down_error);
    }

    @Override
    public String selfTestNoMovementText() {
        return getString(R.string.lone_worker_test_no_movement);
    }

    @Override
    public String selfTestNoMovementFailedText() {
        return getString(R.string.lone_worker_test_no_movement_error);
    }

    @Override
    public String selfTestPanicButtonText() {
        return getString(R.string.lone_worker_test_panic_button);
    }

    @Override
    public String selfTestPanicButtonFailedText() {
        return getString(R.string.lone_worker_test_panic_button_error);
    }

    @Override
    public String selfTestPermissionsText() {
        return getString(R.string.checking_permissions);
    }

    @Override
    public String formatRemainingTime(int seconds) {
        // Uses the verbose four-unit layout, unlike remainingTimeTitle which uses the short one. A
        // negative value throws IllegalArgumentException through formatDurationVerbose.
        return getString(R.string.time_to_next_checkpoint).replace("<x>", formatDuration(seconds));
    }

    @Override
    public String routeFinishedMessage(String route) {
        return getString(R.string.finished_route_confirmation).replace("<x>", route);
    }

    /**
     * Same resource as cameraPermissionDenied.
     */
    @Override
    public String getCameraPermissionRationale() {
        return getString(R.string.camera_permission_needed);
    }

    @Override
    public String getOpenSettingsLabel() {
        return getString(R.string.open_settings);
    }

    @Override
    public CharSequence getText(String text) {
        // Parses text as HTML in legacy mode, so inline tags become styled spans and block
        // elements are separated by blank lines. The result is a styled CharSequence, not a plain
        // String.
        return androidx.core.text.HtmlCompat.fromHtml(text, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    @Override
    public String getLocationLabel() {
        return getString(R.string.current_position);
    }

    @Override
    public String getNoCurrentLocation() {
        return getString(R.string.lone_worker_no_current_location);
    }

    @Override
    public String loading() {
        return getString(R.string.loading);
    }

    @Override
    public String elapsedSince(long seconds) {
        // seconds goes through formatDurationShort and follows the label and a colon.
        return getString(R.string.last_updated) + ": " + formatDurationShort(seconds);
    }

    @Override
    public String localizationUnavailable() {
        return getString(R.string.localization_unavailable);
    }

    @Override
    public String refreshHint(String screen) {
        return getString(R.string.x_not_supported).replace("<x>", screen);
    }

    @Override
    public String addressLabel(String address) {
        return getString(R.string.address) + ": " + address;
    }

    @Override
    public String mapLabel() {
        // Same map resource as getMap.
        return getString(R.string.map);
    }

    @Override
    public String getNotOnlineText() {
        // Same no_connection resource as noConnectionText.
        return getString(R.string.no_connection);
    }

    @Override
    public String getReallyMakeCall(String number) {
        return getString(R.string.really_make_call_to).replace("<x>", number);
    }

    @Override
    public String getYes() {
        return getString(R.string.yes);
    }

    @Override
    public String getNo() {
        return getString(R.string.no);
    }

    @Override
    public String boundedMessage(String name, int min, int max) {
        // Plain concatenation with single spaces, not placeholders: the label, then name, min and
        // max in that order. So a name of Volume with 1 and 10 gives the label followed by Volume
        // 1 10.
        return getString(R.string.bounded_message) + " " + name + " " + min + " " + max;
    }

    @Override
    public String cancelLabel() {
        return getString(R.string.cancel_label);
    }

    @Override
    public String enterUnsupervisedFailed() {
        return getString(R.string.enter_unsupervised_failed);
    }

    @Override
    public String enterUnsupervisedFailedTitle() {
        return getString(R.string.enter_unsupervised_failed_title);
    }

    @Override
    public String enteringUnsupervisedArea() {
        return getString(R.string.entering_unsupervised_area);
    }

    @Override
    public String getAltTitle() {
        return getString(R.string.alt_title);
    }

    @Override
    public String getBatteryLowThreshold() {
        // The leave-unsupervised question's confirming answer (ValviRoNotifier.isSubItemCreated): leave.
        return getString(R.string.EXIT);
    }

    @Override
    public String getBatteryText() {
        return getString(R.string.battery_text);
    }

    @Override
    public String getCancelLabel() {
        // Same cancel_label resource as cancelLabel.
        return getString(R.string.cancel_label);
    }

    @Override
    public String getCancelledMessage() {
        return getString(R.string.cancelled_message);
    }

    @Override
    public String getConfigurationUnavailableText() {
        return getString(R.string.configuration_unavailable_text);
    }

    @Override
    public String getConfigurationUnavailableTitle() {
        return getString(R.string.configuration_unavailable_title);
    }

    @Override
    public String getConfirmLabel() {
        return getString(R.string.confirm_label);
    }

    @Override
    public String getConfirmText() {
        return getString(R.string.confirm_text);
    }

    @Override
    public String getConfirmTitle() {
        return getString(R.string.confirm_title);
    }

    @Override
    public String getConnectionCheckText() {
        return getString(R.string.connection_check_text);
    }

    @Override
    public String getContinuingAccess() {
        return getString(R.string.continuing_access);
    }

    @Override
    public String getCordInCheckText() {
        return getString(R.string.cord_in_check_text);
    }

    @Override
    public String getCordOutCheckText() {
        return getString(R.string.cord_out_check_text);
    }

    @Override
    public String getCountdownText(int a) {
        // The number is appended after a space as given; this is not the clock layout that
        // formatCountdown produces.
        return getString(R.string.countdown_text) + " " + a;
    }

    @Override
    public String getDefaultText() {
        return getString(R.string.default_text);
    }

    @Override
    public String getDetailsLine() {
        return getString(R.string.details_line);
    }

    @Override
    public String getDialLabel(String a) {
        return getString(R.string.dial_label) + " " + a;
    }

    @Override
    public String getEndConfirmMessage() {
        return getString(R.string.end_confirm_message);
    }

    @Override
    public String getEndNotAllowedMessage() {
        return getString(R.string.end_not_allowed_message);
    }

    @Override
    public String getEndPinTitle() {
        return getString(R.string.end_pin_title);
    }

    @Override
    public String getEscapeCheckText() {
        return getString(R.string.escape_check_text);
    }

    @Override
    public String getExtraStatus() {
        return getString(R.string.extra_status);
    }

    @Override
    public String getLocalizationCheckText() {
        return getString(R.string.localization_check_text);
    }

    @Override
    public String getLowerThresholdLabel() {
        return getString(R.string.lower_threshold_label);
    }

    @Override
    public String getManDownConfig() {
        return getString(R.string.man_down_config);
    }

    @Override
    public String getManDownHorizontalCheckText() {
        return getString(R.string.man_down_horizontal_check_text);
    }

    @Override
    public String getManDownVerticalCheckText() {
        return getString(R.string.man_down_vertical_check_text);
    }

    @Override
    public String getMaxLogFileSize() {
        return getString(R.string.max_log_file_size);
    }

    @Override
    public String getMobileIdentity() {
        return getString(R.string.mobile_identity);
    }

    @Override
    public String getNoLabel() {
        return getString(R.string.no_label);
    }

    @Override
    public String getNoMovementCheckText() {
        return getString(R.string.no_movement_check_text);
    }

    @Override
    public String getNotAvailableMessage() {
        return getString(R.string.not_available_message);
    }

    @Override
    public String getNotificationTitle() {
        return getString(R.string.notification_title);
    }

    @Override
    public String getOkLabel() {
        return getString(R.string.ok_label);
    }

    @Override
    public String getPanicButtonCheckText() {
        return getString(R.string.panic_button_check_text);
    }

    @Override
    public String getPermissionsCheckText() {
        return getString(R.string.permissions_check_text);
    }

    @Override
    public String getPositionText() {
        return getString(R.string.position_text);
    }

    @Override
    public String getProblemText(String a) {
        return getString(R.string.problem_text) + " " + a;
    }

    @Override
    public String getResetConfirmMessage() {
        return getString(R.string.reset_confirm_message);
    }

    @Override
    public String getResetLabel(int trial, int maxTrials) {
        // trial and maxTrials follow the label as two bare numbers, such as 2 3, with no separator
        // word; getStartLabel builds its text the same way.
        return getString(R.string.reset_label) + " " + trial + " " + maxTrials;
    }

    @Override
    public String getResetPinTitle() {
        return getString(R.string.reset_pin_title);
    }

    @Override
    public String resetConfig() {
        return getString(R.string.reset_config_title);
    }

    @Override
    public String resetConfigQuestion() {
        return getString(R.string.really_reset_config);
    }

    @Override
    public String issuer() {
        return getString(R.string.cert_issuer);
    }

    @Override
    public String subject() {
        return getString(R.string.cert_subject);
    }

    @Override
    public String validFrom() {
        return getString(R.string.cert_valid_from);
    }

    @Override
    public String validUntil() {
        return getString(R.string.cert_valid_to);
    }

    @Override
    public String getRestartConfirmation() {
        return getString(R.string.restart_confirmation);
    }

    @Override
    public String getSecondaryStatusLine() {
        return getString(R.string.secondary_status_line);
    }

    @Override
    public String getSelfTestFailure(String a) {
        return getString(R.string.self_test_failure) + " " + a;
    }

    @Override
    public String getSelfTestMode() {
        return getString(R.string.self_test_mode);
    }

    @Override
    public String getShowViolationsText() {
        return getString(R.string.show_violations_text);
    }

    @Override
    public String getStartLabel(int trial, int maxTrials) {
        return getString(R.string.start_label) + " " + trial + " " + maxTrials;
    }

    @Override
    public String getStatusLine() {
        return getString(R.string.status_line);
    }

    @Override
    public String getStatusSummary() {
        return getString(R.string.status_summary);
    }

    @Override
    public String getStopConfirmation() {
        return getString(R.string.stop_confirmation);
    }

    @Override
    public String getStopLabel() {
        return getString(R.string.stop_label);
    }

    @Override
    public String getUpperThresholdLabel() {
        return getString(R.string.upper_threshold_label);
    }

    @Override
    public String getViolations() {
        return getString(R.string.violations);
    }

    @Override
    public String getViolationsIntro() {
        return getString(R.string.violations_intro);
    }

    @Override
    public String getWaitLabel(int a) {
        return getString(R.string.wait_label) + " " + a;
    }

    @Override
    public String getYesLabel() {
        return getString(R.string.yes_label);
    }

    @Override
    public String isCallInMessageEnabled() {
        return getString(R.string.call_in_message_enabled);
    }

    @Override
    public String isSoundPreAlert() {
        // The leave-unsupervised question's refusing answer (ValviRoNotifier.isSubItemCreated): stay.
        return getString(R.string.CANCEL);
    }

    @Override
    public String leaveUnsupervisedFailed() {
        return getString(R.string.leave_unsupervised_failed);
    }

    @Override
    public String leaveUnsupervisedQuestion() {
        return getString(R.string.leave_unsupervised_question);
    }

    @Override
    public String leaveUnsupervisedTitle() {
        return getString(R.string.leave_unsupervised_title);
    }

    @Override
    public String leavingUnsupervisedArea() {
        return getString(R.string.leaving_unsupervised_area);
    }

    @Override
    public String localizedName(String a) {
        return getString(R.string.localized_name) + " " + a;
    }

    @Override
    public String noAlertTypeEnabled() {
        return getString(R.string.no_alert_type_enabled);
    }

    @Override
    public String noLocationSource() {
        return getString(R.string.no_location_source);
    }

    @Override
    public String notConfigured(String a) {
        return getString(R.string.not_configured) + " " + a;
    }

    @Override
    public String notInRangeMessage(String name, int min, int max) {
        // Same label, name, min, max concatenation as boundedMessage and rangeMessage.
        return getString(R.string.not_in_range_message) + " " + name + " " + min + " " + max;
    }

    @Override
    public String overlayPermissionText() {
        return getString(R.string.overlay_permission_text);
    }

    @Override
    public String panicAborted() {
        return getString(R.string.panic_aborted);
    }

    @Override
    public String panicConfirm() {
        return getString(R.string.panic_confirm);
    }

    @Override
    public String panicQuestion() {
        return getString(R.string.panic_question);
    }

    @Override
    public String panicTitle() {
        return getString(R.string.panic_title);
    }

    @Override
    public String rangeMessage(String name, int min, int max) {
        return getString(R.string.range_message) + " " + name + " " + min + " " + max;
    }

    @Override
    public String reconnecting() {
        // Same reconnecting template as getReconnectMessage, returned without filling the slot
        // that formatReconnecting fills with a type name.
        return getString(R.string.reconnecting);
    }

    @Override
    public String selectUnsupervisedTime() {
        return getString(R.string.select_unsupervised_time);
    }

    @Override
    public String selfTestLocalizationTypesFailedText(String a) {
        return getString(R.string.self_test_localization_types_failed_text) + " " + a;
    }

    @Override
    public String setTo(String name, String value) {
        // Name and value follow the label, each after one space; valueMessage uses the same
        // layout.
        return getString(R.string.set_to) + " " + name + " " + value;
    }

    @Override
    public String unsupervisedAborted() {
        return getString(R.string.unsupervised_aborted);
    }

    @Override
    public String valueMessage(String name, String value) {
        return getString(R.string.value_message) + " " + name + " " + value;
    }

    @Override
    public String getAlertLabel(String a) {
        return getString(R.string.alert_label) + " " + a;
    }

    @Override
    public String getResetFailure(String a) {
        return getString(R.string.reset_failure) + " " + a;
    }

    @Override
    public String getStartFailure(String a) {
        return getString(R.string.start_failure) + " " + a;
    }

    @Override
    public String getUploadingAttachmentsText() {
        return getString(R.string.upload_attachments_notification_title);
    }

    @Override
    public String getLocalizingText() {
        return getString(R.string.localization_update);
    }

    @Override
    public String getLocalizationFailedText() {
        return getString(R.string.localization_failed);
    }

    @Override
    public String getTriggeringText() {
        return getString(R.string.triggering_alert);
    }

    @Override
    public String getTriggeredText() {
        return getString(R.string.alert_successfully_triggered);
    }

    @Override
    public String getTriggeredByServerText() {
        return getString(R.string.valviro_serverside_lifecheck_triggered);
    }

    @Override
    public String getAccessDeniedTitle() {
        return getString(R.string.alert_not_triggered);
    }

    @Override
    public String getAccessDeniedDetail() {
        return getString(R.string.access_denied);
    }

    @Override
    public String getAbortedText() {
        return getString(R.string.alert_aborted);
    }

    @Override
    public String getStartedText() {
        return getString(R.string.continuing_alert_started);
    }

    @Override
    public String getDefaultAcceptedName() {
        return getString(R.string.alertinfo_accepted);
    }

    @Override
    public String getDefaultRejectedName() {
        return getString(R.string.alertinfo_rejected);
    }

    @Override
    public String alertDeletionDisabled() {
        return getString(R.string.alert_deletion_disabled);
    }

    @Override
    public String alertDeletionDenied() {
        return getString(R.string.alert_deletion_denied);
    }

    @Override
    public String alertDeleted() {
        return getString(R.string.deleted_list_item);
    }

    @Override
    public String alertsDeleted(String count) {
        return getString(R.string.deleted_list_items).replace("<x>", count);
    }

    @Override
    public String clearAll() {
        return getString(R.string.clear_history);
    }

    @Override
    public String clearAllTitle() {
        return getString(R.string.clear_history_title);
    }

    @Override
    public String undo() {
        return getString(R.string.undo);
    }

    @Override
    public String addPersonFailedMessage() {
        return getString(R.string.failed_to_add_person);
    }

    @Override
    public String addPersonNotSupportedMessage() {
        return getString(R.string.add_person_not_supported);
    }

    @Override
    public String addUserToAlertTitle() {
        return getString(R.string.add_person);
    }

    @Override
    public String alertDismissedMessage() {
        return getString(R.string.alert_dismissed);
    }

    @Override
    public String alertStoppedAsFalseAlarmMessage() {
        return getString(R.string.continuing_alert_false_stopped);
    }

    @Override
    public String alertStoppedMessage() {
        return getString(R.string.continuing_alert_stopped);
    }

    /**
     * Same resource as getTriggeredText.
     */
    @Override
    public String alertTriggeredMessage() {
        return getString(R.string.alert_successfully_triggered);
    }

    @Override
    public String alertUpdatedMessage() {
        return getString(R.string.continuing_alert_updated);
    }

    @Override
    public String attachmentSizeText(int size) {
        // The size goes through formatByteSize, so 0 leaves the slot empty and 1,536 puts in 1 KB.
        return getString(R.string.total_attachment_size).replace("<x>", formatByteSize(size));
    }

    @Override
    public String contactDetailRequiredMessage() {
        return getString(R.string.contact_detail_required);
    }

    @Override
    public String createUserTitle() {
        return getString(R.string.enter_person);
    }

    @Override
    public String enterSearchTermMessage() {
        return getString(R.string.enter_search_term);
    }

    @Override
    public String invalidEmailMessage() {
        return getString(R.string.invalid_email);
    }

    @Override
    public String mailLabel() {
        return getString(R.string.enter_mail_address);
    }

    @Override
    public String phoneLabel() {
        return getString(R.string.enter_phone_number);
    }

    @Override
    public String smsLabel() {
        return getString(R.string.enter_sms_number);
    }

    @Override
    public String nameRequiredMessage() {
        return getString(R.string.name_required);
    }

    @Override
    public String noSearchResultsMessage() {
        return getString(R.string.no_search_results);
    }

    @Override
    public String removeAttachmentQuestion() {
        return getString(R.string.remove_attachment_question);
    }

    @Override
    public String replacePictureQuestion() {
        return getString(R.string.replace_picture_question);
    }

    @Override
    public String replaceVoiceQuestion() {
        return getString(R.string.replace_voice_question);
    }

    @Override
    public String saveLabel() {
        return getString(R.string.save);
    }

    @Override
    public String searchingMessage() {
        return getString(R.string.searching);
    }

    @Override
    public String serverDegradedMessage(String message, LogLevel level) {
        // With a level, the slot holds the enum name, " - " and the message; a null level leaves
        // only the message. The name is the constant as declared, unlike formatLevelLabel's
        // translated prefixes.
        return getString(R.string.trigger_even_degraded).replace("<x>", (level != null ? level.name() + " - " : "") + message);
    }

    @Override
    public String serverDegradedTitle() {
        return getString(R.string.degraded_title);
    }

    @Override
    public String triggerAnywayLabel() {
        return getString(R.string.trigger_anyway);
    }

    @Override
    public String getBeaconCheckpointText(String label) {
        return getString(R.string.passive_checkpoint_ibeacon).replace("<x>", label);
    }

    @Override
    public String getButtonCheckpointQuestion(String label) {
        return getString(R.string.confirm_checkpoint_text).replace("<x>", label);
    }

    @Override
    public String getCheckpointPinTitle() {
        return getString(R.string.pin_title);
    }

    @Override
    public String getExtendTimeFailedText(String reason) {
        return getString(R.string.time_could_not_be_extended) + "\n" + reason;
    }

    @Override
    public String getExtendTimeTitle() {
        return getString(R.string.extend_checkpoint_time);
    }

    @Override
    public String getNfcCheckpointText(String label) {
        return getString(R.string.passive_checkpoint_nfc).replace("<x>", label);
    }

    @Override
    public String getNoText() {
        return getString(R.string.route_no);
    }

    @Override
    public String getResumeRouteQuestion(String route) {
        return getString(R.string.really_resume_route).replace("<x>", route);
    }

    @Override
    public String getResumeText() {
        return getString(R.string.continue_route);
    }

    @Override
    public String getResumingRouteText() {
        return getString(R.string.continuing_route);
    }

    @Override
    public String getRetryText() {
        // Same retry resource as getRetryMessage.
        return getString(R.string.retry);
    }

    @Override
    public String getStartRouteFailedText(String reason) {
        return getString(R.string.route_could_not_be_started) + "\n" + reason;
    }

    @Override
    public String getStopRouteFailedText(String reason) {
        return getString(R.string.route_could_not_be_stopped) + "\n" + reason;
    }

    @Override
    public String getStopRouteQuestion(String route) {
        return getString(R.string.really_stop_route).replace("<x>", route);
    }

    @Override
    public String getStopRouteText() {
        return getString(R.string.stop_route);
    }

    @Override
    public String getStoppingRouteText() {
        return getString(R.string.stopping_route);
    }

    @Override
    public String getUnsupportedCheckpointText() {
        return getString(R.string.route_unsupported_checkpoint);
    }

    @Override
    public String getWifiCheckpointText(String label) {
        return getString(R.string.passive_checkpoint_wifi).replace("<x>", label);
    }

    @Override
    public String getWrongQrCodeText() {
        return getString(R.string.invalid_qr_code);
    }

    @Override
    public String getYesText() {
        // Same yes resource as getYes.
        return getString(R.string.yes);
    }

    @Override
    public String loggedOutStatusText() {
        return getString(R.string.logged_out_for_alerts);
    }

    @Override
    public String userCountText(int loggedIn, int total) {
        // Both counts become decimal text: <x> gets loggedIn and <y> gets total.
        return getString(R.string.persons_logged_in).replace("<x>", loggedIn + "").replace("<y>", total + "");
    }

    @Override
    public String usersTitle() {
        return getString(R.string.macro_group_members);
    }

    @Override
    public String missedCheckpointTitle(String checkpoint, String route) {
        // <x> is the checkpoint and <y> the route.
        return getString(R.string.missed_checkpoint_on_route).replace("<x>", checkpoint).replace("<y>", route);
    }

    @Override
    public String missedCheckpointText() {
        return getString(R.string.route_side_title);
    }

    @Override
    public String noConnectionText() {
        return getString(R.string.no_connection);
    }

    @Override
    public String remainingTimeTitle(int seconds) {
        // Short form, so 5,400 seconds reads 1 hour, 30 minutes; formatRemainingTime uses the
        // verbose form for the same value.
        return getString(R.string.time_to_next_checkpoint_short).replace("<x>", formatDurationShort(seconds));
    }

    @Override
    public String getRouteReportTitle() {
        return getString(R.string.report_screen_title);
    }

    @Override
    public String getSendingReportText() {
        return getString(R.string.uploading);
    }

    @Override
    public String getReportFailedText() {
        return getString(R.string.failed_to_send_remark);
    }

    /**
     * Same resource as getReportFailedText.
     */
    @Override
    public String getReportSendFailed() {
        return getString(R.string.failed_to_send_remark);
    }

    @Override
    public String getDiscardText() {
        return getString(R.string.abort);
    }

    @Override
    public String getDiscardReportQuestion() {
        return getString(R.string.reject_report);
    }

    @Override
    public String getMinLengthHint(int minLength) {
        return getString(R.string.min_characters_required).replace("<x>", minLength + "");
    }

    @Override
    public String getReportSentText() {
        return getString(R.string.report_error_success);
    }

    /**
     * The timestamp is epoch milliseconds, shown in the date-time format.
     */
    @Override
    public String getArchivedReportMessage(long timestamp) {
        return getString(R.string.error_report_re_upload).replace("<x>", formatDateTime(new Date(timestamp)));
    }

    @Override
    public String getUploadText() {
        return getString(R.string.error_report_upload);
    }

    @Override
    public String getUpdateAvailableText() {
        return getString(R.string.app_update_available);
    }

    @Override
    public String getUpdateActionText() {
        return getString(R.string.download_title);
    }

    @Override
    public String getUpdateStartedText() {
        return getString(R.string.app_update_downloading);
    }

    @Override
    public String getUpdateFailedText() {
        return getString(R.string.app_update_failed);
    }

    @Override
    public String getUpdateDownloadedText() {
        return getString(R.string.app_update_ready);
    }

    @Override
    public String getRestartActionText() {
        return getString(R.string.install_title);
    }

    @Override
    public String getNovaalertSMSInsNotInstalled() {
        return getString(R.string.na_sms_not_installed);
    }

    @Override
    public String getRemovePhotoQuestion() {
        return getString(R.string.really_delete_file);
    }

    @Override
    public String getEmptyMessageError() {
        // Same input_must_not_be_empty resource as getEmptyAddress.
        return getString(R.string.input_must_not_be_empty);
    }

    @Override
    public String getFileNotFoundError() {
        // Returns the base text of formatUploadFileError, without any error code part.
        return getString(R.string.upload_file_error);
    }

    @Override
    public String getUploadFailed() {
        return getString(R.string.failed_to_upload_image);
    }

    @Override
    public String formatDateTime(Date date) {
        // Date first, then time, in the language-dependent pattern set by initialize.
        return dateTimeFormat.format(date);
    }

    @Override
    public String startRouteQuestion(String route) {
        return getString(R.string.really_start_route).replace("<x>", route);
    }

    @Override
    public String routeTitle() {
        return getString(R.string.routes);
    }

    @Override
    public String startButton() {
        // Same START resource as getStart.
        return getString(R.string.START);
    }

    @Override
    public String enterPinText() {
        return getString(R.string.enter_pin);
    }

    @Override
    public String scanNfcTagText(String route) {
        return getString(R.string.scan_nfc_tag_to_start_route).replace("<x>", route);
    }

    @Override
    public String getShutdownTitle() {
        return getString(R.string.shutdown_mobile_app);
    }

    @Override
    public String getPasswordMessage() {
        // Same resource as getPasswordRequired.
        return getString(R.string.password_required);
    }

    @Override
    public String getPasswordHint() {
        return getString(R.string.password_hint);
    }

    @Override
    public String getAuthorizationTitle() {
        // The same template that formatAuthorizeTitle fills, here returned without substitution.
        return getString(R.string.authorize_title);
    }

    @Override
    public String getValviRoRunning() {
        return getString(R.string.valviro_running);
    }

    @Override
    public String getSettingsPasswordTitle() {
        return getString(R.string.settings_password_title);
    }

    @Override
    public String getMenuNotAvailable() {
        return getString(R.string.menu_not_available);
    }

    @Override
    public String formatLastSeen(long timestamp) {
        // DateUtils.getRelativeTimeSpanString describes timestamp (epoch milliseconds) relative to
        // the current time, such as minutes ago. That text then fills the resource's format
        // argument.
        return resources.getString(R.string.device_last_seen_format, android.text.format.DateUtils.getRelativeTimeSpanString(timestamp).toString());
    }

    @Override
    public String formatSecondsAgo(long seconds) {
        // seconds is passed as a long format argument, so the resource's specifier must accept an
        // integer.
        return resources.getString(R.string.seconds_ago_format, seconds);
    }

    @Override
    public String getActivationLabel() {
        return getString(R.string.device_activation_label);
    }

    @Override
    public String getBattery() {
        return getString(R.string.battery_label);
    }

    @Override
    public String getButtonActivationNotAllowed() {
        return getString(R.string.button_activation_not_allowed);
    }

    @Override
    public String getButtonRegistered(String name) {
        // Format-argument lookups like this one fill a specifier in the resource, not a <x> token;
        // the registration, deregistration and question texts below work the same way.
        return resources.getString(R.string.button_registered_format, name);
    }

    @Override
    public String getClose() {
        return getString(R.string.close);
    }

    @Override
    public String getCordOnlyDisabledHint() {
        return getString(R.string.cord_only_disabled_hint);
    }

    @Override
    public String getDeregisterButtonQuestion(String id) {
        return resources.getString(R.string.deregister_button_question_format, id);
    }

    @Override
    public String getDeregisterDeviceQuestion(String id) {
        return resources.getString(R.string.deregister_device_question_format, id);
    }

    @Override
    public String getDeregistrationFailed() {
        return getString(R.string.deregistration_failed);
    }

    @Override
    public String getDeviceActivationNotAllowed() {
        return getString(R.string.device_activation_not_allowed);
    }

    @Override
    public String getDeviceDeregistered(String name) {
        return resources.getString(R.string.device_deregistered_format, name);
    }

    @Override
    public String getEnableGpsQuestion() {
        return getString(R.string.enable_gps_question);
    }

    @Override
    public String getLastScanLabel() {
        return getString(R.string.last_scan_label);
    }

    @Override
    public String getLocationDisabled() {
        return getString(R.string.location_disabled);
    }

    @Override
    public String getLocationWarning() {
        return getString(R.string.location_warning);
    }

    @Override
    public String getLocatorRegistered(String name) {
        return resources.getString(R.string.locator_registered_format, name);
    }

    @Override
    public String getOk() {
        // Same ok resource as ok().
        return getString(R.string.ok);
    }

    @Override
    public String getPanicButtonHint() {
        return getString(R.string.panic_button_hint);
    }

    @Override
    public String getRegisterButtonQuestion(String id) {
        return resources.getString(R.string.register_button_question_format, id);
    }

    @Override
    public String getRegisterLocatorQuestion(String id) {
        return resources.getString(R.string.register_locator_question_format, id);
    }

    @Override
    public String getRegistrationFailed() {
        return getString(R.string.registration_failed);
    }

    @Override
    public String getScanButtonsTitle() {
        return getString(R.string.scan_buttons_title);
    }

    @Override
    public String getScanLossBeaconsTitle() {
        return getString(R.string.scan_loss_beacons_title);
    }

    @Override
    public String getScanPermission() {
        return getString(R.string.scan_permission);
    }

    @Override
    public String getSettings() {
        return getString(R.string.settings_label);
    }

    @Override
    public String getTestButtonMessage() {
        return getString(R.string.test_button_message);
    }

    @Override
    public String getTestDeviceMessage() {
        return getString(R.string.test_device_message);
    }

    @Override
    public String getTestTitle() {
        return getString(R.string.test_title);
    }

    @Override
    public String getWaitingForScan() {
        return getString(R.string.waiting_for_scan);
    }

    @Override
    public String getPermissionMissing(String permission) {
        return resources.getString(R.string.permission_missing_format, permission);
    }

    @Override
    public String getMuteNotAvailableMessage() {
        return getString(R.string.mute_not_available_message);
    }

    @Override
    public String getMuteWaitMessage(int seconds) {
        // seconds fills an integer format specifier, as in the pre-alerting and end-button texts
        // below.
        return resources.getString(R.string.mute_wait_message_format, seconds);
    }

    @Override
    public String getMutedMessage() {
        return getString(R.string.muted_message);
    }

    @Override
    public String getMutePinTitle() {
        return getString(R.string.mute_pin_title);
    }

    @Override
    public String getStandbyStatusText(String standard) {
        return resources.getString(R.string.standby_status_text_format, standard);
    }

    @Override
    public String getPreAlertingTitle(int seconds) {
        return resources.getString(R.string.pre_alerting_title_format, seconds);
    }

    @Override
    public String getEndButtonText(int seconds) {
        return resources.getString(R.string.end_button_text_format, seconds);
    }

    @Override
    public String getSilentEndButtonText(int seconds) {
        return resources.getString(R.string.silent_end_button_text_format, seconds);
    }

    @Override
    public String muteLabel() {
        return getString(R.string.lone_worker_mute);
    }

    @Override
    public String muteAvailableIn(int seconds) {
        // The seconds are appended as a bare number after a space.
        return getString(R.string.lone_worker_mute_in) + " " + seconds;
    }

    @Override
    public String localisationToneTitle() {
        return getString(R.string.localisation_tone_title);
    }

    @Override
    public String pinDialogMessage() {
        return getString(R.string.pin_dialog_message);
    }

    @Override
    public String pinDialogHint() {
        return getString(R.string.pin_dialog_hint);
    }

    @Override
    public String connectionDetailsTitle() {
        return getString(R.string.connection_details_title);
    }

    @Override
    public String scanResultsTitle() {
        return getString(R.string.scan_results_title);
    }

    @Override
    public String networkDetailsTitle() {
        return getString(R.string.network_details_title);
    }

    @Override
    public String connectionStateTitle() {
        return getString(R.string.connection_state_title);
    }

    @Override
    public String noAccelerometerSensor() {
        return getString(R.string.no_accelerometer_sensor);
    }

    @Override
    public String calibrationFailed() {
        return getString(R.string.calibration_failed);
    }

    @Override
    public String holdPhoneVertical() {
        return getString(R.string.hold_phone_vertical);
    }

    @Override
    public String holdPhoneHorizontal() {
        return getString(R.string.hold_phone_horizontal);
    }

    @Override
    public String holdPhoneUp() {
        return getString(R.string.hold_phone_up);
    }

    @Override
    public String calibrationNotAvailable() {
        return getString(R.string.calibration_not_available);
    }

    @Override
    public String getLastTimeLabel() {
        return getString(R.string.last_time_label);
    }

    @Override
    public String getNoLocationMessage() {
        return getString(R.string.no_location_message);
    }

    @Override
    public String getBatteryLabel() {
        // Same battery_label resource as getBattery.
        return getString(R.string.battery_label);
    }

    @Override
    public String getTiltSensorIdTitle() {
        return getString(R.string.tilt_sensor_id_title);
    }

    @Override
    public String getInvalidValueText() {
        return getString(R.string.invalid_value_text);
    }

    @Override
    public String getSensorRangeTitle() {
        return getString(R.string.sensor_range_title);
    }

    @Override
    public String getMovementSensorIdTitle() {
        return getString(R.string.movement_sensor_id_title);
    }

    @Override
    public String getThresholdValueTitle() {
        return getString(R.string.threshold_value_title);
    }

    @Override
    public String getAxisValueTitle() {
        return getString(R.string.axis_value_title);
    }

    @Override
    public String getTiltRangeErrorText() {
        return getString(R.string.tilt_range_error_text);
    }

    @Override
    public String getTiltValueTitle() {
        return getString(R.string.tilt_value_title);
    }

    @Override
    public String formatAngle(int degrees) {
        // Appends the degree sign directly to the number, so 45 gives 45°.
        return degrees + "\u00b0";
    }

    @Override
    public String formatDecimal(double value) {
        // Java's default double text: 2 gives 2.0 and 0.1 gives 0.1, always with a dot whatever
        // the locale. Values below 0.001 or from ten million up switch to E notation.
        return String.valueOf(value);
    }
}
