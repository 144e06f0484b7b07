package valviro;

import android.content.Context;

import app.alarm.NotifyView;
import app.alert3.EventListener;
import app.alert3.TriggerPhase;
import app.config.AppConfig;
import app.braderel.SafetyStandard;
import app.braderel.StartReason;

import ch.welvemex.novaalert.MobileClientApplication;

import connection.AlarmKind;
import connection.DeviceCallbacks;
import connection.OperationResult;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

public class ValviRoManager {
    static final private Logger2 log = LoggerFactory2.getLogger(ValviRoManager.class);

    private Context context;
    private final AppConfig settings;
    private DeviceCallbacks serviceConfig;
    private EventListener callback;
    private String statusText;
    private TriggerPhase lastTriggerAlertState;
    private Thread workerThread;
    private OperationResult lastAlertResponse;

    private boolean active;
    private boolean serversideActiveTriggered;
    private boolean restartSelfTest;

    private StartReason startReason;
    private UiController listener;
    private AlarmKind alertingSensor;

    /**
     * The listener may be null; getListener and setStatusText handle that case.
     */
    public ValviRoManager(Context _context, DeviceCallbacks serviceConfig, UiController listener, AppConfig _settings) {
        this.context = _context;
        this.serviceConfig = serviceConfig;

        this.listener = listener;
        this.settings = _settings;

    }

    public boolean needsCordEvents() {
        return getSettings().isCordConfigured();
    }

    /**
     * @return false if the software panic is allowed, else if a panic button is configured.
     */
    public boolean needsHardwarePanicButtonEvents() {
        if (getSettings().isSoftwarePanicAllowed()) {
            return false;
        }

        // A PANIC_BUTTON entry among the manual lifecheck buttons also counts as a configured
        // panic.
        return getSettings().isPanicConfigured() || getSettings().getValviRoManualLifecheckButtons().contains("PANIC_BUTTON");
    }

    public boolean needsManualLifecheckEvent() {
        return getSettings().isManualLifecheckConfigured() ;
    }

    /**
     * @return if man down, no movement or escape is configured.
     */
    public boolean needsSensorEvents() {
        return getSettings().isManDownConfigured() || getSettings().isNoMovementConfigured() || getSettings().isEscapeConfigured();
    }

    /***
     * set alerting sensor for alert.
     *
     * @param _sensor
     */
    public void setAlertingSensor(AlarmKind _sensor) {
        this.alertingSensor = _sensor;
    }

    /***
     * Passes the message to the view.
     *
     * @param _msg
     */
    public void setStatusText(String _msg) {
        if (getListener() != null) {
            getListener().showMessage(_msg);
        }
    }

    /**
     * Sets the last alert response.
     *
     * @param _response
     */
    public void setLastAlertResponse(OperationResult _response) {
        lastAlertResponse = _response;
    }

    /**
     * @param _state
     */
    public void setLastTriggerAlertState(TriggerPhase _state) {
        lastTriggerAlertState = _state;
    }

    public void updateStatus() {
        if (getListener() != null) {
            getListener().showProgress();
        }
    }

    public void setRestartSelfTest(boolean _restart) {
        restartSelfTest = _restart;
    }

    /**
     * Set the server-side active triggered state.
     *
     * @param _triggered
     */
    public void setServersideActiveTriggered(boolean _triggered) {
        serversideActiveTriggered = _triggered;
    }

    /**
     * Sets the start reason.
     *
     * @param _reason
     */
    public void setStartReason(StartReason _reason) {
        startReason = _reason;
    }

    /**
     * set status.
     *
     * @param _status
     */
    public void setStatusLabel(String _status) {
        statusText = _status;
    }

    /**
     * Sets the callback.
     *
     * @param _controller
     */
    public void setCallback(EventListener _controller) {
        callback = _controller;
    }

    public void setActive(boolean _active) {
        active = _active;
    }

    public boolean shouldPlayLocalizationTone() {
        // True when the value of getLocalizationToneMinDuration is zero or more, or when the user profile is not
        // testable.
        return getLocalizationToneMinDuration() >= 0 || ! getSettings().getUserProfile().isTestable();
    }

