/*
 * Drives ValviRo supervision as a state machine. The constructor builds one ValviRoContext, puts a
 * handler for each supported ValviRoState into the inherited states map and subscribes to
 * background configuration changes. Public event methods look up the handler for currentState and
 * delegate to it, so what an event does depends on the current handler; when the lookup yields
 * null the event is dropped. Query methods sort currentState into groups such as out of service,
 * alarm active, starting or self-testing, and stopping. The configuration listener lives from
 * construction until onShutdown removes it.
 */
package ch.welvemex.novaalert.valviRo;

import android.content.Context;

import ch.welvemex.mobile.com.xml.entities.ValviroServerState;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.controller.BackgroundEventAdapter;
import ch.welvemex.mobile.controller.IBackgroundService;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.ValviroStartReason;
import ch.welvemex.novaalert.valviRo.states.CallAlertNumberState;
import ch.welvemex.novaalert.valviRo.states.InServiceState;
import ch.welvemex.novaalert.valviRo.states.ValviRoStateHandler;
import ch.welvemex.novaalert.valviRo.states.ResetSupervisionState;
import ch.welvemex.novaalert.valviRo.states.SelfTestState;
import ch.welvemex.novaalert.valviRo.states.StandByState;
import ch.welvemex.novaalert.valviRo.states.StartingSupervisionState;
import ch.welvemex.novaalert.valviRo.states.StopSupervisionBecauseAlertingState;
import ch.welvemex.novaalert.valviRo.states.StopSupervisionOnUserRequestState;
import ch.welvemex.novaalert.valviRo.states.TechnicalProblemState;
import ch.welvemex.novaalert.valviRo.states.TriggerAlertState;
import ch.welvemex.novaalert.valviRo.states.WaitingForReinitializeState;

/**
 * Maps each ValviRoState to its handler and forwards every incoming event to the handler of the
 * current state. All handlers share one ValviRoContext.
 */
public class ValviRoStateMachine extends AbstractStateMachine {

  static final Logger log = LoggerFactory.getLogger(ValviRoStateMachine.class);

  /**
   * Kept so onShutdown can remove the same configListener instance that was registered at
   * construction.
   */
  private final IBackgroundService bgService;
  private final BackgroundEventAdapter configListener;
  private ValviRoContext context;

  public ValviRoStateMachine(IBackgroundService aBgService, Context aContext, ValviRoUserInteraction aUserInteraction,
      Configuration aConfiguration) {
    // The context is created before any handler so every handler receives the same instance and
    // sees the flags the others set.
    context = new ValviRoContext(aContext, aBgService, aUserInteraction, aConfiguration);
    bgService = aBgService;
    states.put(ValviRoState.STAND_BY, new StandByState(context));
    states.put(ValviRoState.SELF_TEST, new SelfTestState(context));
    states.put(ValviRoState.STARTING_SUPERVISION, new StartingSupervisionState(context));
    states.put(ValviRoState.IN_SERVICE, new InServiceState(context));
    states.put(ValviRoState.TRIGGERING_ALERT, new TriggerAlertState(context));
    states.put(ValviRoState.STOPPING_SUPERVIION_BECAUSE_ALERTING_DONE, new StopSupervisionBecauseAlertingState(context));
    states.put(ValviRoState.LOUD_SPEAKER_PHONE_CALL, new CallAlertNumberState(context));
    states.put(ValviRoState.WAITING_FOR_REINITIALIZE, new WaitingForReinitializeState(context));
    states.put(ValviRoState.STOPPING_SUPERVISION_ON_USER_REQUEST, new StopSupervisionOnUserRequestState(context));
    states.put(ValviRoState.TECHNICAL_PROBLEM, new TechnicalProblemState(context));
    states.put(ValviRoState.RESET_SUPERVISION, new ResetSupervisionState(context));

    // Configuration changes go to whatever state is current when they arrive; the handler only
    // learns that something changed, not which of the three kinds of change it was.
    configListener = new BackgroundEventAdapter() {
      @Override
      public void configChanged(boolean aTimeBasedChange, boolean aRouteChange, boolean aValviroChange) {
        if (getHandlerFor(currentState) != null) {
          getHandlerFor(currentState).eventConfigChanged();
        } else {
          log.warn("Event ConfigChanged received but there is no current state!");
        }
      }
    };
    // Registered at construction, not at startup; onShutdown is the only place that removes it.
    bgService.addBackgroundListener(configListener);
  }

