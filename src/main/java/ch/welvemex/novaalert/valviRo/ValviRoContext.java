/*
 * Holds the state that every ValviRo state handler shares. Some of it is passed in once: the
 * Android context, the background service, an optional user interaction and the configuration. The
 * rest is mutable flags and last alert results that handlers set and read between transitions.
 * Most queries are thin reads of Configuration that tell which event sources (cord, sensors,
 * hardware panic button, manual lifecheck) supervision needs. UI calls go through getGUIInterface
 * and do nothing when no user interaction or GUI is present. A background triggering thread can be
 * started and stopped, and starting one always stops any previous one first.
 */
package ch.welvemex.novaalert.valviRo;

import android.content.Context;

import ch.welvemex.androidbase.ui.ValviroUI;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.controller.BackgroundAlertType;
import ch.welvemex.mobile.controller.BackgroundTriggerSourceType;
import ch.welvemex.mobile.controller.IBackgroundService;
import ch.welvemex.mobile.controller.TriggerResponse;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.valviRo.IValviroConformity;
import ch.welvemex.mobile.controller.valviRo.ValviroStartReason;
import ch.welvemex.mobile.domain.ITriggerStateListener;
import ch.welvemex.mobile.domain.TriggerState;
import ch.welvemex.novaalert.MobileClientApplication;

public class ValviRoContext {

  private static final Logger log = LoggerFactory.getLogger(ValviRoContext.class);

  /**
   * Non-null only while a triggering thread is running; the thread itself polls this field to know
   * when to end.
   */
  private Thread backgroundTriggeringThread;
  private BackgroundTriggerSourceType alertingSensor;
  private ValviRoUserInteraction ui;
  private Context context;
  private IBackgroundService bgService;
  private final Configuration config;
  private String technicalProblem;
  private ValviroStartReason startReason;
  private TriggerState lastTriggerAlertState;
  private TriggerResponse lastAlertResponse;
  private boolean restartSelfTest;
  private boolean userRequestedStart;
  private boolean serversideActiveTriggered;
  private ITriggerStateListener triggerStateListener;

  public ValviRoContext(Context aContext, IBackgroundService aBgService, ValviRoUserInteraction aUserInteraction, Configuration aConfig) {
    context = aContext;
    bgService = aBgService;
    ui = aUserInteraction;
    config = aConfig;
  }

  public Context getAndroidContext() {
    return context;
  }

  public ValviRoUserInteraction getUI() {
    return ui;
  }

  /**
   * Returns null when no user interaction was supplied, which lets setBusy, setNotBusy and
   * showInformativeDialog skip GUI work instead of dereferencing null.
   */
  protected ValviroUI getGUIInterface() {
    if (ui == null) {
      return null;
    }
    return ui.getGUIInterface();
  }

  public IBackgroundService getBGService() {
    return bgService;
  }

  public int getMaxLoginRetries() {
    return config.getMaxResendTries();
  }

  public void setTechnicalProblem(String aTechnicalProblem) {
    technicalProblem = aTechnicalProblem;
  }

  public String getTechnicalProblem() {
    // Callers always get text: a problem that was never set, or was set to null, reads as
    // "Unknown".
    return technicalProblem == null ? "Unknown" : technicalProblem;
  }

  public Configuration getConfig() {
    return config;
  }

  public boolean needsCordEvents() {
    return getConfig().hasValviRoCordAlertConfig();
  }

  public boolean needsSensorEvents() {
    // Any one of the three alert kinds being configured is enough to ask for sensor events.
    return getConfig().hasValviRoManDownAlertConfig() || getConfig().hasValviRoNoMovementAlertConfig() || getConfig().hasValviRoEscapeAlertConfig();
  }

  public boolean needsHardwarePanicButtonEvents() {
    // A software-only panic button setting turns this off whatever else is configured. Otherwise
    // hardware button events are needed either for a panic alert or because PANIC_BUTTON is listed
    // as a way to confirm a manual lifecheck.
    return (!getConfig().isValviroSoftwarePanicButtonOnly() && (getConfig().hasValviRoPanicButtonAlertConfig() || getConfig().getManualLifecheckConfirmButtons().contains("PANIC_BUTTON")));
  }

  public int getLocalizationToneMinDuration() {
    return getConfig().getValviRoMinToneDuration();
  }

  public boolean hasPanicButtonAlertConfig() {
    return getConfig().hasValviRoPanicButtonAlertConfig();
  }

  public void setAlertingSensor(BackgroundTriggerSourceType alertingSensor) {
    this.alertingSensor = alertingSensor;
  }

  public BackgroundTriggerSourceType getAlertingSensor() {
    return alertingSensor;
  }

  public void stopBackgroundTriggeringThread() {
    if (backgroundTriggeringThread != null) {
      // Interrupting and then clearing the field both end the thread's loop; the last alert
      // response below is reset even when no thread was running.
      backgroundTriggeringThread.interrupt();
      backgroundTriggeringThread = null;
    }
    setLastAlertResponse(null);
  }

