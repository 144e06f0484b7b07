/*
 * Answers the conformity queries for the VDE 0825-11 rules. Most permissions are fixed constants
 * that forbid muting, suspending, skipping self checks and custom tones. Timeouts and pre-alert
 * times come from the Configuration, converted to milliseconds or capped to stay within total time
 * limits.
 */
package ch.welvemex.mobile.controller.valviRo;

import ch.welvemex.mobile.controller.BackgroundAlertType;
import ch.welvemex.mobile.controller.conf.Configuration;

public class VDE0825_11Conformity implements IValviroConformity
{
   private final Configuration config;

   public VDE0825_11Conformity (Configuration config)
   {
      this.config = config;
   }

   @Override
   public boolean requiresPassiveLocation ()
   {
      return true;
   }

   @Override
   public boolean shouldCheckViolations ()
   {
      return true;
   }

   @Override
   public boolean canMuteLocalisationTone ()
   {
      return false;
   }

   @Override
   public boolean canExitValviroBeforeSuccessfulAlertTrigger ()
   {
      return false;
   }

   @Override
   public boolean canDelayLocalizationTone ()
   {
      return false;
   }

   @Override
   public boolean canSuspendMonitoring ()
   {
      return false;
   }

   @Override
   public int getUnsupervisedTime ()
   {
      return 0;
   }

   @Override
   public boolean shouldBlockDeviceDuringValviroCall ()
   {
      return true;
   }

   @Override
   public boolean canSkipSelfCheck ()
   {
      return false;
   }

   @Override
   public boolean requiresPINToEndAlertState ()
   {
      return true;
   }

   @Override
   public boolean triggerPanicButtonImmediately ()
   {
      return true;
   }

   @Override
   public boolean isCustomLocalizationToneAllowed ()
   {
      return false;
   }

   @Override
   public boolean isCustomPreAlertToneAllowed ()
   {
      return false;
   }

   @Override
   public String getConformityName ()
   {
      return "VDE 0825-11";
   }

   public long getRepeatSelfTestTimeout ()
   {
      final String mode = config.getValviroSelfCheckMode ();
      if ("IF_NOT_DONE_RECENTLY".equals (mode))
      {
         // Only the IF_NOT_DONE_RECENTLY mode uses the configured timeout, taken as minutes; 90
         // minutes becomes 5,400,000 ms. Any other mode repeats the self test daily.
         return config.getValviroSelfCheckTimeout () * 60 * 1000;
      }
      else
      {
         return (long) 1000 * 60 * 60 * 24; // 1 day
      }
   }

   public long getRepeatSelfTestPrewarn ()
   {
      return (long) 60 * 60 * 1000; // one hour
   }

   @Override
   public int getNotConnectedTimeout ()
   {
      // The configured value is in seconds, so 30 becomes 30,000 ms.
      return this.config.getValviRoNotConnectedTimeout () * 1000;
   }

   @Override
   public boolean shouldSkipSelfCheckBecauseRecentlyDone ()
   {
      return false;
   }

   @Override
   public boolean isStartIfPowerDisconnected ()
   {
      return this.config.startValviRoIfPowerDiconnected ();
   }

   @Override
   public int getValviRoSilentPreAlertTime (BackgroundAlertType type)
   {
      // The pre-alert, silent pre-alert and detection history together may total at most 10 for
      // ESCAPE and 90 for the other types.
      int maxTime;
      if (BackgroundAlertType.ESCAPE.equals (type))
      {
         maxTime = 10;
      }
      else
      {
         maxTime = 90;
      }

      int totalTime = config.getValviRoPreAlertTime (type) + config.getValviRoSilentPreAlertTime (type) + config.getDetectionHistoryTime (type);
      if (totalTime > maxTime)
      {
         // Only the silent part is shortened by the excess. With pre 45, silent 60 and history 5
         // the total is 110, so 60 - 20 = 40 is returned.
         return config.getValviRoSilentPreAlertTime (type) - (totalTime - maxTime);
      }
      else
      {
         return config.getValviRoSilentPreAlertTime (type);
      }
   }

   @Override
   public int getValviRoPreAlertTime (BackgroundAlertType type)
   {
      return this.config.getValviRoPreAlertTime (type);
   }
}
