/*
 * Models each screen the supervision UI can show as a state object. Every state holds the
 * conformity rules it was built with, the data to display, and abstract callbacks that a concrete
 * controller implements for user actions. The UI reads getters and canBringUIToFront, then calls
 * back, for example onOkCliked or onCancel, to move the controller on. Nested subclasses add
 * countdowns computed from Timing.currentMilliseconds, sensor display defaults and self-test
 * progress counters. The shared conformity object also changes behaviour, as in the mute countdown
 * of EndValviRoAlert.
 */
package ch.welvemex.mobile.controller.valviRo;

import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.IBackgroundService;
import ch.welvemex.mobile.controller.movementDetection.IMovementDetector;
import ch.welvemex.mobile.domain.ITriggerStateListener;
import ch.welvemex.mobile.domain.TriggerState;

public abstract class UIState
{
   /**
    * Set once in the constructor and shared by every subclass; EndValviRoAlert.getTimeLeft reads
    * canMuteLocalisationTone from it to choose its countdown.
    */
   protected final IValviroConformity conformity;

   protected UIState (IValviroConformity conformity)
   {
      this.conformity = conformity;
   }

   public IValviroConformity getConformity ()
   {
      return this.conformity;
   }

   /**
    * Defaults to false. AckTextState, ResetSupervisionState, StartingSupervisionState,
    * TriggeringAlertState, EndValviRoAlert and SoftwarePanicButtonUIState (with its subclasses)
    * return true. StoppingSupervisionState, CallAlertNumberState, StandByState and the self-test
    * states keep false.
    */
   public boolean canBringUIToFront ()
   {
      return false;
   }

   /**
    * A text that the user must acknowledge, with an optional automatic acknowledgement after
    * timeout.
    */
   public static abstract class AckTextState extends UIState
   {
      protected int timeout;
      protected String text;

      public AckTextState (String text, int timeout, IValviroConformity conformity)
      {
         super (conformity);
         this.timeout = timeout;
         this.text = text;
      }

      public abstract void onOkCliked ();

      /**
       * An elapsed timeout runs the same path as pressing OK, so subclasses implement
       * acknowledgement in one place only.
       */
      public void onTimeoutElapsed ()
      {
         this.onOkCliked ();
      }

      public boolean hasTimeout ()
      {
         // A timeout of zero or below means the state waits for the user indefinitely.
         return this.timeout > 0;
      }

      public int getTimeout ()
      {
         return this.timeout;
      }

      public String getText ()
      {
         return this.text;
      }

      @Override
      public boolean canBringUIToFront ()
      {
         return true;
      }

   }



   public static class ResetSupervisionState extends InfoState
   {
      public ResetSupervisionState (String text, IValviroConformity conformity)
      {
         super (text, conformity);
      }

      @Override
      public boolean canBringUIToFront ()
      {
         return true;
      }
   }



   public static class StoppingSupervisionState extends InfoState
   {
      public StoppingSupervisionState (String text, IValviroConformity conformity)
      {
         super (text, conformity);
      }
   }



   public static class StartingSupervisionState extends InfoState
   {
      public StartingSupervisionState (String text, IValviroConformity conformity)
      {
         super (text, conformity);
      }

      @Override
      public boolean canBringUIToFront ()
      {
         return true;
      }

   }



   public static class TriggeringAlertState extends InfoState
   {
      public TriggeringAlertState (String text, IValviroConformity conformity)
      {
         super (text, conformity);
      }

      @Override
      public boolean canBringUIToFront ()
      {
         return true;
      }
   }



   /**
    * Inherits false from InfoState for canBringUIToFront, unlike the other alert-related info
    * states.
    */
   public static abstract class CallAlertNumberState extends InfoState
   {
      public CallAlertNumberState (String text, IValviroConformity conformity)
      {
         super (text, conformity);
      }

      public abstract void onResetAlert ();

   }



   public static abstract class EndValviRoAlert extends UIState
   {
      /**
       * Compared against Timing.currentMilliseconds, so it uses that clock's milliseconds;
       * timeTotal is counted in seconds.
       */
      private long startedAt;
      private int timeTotal;

      public EndValviRoAlert (long startedAt, int timeTotal, IValviroConformity conformity)
      {
         super (conformity);
         this.startedAt = startedAt;
         this.timeTotal = timeTotal;
      }

      public abstract void onEndAlert ();

      public abstract void onResetAlert ();