  @Override
  protected void onStartup() {
    // Both the previous and current state are set to STAND_BY before the superclass startup runs,
    // so it begins from a known state.
    lastState = ValviRoState.STAND_BY;
    currentState = ValviRoState.STAND_BY;
    super.onStartup();
  }

  public void eventOutOfCharger() {
    // Pattern shared by the event methods below: the handler is looked up again for the call, and
    // a null handler means the event is only logged and otherwise ignored.
    if (getHandlerFor(currentState) != null) {
      getHandlerFor(currentState).eventOutOfCharger();
    } else {
      log.warn("Event OutOfCharger received but there is no current state!");
    }
  }

  public void eventInCharger() {
    if (getHandlerFor(currentState) != null) {
      getHandlerFor(currentState).eventInCharger();
    } else {
      log.warn("Event InCharger received but there is no current state!");
    }
  }

  /**
   * The reason and broadcast flag are passed on unchanged; this method does no checks of its own
   * before delegating.
   */
  public void eventUserStart(ValviroStartReason aReason, boolean aBroadcast) {
    if (getHandlerFor(currentState) != null) {
      getHandlerFor(currentState).eventUserStart(aReason, aBroadcast);
    } else {
      log.warn("Event UserStart received but there is no current state!");
    }
  }

  /**
   * The delay is forwarded as given; this method does not check its range.
   */
  public void eventEnterUnsupervised(int aDelay) {
    if (getHandlerFor(currentState) != null) {
      getHandlerFor(currentState).eventEnterUnsupervised(aDelay);
    } else {
      log.warn("Event UserStop received but there is no current state!");
    }
  }

  public void eventExitUnsipervised() {
    if (getHandlerFor(currentState) != null) {
      getHandlerFor(currentState).eventExitUnsipervised();
    } else {
      log.warn("Event UserStop received but there is no current state!");
    }
  }

  public ValviRoState getCurrentState() {
    return currentState;
  }

  public void eventUserStop() {
    if (getHandlerFor(currentState) != null) {
      getHandlerFor(currentState).eventUserStop();
    } else {
      log.warn("Event UserStop received but there is no current state!");
    }
  }

  public void cancelPreAlert() {
    if (getHandlerFor(currentState) != null) {
      getHandlerFor(currentState).cancelPreAlert();
    } else {
      log.warn("Event cancelPreAlert received but there is no current state!");
    }
  }

  /**
   * The pre-alert id and start time are forwarded unchanged to the current handler.
   */
  public void cancelPreAlertStarted(int anId, long aStartTime) {
    if (getHandlerFor(currentState) != null) {
      getHandlerFor(currentState).cancelPreAlertStarted(anId, aStartTime);
    } else {
      log.warn("Event cancelPreAlertStarted received but there is no current state!");
    }
  }

  public void cancelPreAlertStopped() {
    if (getHandlerFor(currentState) != null) {
      getHandlerFor(currentState).cancelPreAlertStopped();
    } else {
      log.warn("Event cancelPreAlertStopped received but there is no current state!");
    }
  }

  @Override
  protected void onShutdown() {
    // Removed first, so configuration changes stop being forwarded before the superclass shutdown
    // runs.
    bgService.removeBackgroundListener(configListener);
    super.onShutdown();
  }

