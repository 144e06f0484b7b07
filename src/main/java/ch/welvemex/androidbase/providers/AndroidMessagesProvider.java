/*
 * Supplies the user-facing texts of the mobile client from Android string resources, implementing
 * MessageProvider so shared controller code can ask for labels and messages without touching
 * Android classes. Almost every method funnels through getString, which reads the Resources held
 * since construction; the methods that take arguments fill markers such as <x>, <y>, <k> or _x_ in
 * the looked-up template. Dates are rendered with five patterns picked in setRessources from the
 * default locale's language. Durations given in seconds become words through getTimeSpanInWords
 * and its threshold helpers, with pluralize choosing singular or plural unit names. The language
 * code captured in setRessources also decides whether the ago word goes before or after a
 * duration.
 */
package ch.welvemex.androidbase.providers;

import android.content.res.Resources;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.mobile.com.xml.entities.ContinuingAlarmAction;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.BackgroundAlertType;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.domain.AlertReaction;
import ch.welvemex.mobile.domain.AnsweredAlert;
import ch.welvemex.mobile.domain.ContinuingAlert;
import ch.welvemex.mobile.domain.HistoryItem;
import ch.welvemex.mobile.domain.IncommingAlert;
import ch.welvemex.mobile.domain.SelfTriggeredAlert;
import ch.welvemex.mobile.domain.ServerDegradationSeverity;
import ch.welvemex.mobile.domain.TriggerableAlert;
import ch.welvemex.novaalert.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * provides different strings for different languages
 *
 */
public class AndroidMessagesProvider implements MessageProvider {
    /**
     * Three-letter ISO 639-2 codes, compared with the value of Locale.getISO3Language. These three
     * languages get the day-first, 24-hour date patterns in setRessources, and FR also reverses
     * the word order in getTimeAgo and getTimeAgoRough.
     */
    private final static String DE = "deu";
    private final static String FR = "fra";
    private final static String NL = "nld";
    /**
     * Language code of the default locale as read at the last setRessources call. Nothing else
     * reads the locale again, so a locale change only takes effect after setRessources runs again.
     */
    private String langCode;

    /**
     * Resource set that getString reads. Every resource text goes through it, so it must be set
     * before any getter runs; the constructor ensures that by calling setRessources.
     */
    private Resources res;

    /**
     * The five formatters are replaced together in setRessources, since each branch assigns all of
     * them. dateTimeFormat puts the time first, timeDateFormat puts the date first, and
     * dateTimeFormatAccurate adds seconds.
     */
    private DateFormat dateTimeFormat;
    private DateFormat timeDateFormat;
    private DateFormat timeOnlyFormat;
    private DateFormat dateOnlyFormat;
    private DateFormat dateTimeFormatAccurate;

    /**
     * Unit tags for pluralize, which maps each one to a singular or a plural resource string.
     */
    private enum Time_Unit {
        SECOND,
        MINUTE,
        HOUR
    }

    /**
     * Delegates to setRessources, so construction and a later resource swap pick the formats and
     * the language the same way.
     */
    public AndroidMessagesProvider(Resources res) {
        super();
        setRessources(res);
    }

    /**
     * Reads the default locale again on each call, so calling it after a locale or configuration
     * change refreshes both the date patterns and the language code that sets word order.
     */
    public void setRessources(Resources res) {
        langCode = Locale.getDefault().getISO3Language();
        // German, French and Dutch get day.month.year with a 24-hour clock. Any other language,
        // English included, falls to the second block with month/day/year and a 12-hour clock plus
        // the locale's am/pm marker. For example, a time of 14:05 prints as 14:05 through
        // timeOnlyFormat in the first block and as 02:05 with the afternoon marker in the second.
        if (langCode.equals(DE) || langCode.equals(FR) || langCode.equals(NL)) {
            dateTimeFormat = new SimpleDateFormat("HH:mm   dd.MM.yyyy", Locale.getDefault());
            timeDateFormat = new SimpleDateFormat("dd.MM.yyyy  HH:mm", Locale.getDefault());
            timeOnlyFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            dateOnlyFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            dateTimeFormatAccurate = new SimpleDateFormat("HH:mm:ss   dd.MM.yyyy", Locale.getDefault());
        } else {
            // else use US format
            dateTimeFormat = new SimpleDateFormat("hh:mm aa   MM/dd/yyyy", Locale.getDefault());
            timeDateFormat = new SimpleDateFormat("MM/dd/yyyy  hh:mm aa", Locale.getDefault());
            timeOnlyFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
            dateOnlyFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            dateTimeFormatAccurate = new SimpleDateFormat("MM/dd/yyyy  hh:mm:ss aa", Locale.getDefault());
        }
        // The resources are stored last; the formats and the language depend only on the locale,
        // not on res.
        this.res = res;
    }