      public abstract boolean isAlertSucessfullyTriggered ();

      public abstract boolean isAlertStillTriggeringInBackground ();

      public abstract boolean isValviRoOnRoute ();

      public boolean canMute ()
      {
         // Becomes true once the countdown reaches zero or passes it. When the conformity forbids
         // muting, getTimeLeft returns 0, so this returns true at once.
         return this.getTimeLeft () <= 0;
      }

      public int getTimeLeft ()
      {
         if (this.getConformity ().canMuteLocalisationTone ())
         {
            // The elapsed milliseconds are cast to int before the division, and the division
            // truncates. Example: timeTotal 30 with 12,500 ms elapsed gives 12, so 18 is returned.
            // After timeTotal has passed, the value goes negative.
            return this.timeTotal - (int) (Timing.currentMilliseconds () - this.startedAt) / 1000;
         }
         else
         {
            return 0;
         }
      }

      public abstract boolean isMuted ();

      public abstract void onMuteLocalizationTone ();

      public abstract TriggerState getTriggerState ();

      public abstract boolean isServerSideTriggered ();

      public abstract void setTriggerListener (ITriggerStateListener listener);

      @Override
      public boolean canBringUIToFront ()
      {
         return true;
      }
   }



   /**
    * Counts down to the moment a pending alert fires, and keeps a bit mask of the alert kinds that
    * are pending.
    */
   public static abstract class PreAlertingState extends SoftwarePanicButtonUIState implements SensorDisplayingState
   {
      private int ongoingAlerts;
      private long triggerAt;

      public PreAlertingState (int ongoingAlerts, long triggerAt, boolean fakePanicButton, IValviroConformity conformity)
      {
         super (fakePanicButton, conformity);
         this.ongoingAlerts = ongoingAlerts;
         this.triggerAt = triggerAt;
      }

      public abstract void onCancel ();

      public int getOngoingAlerts ()
      {
         return this.ongoingAlerts;
      }

      public int getTimeLeft ()
      {
         // Long division truncates toward zero. A trigger 4,900 ms ahead shows 4, and once
         // triggerAt has passed the result is negative.
         return (int) ((this.triggerAt - Timing.currentMilliseconds ()) / 1000);
      }

      public boolean hasAlert (int alert)
      {
         // Every bit of alert must be set. With ongoingAlerts 0b0110, alert 0b0010 gives true and
         // 0b0011 gives false. An alert of 0 always gives true.
         return (this.ongoingAlerts & alert) == alert;
      }

      public abstract void setOnPreAlertChangedListener (IPreAlertChanged listener);

      /**
       * Notifies the view when a pre-alert countdown starts with new values or is aborted.
       */
      public static interface IPreAlertChanged
      {
         public void onStopStarted (int ongoingAlerts, long triggerAt);

         public void onStopAborted ();
      }

   }



   public static abstract class StandByState extends UIState
   {
      private final int selfTestCount;

      public StandByState (final IValviroConformity conformity, final int selfTestCount)
      {
         super (conformity);
         this.selfTestCount = selfTestCount;
      }

      public abstract void onActivateClicked ();

      public int getSelfTestCount ()
      {
         return this.selfTestCount;
      }
   }



   /**
    * A text-only state whose sensor methods report that no data is available:
    * getCurrentSensorValues returns null and the enabled and hasSensorData flags are false.
    */
   public static class InfoState extends UIState implements SensorDisplayingState
   {
      private String text;

      public InfoState (String text, IValviroConformity conformity)
      {
         super (conformity);
         this.text = text;
      }

      public String getText ()
      {
         return this.text;
      }

      public IMovementDetector.SensorValues getCurrentSensorValues ()
      {
         return null;
      }

      public boolean isTiltEnabled ()
      {
         return false;
      }

      public boolean isMovementEnabled ()
      {
         return false;
      }

      public boolean hasSensorData ()
      {
         return false;
      }
   }



   public static abstract class SoftwarePanicButtonUIState extends UIState
   {
      /**
       * Passed through unchanged by PreAlertingState and InServiceState; the state only reports it
       * through isFakePanicButton.
       */
      private boolean fakePanicButton;

      public SoftwarePanicButtonUIState (boolean fakePanicButton, IValviroConformity conformity)
      {
         super (conformity);
         this.fakePanicButton = fakePanicButton;
      }

      public abstract void onPanicButtonClicked ();