  public boolean isOutOfService() {
    // A null currentState counts as out of service, as do STAND_BY, both stopping states,
    // TECHNICAL_PROBLEM and EXIT; starting, self-test, in-service and alarm states do not.
    return currentState == null || ValviRoState.STAND_BY.equals(currentState) ||
           ValviRoState.STOPPING_SUPERVIION_BECAUSE_ALERTING_DONE.equals(currentState) ||
           ValviRoState.STOPPING_SUPERVISION_ON_USER_REQUEST.equals(currentState) ||
           ValviRoState.TECHNICAL_PROBLEM.equals(currentState) || ValviRoState.EXIT.equals(currentState);

  }

  public void eventLifecheckConfirmed() {
    if (getHandlerFor(currentState) != null) {
      getHandlerFor(currentState).eventLifecheckConfirmed();
    } else {
      log.warn("Event LifecheckConfirmed received but there is no current state!");
    }
  }

  public boolean isPreAlarmPlaying() {
    ValviRoStateHandler handler = getHandlerFor(currentState);
    // Only InServiceState reports pre-alarm playback here; in any other state, or without a
    // handler, the answer is false.
    if (handler != null && handler instanceof InServiceState) {
      return ((InServiceState) handler).isPreAlarmPlaying();
    }
    return false;
  }

  public boolean isAlarmActive() {
    // The alarm counts as active while the alert is being triggered, during the loudspeaker call
    // and while waiting to reinitialize.
    return ValviRoState.LOUD_SPEAKER_PHONE_CALL.equals(currentState) ||
           ValviRoState.TRIGGERING_ALERT.equals(currentState) ||
           ValviRoState.WAITING_FOR_REINITIALIZE.equals(currentState);
  }

  public boolean isStartingOrSelfTest() {
    // Includes every SELF_TEST_* value as well as SELF_TEST and STARTING_SUPERVISION, although the
    // constructor registers a handler only for SELF_TEST.
    return ValviRoState.STARTING_SUPERVISION.equals(currentState) ||
           ValviRoState.SELF_TEST.equals(currentState) ||
           ValviRoState.SELF_TEST_CORD.equals(currentState) ||
           ValviRoState.SELF_TEST_CORD_IN.equals(currentState) ||
           ValviRoState.SELF_TEST_CORD_OUT.equals(currentState) ||
           ValviRoState.SELF_TEST_ESCAPE.equals(currentState) ||
           ValviRoState.SELF_TEST_LOCALIZATION.equals(currentState) ||
           ValviRoState.SELF_TEST_MAN_DOWN.equals(currentState) ||
           ValviRoState.SELF_TEST_MAN_DOWN_HORIZONTAL.equals(currentState) ||
           ValviRoState.SELF_TEST_MAN_DOWN_VERTICAL.equals(currentState) ||
           ValviRoState.SELF_TEST_PANIC_BUTTON.equals(currentState) ||
           ValviRoState.SELF_TEST_NO_MOVEMENT.equals(currentState) ||
           ValviRoState.SELF_TEST_PERMISSIONS.equals(currentState) ||
           ValviRoState.SELF_TEST_CONNECTION.equals(currentState) ||
           ValviRoState.SELF_TEST_BIO_AUTH.equals(currentState);
  }

  public boolean isStopping() {
    return ValviRoState.STOPPING_SUPERVISION_ON_USER_REQUEST.equals(currentState) ||
           ValviRoState.STOPPING_SUPERVIION_BECAUSE_ALERTING_DONE.equals(currentState);
  }

  public void eventServerSideValviroState(ValviroServerState aState) {
    // Unlike the other events, a missing handler drops this one without a log entry. The three
    // flags are computed from currentState at call time and passed along so the handler can
    // compare the server state with the local phase.
    ValviRoStateHandler handler = getHandlerFor(currentState);
    if (handler != null) {
      handler.eventServerSideValviroState(aState, isAlarmActive(), isStartingOrSelfTest(), isStopping());
    }
  }

}