  public void startBackgroundTriggeringFor(final BackgroundAlertType alertType, final BackgroundTriggerSourceType triggerSourceType,
      final long timeout) {
    // Stopping first keeps at most one triggering thread. The interrupt is what ends an older
    // thread, because once this method returns its loop would see the field pointing at the new
    // thread rather than null.
    stopBackgroundTriggeringThread();
    backgroundTriggeringThread = new Thread(new Runnable() {

      @Override
      public void run() {
        log.info("Triggering background alert for valviRo in background thread...");
        // Spins until stopBackgroundTriggeringThread clears the field or interrupts this thread;
        // Thread.interrupted also clears the interrupt flag as it reads it.
        while (backgroundTriggeringThread != null && !Thread.interrupted()) {
          //blocked until interrupted or cleared by stopBackgroundTriggeringThread()
        }
        // Any exit from the loop is logged as the alert not having been signalled.
        log.warn("The background triggering thread has been interupted or cancelled but the alert was NOT sucessfully signalled...");
      }
    });
    backgroundTriggeringThread.start();
  }

  public boolean combineManDownAndNoMovement() {
    return this.config.isOnlyFireManDownIfAlsoNoMovement();
  }

  public boolean shouldPlayLocalizationTone() {
    // Playing is the default unless the configured minimum duration is negative and the current
    // conformity allows muting. For example, a minimum of -1 with muting allowed returns false,
    // while 0 returns true whatever the conformity says.
    return getLocalizationToneMinDuration() >= 0 || !getConfig().getValviRoCurrentConformity().canMuteLocalisationTone();
  }

  public boolean mustEnterManualLocationBeforeUnsupervisedArea() {
    return this.getConfig().hasManualLocationEntry("BEFORE_UNSUPERVISED");
  }

  public void setBusy(String aMessage) {
    if (getGUIInterface() != null) {
      getGUIInterface().setBusy(aMessage);
    }
  }

  public void setNotBusy() {
    if (getGUIInterface() != null) {
      getGUIInterface().setNotBusy();
    }
  }

  public void showInformativeDialog(String aContacatName, String aTransInformingUser) {
    if (getGUIInterface() != null) {
      getGUIInterface().confirmWithUser(aTransInformingUser, MobileClientApplication.getApplication().getMessages().getOk());
    }
  }

  public boolean canEnterManualLocationWhenValviro() {
    return this.config.hasManualLocationEntry("IF_VALVIRO") || this.config.hasManualLocationEntry("ANYTIME");
  }

  public boolean needsManualLifecheckEvent() {
    return getConfig().hasValviRoManualLifecheckAlertConfig();
  }

  public void setUserRequestedStart(boolean b) {
    userRequestedStart = b;
  }

  public void setStartReason(ValviroStartReason aStartReason) {
    startReason = aStartReason;

  }

  public ValviroStartReason getStartReason() {
    return startReason;
  }

  public IValviroConformity getConformity() {
    return getConfig().getValviRoCurrentConformity();
  }

  public void askForBlockWhileLocalCallPermission() {
    getUI().askForBlockWhileLocalCallPermission();
  }

  public void setLastAlertResponse(TriggerResponse aResponse) {
    lastAlertResponse = aResponse;
  }

  public TriggerState getLastTriggerAlertState() {
    return lastTriggerAlertState;
  }

  public TriggerResponse getLastAlertResponse() {
    return lastAlertResponse;
  }

  public void setTriggerListener(ITriggerStateListener aListener) {
    triggerStateListener = aListener;
  }

  public boolean isLifecheckConfirmableWithSOSButton() {
    // Concatenating with an empty string turns the value, even null, into text, so this is a
    // substring test that does not throw on a null button setting.
    return ("" + getConfig().getManualLifecheckConfirmButtons()).contains("PANIC_BUTTON");
  }

  /**
   * Counts the self-test steps: one base step plus one per configured source, with no-movement
   * also counted when man-down only fires together with no movement. Example: cord and man-down
   * configured, man-down combined with no movement, no hardware panic button and no localization
   * gives 1 + 1 + 1 + 1 = 4.
   */
  public int getSelfTestCount() {
    int result = 1;
    if (needsHardwarePanicButtonEvents()) {
      result++;
    }
    if (config.hasValviRoCordAlertConfig()) {
      result++;
    }
    if (config.hasValviRoManDownAlertConfig()) {
      result++;
    }
    if (config.hasValviRoNoMovementAlertConfig() || (config.hasValviRoManDownAlertConfig() && config.isOnlyFireManDownIfAlsoNoMovement())) {
      result++;
    }
    if (config.hasValviRoEscapeAlertConfig()) {
      result++;
    }
    if (config.hasValviRoLocalization()) {
      result++;
    }
    return result;
  }

  public void setRestartSelfTest(boolean b) {
    restartSelfTest = b;
  }

  public boolean isRestartSelfTest() {
    return restartSelfTest;
  }

  public boolean isUserRequestedStart() {
    return userRequestedStart;
  }

  public void setServersideActiveTriggered(boolean aB) {
    serversideActiveTriggered = aB;
  }

  public void setLastTriggerAlertState(TriggerState aTriggerStatus) {
    this.lastTriggerAlertState = aTriggerStatus;
  }

  public boolean isServersideActiveTriggered() {
    return serversideActiveTriggered;
  }

  public ITriggerStateListener getTriggerStateListener() {
    return triggerStateListener;
  }

  /**
   * This and the two getters below return fixed values rather than configuration settings.
   */
  public int getCordDebounceTime() {
    return 500;
  }

  public int getLocationCheckInterval() {
    return 10;
  }

  public int getUSBDebounceTime() {
    return 1000;
  }
}
