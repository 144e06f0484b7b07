/*
 * Shows one triggerable alert and lets the user trigger it, add a person and search report groups.
 * The alert is either handed to the constructor or looked up by id among
 * service.getTriggerableAlerts() on attach. The view is dismissed when no alert is found. Adding a
 * person and searching run on worker threads and first check registration with the server, showing
 * a not-online toast if it is missing. A configuration change only puts the view back into its
 * loading state.
 */
package ch.welvemex.androidbase.controller;

import app.alarm.WelcomeView;
import app.alert3.AlertContext;
import app.alert3.LogLevel;
import app.alert3.ReportGroup;
import app.alert3.TriggerHandler;
import ch.welvemex.mobile.common.Reference;
import ch.welvemex.mobile.domain.TriggerableAlert;
import ch.welvemex.novaalert.MobileClientApplication;
import connection.StringResources;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.diagnostics.AsyncRunner;
import app.diagnostics.Asserts;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ReportType;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;

/**
 * Controller for an activity that shows the config of the alert in detail,
 * and allows a user to start a route with the alert.
 */
public class TriggerableAlertDetailController extends BackgroundServiceController {
    private static final Logger2 LOG = LoggerFactory2.getLogger(TriggerableAlertDetailController.class);
    private final int alertId;
    /**
     * Set by the second constructor or by onAttached; stays null when the id matches no alert.
     */
    private TriggerableAlert alert;
    private final WelcomeView view;
    /**
     * Used here only for the not-online toast text.
     */
    protected StringResources stringResources;


    public TriggerableAlertDetailController(final WelcomeView view, int alertId) {
        this.view = view;
        this.alertId = alertId;
        this.stringResources = MobileClientApplication.getStartedInstance().getStringResources();
    }

    public TriggerableAlertDetailController(final WelcomeView view, TriggerableAlert alert) {
        this.view = view;
        // -42 marks that the alert was handed over directly instead of by id
        this.alertId = -42;
        this.alert = alert;
        this.stringResources = MobileClientApplication.getStartedInstance().getStringResources();
    }

    public boolean canTriggerAlert() {
        return service.isServerDegraded();
    }

    /**
     * The view is told the alert was triggered before the request is made, so it reacts even when
     * createAlertRequest throws.
     */
    public void triggerAlert(final String note, final List attachments, final List groupIds) {
        AsyncRunner.runAsync("async triggerAlert", new Runnable() {
            @Override
            public void run() {
                view.onAlertTriggered();

                final Reference<String> triggeredAlertId = new Reference<>();
                try {
                    // Timing2.nanoTime() stamps the request with the moment it is made.
                    service.createAlertRequest(alert, note, Timing2.nanoTime(), triggeredAlertId, attachments, groupIds);
                } catch (Exception e) {
                    // Failures are only logged; the user sees no error beyond onAlertTriggered.
                    LOG.error(e.getMessage(), e);
                }

            }
        });
    }

    /**
     * All three flags are ignored; any change shows the loading state.
     */
    @Override
    public void onFlagsChanged(boolean sessionChanged, boolean keyStoreChanged, boolean encryptionChanged) {
        LOG.info("Config was changed");
        view.showLoading();
    }

    @Override
    protected void onAttached() {
        // Linear search by id in which the first match wins. With no match, alert stays null and
        // the view is dismissed below.
        if (alertId != -42) {
            List<TriggerableAlert> triggerables = service.getTriggerableAlerts();
            for (TriggerableAlert t: triggerables) {
                if (t.getId() == alertId) {
                    alert = t;
                    break;
                }
            }
            LOG.info("Loading alert " + alertId + " -> " + alert);
        } else {
            // A direct hand-over must have supplied a non-null alert.
            Asserts.assertTrue(alert != null, "Cannot initialize TriggerableAlertDetailController with no alertId or triggerableAlert");
        }
        // create page with manual-trigger configuration
        if (alert != null) {
            view.showTriggerAlert(alert);
        } else {
            LOG.error("Alert with id " + alertId + " is not assigned!");
            view.dismiss();
        }
    }

    /**
     * Adds a person by running the __ADD_PERSON__ macro with a field map. NAME is always put, even
     * when empty; phone, SMS and mail keys are added only when non-empty. For example, name "A",
     * phone "" and mail "m" give {NAME=A, MAIL_ADDRESS=m}.
     */
    public void addPerson(final String name, final String phone, final String mail, final String sms) {
        AsyncRunner.runAsync("Add person", new Runnable() {

            public void run() {
                if (!service.isRegisteredWithServer()) {
                    view.showToastFromController(stringResources.getNotOnlineText());
                    return;
                }

                Map<String, String> personMap = new HashMap<>();
                personMap.put("NAME", name);

                if (!(StringUtils.isEmpty(phone))) {
                    personMap.put("PHONE_NUMBER", phone);
                }

                if (!(StringUtils.isEmpty(sms))) {
                    personMap.put("SMS_NUMBER", sms);
                }

                if (!(StringUtils.isEmpty(mail))) {
                    personMap.put("MAIL_ADDRESS", mail);
                }

                LOG.info("AddPerson: Try to add person Name: " + name + ", Tel: " + phone + ", Mail: " + mail + ", SMS: " + sms);

                // Built with an empty string and an empty map; the person fields go in as the
                // macro's input map instead.
                TriggerHandler trigger = new TriggerHandler("__ADD_PERSON__", "", new HashMap<String, String>());
                final AlertContext context = service.runMacro(trigger, personMap);

                // Whatever context the macro returned is passed to the view together with the
                // entered fields.
                view.addUserToAddedUsers(context, name, phone, sms, mail);
            }
        });
    }

    public String getTitle(){
        return service.getServerDegradationMessage();
    }

    public LogLevel getAlertInfo(){
        return service.getServerDegradationSeverity();
    }

    /**
     * True when the service grants the ALARM_ATTACHMENT report permission.
     */
    public boolean hasAlarmAttachment() {
        return service.hasPermission(ReportType.ALARM_ATTACHMENT);
    }

    public boolean isOnline() {
        return service.isRegisteredWithServer();
    }

    /**
     * Looks up a report group by the search text on a worker thread and hands whatever the service
     * returns to the view.
     */
    public void searchAlerts(final String search) {
        AsyncRunner.runAsync("AlertListSearchResult", new Runnable() {

            public void run() {
                if (!service.isRegisteredWithServer()) {
                    view.showToastFromController(stringResources.getNotOnlineText());
                    return;
                }

                ReportGroup group = service.getReportGroup(search);

                LOG.info("AlertListSearch: Searching for '" + search + "'");

                view.setSearchResults(group);
            }
        });
    }

    public void resetAlertState() {
        service.sendAttachmentUploadNotSupported();
    }
}