    /**
     * Upper-cases only the first character, using the default locale, and keeps the rest as it is,
     * so abc becomes Abc and aBC becomes ABC. The input needs at least one character, because
     * substring(0, 1) throws StringIndexOutOfBoundsException on an empty string.
     */
    @Override
    public String capitalizeFirstLetter(String s) {
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    @Override
    public String getDescriptionFor(TriggerableAlert ta) {
        return getString(R.string.description);
    }

    /**
     * Picks the template by whether the message has text. With a message, <x> gets the alert
     * description and <y> the message; without one, the shorter template only has <x> filled. A
     * null message and an empty message both count as no message.
     */
    @Override
    public String getReallyTriggerAlert(TriggerableAlert alert, String message) {
        boolean messageNotEmpty = !StringUtilities.isNullOrEmpty(message);
        String result = messageNotEmpty ? getString(R.string.really_trigger) : getString(
                R.string.really_trigger_no_msg);
        result = StringUtilities.replace(result, "<x>", alert.getDescription());
        if (messageNotEmpty) {
            result = StringUtilities.replace(result, "<y>", message);
        }
        return result;
    }

    @Override
    public String getTriggeringAlert() {
        return getString(R.string.triggering_alert);
    }

    @Override
    public String getWrongPIN() {
        return getString(R.string.wrong_pin);
    }

    @Override
    public String getMuteAlert() {
        return getString(R.string.mute_alert);
    }

    @Override
    public String getWrongPINTitle() {
        return getString(R.string.wrong_pin_title);
    }

    @Override
    public String getPINTitle() {
        return getString(R.string.pin_title);
    }

    @Override
    public String getPIN() {
        return getString(R.string.enter_pin);
    }

    @Override
    public String getOk() {
        return getString(R.string.ok);
    }

    @Override
    public String getYes() {
        return getString(R.string.yes);
    }

    @Override
    public String getNo() {
        return getString(R.string.no);
    }

    /**
     * Time-first pattern chosen in setRessources, such as HH:mm   dd.MM.yyyy for the three listed
     * languages. The detail texts use it, and getMutedTill uses it for a mute end on another day.
     */
    @Override
    public String getDateTime(Date d) {
        return dateTimeFormat.format(d);
    }

    /**
     * Same as getDateTime but with seconds, using the accurate pattern chosen in setRessources for
     * the current language.
     */
    @Override
    public String getDateTimeAccurate(Date d) {
        return dateTimeFormatAccurate.format(d);
    }

    /**
     * Compares year and day of year in the default calendar and time zone. A date earlier or later
     * today shows only the time, and any other day shows date then time through timeDateFormat.
     * Both fields are needed, because the same day of year in another year must not count as
     * today.
     */
    @Override
    public String getWelvemexDateTime(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar d = Calendar.getInstance();
        d.setTime(date);
        if (today.get(Calendar.YEAR) == d.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == d
                .get(Calendar.DAY_OF_YEAR)) {
            return timeOnlyFormat.format(date);
        } else {
            return timeDateFormat.format(date);
        }
    }

    /**
     * Single funnel for resource lookups. It is protected, so a subclass can override it to change
     * where every resource text in this class comes from. ressId must be a string resource id;
     * otherwise Resources.getString throws Resources.NotFoundException.
     */
    protected String getString(int ressId) {
        return res.getString(ressId);
    }

    @Override
    public String getAnsweringAlert() {
        return getString(R.string.answering_alert);
    }

    @Override
    public String getRemoveFromHistoryTitle() {
        return getString(R.string.remove_from_history_title);
    }

    /**
     * Builds the confirmation text for an answered alert: the fixed prompt, a line break, then the
     * subject and the message joined by a colon and a space.
     */
    public String getRemoveFromHistory(AnsweredAlert aa) {
        return getString(R.string.remove_from_history) + "\n" + aa.getAlert().getSubject() + ": " + aa.getAlert()
                .getMessage();
    }

    @Override
    public String getReallyTriggerAlertTitle() {
        return getString(R.string.really_trigger_alert_title);
    }

    /**
     * Uses the alert's own description rather than a resource string, so this title is not looked
     * up or translated here.
     */
    @Override
    public String getAlertMessageTitle(TriggerableAlert ta) {
        return ta.getDescription();
    }

    @Override
    public String getReconnectStart() {
        return getString(R.string.reconnect_start);
    }

    @Override
    public String getReconnectSuccessful() {
        return getString(R.string.reconnect_successful);
    }

    @Override
    public String getReconnectFailed() {
        return getString(R.string.reconnect_failure);
    }

    /**
     * Same prompt as the answered-alert overload, but the alert part is whatever the
     * self-triggered alert's toString returns.
     */
    public String getRemoveFromHistory(SelfTriggeredAlert sta) {
        return getString(R.string.remove_from_history) + "\n" + sta.toString();
    }

    @Override
    public String getUnknownAlertTitle() {
        return getString(R.string.unknown_alert_title);
    }

    @Override
    public String getUnknownAlert() {
        return getString(R.string.unknown_alert);
    }

    @Override
    public String getResponses() {
        return getString(R.string.responses);
    }

    @Override
    public String getTimedOutTitle() {
        return getString(R.string.timed_out_title);
    }

    @Override
    public String getTimedOut() {
        return getString(R.string.timed_out);
    }

    /**
     * Uses the same connection_broken text as getConnectionBroken, so editing that resource
     * changes both.
     */
    @Override
    public String getNoConnectionTitle() {
        return getString(R.string.connection_broken);
    }

    @Override
    public String getNoConnection() {
        return getString(R.string.no_connection);
    }

    @Override
    public String getNotificationTitle() {
        return getString(R.string.notification_title);
    }

    @Override
    public String getConnected() {
        return getString(R.string.connected);
    }

    @Override
    public String getConnecting() {
        return getString(R.string.connecting);
    }

    @Override
    public String getClearHistoryTitle() {
        return getString(R.string.clear_history_title);
    }

    @Override
    public String getClearHistory() {
        return getString(R.string.clear_history);
    }

    @Override
    public String getAccessDenied() {
        return getString(R.string.access_denied);
    }

    @Override
    public String getComunicationErrorTitle() {
        return getString(R.string.communication_error_title);
    }

    @Override
    public String getComunicationError() {
        return getString(R.string.communication_error);
    }

    @Override
    public String getConfigChanged() {
        return getString(R.string.config_changed);
    }

    /**
     * Only exactly one selects the singular resource. Zero and larger counts use the plural, so 0
     * gives 0 followed by the plural text and 1 gives 1 followed by the singular. The number
     * always comes first, separated by one space.
     */
    @Override
    public String getNewAlerts(int numberOfAlerts) {
        if (numberOfAlerts == 1) {
            return numberOfAlerts + " " + getString(R.string.new_alert);
        } else {
            return numberOfAlerts + " " + getString(R.string.new_alerts);
        }
    }

    @Override
    public String getUserAbort() {
        return getString(R.string.aborted);
    }

    @Override
    public String getAbort() {
        return getString(R.string.abort);
    }

    @Override
    public String getTriggerAgain() {
        return getString(R.string.trigger_again);
    }

    @Override
    public String getDetailsTitle() {
        return getString(R.string.details);
    }

    @Override
    public String getAnswerAgain() {
        return getString(R.string.answer_again);
    }

    /**
     * Builds four lines: the alert subject, the last-updated label with the time on its own line,
     * the message label, and then the detail text. The timestamp goes through getDateTime, so it
     * follows the locale pattern chosen in setRessources.
     */
    @Override
    public String getDetails(ContinuingAlert ca) {
        StringBuilder res = new StringBuilder();
        res.append(getString(R.string.alert) + ": " + ca.getSubject() + "\n");
        res.append(getString(R.string.last_updated) + ": \n" + getDateTime(ca.getLastUpdated()));
        res.append("\n");
        res.append(getString(R.string.message) + ":\n");
        res.append(ca.getDetail());
        return res.toString();
    }

    /**
     * Builds the multi-line detail view of an answered alert. The triggered-by line appears only
     * when that field has text. The reaction maps to a word only when a response was required. A
     * line naming the responders is added when the alert was already answered. The message always
     * comes last, after its label line.
     */
    @Override
    public String getDetails(AnsweredAlert aa) {
        StringBuilder res = new StringBuilder();
        res.append(getString(R.string.alert) + ": " + aa.getAlert().getSubject() + "\n");

        if (!StringUtilities.isNullOrEmpty(aa.getAlert().getTriggeredBy())) {
            res.append(getString(R.string.triggered_by) + ": " + aa.getAlert().getTriggeredBy() + "\n");
        }
        res.append(getString(R.string.answered_at) + ": " + getDateTime(aa.getCreatedAt()) + "\n");
        res.append(getString(R.string.reaction) + ": ");
        if (aa.getAlert().isResponseRequired()) {
            // USER_TIMEOUT and USER_NOTICED share the timeout text, and AUTO, STATION and
            // USER_LOGGED_OUT share the automatically text; any other constant gets the unknown
            // text.
            switch (aa.getReaction()) {
                case ACCEPTED:
                    res.append(getString(R.string.positive));
                    break;
                case REJECTED:
                    res.append(getString(R.string.negative));
                    break;
                case USER_TIMEOUT:
                case USER_NOTICED:
                    res.append(getString(R.string.timeout));
                    break;
                case AUTO:
                case STATION:
                case USER_LOGGED_OUT:
                    res.append(getString(R.string.automatically));
                    break;
                case ABORTED:
                    res.append(getString(R.string.answer_aborted));
                    break;
                default:
                    res.append(getString(R.string.unknown)); // should never occur
                    break;
            }
        } else {
            res.append(getString(R.string.not_required));
        }
        // If this device aborted because someone else answered, the sentence template with <x> is
        // used; otherwise a label and a colon come before the names. In both cases the responders
        // are joined with a comma and a space, so a list of A and B gives A, B.
        if (aa.getAlert().isAlreadyAnswered()) {
            if (aa.getReaction().equals(AlertReaction.ABORTED)) {
                res.append("\n");
                res.append(getString(R.string.already_answered_by_x).replace("<x>",
                        StringUtilities.join(aa.getAlert().getRespondedBy(), ", ")));
            } else {
                res.append("\n");
                res.append(getString(R.string.answered_by));
                res.append(": ");
                res.append(StringUtilities.join(aa.getAlert().getRespondedBy(), ", "));
            }
        }
        res.append("\n");
        res.append(getString(R.string.message) + ":\n");
        res.append(aa.getAlert().getMessage());
        return res.toString();
    }

    @Override
    public String getAlreadyAnsweredByTitle() {
        return getString(R.string.alarm_already_answered_title);
    }

    /**
     * Fills <x> with the responders joined by a comma and a space, the same form getDetails uses
     * for an aborted reaction.
     */
    @Override
    public String getAlreadyAnsweredBy(List<String> respondedBy) {
        return getString(R.string.already_answered_by_x)
                .replace("<x>", StringUtilities.join(respondedBy, ", "));
    }

    @Override
    public String getLogEmailSubject() {
        return getString(R.string.log_email_subject);
    }

    @Override
    public String getSendLogMailTitle() {
        return getString(R.string.send_log_email_title);
    }

    @Override
    public String getConcurrentConnectTitle() {
        return getString(R.string.concurrent_connect_title);
    }

    @Override
    public String getConcurrentConnect() {
        return getString(R.string.concurrent_connect);
    }

    @Override
    public String getConnectionBroken() {
        return getString(R.string.connection_broken);
    }

    @Override
    public String getUnknownErrorTitle() {
        return getString(R.string.unknown_error_title);
    }

    /**
     * Builds three lines: the error id label with the number, the error message label with the
     * given text, and a closing line from error_message_send_log. A null errorMessage prints as
     * null through string concatenation.
     */
    @Override
    public String getUnknownError(int errorId, String errorMessage) {
        return getString(R.string.error_id) + ": " + errorId + "\n" + getString(R.string.error_message) + ": "
                + errorMessage +
                "\n" +
                getString(R.string.error_message_send_log);
    }

    @Override
    public String getPhoneNumberTitle() {
        return getString(R.string.enter_phone_number_title);
    }

    @Override
    public String getPhoneNumber() {
        return getString(R.string.enter_phone_number);
    }

    @Override
    public String getShutdownApplicationOption() {
        return getString(R.string.shutdown_mobile_app);
    }

    @Override
    public String getWrongCredentialsTitle() {
        return getString(R.string.wrong_credentials_error);
    }

    @Override
    public String getChangeMasterURIOption() {
        return getString(R.string.change_master_uri_option);
    }

    /**
     * Option and dialog title share the change_master_uri_option text.
     */
    @Override
    public String getChangeMasterURITitle() {
        return getString(R.string.change_master_uri_option);
    }

    @Override
    public String getChangeMasterURI() {
        return getString(R.string.change_master_uri);
    }

    @Override
    public String getChangeUsernameAndPasswortOption() {
        return getString(R.string.change_username_and_password_option);
    }

    @Override
    public String getChangeUsernameTitle() {
        return getString(R.string.change_username_title);
    }

    @Override
    public String getChangeUsername() {
        return getString(R.string.change_username);
    }

    @Override
    public String getChangePasswordTitle() {
        return getString(R.string.change_password_title);
    }

    @Override
    public String getChangePassword() {
        return getString(R.string.change_password);
    }

    /**
     * Returns the same reconnect_start text as getReconnectStart.
     */
    @Override
    public String getWillReconnect() {
        return getString(R.string.reconnect_start);
    }

    /**
     * The countdown is in seconds, and the unit word follows it. Only exactly 1 takes the
     * singular: 5 gives the prefix, 5 and the plural seconds text, while 1 gives 1 and the
     * singular.
     */
    @Override
    public String getUpdatingGPSLocation(int countDown) {
        return getString(R.string.updating_gps_location) + " " + countDown + " " + pluralize(countDown, Time_Unit.SECOND);
    }

    @Override
    public String getGotLocation() {
        return getString(R.string.got_location);
    }

    /**
     * With time 125000 ms before now, the age is 125 s. getTimeAgo renders that as 2 with the
     * plural minute word and 5 with the plural second word, next to the ago word. Integer division
     * drops leftover milliseconds, so an age of 1999 ms counts as 1 second.
     */
    @Override
    public String getUseOldLocationWithAge(long time) {
        // The age is an absolute timestamp in milliseconds, turned into elapsed seconds for
        // getTimeAgo. The text is appended in parentheses with no space before them.
        return getString(R.string.use_old_location) + "("
                + getTimeAgo((Timing.currentMillisSinceJanuary1970() - time) / 1000) + ")";
    }

    @Override
    public String getNoCurrentLocation() {
        return getString(R.string.no_location);
    }

    @Override
    public String getUseNoLocation() {
        return getString(R.string.use_no_location);
    }

    @Override
    public String getGPSEnabled() {
        return getString(R.string.gps_enabled);
    }

    @Override
    public String getGPSDisabled() {
        return getString(R.string.gps_disabled);
    }

    @Override
    public String getUnknown() {
        return getString(R.string.unknown);
    }

    @Override
    public String getLastLocation() {
        return getString(R.string.last_location);
    }

    @Override
    public String getNextLocation() {
        return getString(R.string.next_location);
    }

    // ########################
    // duration formatting ##########################

    @Override
    public String getTimeAgo(long time) {
        // time is an elapsed duration in seconds. French puts the ago word before the duration
        // words; every other language puts it after them, with one space between.
        if (FR.equals(langCode)) {
            return getString(R.string.ago) + " " + getTimeSpanInWords(time);
        } else {
            return getTimeSpanInWords(time) + " " + getString(R.string.ago);
        }
    }

    /**
     * Unlike getTimeAgo, time here is an absolute timestamp in milliseconds. Only a moment on
     * today's local date gets relative words from getTimeSpanInWordsRough. A moment on any other
     * day, earlier or later, shows just its date through dateOnlyFormat.
     */
    @Override
    public String getTimeAgoRough(long time) {
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        if (timeCal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && timeCal.get(Calendar.DAY_OF_YEAR) == today
                .get(Calendar.DAY_OF_YEAR)) {
            if (FR.equals(langCode)) {
                return getString(R.string.ago) + " " + getTimeSpanInWordsRough(time);
            } else {
                return getTimeSpanInWordsRough(time) + " " + getString(R.string.ago);
            }
        } else {
            return getDate(timeCal.getTime());
        }
    }

    /**
     * duration is a timestamp in milliseconds, turned into the seconds elapsed until now. Below a
     * minute the seconds show. Below an hour only whole minutes show, so 90 s gives 1 minute with
     * the seconds dropped. Above that come hours plus any remaining minutes, so 12000 s gives 3
     * hours, 20 minutes. There is no cap at one day, but getTimeAgoRough only calls this for
     * today's timestamps. A future timestamp gives negative seconds and lands in the seconds
     * branch.
     */
    private String getTimeSpanInWordsRough(long duration) {
        long millis = Timing.currentMillisSinceJanuary1970() - duration;
        long seconds = millis / 1000;
        long minutes = (seconds / 60) % 60;
        long hours = seconds / 3600;
        if (showSeconds(seconds)) {
            return seconds + " " + pluralize(seconds, Time_Unit.SECOND);
        } else if (showMinutes(seconds)) {
            return minutes + " " + pluralize(minutes, Time_Unit.MINUTE);
        } else {
            return hours + " " + pluralize(hours, Time_Unit.HOUR) + (minutes > 0 ? ", " + minutes + " " + pluralize
                    (minutes, Time_Unit.MINUTE) : "");
        }
    }

    /**
     * duration is in seconds. Each branch shows at most two units and drops zero remainders, using
     * the unit words from pluralize. 45 gives 45 seconds, 125 gives 2 minutes, 5 seconds, 120
     * gives 2 minutes, and 3660 gives 1 hour, 1 minute. Leftover seconds are not shown once hours
     * appear. From 86400 seconds on, a fixed more-than-a-day text replaces the numbers, and
     * negative values fall into the first branch.
     */
    @Override
    public String getTimeSpanInWords(long duration) {
        // The three parts come from the same total: seconds within the minute, minutes within the
        // hour, and whole hours.
        long seconds = duration % 60;
        long minutes = (duration / 60) % 60;
        long hours = duration / 3600;
        if (showSeconds(duration)) {
            return duration + " " + pluralize(duration, Time_Unit.SECOND);
        } else if (showMinutes(duration)) {
            return minutes + " " + pluralize(minutes, Time_Unit.MINUTE) + (seconds > 0 ? ", " + seconds + " " +
                    pluralize(seconds, Time_Unit.SECOND) : "");
        } else if (showHours(duration)) {
            return hours + " " + pluralize(hours, Time_Unit.HOUR) + (minutes > 0 ? ", " + minutes + " " + pluralize
                    (minutes, Time_Unit.MINUTE) : "");
        } else {
            return getString(R.string.more_than_one_day);
        }
    }

    /**
     * Clock-style form of a seconds count, padded to two digits: 5 gives 00:05, 125 gives 02:05,
     * 600 gives 10:00, 3660 gives 01:01 and 90000 gives 25:00. Hours are not capped at a day, so
     * 100 hours or more print with three digits, and seconds are dropped once hours show.
     */
    public String getWelvemexTime(long duration) {
        // returns the duration as mm:ss below one hour, otherwise as hh:mm
        long seconds = duration % 60;
        long minutes = (duration / 60) % 60;
        long hours = duration / 3600;
        if (showSeconds(duration)) {
            return "00:" + (duration < 10 ? "0" + duration : duration);
        } else if (showMinutes(duration)) {
            return "" + (minutes < 10 ? "0" + minutes : minutes) + (seconds > 0 ? (seconds < 10 ? ":0" : ":") +
                    seconds : ":00");
        } else {
            return "" + (hours < 10 ? "0" + hours : hours) + (minutes > 0 ? (minutes < 10 ? ":0" : ":") + minutes : ":00");
        }
    }

    /**
     * Thresholds in seconds shared by the formatting methods: under 86400 hours may show, under
     * 3600 minutes, and under 60 seconds. The callers check them from the smallest up, so the
     * first one that is true picks the largest unit shown.
     */
    private boolean showHours(long duration) {
        return duration < 24 * 3600;
    }

    private boolean showMinutes(long duration) {
        return duration < 3600;
    }

    private boolean showSeconds(long duration) {
        return duration < 60;
    }

    /**
     * Any number other than exactly 1 counts as plural, so 0 and negative numbers get the plural
     * word. Every Time_Unit constant has a case, so a non-null unit always yields a resource
     * string.
     */
    private String pluralize(long number, Time_Unit unit) {
        boolean plural = number != 1;
        String res = null;
        switch (unit) {
            case SECOND:
                res = plural ? getString(R.string.seconds) : getString(R.string.second);
                break;
            case MINUTE:
                res = plural ? getString(R.string.minutes) : getString(R.string.minute);
                break;
            case HOUR:
                res = plural ? getString(R.string.hours) : getString(R.string.hour);
                break;
        }
        return res;
    }

    @Override
    public String getNovaalertSMSInsNotInstalled() {
        return (getString(R.string.na_sms_not_installed));
    }

    @Override
    public String getSmsFrom() {
        return (getString(R.string.na_sms_from));
    }

    @Override
    public String getSmsMessage() {
        return (getString(R.string.na_sms_message));
    }

    @Override
    public String getTrySendSMS() {
        return (getString(R.string.try_send_sms));
    }

    @Override
    public String getCurrentState() {
        return (getString(R.string.current_state));
    }

    @Override
    public String getCurrentServerState() {
        return (getString(R.string.current_server_state));
    }

    @Override
    public String getCopy() {
        return (getString(R.string.copy));
    }

    @Override
    public String getMessageCopied() {
        return (getString(R.string.message_copied));
    }

    @Override
    public String getOwnChatUser() {
        return (getString(R.string.own_chat_user));
    }

    /**
     * Mirrors getWelvemexDateTime. A mute end on today's local day shows only the time, and a
     * later day adds the date, in the time-first dateTimeFormat.
     */
    @Override
    public String getMutedTill(Date till) {
        StringBuilder res = new StringBuilder();
        Calendar tillCal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        tillCal.setTime(till);
        boolean sameDay = tillCal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && tillCal.get(
                Calendar.DAY_OF_YEAR) == today
                .get(Calendar.DAY_OF_YEAR);

        res.append(getString(R.string.mute_till) + " " + (sameDay ? getTime(till) : getDateTime(till)));

        return res.toString();
    }

    /**
     * The <x> pattern has no regex metacharacters, and a decimal number has no $ or backslash, so
     * replaceAll acts as a plain replacement here. The same holds for the other replaceAll calls
     * in this class that insert only a number.
     */
    @Override
    public String getHours(int hours) {
        return getString(R.string.x_hours).replaceAll("<x>", hours + "");
    }

    @Override
    public String getOneHour() {
        return getString(R.string.one_hour);
    }

    @Override
    public String getOneMonth() {
        return getString(R.string.one_month);
    }

    @Override
    public String getAlertDeviceConfigurationTitle() {
        return getString(R.string.alert_device_configurations);
    }

    @Override
    public String getMuteTitle() {
        return getString(R.string.mute);
    }

    @Override
    public String getUnmuteTitle() {
        return getString(R.string.unmute);
    }

    @Override
    public String getGoToAlertTitle() {
        return getString(R.string.chat_got_to_alert);
    }

    @Override
    public String getLeaveContinuingAlertChatTitle() {
        return getString(R.string.chat_leave_continuing_alert);
    }

    @Override
    public String getMissedAlertsTitle(int nbr) {
        return getString(R.string.missed_alerts_title).replaceAll("<x>", nbr + "");
    }

    @Override
    public String getMissedAlertsMessage(int nbr) {
        return getString(R.string.missed_alerts_message).replaceAll("<x>", nbr + "");
    }

    @Override
    public String getConfirmTitle() {
        return getString(R.string.confirm);
    }

    @Override
    public String getDeclineTitle() {
        return getString(R.string.decline);
    }

    @Override
    public String getDisclaimerTitle() {
        return getString(R.string.na_disclaimer_title);
    }

    /**
     * Maps each listed severity to its label. A constant not listed falls out of the switch and
     * gets an empty string, which then also ends up in the degraded messages built from this
     * label.
     */
    @Override
    public String getSeverityTitle(ServerDegradationSeverity severity) {
        switch (severity) {
            case INFO:
                return getString(R.string.severity_info);
            case WARN:
                return getString(R.string.severity_warn);
            case ERROR:
                return getString(R.string.severity_error);
            case FATAL:
                return getString(R.string.severity_fatal);
        }
        return "";
    }

    @Override
    public String getDeviceAdminTitle() {
        return getString(R.string.device_admin_permission);
    }

    @Override
    public String getDeviceAdminDescription() {
        return getString(R.string.device_admin_description);
    }

    /**
     * The template depends on activate. <x> gets the numeric code and <y> the message, which
     * Matcher.quoteReplacement escapes so that a $ or backslash in it is inserted as is instead of
     * being read as a group reference.
     */
    @Override
    public String getKpeLicensingFailed(boolean activate, int errorCode, String errorMessage) {
        return getString(activate ? R.string.kpe_license_activation_failed : R.string.kpe_license_deactivation_failed)
                .replaceAll("<x>", errorCode + "").replaceAll("<y>", Matcher.quoteReplacement(errorMessage));
    }

    @Override
    public String getKpeSettingsTitle() {
        return getString(R.string.kpe_settings_title);
    }

    @Override
    public String getDisclaimerText() {
        return getString(R.string.na_disclaimer);
    }

    @Override
    public String getSynchronizingAlertWithServer() {
        return getString(R.string.synchronizing_after_push_with_server);
    }

    @Override
    public String getSynchronizingAlertFailed() {
        return getString(R.string.synchronizing_after_push_with_server_failed);
    }

    /**
     * String.replace inserts the name as is at every <x>, with no regex handling, unlike the
     * replaceAll calls elsewhere in this class.
     */
    @Override
    public String getUserWasAdded(String user) {
        return getString(R.string.chat_user_added).replace("<x>", user);
    }

    @Override
    public String getUserLeftTheGroup(String user) {
        return getString(R.string.chat_user_left).replace("<x>", user);
    }

    @Override
    public String getYouLeft() {
        return getString(R.string.chat_you_left);
    }

    @Override
    public String getYouJoined() {
        return getString(R.string.chat_you_joined);
    }

    @Override
    public String getDeleteAlertChat() {
        return getString(R.string.chat_delete_alert_chat);
    }

    @Override
    public String getChatMessagePendingText() {
        return getString(R.string.chat_pending_msg_detail);
    }

    @Override
    public String getChatMessageErrorText(String error) {
        return getString(R.string.chat_error_msg_detail).replace("<x>", error);
    }

    /**
     * For the user's own action a fixed text without a name is returned; for another user's action
     * the name fills <x>. UPDATE, ALERT, STOP and STOP_AS_FALSE_ALARM each have their own pair of
     * texts, and any other action returns null, which callers must allow for.
     */
    @Override
    public String getChatAlertUpdateMessage(ContinuingAlarmAction action, String user, boolean own) {
        switch (action) {
            case UPDATE:
                return own ? getString(R.string.chat_alert_own_msg_update) : getString(R.string
                        .chat_alert_msg_update).replace("<x>", user);
            case ALERT:
                return own ? getString(R.string.chat_alert_own_msg_alert) : getString(R.string
                        .chat_alert_msg_alert).replace("<x>", user);
            case STOP:
                return own ? getString(R.string.chat_alert_own_msg_stop) : getString(R.string.chat_alert_msg_stop)
                        .replace("<x>", user);
            case STOP_AS_FALSE_ALARM:
                return own ? getString(R.string.chat_alert_own_msg_false) : getString(R.string
                        .chat_alert_msg_false).replace("<x>", user);
            default:
                return null;
        }
    }

    @Override
    public String getReplyActionText() {
        return getString(R.string.chat_reply_action);
    }

    @Override
    public String getMarkAsReadText() {
        return getString(R.string.chat_mark_as_read_action);
    }

    @Override
    public String getMessageCouldNotBeSent() {
        return getString(R.string.chat_reply_action_failed);
    }

    @Override
    public String getResendText() {
        return getString(R.string.chat_resend);
    }

    @Override
    public String getDeleteMessage() {
        return getString(R.string.chat_delete);
    }

    @Override
    public String getChatMembersText() {
        return getString(R.string.chat_info_members);
    }

    /**
     * Maps a fixed set of numeric error codes to specific texts. Any code not listed, zero and
     * negative values included, gets the generic unknown-error text.
     */
    @Override
    public String getChatErrorMessage(int errorCode) {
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
    public String getUnknownChatMessage() {
        return getString(R.string.unknown_chat_message);
    }

    @Override
    public String getGPSRequiredTitle() {
        return getString(R.string.gps_required_title);
    }

    @Override
    public String getGPSRequired() {
        return getString(R.string.gps_required);
    }

    @Override
    public String getUnsupportedClientVersionTitle() {
        return getString(R.string.unsupported_client_version_title);
    }

    /**
     * replaceFirst takes a regex, so the parentheses are escaped to match the marker (v) as
     * written. Only its first occurrence is replaced, by the application version in parentheses.
     */
    @Override
    public String getUnsupportedClientVersion() {
        return getString(R.string.unsupported_client_version).replaceFirst("\\(v\\)", "(" + BaseMobileClientApplication.VERSION + ")");
    }

    @Override
    public String getNoResponseRequired() {
        return getString(R.string.no_response_required);
    }

    @Override
    public String getAlertSuccessfullyTriggered() {
        return getString(R.string.alert_successfully_triggered);
    }

    @Override
    public String getAlertNotTriggered() {
        return getString(R.string.alert_not_triggered);
    }

    @Override
    public String getInvalidUsername() {
        return getString(R.string.invalid_username);
    }

    @Override
    public String getInvalidEntryTitle() {
        return getString(R.string.invalid_entry);
    }

    @Override
    public String getInvalidPassword() {
        return getString(R.string.invalid_password);
    }

    @Override
    public String getConfigReadOnlyTitle() {
        return getString(R.string.config_read_only_title);
    }

    @Override
    public String getConfigReadOnly() {
        return getString(R.string.config_read_only);
    }

    /**
     * Shares deactivate_demo_mode with getDeactivateDemoModeTitle.
     */
    @Override
    public String getSwitchToProductionMode() {
        return getString(R.string.deactivate_demo_mode);
    }

    @Override
    public String getDeactivateDemoModeTitle() {
        return getString(R.string.deactivate_demo_mode);
    }

    @Override
    public String getDeactivateDemoMode() {
        return getString(R.string.enter_deacitvation_password);
    }

    @Override
    public String getProductionModeEnabled() {
        return getString(R.string.production_mode);
    }

    @Override
    public String getInvalidProductionModePassword() {
        return getString(R.string.invalid_deactivation_password);
    }

    /**
     * This template uses _x_ as its marker instead of <x>; getTriggerWithDegradedServer does the
     * same.
     */
    @Override
    public String getTriggeredAlarmWithDegradedServer(String severity) {
        return getString(R.string.triggered_while_degraded_with_x).replace("_x_", severity);
    }

    @Override
    public String getDegradedServerTitle() {
        return getString(R.string.degraded_title);
    }

    @Override
    public String getTriggerWithDegradedServer(String severityName) {
        return getString(R.string.trigger_with_degradation_x).replace("_x_", severityName);
    }

    @Override
    public String getAlertCouldNotBeTriggeredTitle() {
        return getString(R.string.alarm_triggering_error_title);
    }

    @Override
    public String getAlertCouldNotBeTriggered() {
        return getString(R.string.alarm_triggering_error);
    }

    /**
     * getAlreadyAnsweredTitle, getAlertAlreadyAnsweredTitle and getAlreadyAnsweredByTitle all
     * return the same alarm_already_answered_title text.
     */
    @Override
    public String getAlreadyAnsweredTitle() {
        return getString(R.string.alarm_already_answered_title);
    }

    @Override
    public String getAlertAlreadyAnsweredTitle() {
        return getString(R.string.alarm_already_answered_title);
    }

    /**
     * A null previous answer gives a generic text. Otherwise _x_ gets the subject, and _y_ gets
     * the positive or negative word for ACCEPTED or REJECTED, or an empty string for any other
     * reaction. _z_ gets the answer time through getDateTime.
     */
    @Override
    public String getAlertAlreadyAnswered(AnsweredAlert previouslyAnswered) {
        if (previouslyAnswered == null) {
            return getString(R.string.unknown_alert_already_answered);
        } else {
            String reaction = previouslyAnswered.getReaction().equals(AlertReaction.ACCEPTED) ? getString(R.string
                    .positive) : (previouslyAnswered.getReaction().equals(AlertReaction.REJECTED) ? getString(R.string
                    .negative) : "");
            String format = getString(R.string.alert_x_already_answered_with_y_at_z);
            format = StringUtilities.replace(format, "_x_", previouslyAnswered.getAlert().getSubject());
            format = StringUtilities.replace(format, "_y_", reaction);
            format = StringUtilities.replace(format, "_z_", getDateTime(previouslyAnswered.getCreatedAt()));
            return format;
        }
    }

    @Override
    public String getSettingsScreenTitle() {
        return getString(R.string.settings_screen_title);
    }

    @Override
    public String getReportScreenTitle() {
        return getString(R.string.report_screen_title);
    }

    @Override
    public String getHistoryScreenTitle() {
        return getString(R.string.history_screen_title);
    }

    @Override
    public String getPendingScreenTitle() {
        return getString(R.string.pending_screen_title);
    }

    @Override
    public String getTriggerableScreenTitle() {
        return getString(R.string.triggerable_screen_title);
    }

    @Override
    public String getIncommingAlertScreenTitle() {
        return getString(R.string.incomming_alert_screen_title);
    }

    /**
     * Prints dd.MM.yyyy or MM/dd/yyyy, depending on the language read in setRessources.
     * getTimeAgoRough falls back to this for timestamps on other days.
     */
    @Override
    public String getDate(Date date) {
        return dateOnlyFormat.format(date);
    }

    /**
     * Prints HH:mm, or hh:mm with the am/pm marker. getWelvemexDateTime and getMutedTill use the
     * same pattern for times on today's date.
     */
    @Override
    public String getTime(Date date) {
        return timeOnlyFormat.format(date);
    }

    @Override
    public String getThisDevice() {
        return getString(R.string.this_device);
    }

    /**
     * Read from the string resources rather than from Locale, so it can differ from langCode,
     * which comes from the default locale.
     */
    @Override
    public String getLanguageCode() {
        return getString(R.string.language_code);
    }

    @Override
    public String getDemoWelcomeTitle() {
        return getString(R.string.welcome);
    }

    /**
     * Same last_updated label that getDetails(ContinuingAlert) puts before the timestamp.
     */
    @Override
    public String getLastUpdated() {
        return getString(R.string.last_updated);
    }

    @Override
    public String getNeverUpdated() {
        return getString(R.string.never_updated);
    }

    /**
     * The marker is _x_, and the limit is inserted as a decimal number.
     */
    @Override
    public String getMaxCharsAllowed(int maxLen) {
        return getString(R.string.message_too_long).replaceAll("_x_", "" + maxLen);
    }

    /**
     * Each listed background alert type has its own description. Any type not listed falls back to
     * the generic lone worker text.
     */
    @Override
    public String getAlertDescriptionForBackgroundAlert(BackgroundAlertType alert) {
        switch (alert) {
            case PANIC_BUTTON:
                return getString(R.string.lone_worker_panic_button);
            case BATTERY_CRITICAL:
                return getString(R.string.low_battery_alert);
            case CORD:
                return getString(R.string.cord_alert);
            case ESCAPE:
                return getString(R.string.escape_alert);
            case MAN_DOWN:
                return getString(R.string.man_down_alert);
            case NO_MOVEMENT:
                return getString(R.string.no_movement_alert);
            case WATCH_EMERGENCY_BUTTON:
                return getString(R.string.watch_emergency_alert);
            case BEACON_VISIBLE:
                return getString(R.string.bt_beacon_visible);
            case MANUAL_LIFECHECK:
                return getString(R.string.life_check_alert);
            case LOSS:
                return getString(R.string.loss_detetion_title);
            default:
                return getString(R.string.lone_worker_alert);
        }
    }

    @Override
    public String getReallyMoveTimedOutTitle() {
        return getString(R.string.really_move_title);
    }

    @Override
    public String getReallyMoveTimedOut() {
        return getString(R.string.really_move);
    }

    @Override
    public String getContinuingScreenTitle() {
        return getString(R.string.continuing_title);
    }

    /**
     * Both continuing-alert confirmation titles return the same are_you_sure text as
     * getAreYouSure.
     */
    @Override
    public String getReallyRemoveContinuingTitle() {
        return getString(R.string.are_you_sure);
    }

    /**
     * Only the subject of the continuing alert is inserted at <x>.
     */
    @Override
    public String getReallyRemoveContinuing(ContinuingAlert alert) {
        return getString(R.string.really_remove_continuing).replace("<x>", alert.getSubject());
    }

    @Override
    public String getReallyClearContinuingTitle() {
        return getString(R.string.are_you_sure);
    }

    @Override
    public String getReallyClearContinuing() {
        return getString(R.string.really_clear_current);
    }

    @Override
    public String getUseTemplate() {
        return getString(R.string.use_template);
    }

    @Override
    public String getUseNoTemplate() {
        return getString(R.string.no_template);
    }

    @Override
    public String getLoggedOutForAlerts() {
        return getString(R.string.logged_out_for_alerts);
    }

    @Override
    public String getNowLoggedInForAlarming() {
        return getString(R.string.now_logged_in_for_alerts);
    }

    @Override
    public String getNowLoggedOutForAlarming() {
        return getString(R.string.now_logged_out_for_alerts);
    }

    @Override
    public String getMacroParameter() {
        return getString(R.string.macro_parameter);
    }

    @Override
    public String getMacroTitle() {
        return getString(R.string.macros);
    }

    @Override
    public String getReallyRunMacroTitle() {
        return getString(R.string.really_run_macro_title);
    }

    @Override
    public String getReallyRunMacro() {
        return getString(R.string.really_run_macro);
    }

    @Override
    public String getRunningMacro() {
        return getString(R.string.running_macro);
    }

    @Override
    public String getMacroSuccessTitle() {
        return getString(R.string.macro_success_title);
    }

    @Override
    public String getMacroSuccess() {
        return getString(R.string.macro_success);
    }

    @Override
    public String getMacroFailedTitle() {
        return getString(R.string.macro_failed_title);
    }

    @Override
    public String getMacroFailed() {
        return getString(R.string.macro_failed);
    }

    @Override
    public String getDownloading() {
        return getString(R.string.downloading);
    }

    @Override
    public String getOpenAttachment() {
        return getString(R.string.open_attachment);
    }

    @Override
    public String getErrorTitle() {
        return getString(R.string.error);
    }

    @Override
    public String getErrorDownloadingAttachment() {
        return getString(R.string.error_downloading_attachment);
    }

    /**
     * A null or empty cause leaves the base text unchanged. Otherwise the cause is appended after
     * a dash with a space on each side.
     */
    @Override
    public String getDownloadFailed(String cause) {
        return getString(R.string.download_failed) + (StringUtilities.isNullOrEmpty(cause) ? "" : " - " + cause);
    }

    @Override
    public String getAttachments() {
        return getString(R.string.attachments);
    }

    @Override
    public String getAccessToAlertDenied() {
        return getString(R.string.access_to_alert_denied);
    }

    /**
     * The additional title from BaseMobileClientApplication is appended after one space, so the
     * space is there even when that title is empty.
     */
    @Override
    public String getAppName() {
        return getString(R.string.app_name) + " " + BaseMobileClientApplication.getAdditionalTitle();
    }

    @Override
    public String getValviRoScreenTitle() {
        return getString(R.string.lone_worker_screen_title);
    }

    @Override
    public String getLowBattery() {
        return getString(R.string.low_battery);
    }

    @Override
    public String getStandByMode() {
        return getString(R.string.stand_by_mode);
    }

    @Override
    public String getStandByModeRemoveCharger() {
        return getString(R.string.stand_by_mode_remove_charger);
    }

    @Override
    public String getValviRoReallyTriggerButton() {
        return getString(R.string.lone_worker_really_trigger_button);
    }

    /**
     * count is in seconds and goes through getTimeSpanInWords before filling <x>, so 90 becomes 1
     * minute, 30 seconds.
     */
    @Override
    public String getValviRoMuteOnlyIn(int count) {
        return getString(R.string.lone_worker_mute_only).replaceAll("<x>", getTimeSpanInWords(count));
    }

    @Override
    public String getValviRoMuted() {
        return getString(R.string.lone_worker_muted);
    }

    /**
     * The countdown fills <x> as a plain integer, not as words; getAbortIn and getConfirmIn fill
     * their counters the same way.
     */
    @Override
    public String getOkIn(int countDown) {
        return getString(R.string.ok_with_counter).replaceAll("<x>", countDown + "");
    }

    @Override
    public String getAbortIn(int count) {
        return getString(R.string.abort_with_counter).replaceAll("<x>", count + "");
    }

    @Override
    public String getValviRoReallyEndAlert() {
        return getString(R.string.lone_worker_really_end_alert);
    }

    @Override
    public String getValviRoReallyResetAlert() {
        return getString(R.string.lone_worker_really_reset_alert);
    }

    /**
     * count is in seconds and is converted to words, like the suspension and waiting texts below.
     */
    @Override
    public String getValviRoCanBeEndedIn(int count) {
        return getString(R.string.lone_worker_alert_can_be_ended_in).replaceAll("<x>", getTimeSpanInWords(count));
    }

    /**
     * Zero or a negative value means muting is allowed now, and the plain mute text is used. A
     * positive value is inserted as raw seconds, not converted to words.
     */
    @Override
    public String getValviRoMute(int cantBeMutedTill) {
        if (cantBeMutedTill <= 0) {
            return getString(R.string.lone_worker_mute);
        } else {
            return getString(R.string.lone_worker_mute_in).replaceAll("<x>", cantBeMutedTill + "");
        }
    }

    @Override
    public String getValviRoMonitoringSuspended(int time) {
        return getString(R.string.lone_worker_currently_suspended).replaceAll("<x>", getTimeSpanInWords(time));
    }

    @Override
    public String getValviRoSuspendFor(int suspensionTime) {
        return getString(R.string.lone_worker_suspend_for).replaceAll("<x>", getTimeSpanInWords(suspensionTime));
    }

    @Override
    public String getValviRoTriggerError() {
        return getString(R.string.lone_worker_trigger_error);
    }

    @Override
    public String getValviRoWaitingForCall(int waitingFor) {
        return getString(R.string.lone_worker_waiting_for_call).replaceAll("<x>", getTimeSpanInWords(waitingFor));
    }

    /**
     * Matcher.quoteReplacement keeps $ and backslashes in the user name as they are, because
     * replaceAll would otherwise read them as group references or escapes.
     */
    @Override
    public String getValviRoCalling(String user) {
        return getString(R.string.lone_worker_calling).replaceAll("<x>", Matcher.quoteReplacement(user));
    }

    @Override
    public String getValviRo() {
        return getString(R.string.lone_worker);
    }

    @Override
    public String getValviRoStateStandBy() {
        return getString(R.string.lone_worker_state_stand_by);
    }

    @Override
    public String getValviRoStateSelfTesting() {
        return getString(R.string.lone_worker_state_self_testing);
    }

    @Override
    public String getValviRoStateInService() {
        return getString(R.string.lone_worker_state_in_service);
    }

    @Override
    public String getValviRoStateSuspended() {
        return getString(R.string.lone_worker_state_suspended);
    }

    @Override
    public String getValviRoStateNoLocation() {
        return getString(R.string.lone_worker_state_no_location);
    }

    @Override
    public String getValviRoStatePreAlert() {
        return getString(R.string.lone_worker_state_pre_alert);
    }

    @Override
    public String getValviRoStateAlerting() {
        return getString(R.string.lone_worker_state_alerting);
    }

    @Override
    public String getValviRoStateTechnicalProblem() {
        return getString(R.string.lone_worker_state_technical_problem);
    }

    /**
     * Makes two substitutions: <x> gets the delay in words from getTimeSpanInWords, and <y> gets
     * the given time text as it is.
     */
    @Override
    public String getValviRoPanicButtonUsage(String time, int delay) {
        return getString(R.string.lone_worker_panic_button_usage).replaceAll("<x>", getTimeSpanInWords(delay))
                .replaceAll("<y>", time + "");
    }

    @Override
    public String getValviRoNoCurrentLocation() {
        return getString(R.string.lone_worker_no_current_location);
    }

    @Override
    public String getValviRoLoggingOff() {
        return getString(R.string.lone_worker_logging_off);
    }

    @Override
    public String getValviRoNoConnection() {
        return getString(R.string.lone_worker_no_connection);
    }

    /**
     * <x> gets the error text as it is; the logon, technical problem and self-test texts below
     * follow the same pattern.
     */
    @Override
    public String getValviRoLogoutError(String error) {
        return getString(R.string.lone_worker_logout_error).replace("<x>", error);
    }

    /**
     * The progress suffix appears only from the second attempt on, as count/total after a space.
     * Counts of 3 and 5 give the text followed by 3/5; a count of 1 or less gives the bare text.
     */
    @Override
    public String getValviRoLoggingOn(int count, int total) {
        if (count > 1) {
            return getString(R.string.lone_worker_logon) + " " + count + "/" + total;
        } else {
            return getString(R.string.lone_worker_logon);
        }
    }

    @Override
    public String getValviRoLogonError(String error) {
        return getString(R.string.lone_worker_logon_error).replace("<x>", error);
    }

    @Override
    public String getValviRoTechnicalProblem(String problem) {
        return getString(R.string.lone_worker_technical_problem).replace("<x>", problem);
    }

    @Override
    public String getValviRoSelfTestFailed(String errorMessage) {
        return getString(R.string.lone_worker_selftest_failed).replace("<x>", errorMessage);
    }

    @Override
    public String getValviRoTestCordOut() {
        return getString(R.string.lone_worker_test_cord_out);
    }

    @Override
    public String getValviRoTestCordIn() {
        return getString(R.string.lone_worker_test_cord_in);
    }

    @Override
    public String getValviRoTestCordError() {
        return getString(R.string.lone_worker_test_cord_error);
    }

    @Override
    public String getValviRoTestLocation() {
        return getString(R.string.lone_worker_test_location);
    }

    @Override
    public String getValviRoTestLocationError() {
        return getString(R.string.lone_worker_test_location_error);
    }

    @Override
    public String getValviRoTestLocationErrorDetail(String error) {
        return getString(R.string.lone_worker_test_location_error_detail).replace("<x>", error);
    }

    @Override
    public String getValviRoTestNoLocalizationConfigured() {
        return getString(R.string.lone_worker_test_location_configuration);
    }

    @Override
    public String getValviRoTestManDownHorizontal() {
        return getString(R.string.lone_worker_test_man_down_horizontal);
    }

    @Override
    public String getValviRoTestManDownUpright() {
        return getString(R.string.lone_worker_test_man_down_upright);
    }

    @Override
    public String getValviRoTestManDownError() {
        return getString(R.string.lone_worker_test_man_down_error);
    }

    @Override
    public String getValviRoTestNoMovement() {
        return getString(R.string.lone_worker_test_no_movement);
    }

    @Override
    public String getValviRoTestNoMovementError() {
        return getString(R.string.lone_worker_test_no_movement_error);
    }

    @Override
    public String getValviRoTestPanicButton() {
        return getString(R.string.lone_worker_test_panic_button);
    }

    @Override
    public String getValviRoTestPanicButtonError() {
        return getString(R.string.lone_worker_test_panic_button_error);
    }

    @Override
    public String getValviRoTestEscape() {
        return getString(R.string.lone_worker_test_escape);
    }

    @Override
    public String getValviRoTestEscapeError() {
        return getString(R.string.lone_worker_test_escape_error);
    }

    @Override
    public String getAreYouSure() {
        return getString(R.string.are_you_sure);
    }

    @Override
    public String getAlertingOver() {
        return getString(R.string.alert_over);
    }

    @Override
    public String getValviRoStillRunningTitle() {
        return getString(R.string.valviro_still_running_title);
    }

    @Override
    public String getValviRoStillRunning() {
        return getString(R.string.valviro_still_running);
    }

    @Override
    public String getReallyStopValviRoSupervision() {
        return getString(R.string.valviro_really_stop);
    }

    @Override
    public String getNoConnectionAlertMessage() {
        return getString(R.string.no_connection_alert_msg);
    }

    @Override
    public String getNoConnectionAlertTitle() {
        return getString(R.string.no_connection_alert_title);
    }

    @Override
    public String getExitUnsupervisedArea() {
        return getString(R.string.lone_worker_exit_unsupervised_area);
    }

    @Override
    public String getEnterUnsupervisedArea() {
        return getString(R.string.lone_worker_enter_unsupervised_area);
    }

    @Override
    public String getValviRoStateUnsupervised() {
        return getString(R.string.lone_worker_unsupervised);
    }

    @Override
    public String getEnterLocationTitle() {
        return getString(R.string.enter_location_title);
    }

    @Override
    public String getEnterLocation() {
        return getString(R.string.enter_location);
    }

    @Override
    public String getEnterManualLocation() {
        return getString(R.string.enter_manual_location);
    }

    @Override
    public String getSelectLocationTitle() {
        return getString(R.string.select_location_title);
    }

    @Override
    public String getReallyExitUnsupervisedArea() {
        return getString(R.string.really_exit_unsupervised_area);
    }

    @Override
    public String getErrorExitingUnsupervisedArea() {
        return getString(R.string.error_exiting_unsupervised_area);
    }

    @Override
    public String getErrorEnteringUnsupervisedArea() {
        return getString(R.string.error_entering_unsupervised_area);
    }

    @Override
    public String getRespondPositive() {
        return getString(R.string.accept);
    }

    @Override
    public String getRespondNegative() {
        return getString(R.string.reject);
    }

    @Override
    public String getCalibrationMovementDurationTitle() {
        return getString(R.string.calibration_movement_duration_title);
    }

    @Override
    public String getCalibrationMovementDuration() {
        return getString(R.string.calibration_movement_duration);
    }

    @Override
    public String getCalibrationNumberNotPositive() {
        return getString(R.string.calibration_number_not_positive);
    }

    @Override
    public String getCalibrationMovementIntervalTitle() {
        return getString(R.string.calibration_movement_interval_title);
    }

    @Override
    public String getCalibrationInterval() {
        return getString(R.string.calibration_enter_interval);
    }

    @Override
    public String getCalibrationMovementLowerTitle() {
        return getString(R.string.calibration_movement_lower_title);
    }

    @Override
    public String getCalibrationMovementLower() {
        return getString(R.string.calibration_movement_lower);
    }

    @Override
    public String getCalibrationMovementUpperTitle() {
        return getString(R.string.calibration_movement_upper_title);
    }

    @Override
    public String getCalibrationMovementUpper() {
        return getString(R.string.calibration_movement_upper);
    }

    /**
     * Each marker is replaced through StringUtilities.replace: <d> gets the duration, <i> the
     * interval, <l> the lower bound and <u> the upper bound. The floats become text by
     * concatenation, so 0.5f appears as 0.5 and 2f as 2.0.
     */
    @Override
    public String getCalibrationMovementSummary(int duration, int interval, float lowerBound, float upperbound) {
        String result = getString(R.string.calibration_movement_summary);
        result = StringUtilities.replace(result, "<d>", duration + "");
        result = StringUtilities.replace(result, "<i>", interval + "");
        result = StringUtilities.replace(result, "<l>", lowerBound + "");
        result = StringUtilities.replace(result, "<u>", upperbound + "");
        return result;
    }

    @Override
    public String getCalibrationPositionDurationTitle() {
        return getString(R.string.calibration_position_duration_title);
    }

    @Override
    public String getCalibrationPositionDuration() {
        return getString(R.string.calibration_position_duration);
    }

    @Override
    public String getCalibrationPositionIntervalTitle() {
        return getString(R.string.calibration_position_interval_title);
    }

    @Override
    public String getCalibrationPositionAngle() {
        return getString(R.string.calibration_position_angle);
    }

    @Override
    public String getCalibrationPositionAngleTitle() {
        return getString(R.string.calibration_position_angle_title);
    }

    @Override
    public String getCalibrationPositionAngleInvalid() {
        return getString(R.string.calibration_position_angle_invalid);
    }

    /**
     * Same scheme as the movement summary, with <a> for the angle in place of the two bounds.
     */
    @Override
    public String getCalibrationPositionSummary(int duration, int interval, int angle) {
        String result = getString(R.string.calibration_position_summary);
        result = StringUtilities.replace(result, "<d>", duration + "");
        result = StringUtilities.replace(result, "<i>", interval + "");
        result = StringUtilities.replace(result, "<a>", angle + "");
        return result;
    }

    @Override
    public String getCalibrationSensorStepUp() {
        return getString(R.string.calibration_sensor_step_up);
    }

    @Override
    public String getCalibrationSensorStepHorizontal() {
        return getString(R.string.calibration_sensor_step_horizontal);
    }

    @Override
    public String getCalibrationSensorStepVertical() {
        return getString(R.string.calibration_sensor_step_vertical);
    }

    @Override
    public String getCalibrationSensorErrorInvalid() {
        return getString(R.string.calibration_sensor_error_invalid);
    }

    @Override
    public String getCalibrationSensorErrorDeactivated() {
        return getString(R.string.calibration_sensor_error_deactivated);
    }

    @Override
    public String getCalibrationSensorPosition(int angle) {
        String result = getString(R.string.calibration_sensor_position);
        result = StringUtilities.replace(result, "<a>", angle + "");
        return result;
    }

    /**
     * x is inserted using Java's default conversion of a double to text, so 1.25 appears as 1.25
     * and 3 as 3.0.
     */
    @Override
    public String getCalibrationSensorMovement(double x) {
        String result = getString(R.string.calibration_sensor_movement);
        result = StringUtilities.replace(result, "<m>", x + "");
        return result;
    }

    @Override
    public String getMovementAlertBound() {
        return getString(R.string.movement_alert_bound);
    }

    @Override
    public String getEscapeAlertBound() {
        return getString(R.string.escape_alert_bound);
    }

    @Override
    public String getAlreadyOnRoute() {
        return getString(R.string.already_route_active);
    }

    @Override
    public String getInvalidQRCode() {
        return getString(R.string.invalid_qr_code);
    }

    /**
     * Fills <x> with the route name; the route confirmation texts below use the same marker.
     */
    @Override
    public String getScanNFCTagToStartRoute(String route) {
        String scanMessage = getString(R.string.scan_nfc_tag_to_start_route);
        return StringUtilities.replace(scanMessage, "<x>", route);
    }

    @Override
    public String getErrorSendingLocation() {
        return getString(R.string.error_sending_location);
    }

    @Override
    public String getReallyStartRoute(String route) {
        String resStr = getString(R.string.really_start_route);
        return StringUtilities.replace(resStr, "<x>", route);
    }

    @Override
    public String getStartingRoute() {
        return getString(R.string.starting_route);
    }

    @Override
    public String getReallyStopRoute(String route) {
        String resStr = getString(R.string.really_stop_route);
        return StringUtilities.replace(resStr, "<x>", route);
    }

    @Override
    public String getStoppingRoute() {
        return getString(R.string.stopping_route);
    }

    @Override
    public String getReallyContinueRoute(String route) {
        String resStr = getString(R.string.really_resume_route);
        return StringUtilities.replace(resStr, "<x>", route);
    }

    @Override
    public String getContinuingRoute() {
        return getString(R.string.continuing_route);
    }

    @Override
    public String getExtentTime() {
        return getString(R.string.extend_checkpoint_time);
    }

    @Override
    public String getExtendingTime() {
        return getString(R.string.extending_time);
    }

    @Override
    public String getConfirmCheckpointTitle() {
        return getString(R.string.confirm_checkpoint);
    }

    @Override
    public String getConfirmCheckpoint(String code) {
        String descStr = getString(R.string.confirm_checkpoint_text);
        return StringUtilities.replace(descStr, "<x>", code);
    }

    @Override
    public String getWrongCode() {
        return getString(R.string.wrong_code);
    }

    @Override
    public String getSendingCheckpoint() {
        return getString(R.string.confirming_checkpoint);
    }

    /**
     * The route name is inserted at <y> before the checkpoint name is inserted at <x>.
     */
    @Override
    public String getMissedCheckpointOnRoute(String name, String routeName) {
        String resStr = getString(R.string.missed_checkpoint_on_route);
        resStr = StringUtilities.replace(resStr, "<y>", routeName);
        return StringUtilities.replace(resStr, "<x>", name);
    }

    /**
     * <x> gets the checkpoint name and <y> the due text, which arrives already formatted.
     */
    @Override
    public String getNextCheckpoint(String name, String due) {
        String descStr = getString(R.string.next_checkpoint_description);
        descStr = StringUtilities.replace(descStr, "<x>", name);
        return StringUtilities.replace(descStr, "<y>", due);
    }

    /**
     * time is in seconds and becomes words through getTimeSpanInWords before filling <x>. The
     * short variant below uses its own template with the same conversion.
     */
    @Override
    public String getTimeRemainingToCheckpoint(int time) {
        String descStr = getString(R.string.time_to_next_checkpoint);
        return StringUtilities.replace(descStr, "<x>", getTimeSpanInWords(time));
    }

    /**
     * Clock form of the same seconds count, through getWelvemexTime, so 125 gives 02:05.
     */
    @Override
    public String getWelvemexTimeRemainingToCheckpoint(int time) {
        return getWelvemexTime(time);
    }

    @Override
    public String getRouteControl() {
        return getString(R.string.routes);
    }

    @Override
    public String getWaitingForRouteStart() {
        return getString(R.string.waiting_for_route);
    }

    @Override
    public String getTimeRemainingToCheckpointShort(int time) {
        String descStr = getString(R.string.time_to_next_checkpoint_short);
        return StringUtilities.replace(descStr, "<x>", getTimeSpanInWords(time));
    }

    /**
     * <x> gets the number exactly as passed, without any formatting.
     */
    @Override
    public String getReallyMakeCall(String number) {
        String resStr = getString(R.string.really_make_call_to);
        return StringUtilities.replace(resStr, "<x>", number);
    }

    /**
     * Shares the details text with getDetailsTitle.
     */
    @Override
    public String getAnsweredAlertScreenTitle() {
        return getString(R.string.details);
    }

    @Override
    public String getPassiveCheckpoint() {
        return getString(R.string.passive_checkpoint);
    }

    /**
     * <x> gets the beacon color text; the NFC and WiFi variants insert the tag and the SSID the
     * same way.
     */
    @Override
    public String getPassiveBTBeaconCheckpoint(String color) {
        return StringUtilities.replace(getString(R.string.passive_checkpoint_ibeacon), "<x>", color);
    }

    @Override
    public String getPassiveNFCCheckpoint(String tag) {
        return StringUtilities.replace(getString(R.string.passive_checkpoint_nfc), "<x>", tag);
    }

    @Override
    public String getPassiveWiFiCheckpoint(String ssid) {
        return StringUtilities.replace(getString(R.string.passive_checkpoint_wifi), "<x>", ssid);
    }

    /**
     * The delay is inserted as a plain integer, without a unit word.
     */
    @Override
    public String getSOSButtonDebounce(int delay) {
        return StringUtilities.replace(getString(R.string.sos_button_debounce_message), "<x>", "" + delay);
    }

    @Override
    public String getNFCRequiredTitle() {
        return getString(R.string.nfc_required_title);
    }

    @Override
    public String getNFCRequired() {
        return getString(R.string.nfc_required);
    }

    @Override
    public String getFinishedRoute(String route) {
        return StringUtilities.replace(getString(R.string.finished_route_confirmation), "<x>", route);
    }

    /**
     * Same bt_beacon_visible text as the BEACON_VISIBLE background alert description.
     */
    @Override
    public String getBeaconVisibleAlertTitle() {
        return getString(R.string.bt_beacon_visible);
    }

    @Override
    public String getClearLocation() {
        return getString(R.string.clear_manual_location);
    }

    @Override
    public String getEnterUnsupervisedDuration() {
        return getString(R.string.enter_unsupervised_duration);
    }

    @Override
    public String getBatteryWhitelistTitle() {
        return getString(R.string.battery_whitelist_title);
    }

    @Override
    public String getBatteryWhitelist() {
        return getString(R.string.battery_whitelist);
    }

    @Override
    public String getQRCodeScanner() {
        return getString(R.string.scan_qr_code);
    }

    @Override
    public String getConfirmIn(int seconds) {
        return getString(R.string.confirm_with_counter).replaceAll("<x>", seconds + "");
    }

    @Override
    public String getInjuredConformity() {
        return getString(R.string.injured_conformity);
    }

    /**
     * <x> gets the conformity value as passed.
     */
    @Override
    public String getInjuredConformityX(String conformityValue) {
        return StringUtilities.replace(getString(R.string.injured_conformity_x), "<x>", conformityValue);
    }

    @Override
    public String getShowConflicts() {
        return getString(R.string.show_conflicts);
    }

    @Override
    public String getConflicts() {
        return getString(R.string.conflicts);
    }

    @Override
    public String getConflictsInProfile() {
        return getString(R.string.conflicts_in_profile);
    }

    @Override
    public String getConflictNoLocalisation() {
        return getString(R.string.conflict_no_localisation);
    }

    @Override
    public String getConflictKeyMustBeDefined(String keyName) {
        return StringUtilities.replace(getString(R.string.conflict_key_must_be_defined), "<k>", keyName);
    }

    /**
     * The key name goes into <k> first, and then the expected value goes into <x>.
     */
    @Override
    public String getConflictKeyMustBeSetToX(String keyName, String valueX) {
        return StringUtilities.replace(StringUtilities.replace(getString(R.string.conflict_key_must_be_set_to_x), "<k>", keyName), "<x>", valueX);
    }

    /**
     * <k> gets the key, and <l> and <u> get the lower and upper limits as integers. The silent
     * pre-alert and integer range variants below fill their own templates the same way.
     */
    @Override
    public String getConformityPreAlertRangeError(String key, int min, int max) {
        return StringUtilities.replace(StringUtilities.replace(StringUtilities.replace(getString(R.string
                .conflict_key_pre_alert_time), "<k>", key), "<l>", "" + min), "<u>", "" + max);
    }

    @Override
    public String getConformitySilentPreAlertRangeError(String key, int min, int max) {
        return StringUtilities.replace(StringUtilities.replace(StringUtilities.replace(getString(R.string
                .conflict_key_silent_pre_alert_time), "<k>", key), "<l>", "" + min), "<u>", "" + max);
    }

    @Override
    public String getConformityIntegerRangeError(String key, int min, int max) {
        return StringUtilities.replace(StringUtilities.replace(StringUtilities.replace(getString(R.string
                .conflict_key_int_value), "<k>", key), "<l>", "" + min), "<u>", "" + max);
    }

    @Override
    public String getRepeatSelfTest() {
        return getString(R.string.repeat_self_test);
    }

    @Override
    public String getReallyRestartWorkerSupervision() {
        return getString(R.string.really_restart_sensor_test);
    }

    /**
     * reason + "" makes a null reason appear as the text null.
     */
    @Override
    public String getConflictValueIsInvalid(String keyName, String reason) {
        return StringUtilities.replace(StringUtilities.replace(getString(R.string
                .conflict_key_must_not_have_value_x), "<k>", keyName), "<x>", reason + "");
    }

    @Override
    public String getClientCertificateNotTrustedError() {
        return getString(R.string.client_certificate_invalid);
    }

    @Override
    public String getServerCertificateNotTrustedError() {
        return getString(R.string.server_certificate_untrusted);
    }

    @Override
    public String getUnknownSslError() {
        return getString(R.string.unknown_ssl_error);
    }

    /**
     * Same error_sending_location text as getErrorSendingLocation.
     */
    @Override
    public String getErrorLocationSendFailed() {
        return getString(R.string.error_sending_location);
    }

    @Override
    public String getErrorIdentitySetFailed() {
        return getString(R.string.error_setting_identity);
    }

    @Override
    public String getErrorUnknownTagAction() {
        return getString(R.string.error_unknown_tag_action);
    }

    @Override
    public String getNoReconnectRequired() {
        return getString(R.string.no_reconnect_required);
    }

    @Override
    public String getCheckingAppPermissions() {
        return getString(R.string.checking_permissions);
    }

    /**
     * <x> gets the permission name as passed, not a translated label.
     */
    @Override
    public String getMissingRequiredPermission(String permission) {
        return StringUtilities.replace(getString(R.string.missing_permission_x), "<x>", permission);
    }

    /**
     * <k> gets the key name, the same marker the conflict texts use.
     */
    @Override
    public String getTheSilentPreAlertOf(String key) {
        String result = getString(R.string.silent_pre_alert_of);
        result = StringUtilities.replace(result, "<k>", key);
        return result;
    }

    @Override
    public String getGPSLocation() {
        return getString(R.string.gps_location);
    }

    /**
     * Dispatches on isSelfTriggered to the matching overload. A self-triggered item shows its
     * toString, and an answered one shows its subject and message.
     */
    @Override
    public String getRemoveFromHistory(HistoryItem item) {
        if (item.isSelfTriggered()) {
            return getRemoveFromHistory(item.getSelfTriggeredAlert());
        } else {
            return getRemoveFromHistory(item.getAnsweredAlert());
        }
    }

    @Override
    public String getContinueRoute() {
        return getString(R.string.continue_route);
    }

    /**
     * Same retry text as getRetry.
     */
    @Override
    public String getTryAgain() {
        return getString(R.string.retry);
    }

    @Override
    public String getTriggeringError() {
        return getString(R.string.triggering_error);
    }

    @Override
    public String getGiveUp() {
        return getString(R.string.give_up);
    }

    @Override
    public String getChangeCredentials() {
        return getString(R.string.change_access_data);
    }

    @Override
    public String getQuitNovaalert() {
        return getString(R.string.stop_novaalert);
    }

    @Override
    public String getStopRoute() {
        return getString(R.string.stop_route);
    }

    @Override
    public String getAutomaticallyCheckpoint() {
        return getString(R.string.automatically_checkpoint);
    }

    @Override
    public String getStealBack() {
        return getString(R.string.steal_back);
    }

    @Override
    public String getInvalidCredentials() {
        return getString(R.string.invalid_credentials);
    }

    @Override
    public String getCreateChat() {
        return getString(R.string.create_chat);
    }

    @Override
    public String getFirstChoseMemberBeforeCreateChat() {
        return getString(R.string.first_chose_member_before_create_chat);
    }

    @Override
    public String getFirstChoseMemberBeforeAdd() {
        return getString(R.string.first_chose_member_before_add);
    }

    @Override
    public String getFirstEnterChatName() {
        return getString(R.string.first_enter_chatname);
    }

    @Override
    public String getSomethingWentWrong() {
        return getString(R.string.load_page_went_wrong);
    }

    @Override
    public String getLeaveChat() {
        return getString(R.string.leave_chat);
    }

    @Override
    public String getAddMember() {
        return getString(R.string.add_member);
    }

    @Override
    public String getSendMessage() {
        return getString(R.string.send_message);
    }

    @Override
    public String getNovaChatTitle() {
        return getString(R.string.novachat_dashboard_title);
    }

    @Override
    public String getPttTitle() {
        return getString(R.string.push_to_talk_title);
    }

    /**
     * As in getNewAlerts, only 1 is singular; 0 and other counts use the plural text.
     */
    @Override
    public String getNewMessages(int count) {
        if (count == 1) {
            return count + " " + getString(R.string.new_message);
        } else {
            return count + " " + getString(R.string.new_messages);
        }
    }

    /**
     * The count goes into <k> of either the singular or the plural template, chosen by whether
     * count is exactly 1.
     */
    @Override
    public String getAtChats(int count) {
        if (count == 1) {
            return StringUtilities.replace(getString(R.string.at_chat), "<k>", count + "");
        } else {
            return StringUtilities.replace(getString(R.string.at_chats), "<k>", count + "");
        }
    }

    @Override
    public String getCommunicationWentWrong() {
        return getString(R.string.communication_went_wrong);
    }

    @Override
    public String getBatteryLevel() {
        return getString(R.string.batterylevel);
    }

    @Override
    public String getAcknowledgeMessage() {
        return getString(R.string.acknowledge_message);
    }

    @Override
    public String getRenameChat() {
        return getString(R.string.rename_chat);
    }

    @Override
    public String getRemoveMember() {
        return getString(R.string.remove_member);
    }

    @Override
    public String getOpenChat() {
        return getString(R.string.open_chat);
    }

    /**
     * The file name goes into <k>, while most single-value templates here use <x>.
     */
    @Override
    public String getErrorOpenFile(String fileName) {
        return StringUtilities.replace(getString(R.string.file_open_error), "<k>", fileName);
    }

    @Override
    public String getErrorOpenUrl() {
        return getString(R.string.url_open_error);
    }

    @Override
    public String getOverlayPermission() {
        return getString(R.string.overlay_permission_lock_device);
    }

    @Override
    public String getOverlayPermissionRequiredTitle() {
        return getString(R.string.overlay_permission_required_title);
    }

    @Override
    public String getOverlayPermissionRequired() {
        return getString(R.string.overlay_permission_required);
    }

    @Override
    public String getContinuingAlertsScreenTitle() {
        return getString(R.string.continuing_alert_dashboard_title);
    }

    @Override
    public String getNewAlertsScreenTitle() {
        return getString(R.string.pending);
    }

    @Override
    public String getHistoryTitle() {
        return getString(R.string.history);
    }

    @Override
    public String getRouteScreenTitle() {
        return getString(R.string.route_side_title);
    }

    @Override
    public String getLogOnOffScreenTitle() {
        return getString(R.string.log_on_off_dashboard_title);
    }

    @Override
    public String getRegisterPositionScreenTitle() {
        return getString(R.string.manual_position_dashboard_title);
    }

    @Override
    public String getDebugLocationScreenTitle() {
        return getString(R.string.debug_side_title);
    }

    @Override
    public String getDebugConnectionScreenTitle() {
        return getString(R.string.debug_connection);
    }

    @Override
    public String getGSensorCalibratorScreenTitle() {
        return getString(R.string.g_sensor_side_title);
    }

    @Override
    public String getDebugSensorProfilScreenTitle() {
        return getString(R.string.sensor_profile_side_title);
    }

    @Override
    public String getConnectionSettingsScreenTitle() {
        return getString(R.string.access_data_side_title);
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
    public String getGroupMembersTitle() {
        return getString(R.string.macro_group_members);
    }

    @Override
    public String getChatHeaderToday() {
        return getString(R.string.chat_header_today);
    }

    @Override
    public String getChatInputHint() {
        return getString(R.string.write_message);
    }

    @Override
    public String getBtButtonScreenTitle() {
        return getString(R.string.bt_button_side_title);
    }

    @Override
    public String getRegisteredBtButtonsTitle() {
        return getString(R.string.registered_bt_buttons);
    }

    /**
     * These four register and deregister dialogs each put the device name at <x>.
     */
    @Override
    public String getRegisterBtButton(String name) {
        return getString(R.string.register_bt_dialog).replace("<x>", name);
    }

    @Override
    public String getDeregisterBtButton(String name) {
        return getString(R.string.deregister_bt_dialog).replace("<x>", name);
    }

    @Override
    public String getRegisterLossDetection(String name) {
        return getString(R.string.register_loss_detection_dialog).replace("<x>", name);
    }

    @Override
    public String getDeregisterLossDetection(String name) {
        return getString(R.string.deregister_loss_detection_dialog).replace("<x>", name);
    }

    @Override
    public String getAndroidVersionInfo() {
        return getString(R.string.android_version_info);
    }

    @Override
    public String getConfigTitle() {
        return getString(R.string.config_side_title);
    }

    @Override
    public String getCordActive() {
        return getString(R.string.cord_active);
    }

    /**
     * Matcher.quoteReplacement keeps $ and backslashes in the name as they are during the regex
     * replacement.
     */
    @Override
    public String getPreAlertDesc(String name) {
        // The placeholder here is _x_.
        return getString(R.string.pre_alert_desc).replaceAll("_x_", Matcher.quoteReplacement(name));
    }

    @Override
    public String getPreAlertTitle() {
        return getString(R.string.pre_alert);
    }

    /**
     * Same cord_alert text as the CORD background alert description.
     */
    @Override
    public String getCordAlert() {
        return getString(R.string.cord_alert);
    }

    @Override
    public String getPanicAlert() {
        return getString(R.string.panic_alert_title);
    }

    /**
     * Same watch_emergency_alert text as the WATCH_EMERGENCY_BUTTON background alert description.
     */
    @Override
    public String getSmartWatchAlert() {
        return getString(R.string.watch_emergency_alert);
    }

    /**
     * Reuses the lone_worker_mute text that getValviRoMute returns when muting is allowed.
     */
    @Override
    public String getMuteLocalisationTone() {
        return getString(R.string.lone_worker_mute);
    }

    @Override
    public String getLocalisationToneTitle() {
        return getString(R.string.localisation_tone_title);
    }

    @Override
    public String getLocalisationToneActive() {
        return getString(R.string.localisation_tone_active);
    }

    @Override
    public String getSuccessfullyLoggedIn() {
        return getString(R.string.macro_success_log_in);
    }

    @Override
    public String getSuccessfullyLoggedOut() {
        return getString(R.string.macro_success_log_out);
    }

    @Override
    public String getLogInFailed() {
        return getString(R.string.macro_failed_log_in);
    }

    @Override
    public String getLogOutFailed() {
        return getString(R.string.macro_failed_log_out);
    }

    /**
     * <x> gets the group name; the log-out dialog uses the same marker.
     */
    @Override
    public String getLogInTo(String groupName) {
        return getString(R.string.macro_log_in_dialog).replace("<x>", groupName);
    }

    @Override
    public String getLogOutFrom(String groupName) {
        return getString(R.string.macro_log_out_dialog).replace("<x>", groupName);
    }

    @Override
    public String getDeletedItem() {
        return getString(R.string.deleted_list_item);
    }

    /**
     * count is already a string and fills every <x>.
     */
    @Override
    public String getDeletedItems(String count) {
        return getString(R.string.deleted_list_items).replaceAll("<x>", count);
    }

    @Override
    public String getRestoreItmes() {
        return getString(R.string.restore_list_items);
    }

    @Override
    public String getMoveAlertToHistory() {
        return getString(R.string.move_alert_to_history);
    }

    @Override
    public String getAlertCanNoteBeMoved() {
        return getString(R.string.alert_can_not_be_moved);
    }

    @Override
    public String getLocalisation() {
        return getString(R.string.localisation);
    }

    @Override
    public String getContinuingAlertStop() {
        return getString(R.string.continuing_alert_stop);
    }

    @Override
    public String getContinuingAlertFalse() {
        return getString(R.string.continuing_alert_false);
    }

    @Override
    public String getContinuingAlertUpdate() {
        return getString(R.string.continuing_alert_update);
    }

    @Override
    public String getTriggeringContinuingAlertStop() {
        return getString(R.string.continuing_alert_triggering_stop);
    }

    @Override
    public String getTriggeringContinuingAlertFalse() {
        return getString(R.string.continuing_alert_triggering_false);
    }

    @Override
    public String getTriggeringContinuingAlertUpdate() {
        return getString(R.string.continuing_alert_triggering_update);
    }

    @Override
    public String getTriggerAlertInBackground() {
        return getString(R.string.trigger_alert_in_background);
    }

    @Override
    public String getTriggerAlertInBackgroundUpdate() {
        return getString(R.string.trigger_alert_in_background_update);
    }

    @Override
    public String getTriggerAlertInBackgroundFalse() {
        return getString(R.string.trigger_alert_in_background_false);
    }

    @Override
    public String getTriggerAlertInBackgroundStop() {
        return getString(R.string.trigger_alert_in_background_stop);
    }

    @Override
    public String getMenuItemDeleteContinuingAlerts() {
        return getString(R.string.delet_continuing_alerts);
    }

    @Override
    public String getValviRoStarted() {
        return getString(R.string.lone_worker_started);
    }

    @Override
    public String getContinuingAlertStarted() {
        return getString(R.string.continuing_alert_started);
    }

    @Override
    public String getContinuingAlertStopped() {
        return getString(R.string.continuing_alert_stopped);
    }

    @Override
    public String getContinuingAlertStoppedAsFalseAlert() {
        return getString(R.string.continuing_alert_false_stopped);
    }

    @Override
    public String getContinuingAlertUpdated() {
        return getString(R.string.continuing_alert_updated);
    }

    @Override
    public String getConfirmPositive() {
        return getString(R.string.confirm_positive);
    }

    @Override
    public String getConfirmNegative() {
        return getString(R.string.confirm_negative);
    }

    @Override
    public String getLoading() {
        return getString(R.string.loading);
    }

    @Override
    public String getUpdateNow() {
        return getString(R.string.update_now);
    }

    @Override
    public String getValviRoActive() {
        return getString(R.string.lone_worker_ended_back_in_service);
    }

    @Override
    public String getUpdatingLocalization() {
        return getString(R.string.localization_update);
    }

    @Override
    public String getTriggerAlertNotification(String alertName) {
        return getString(R.string.trigger_alert_notification).replace("<x>", alertName);
    }

    @Override
    public String getOr() {
        return getString(R.string.or_word);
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
    public String getBTLossDetectionTestMessage() {
        return getString(R.string.test_loss_detection_msg);
    }

    @Override
    public String getBtTestStart() {
        return getString(R.string.test_bt_button_start);
    }

    /**
     * <x> gets the name of the registered device.
     */
    @Override
    public String getRegisterBTButtonSucceeded(String name) {
        return getString(R.string.register_bt_button_register_success).replace("<x>", name);
    }

    @Override
    public String getRegisterLossDetectionSucceeded(String name) {
        return getString(R.string.loss_detection_register_success).replace("<x>", name);
    }

    @Override
    public String getRegisterBTButtonFailed() {
        return getString(R.string.register_bt_button_register_failed);
    }

    @Override
    public String getDeRegisterBTButtonSucceeded(String name) {
        return getString(R.string.register_bt_button_deregister_success);
    }

    @Override
    public String getDeRegisterBTButtonFailed() {
        return getString(R.string.register_bt_button_deregister_failed);
    }

    @Override
    public String getDnDPermissionTitle() {
        return getString(R.string.dnd_permisson_title);
    }

    @Override
    public String getDnDPermissionRequired() {
        return getString(R.string.dnd_permission_required);
    }

    @Override
    public String getPermissionsRequired() {
        return getString(R.string.permissons_required);
    }

    @Override
    public String getDnDWarningTitle() {
        return getString(R.string.dnd_warn_title);
    }

    @Override
    public String getDnDWarningMessage() {
        return getString(R.string.dnd_warn_message);
    }

    @Override
    public String getOfflineWarningTitle() {
        return getString(R.string.offline_mode_warn_title);
    }

    @Override
    public String getOfflineWarningMessage() {
        return getString(R.string.offline_mode_warn_message);
    }

    @Override
    public String getZipLogsDialogTitle() {
        return getString(R.string.zip_logs_title);
    }

    @Override
    public String getZipLogsDialogMessage() {
        return getString(R.string.zip_logs_message);
    }

    @Override
    public String getZippedSuccessfully() {
        return getString(R.string.zip_success);
    }

    @Override
    public String getZippingFailed() {
        return getString(R.string.zip_failed);
    }

    @Override
    public String getDataSaverWhitelistTitle() {
        return getString(R.string.data_saver_whitelist_title);
    }

    @Override
    public String getDataSaverWhitelistText() {
        return getString(R.string.data_saver_whitelist_text);
    }

    @Override
    public String getSoSButtonActive() {
        return getString(R.string.sos_button_active);
    }

    @Override
    public String getSoSButtonInactive() {
        return getString(R.string.sos_button_inactive);
    }

    @Override
    public String getAboutTitle() {
        return getString(R.string.about);
    }

    /**
     * Channel names and descriptions come in pairs for the alert, permission, lone worker and
     * route channels; the common channel has only a name here.
     */
    @Override
    public String getCommonNotificationChannelName() {
        return getString(R.string.notification_channel_common);
    }

    @Override
    public String getAlertNotificationChannelName() {
        return getString(R.string.notification_channel_alert);
    }

    @Override
    public String getPermissionNotificationChannelName() {
        return getString(R.string.notification_channel_permissions);
    }

    @Override
    public String getValviroNotificationChannelName() {
        return getString(R.string.notification_channel_lw);
    }

    @Override
    public String getRouteNotificationChannelName() {
        return getString(R.string.notification_channel_route);
    }

    @Override
    public String getAlertNotificationDescription() {
        return getString(R.string.alert_channel_desc);
    }

    @Override
    public String getPermissionNotificationDescription() {
        return getString(R.string.permission_channel_desc);
    }

    @Override
    public String getValviroNotificationDescription() {
        return getString(R.string.valviro_channel_desc);
    }

    @Override
    public String getRouteNotificationDescription() {
        return getString(R.string.route_channel_desc);
    }

    @Override
    public String getBluetoothSosButtonConnectionLost() {
        return getString(R.string.bluetooth_sos_button_connection_lost);
    }

    @Override
    public String getBluetoothSosButtonConnected() {
        return getString(R.string.bluetooth_sos_button_connected);
    }

    @Override
    public String getBluetoothSosButtonPowerCritical() {
        return getString(R.string.bluetooth_sos_button_power_critical);
    }

    @Override
    public String getScanDeactivated() {
        return getString(R.string.scan_deactivated);
    }

    @Override
    public String getBtButtonConfigWrongWarning() {
        return getString(R.string.passive_bt_button_config_wrong_warning);
    }

    @Override
    public String getNotAllowedToDisableBtButton() {
        return getString(R.string.not_allowed_to_disable_bt_button);
    }

    @Override
    public String getScanForBtButtons() {
        return getString(R.string.scan_for_bt_buttons);
    }

    @Override
    public String getActivateCordDialog() {
        return getString(R.string.activate_cord_dialog);
    }

    @Override
    public String getDeactivateCordDialog() {
        return getString(R.string.deactivate_cord_dialog);
    }

    @Override
    public String getActivate() {
        return getString(R.string.activate);
    }

    @Override
    public String getDeactivate() {
        return getString(R.string.deactivate);
    }

    @Override
    public String getDeactivateBtButtonDialog() {
        return getString(R.string.deactivate_bt_button_dialog);
    }

    @Override
    public String getActivateBtButtonDialog() {
        return getString(R.string.activate_bt_button_dialog);
    }

    @Override
    public String getExternalPanicButtonConfigWrong() {
        return getString(R.string.bt_button_config_wrong_warning);
    }

    @Override
    public String getReportErrorTitle() {
        return getString(R.string.report_error_title);
    }

    @Override
    public String getReportErrorPlaceholder() {
        return getString(R.string.report_error_placeholder);
    }

    @Override
    public String getReportErrorMessage() {
        return getString(R.string.report_error_message);
    }

    @Override
    public String getReportErrorSuccess() {
        return getString(R.string.report_error_success);
    }

    @Override
    public String getReportErrorFailed() {
        return getString(R.string.report_error_failed);
    }

    @Override
    public String getReportErrorButton() {
        return getString(R.string.report_error_button);
    }

    /**
     * <x> gets tuningName and <y> gets triggeredBy.
     */
    @Override
    public String getConcurrentResponseMessage(String tuningName, String triggeredBy) {
        return getString(R.string.concurrent_response_message).replace("<x>", tuningName).replace("<y>", triggeredBy);
    }

    /**
     * The label from getSeverityTitle and the alert name are joined by a dash with a space on each
     * side before filling <x>. For a severity without a label, the inserted text starts with the
     * dash.
     */
    @Override
    public String triggerEvenDegradedMessage(String alertName, ServerDegradationSeverity severity) {
        return getString(R.string.trigger_even_degraded).replace("<x>", getSeverityTitle(severity) + " - " + alertName);
    }

    /**
     * Same composition as triggerEvenDegradedMessage, with a different template.
     */
    @Override
    public String triggerWhenDegradedMessage(String alertName, ServerDegradationSeverity severity) {
        return getString(R.string.triggered_when_degraded).replace("<x>", getSeverityTitle(severity) + " - " + alertName);
    }

    @Override
    public String getServerStateTitle() {
        return getString(R.string.server_state);
    }

    @Override
    public String getServerHistoryTitle() {
        return getString(R.string.server_status_history_title);
    }

    @Override
    public String getServerStatusDegraded() {
        return getString(R.string.server_status_degraded);
    }

    @Override
    public String getServerStatusOK() {
        return getString(R.string.server_status_ok);
    }

    @Override
    public String getPTTMessageDescription() {
        return getString(R.string.push_to_talk_message_description);
    }

    @Override
    public String getRetry() {
        return getString(R.string.retry);
    }

    /**
     * Same enter_pin text as getPIN.
     */
    @Override
    public String getEnterPin() {
        return getString(R.string.enter_pin);
    }

    @Override
    public String getDocumentDescription() {
        return getString(R.string.document_description);
    }

    @Override
    public String getOverview() {
        return getString(R.string.overview);
    }

    @Override
    public String getCell() {
        return getString(R.string.cell);
    }

    @Override
    public String getHandover() {
        return getString(R.string.handover);
    }

    @Override
    public String getHandoverDisabled() {
        return getString(R.string.handover_disabled);
    }

    @Override
    public String getDisabled() {
        return getString(R.string.disabled);
    }

    @Override
    public String getUnavailable() {
        return getString(R.string.unavailable);
    }

    @Override
    public String getLost() {
        return getString(R.string.lost);
    }

    @Override
    public String getVeryBad() {
        return getString(R.string.very_bad);
    }

    @Override
    public String getBad() {
        return getString(R.string.bad);
    }

    @Override
    public String getGood() {
        return getString(R.string.good);
    }

    @Override
    public String getVeryGood() {
        return getString(R.string.very_good);
    }

    @Override
    public String getCellular() {
        return getString(R.string.cellular);
    }

    @Override
    public String getCurrentNetwork() {
        return getString(R.string.current_network);
    }

    @Override
    public String getConfigReceived() {
        return getString(R.string.config_received);
    }

    @Override
    public String getStartMobileAppMsg() {
        return getString(R.string.please_start_the_app);
    }

    @Override
    public String getAlertIsNotAssigned() {
        return getString(R.string.alert_is_not_available);
    }

    @Override
    public String getTrigger() {
        return getString(R.string.trigger_alert);
    }

    @Override
    public String getTriggerAlretTitle() {
        return getString(R.string.triggerable_alert_dashboard_title);
    }

    @Override
    public String getReallyTriggerAlert(String alertName) {
        return getString(R.string.really_trigger_alert_message).replace("<x>", alertName);
    }

    @Override
    public String getValviroConfigurationError() {
        return getString(R.string.valviro_server_state_config_error);
    }

    @Override
    public String getValviroServersideLifecheckTriggered() {
        return getString(R.string.valviro_serverside_lifecheck_triggered);
    }

    @Override
    public String getPushNotificationTitle() {
        return getString(R.string.push_notifications);
    }

    /**
     * The enum constant's name, not a translated label, fills <x>.
     */
    @Override
    public String getPushChannelDescription(IncommingAlert.NotificationType name) {
        return getString(R.string.push_channel_desc).replace("<x>", name.name());
    }

    /**
     * Same push_to_talk_message_description text as getPTTMessageDescription.
     */
    @Override
    public String getPushToTalkMessageName() {
        return getString(R.string.push_to_talk_message_description);
    }

    @Override
    public String getValviRoEndDisabledMsg() {
        return getString(R.string.lone_worker_end_disabled);
    }

    @Override
    public String getConflictNoPassiveAlert() {
        return getString(R.string.conflict_no_passive_alert);
    }

    /**
     * Works like getValviRoLoggingOn: from the second attempt on the text gets count/max, so 2 and
     * 3 give the text followed by 2/3.
     */
    @Override
    public String getValviRoResetAlert(int count, int max) {
        if (count > 1) {
            return getString(R.string.resetting_lone_worker_alert) + " " + count + "/" + max;
        } else {
            return getString(R.string.resetting_lone_worker_alert);
        }
    }

    @Override
    public String getValviRoResetAlertError(String error) {
        return getString(R.string.reset_lone_worker_error).replace("<x>", error);
    }

    @Override
    public String searchLocators() {
        return getString(R.string.loss_detection_search);
    }

    @Override
    public String getLossDetectionNotAllowedToDisable(){
        return getString(R.string.loss_detection_not_allowed_to_disable);
    }

    @Override
    public String enablingKioskMode() {
        return getString(R.string.kpe_kiosk_mode_enabling);
    }

    @Override
    public String disablingKioskMode() {
        return getString(R.string.kpe_kiosk_mode_disabling);
    }

    @Override
    public String getOpenHistory() {
        return getString(R.string.open_history);
    }

    @Override
    public String getAlertDetailsTitle() {
        return getString(R.string.alert_details_title);
    }

    @Override
    public String getReportTitle() {
        return getString(R.string.alert_report_title);
    }

    @Override
    public String getActivateLicense() {
        return getString(R.string.kpe_activate_license);
    }

    @Override
    public String getDeactivateLicense() {
        return getString(R.string.kpe_deactivate_license);
    }

    @Override
    public String getConnectionTitle() {
        return getString(R.string.connection);
    }

    @Override
    public String getRemoveImage() {
        return getString(R.string.remove_image);
    }

    @Override
    public String getFailedToSendRouteReport() {
        return getString(R.string.failed_to_send_remark);
    }

    @Override
    public String getFailedToUploadImage() {
        return getString(R.string.failed_to_upload_image);
    }

    @Override
    public String getRejectInput() {
        return getString(R.string.reject_input);
    }

    @Override
    public String getRouteReportTitle() {
        return getString(R.string.routes_add_remark);
    }

    @Override
    public String getLossAlert() {
        return getString(R.string.loss_alert);
    }

    @Override
    public String getBackgroundLocationAlways() {
        return getString(R.string.background_location_always);
    }

    @Override
    public String getBackgroundLocationDialogMessage() {
        return getString(R.string.background_location_dialog_msg);
    }

    @Override
    public String getAdditionalPermissions() {
        return getString(R.string.additional_permission);
    }

    @Override
    public String getAdditionalPermissionsDialog() {
        return getString(R.string.additional_permission_dialog);
    }

    /**
     * The same permission name fills both <x> and <y>.
     */
    @Override
    public String getBackgroundPermissionDialog(String permission) {
        return getString(R.string.background_permission_dialog_msg).replace("<x>", permission).replace("<y>", permission);
    }

    @Override
    public String getCamera() {
        return getString(R.string.camera_permission);
    }

    @Override
    public String getPhone() {
        return getString(R.string.phone_permission);
    }

    @Override
    public String getMicrophone() {
        return getString(R.string.record_permission);
    }

    @Override
    public String getImageError() {
        return getString(R.string.image_error);
    }

    @Override
    public String getNoDataEntered() {
        return getString(R.string.no_data_entered);
    }

    @Override
    public String getStartRoute() {
        return getString(R.string.start_route_dashboard_title);
    }

    /**
     * <x> gets the position text as passed.
     */
    @Override
    public String getCurrentPosition(String position) {
        return getString(R.string.current_position).replace("<x>", position);
    }

    @Override
    public String getLocalizationFailed() {
        return getString(R.string.localization_failed);
    }

    @Override
    public String getLocalizationTitle() {
        return getString(R.string.menu_localization);
    }

    @Override
    public String getMapViewTitle() {
        return getString(R.string.map_view);
    }

    @Override
    public String getNotSupported(String x) {
        return getString(R.string.x_not_supported).replace("<x>", x);
    }

    @Override
    public String getLocationNotOnMap() {
        return getString(R.string.location_is_not_on_map);
    }

    @Override
    public String getMapTitle() {
        return getString(R.string.map_name);
    }

    /**
     * <x> gets the caller's name; the call message below puts the role there instead.
     */
    @Override
    public String getPttCallTitle(String callerName) {
        return getString(R.string.ptt_call_title).replace("<x>", callerName);
    }

    @Override
    public String getPttCallMessage(String role) {
        return getString(R.string.ptt_call_message).replace("<x>", role);
    }

    @Override
    public String getPttSwitchChannel() {
        return getString(R.string.ptt_call_switch_channel);
    }

    @Override
    public String getNoChannelSelected() {
        return getString(R.string.ptt_no_channel_selected);
    }

    @Override
    public String getPttCallError() {
        return getString(R.string.ptt_call_error);
    }

    @Override
    public String getPttCallSend() {
        return getString(R.string.ptt_call_send);
    }

    /**
     * The ring duration is inserted as a plain number, with no unit word and no conversion to
     * words.
     */
    @Override
    public String getPttCallTimeOut(int ringDuration) {
        return getString(R.string.ptt_call_time_out).replace("<x>", ringDuration + "");
    }

    @Override
    public String getPrivacyPolicyTitle() {
        return getString(R.string.privacy_policy);
    }

    @Override
    public String getNotLoggedIn() {
        return getString(R.string.don_t_logged_in);
    }

    @Override
    public String getLoggedIn() {
        return getString(R.string.logged_in);
    }

    /**
     * Both counts are inserted as integers, so 3 and 10 fill <x> with 3 and <y> with 10.
     */
    @Override
    public String getPersonsLoggedIn(int loggedIn, int total) {
        return getString(R.string.persons_logged_in).replace("<x>", loggedIn + "").replace("<y>", total + "");
    }

    @Override
    public String getClose() {
        return getString(R.string.close);
    }

    /**
     * The size in bytes becomes KB, MB or GB through getDisplayFileSize; a size of zero inserts an
     * empty string.
     */
    @Override
    public String getTotalAttachmentSize(int size) {
        return getString(R.string.total_attachment_size).replace("<x>", getDisplayFileSize(size));
    }

    @Override
    public String getUploadAttachments(int attachments) {
        return getString(R.string.upload_attachments_notification_title).replace("<x>", attachments + "");
    }

    /**
     * <x> gets the number already uploaded and <y> the total; getUploadFailed(int, int) fills its
     * template the same way.
     */
    @Override
    public String getUploadAttachments(int uploaded, int total) {
        return getString(R.string.uplaod_attachments_progress).replace("<x>", uploaded + "").replace("<y>", total + "");
    }

    @Override
    public String getUploadFinished() {
        return getString(R.string.upload_attachments_notification_finished);
    }

    @Override
    public String getUploadFailed(int uploaded, int total) {
        return getString(R.string.upload_attachments_notification_failed).replace("<x>", uploaded + "")
                .replace("<y>", total + "");
    }

    @Override
    public String getUploadFailed() {
        return getString(R.string.upload_failed_title);
    }

    /**
     * Same routes_add_remark text as getRouteReportTitle.
     */
    @Override
    public String getRoutesAddRemark() {
        return getString(R.string.routes_add_remark);
    }

    @Override
    public String getFailedToAddPerson() {
        return getString(R.string.failed_to_add_person);
    }

    @Override
    public String getEMailAddress() {
        return getString(R.string.enter_mail_address);
    }

    @Override
    public String getPhoneNumber2() {
        return getString(R.string.enter_phone_number_title_2);
    }

    @Override
    public String getSMSNumber() {
        return getString(R.string.enter_sms_number);
    }

    @Override
    public String getNoResultsFound() {
        return getString(R.string.no_results_found);
    }

    @Override
    public String getAddPerson() {
        return getString(R.string.add_person);
    }

    @Override
    public String getAddIpOutput() {
        return getString(R.string.add_ip_output);
    }

    /**
     * <x> gets the person's name as given.
     */
    @Override
    public String getPersonAlreadyAdded(String person) {
        return getString(R.string.already_added).replace("<x>", person);
    }

    @Override
    public String getAlertListExtension() {
        return getString(R.string.extend_alert_list);
    }

    @Override
    public String getEnterPerson() {
        return getString(R.string.enter_person);
    }

    @Override
    public String getNameRequired() {
        return getString(R.string.name_required);
    }

    @Override
    public String getOneFieldRequired() {
        return getString(R.string.one_field_required);
    }

    /**
     * Sizes are in bytes with units based on 1024. Zero gives an empty string. Below 1048576 the
     * KB value is truncated, so 1536 gives 1 KB and 500 gives 0 KB. Below 1073741824 the MB value
     * is rounded to two decimals, so 1572864 gives 1.5 MB, and larger values up to the int maximum
     * give GB the same way. The double prints in Java's default form, so exactly 2 MB shows as 2.0
     * MB.
     */
    @Override
    public String getDisplayFileSize(int fileSize) {
        if (fileSize == 0) {
            return "";
        } else if (fileSize < 1024 * 1024) {
            return ((int) (fileSize / 1024.0)) + " KB";
        } else if (fileSize < 1024 * 1024 * 1024) {
            return ((double) Math.round(fileSize / (1024.0 * 1024.0) * 100)) / 100 + " MB";
        } else {
            return ((double) Math.round(fileSize / (1024.0 * 1024.0 * 1024.0) * 100)) / 100 + " GB";
        }
    }

    @Override
    public String getHoldToRecordVoiceMessage() {
        return getString(R.string.hold_voice_message);
    }

    @Override
    public String imageAlreadyExits() {
        return getString(R.string.image_already_exists);
    }

    @Override
    public String getReallyDeleteFile() {
        return getString(R.string.really_delete_file);
    }

    @Override
    public String voiceMessageAlreadyExits() {
        return getString(R.string.voice_message_already_exits);
    }

    @Override
    public String getSearching() {
        return getString(R.string.search_running);
    }

    @Override
    public String getAddTitle() {
        return getString(R.string.add_title);
    }

    @Override
    public String enterSearchString() {
        return getString(R.string.please_enter_search_string);
    }

    @Override
    public String getResetConfigText() {
        return getString(R.string.really_reset_config);
    }

    @Override
    public String getInputMustNotBeEmpty() {
        return getString(R.string.input_must_not_be_empty);
    }

    @Override
    public String getInvalidMasterUri() {
        return getString(R.string.invalid_master_uri);
    }

    @Override
    public String getInvalidEncryption() {
        return getString(R.string.invalid_encrpytion);
    }

    @Override
    public String getInvalidHost() {
        return getString(R.string.invalid_ip);
    }

    @Override
    public String getInvalidPort() {
        return getString(R.string.invalid_port);
    }

    @Override
    public String getCertificateIssuer() {
        return getString(R.string.cert_issuer);
    }

    @Override
    public String getCertificateSubject() {
        return getString(R.string.cert_subject);
    }

    @Override
    public String getValidFrom() {
        return getString(R.string.cert_valid_from);
    }

    @Override
    public String getValidTo() {
        return getString(R.string.cert_valid_to);
    }

    @Override
    public String getCertificateTitle() {
        return getString(R.string.certificates_title);
    }

    @Override
    public String getThumbprint() {
        return getString(R.string.thumb_print);
    }

    @Override
    public String getAttentionTitle() {
        return getString(R.string.attention_title);
    }

    @Override
    public String getDetailedPhonePermission() {
        return getString(R.string.phone_permission_detailed);
    }

    @Override
    public String getDetailedLocationPermission() {
        return getString(R.string.location_permission_detailed);
    }

    @Override
    public String getDetailedMicPermission() {
        return getString(R.string.mic_permission_detailed);
    }

    @Override
    public String getDetailedDnDPermission() {
        return getString(R.string.dnd_permission_detailed);
    }

    @Override
    public String getLocationPermission() {
        return getString(R.string.permission_location);
    }

    @Override
    public String getDetailedOverlayPermission() {
        return getString(R.string.overlay_permission_detailed);
    }

    @Override
    public String getCameraPermissionRequired() {
        return getString(R.string.camera_permission_needed);
    }

    @Override
    public String getDetailedStoragePermission() {
        return getString(R.string.storage_permission_detailed);
    }

    @Override
    public String getStoragePermission() {
        return getString(R.string.storage_title);
    }

    @Override
    public String getAutoRevokePermissionsTitle() {
        return getString(R.string.auto_revoke_permissions_title);
    }

    @Override
    public String getAutoRevokePermissionsDetailed() {
        return getString(R.string.auto_revoke_permissions_detailed);
    }

    @Override
    public String getAttachmentNotSupported() {
        return getString(R.string.attachment_not_supported);
    }

    @Override
    public String getUploading() {
        return getString(R.string.uploading);
    }

    /**
     * The minimum is inserted as a plain integer.
     */
    @Override
    public String getMinCharactersRequired(int minChars) {
        return getString(R.string.min_characters_required).replace("<x>", minChars + "");
    }

    @Override
    public String getNearbyDevices() {
        return getString(R.string.nearby_devices);
    }

    @Override
    public String getBluetoothPermissionDetailed() {
        return getString(R.string.bluetooth_permission_detailed);
    }

    /**
     * The four route failure texts each put the route name at <x>.
     */
    @Override
    public String routeCouldNotBeStarted(String route) {
        return getString(R.string.route_could_not_be_started).replace("<x>", route);
    }

    @Override
    public String routeCouldNotBeStopped(String route) {
        return getString(R.string.route_could_not_be_stopped).replace("<x>", route);
    }

    @Override
    public String routeCouldNotBeResumed(String route) {
        return getString(R.string.route_could_not_be_resumed).replace("<x>", route);
    }

    @Override
    public String routeTimeCouldNotBeExtended(String route) {
        return getString(R.string.time_could_not_be_extended).replace("<x>", route);
    }

    @Override
    public String getAlertMessageTitle() {
        return getString(R.string.alert_message_title);
    }

    @Override
    public String getAlertImageTitle() {
        return getString(R.string.alert_image_title);
    }

    @Override
    public String getDeactivateButtonTitle() {
        return getString(R.string.deactivate_bt_button);
    }

    @Override
    public String getActivateButtonTitle() {
        return getString(R.string.activate_bt_button);
    }

    @Override
    public String getReconnectTitle() {
        return getString(R.string.menu_reconnect);
    }

    @Override
    public String getRecordRunningText() {
        return getString(R.string.record_running);
    }

    @Override
    public String getAttachmentUploadNotSupported() {
        return getString(R.string.uploading_alert_attachments_not_supported);
    }

    @Override
    public String getTestConnection() {
        return getString(R.string.test_connection);
    }

    @Override
    public String getRestoreConnection() {
        return getString(R.string.restore_connection);
    }

    @Override
    public String getBioAuthTitle() {
        return getString(R.string.biometric_authentification);
    }

    @Override
    public String getBioAuthFailed() {
        return getString(R.string.bio_auth_failed);
    }

    @Override
    public String getOpenConfigFile() {
        return getString(R.string.load_config_file);
    }

    /**
     * timestamp is in milliseconds since the epoch and is shown through getDateTime in the
     * locale's pattern.
     */
    @Override
    public String getReUploadErrorReport(long timestamp) {
        String date = getDateTime(new Date(timestamp));
        return getString(R.string.error_report_re_upload).replace("<x>", date);
    }

    @Override
    public String getSubmit() {
        return getString(R.string.submit);
    }

    @Override
    public String getReject() {
        return getString(R.string.reject_report);
    }

    @Override
    public String getErrorReportCancelled() {
        return getString(R.string.error_report_cancelled);
    }

    @Override
    public String getPostNotificationPermissionText() {
        return getString(R.string.post_notification_permission_text);
    }

    @Override
    public String getPostNotificationPermissionTitle() {
        return getString(R.string.post_notification_permission_title);
    }

    @Override
    public String getAppUpdateAvailable() {
        return getString(R.string.app_update_available);
    }

    @Override
    public String getDownloadTitle() {
        return getString(R.string.download_title);
    }

    @Override
    public String getAppUpdateReady() {
        return getString(R.string.app_update_ready);
    }

    @Override
    public String getInstallTitle() {
        return getString(R.string.install_title);
    }

    @Override
    public String getAppUpdateDownloading() {
        return getString(R.string.app_update_downloading);
    }

    @Override
    public String getAppUpdateFailed() {
        return getString(R.string.app_update_failed);
    }

    @Override
    public String getAppUpdateNotificationTitle() {
        return getString(R.string.app_update_notification_title);
    }

    @Override
    public String getAppUpdateNotificationText() {
        return getString(R.string.app_update_notification_content);
    }

    @Override
    public String getAlertAborted() {
        return getString(R.string.alert_aborted);
    }

    @Override
    public String getAbortAlertFirst() {
        return getString(R.string.abort_alert_first);
    }

    @Override
    public String getClearAnsweredAlertsHistory() {
        return "!no translation!";
    }

    @Override
    public String getClearAnsweredAlertsHistoryTitle() {
        return "!no translation!";
    }

    @Override
    public String getClearTriggeredAlertsHistory() {
        return "!no translation!";
    }

    @Override
    public String getClearTriggeredAlertsHistoryTitle() {
        return "!no translation!";
    }
}