    public void sendStatus(String deviceTid, String _payload) {
        if (getListener() != null) {
            getListener().createItem(deviceTid, _payload);
        }
    }

    /**
     * stop the worker thread.
     */
    public void stopWorkerThread() {
        // Interrupting only asks the thread to stop; the pending handler is cleared even when no
        // thread exists.
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
        setLastAlertResponse(null);
    }

    /**
     * Asks for the overlay permission.
     */
    public void requestOverlayPermission() {
        getListenerOrNull().requestOverlayPermission();
    }

    public boolean canEnterManualLocationWhenValviro() {
        boolean hasEnabled;
        // Either IF_VALVIRO or ANYTIME in the manual locations enables it.
        hasEnabled = settings.containsManualLocation("IF_VALVIRO");
        hasEnabled = hasEnabled || settings.containsManualLocation("ANYTIME");
        return hasEnabled;
    }

    public boolean combineManDownAndNoMovement() {
        return settings.isCombineManDown();
    }

    public int getLocationCheckInterval() {
        // Fixed at 10, unlike getLimit, which reads the configured resend tries.
        return 10;
    }

    public int getLimit() {
        return settings.getMaxResendTries();
    }

    /**
     * @return the number of configured sensors, at least one
     */
    public int countActiveSensors() {
        // Starts at 1 for the base entry; panic requested and cord configured alone give 3. Man
        // down combined with no movement counts twice.
        int result = 1;

        if (needsHardwarePanicButtonEvents()) {
            result++;
        }

        if (settings.isCordConfigured()) {
            result++;
        }

        if (settings.isManDownConfigured()) {
            result++;
        }

        if (settings.isNoMovementConfigured() || settings.isManDownConfigured() && settings.isCombineManDown())
            result++;

        if (settings.isEscapeConfigured()) {
            result++;
        }
        if (settings.isAnyLocalizationEnabled()) {
            result++;
        }
        return result;
    }

    /**
     * @return the alerting sensor set for the alert.
     */
    public AlarmKind getAlertingSensor() {
        return alertingSensor;
    }

    public SafetyStandard getDeviceSettings() {
        return settings.getUserProfile();
    }

    /**
     * @return the device settings.
     */
    public AppConfig getSettings() {
        return settings;
    }

    /**
     * @return the service configuration
     */
    public DeviceCallbacks getServiceConfig() {
        return serviceConfig;
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return the view of the listener, or null without a listener.
     */
    protected NotifyView getListener() {
        // Returns the host's view, not the host; null when either is missing.
        if (listener == null) {
            return null;
        }
        return listener.getView();
    }

    /**
     * @return the status text, "Unknown" if none is set.
     */
    public String getStatusLabel() {
        String result;
        if (statusText != null) {
            result = statusText;
        } else {
            // "Unknown" is returned until a label is set.
            result = "Unknown";
        }
        return result;
    }

    /**
     * @return the start reason
     */
    public StartReason getStartReason() {
        return startReason;
    }

    /**
     * @return the callback.
     */
    public EventListener getCallback() {
        return callback;
    }

    public boolean isRestartSelfTest() {
        return restartSelfTest;
    }

    public boolean isServersideActiveTriggered() {
        return serversideActiveTriggered;
    }

    public boolean isActiveFlag() {
        return active;
    }

    public TriggerPhase getLastTriggerAlertState() {
        return lastTriggerAlertState;
    }

    public OperationResult getLastAlertResponse() {
        return lastAlertResponse;
    }

    public UiController getListenerOrNull() {
        return listener;
    }

    public int getLocalizationToneMinDuration() {
        return getSettings().getValviRoMinToneDuration();
    }

    public int getDefaultDelay() {
        return 1000;
    }

    public boolean hasPanicButtonAlertConfig() {
        return getSettings().isPanicConfigured();
    }

    public boolean isPanicButtonSet() {
        // Concatenating "" turns a null value into "null", so contains cannot throw.
        String code = getSettings().getValviRoManualLifecheckButtons() + "";
        return code.contains("PANIC_BUTTON");
    }

    public boolean isBeforeUnsupervised() {
        return getSettings().containsManualLocation("BEFORE_UNSUPERVISED");
    }

}