      public boolean isFakePanicButton ()
      {
         return this.fakePanicButton;
      }

      @Override
      public boolean canBringUIToFront ()
      {
         return true;
      }
   }



   /**
    * A self-test step with progress, given as currentSelfTestCount out of selfTestCount, plus the
    * supervision state and start reason that it reports.
    */
   public static abstract class SelfTestInfoState extends InfoState
   {
      private final ValviRoState currentState;
      private final boolean userCanAbort;
      private final int selfTestCount;
      private final int currentSelfTestCount;
      private final ValviroStartReason startReason;

      /**
       * currentSelfTestCount comes before selfTestCount here. Both are int, so swapped arguments
       * still compile and show the progress reversed.
       */
      public SelfTestInfoState (ValviRoState currentState, String text, boolean userCanAbort,
                                IValviroConformity conformity,
                                int currentSelfTestCount,
                                int selfTestCount,
                                ValviroStartReason startReason)
      {
         super (text, conformity);
         this.currentState = currentState;
         this.userCanAbort = userCanAbort;
         this.selfTestCount = selfTestCount;
         this.currentSelfTestCount = currentSelfTestCount;
         this.startReason = startReason;
      }

      public abstract void onSelfTestAborted ();

      public abstract void onSkipSelfTest ();

      public boolean canAbortSelfTest ()
      {
         return this.userCanAbort;
      }

      public ValviRoState getCurrentState ()
      {
         return this.currentState;
      }

      public int getSelfTestCount ()
      {
         return this.selfTestCount;
      }

      public int getCurrentSelfTestCount ()
      {
         return this.currentSelfTestCount;
      }

      public ValviroStartReason getStartReason ()
      {
         return this.startReason;
      }
   }



   /**
    * Adds confirm and fail callbacks for self-test steps that need the user's acknowledgement of
    * the result.
    */
   public static abstract class SelfTestUiAckInfoState extends SelfTestInfoState
   {
      public SelfTestUiAckInfoState (ValviRoState currentState,
                                     String text,
                                     boolean userCanAbort,
                                     IValviroConformity conformity,
                                     int currentSelfTestCount, int selfTestCount,
                                     ValviroStartReason startReason)
      {
         super (currentState, text, userCanAbort, conformity, currentSelfTestCount, selfTestCount, startReason);
      }

      public abstract void onSelfTestConfirmed ();

      public abstract void onSelfTestFailed (String failureReason);
   }



   /**
    * The active supervision screen. It covers connection status, unsupervised areas, suspension
    * and the repeat self-test countdown, while the subclass holds the actual state.
    */
   public static abstract class InServiceState extends SoftwarePanicButtonUIState implements SensorDisplayingState
   {
      public static interface IConnectionStateChanged
      {
         public void onConnectionChanged (boolean isConnected);
      }

      public InServiceState (boolean fakePanicButton, IValviroConformity conformity)
      {
         super (fakePanicButton, conformity);
      }

      public abstract boolean isConnected ();

      public abstract boolean isValviRoOnRoute ();

      /**
       * The callback and the userRequest flag are handed on to the implementation, which decides
       * how stopping proceeds.
       */
      public abstract void onStopClicked (IBackgroundService.UserAwareReconnectable callback, boolean userRequest);

      public abstract boolean isInUnsupervisedArea ();

      public abstract boolean hasUnsupervisedArea ();

      public abstract void onToggleUnsupervisedArea (IBackgroundService.UserAwareReconnectable callback);

      public abstract boolean isUnsupervisedPreAlert ();

      public abstract void clearUnsupervisedPreAlert ();

      public abstract boolean canEnterManualLocationWhenValviro ();

      public abstract boolean mustNotStopSupervisionManually ();

      public abstract boolean hasValidLocationForEnteringUnsupervisedArea ();

      public abstract boolean mustEnterManualLocationBeforeUnsupervised ();

      public abstract long getUnsupervisedTimeLeft ();

      public abstract boolean isSuspended ();

      public abstract boolean canSuspend ();

      public abstract int getSuspensionTimeLeft ();

      public abstract void onToggleSuspendClicked (Runnable onAfterAction);

      public abstract boolean isRepeatSelfTestRequiredSoon();

      public abstract long getRepeatSelfTestTimeLeft();

      public abstract int getSuspensionTime ();

      public abstract void setOnConnectionChangedListener (IConnectionStateChanged listener);
   }
}
