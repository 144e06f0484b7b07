/*
 * Checks a Configuration against the VDE 0825-11 requirements and collects a message for each
 * conflict instead of stopping at the first one. The checks cover range limits, required keys,
 * alert and localization rules, and flags that must have a given value. Range checks go through
 * helpers inherited from BaseConformityChecker, which all receive the same errors list, and the
 * text of each message comes from the MessageProvider. The caller gets the gathered list back, and
 * it is empty when no check added anything.
 */
package ch.welvemex.mobile.controller.valviRo;

import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.controller.BackgroundAlertType;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.conf.Configuration;

import java.util.ArrayList;
import java.util.List;

public class VDE0825_11ConformityChecker extends BaseConformityChecker
{
   public VDE0825_11ConformityChecker (MessageProvider msg)
   {
      super (msg);
   }

   @Override
   public List<String> checkConfiguration (Configuration configuration)
   {
      List<String> errors = new ArrayList<> ();

      this.ValidateIntegerKey ("BATTERY_LOW_THRESHOLD", configuration.getBatteryLowThreshold (), 5, 100, errors);

      // Set by the lifecheck, cord, escape or no-movement config, or by man-down unless man-down
      // only fires together with no movement. If none of these apply, one conflict is added after
      // all of them.
      boolean hasPassiveAlert = false;

      boolean lifecheck = false;
      // Entered when either the config or an interval above zero exists. An interval alone reports
      // the missing key and does not count as a passive alert.
      if (configuration.hasValviRoManualLifecheckAlertConfig () || configuration.getManualLifecheckInterval () > 0)
      {
         lifecheck = true;
         hasPassiveAlert = configuration.hasValviRoManualLifecheckAlertConfig ();
      }

      if (lifecheck)
      {
         if (!configuration.hasValviRoManualLifecheckAlertConfig ())
         {
            errors.add (this.msg.getConflictKeyMustBeDefined ("MANUAL_LIFECHECK_ALERT_CONFIG"));
         }

         this.ValidateIntegerKey ("LONE_WORKER_MANUAL_LIFECHECK_INTERVAL", configuration.getManualLifecheckInterval (), 1, 30, errors);
         this.ValidatePreAlertOfKey ("MANUAL_LIFECHECK_ALERT_CONFIG", configuration.getValviRoPreAlertTime (BackgroundAlertType.MANUAL_LIFECHECK), 5, 45, errors);
      }

      if (configuration.hasValviRoCordAlertConfig ())
      {
         hasPassiveAlert = true;

         // The silent pre-alert is checked only when the pre-alert check returns true. It receives
         // the pre-alert time as well, with bounds 0 to 90.
         boolean validPre = this.ValidatePreAlertOfKey ("CORD_ALERT_CONFIG", configuration.getValviRoPreAlertTime (BackgroundAlertType.CORD), 0, 45, errors);
         if (validPre)
         {
            this.ValidateSilentPreAlertOfKey ("CORD_ALERT_CONFIG", configuration.getValviRoSilentPreAlertTime (BackgroundAlertType.CORD), configuration.getValviRoPreAlertTime (BackgroundAlertType.CORD), 0, 90, errors);
         }
      }

      if (configuration.hasValviRoEscapeAlertConfig ())
      {
         hasPassiveAlert = true;

         // The upper bound is reduced by the detection history. A history of 4 allows a pre-alert
         // of 0 to 6, which matches the ESCAPE cap of 10 in VDE0825_11Conformity, and a silent
         // pre-alert above 0 is a conflict.
         this.ValidatePreAlertOfKey ("ESCAPE_ALERT_CONFIG", configuration.getValviRoPreAlertTime (BackgroundAlertType.ESCAPE), 0, 10 - configuration.getDetectionHistoryTime (BackgroundAlertType.ESCAPE), errors);
         if (configuration.getValviRoSilentPreAlertTime (BackgroundAlertType.ESCAPE) > 0)
         {
            errors.add (this.msg.getConflictKeyMustBeSetToX (this.msg.getTheSilentPreAlertOf ("ESCAPE_ALERT_CONFIG"), "0"));
         }
      }

      if (configuration.hasValviRoManDownAlertConfig ())
      {
         // Man-down counts as a passive alert only when it is not limited to firing together with
         // no movement.
         if (!configuration.isOnlyFireManDownIfAlsoNoMovement ())
         {
            hasPassiveAlert = true;
         }

         boolean validPre = this.ValidatePreAlertOfKey ("MAN_DOWN_ALERT_CONFIG", configuration.getValviRoPreAlertTime (BackgroundAlertType.MAN_DOWN), 0, 45, errors);
         if (validPre)
         {
            this.ValidateSilentPreAlertOfKey ("MAN_DOWN_ALERT_CONFIG", configuration.getValviRoSilentPreAlertTime (BackgroundAlertType.MAN_DOWN), configuration.getValviRoPreAlertTime (BackgroundAlertType.MAN_DOWN), 0, 90, errors);
         }
      }

      if (configuration.hasValviRoNoMovementAlertConfig ())
      {
         hasPassiveAlert = true;

         boolean validPre = this.ValidatePreAlertOfKey ("NO_MOVEMENT_ALERT_CONFIG", configuration.getValviRoPreAlertTime (BackgroundAlertType.NO_MOVEMENT), 0, 45, errors);
         if (validPre)
         {
            this.ValidateSilentPreAlertOfKey ("NO_MOVEMENT_ALERT_CONFIG", configuration.getValviRoSilentPreAlertTime (BackgroundAlertType.NO_MOVEMENT), configuration.getValviRoPreAlertTime (BackgroundAlertType.NO_MOVEMENT), 0, 90, errors);
         }
      }

      if (!hasPassiveAlert)
      {
         errors.add (this.msg.getConflictNoPassiveAlert ());
      }

      this.ValidateIntegerKeyIsNotValue ("LONE_WORKER_MIN_TONE_DURATION", configuration.getValviRoMinToneDuration (), -1, errors);
      this.ValidateIntegerKey ("LONE_WORKER_NOT_CONNECTED_TIMEOUT", configuration.getValviRoNotConnectedTimeout (), 1, 1800, errors);

      // A timeout of 0 has already failed the range check above, so the interval is then only held
      // to 1800. Otherwise the interval may not exceed the timeout: a timeout of 300 allows 1 to
      // 300.
      if (configuration.getValviRoNotConnectedTimeout () == 0)
      {
         this.ValidateIntegerKey ("LOCATION_INFO_INTERVAL", configuration.getLocationInfoInterval (), 1, 1800, errors);
      }
      else
      {
         this.ValidateIntegerKey ("LOCATION_INFO_INTERVAL", configuration.getLocationInfoInterval (), 1, configuration.getValviRoNotConnectedTimeout (), errors);
      }

      // Calling equals on the literals means a null mode is also reported as undefined.
      if (!("ALWAYS".equals (configuration.getLocalizationMode ())) && !("ONLY_WHILE_VALVIRO".equals (configuration.getLocalizationMode ())))
      {
         errors.add (this.msg.getConflictKeyMustBeDefined ("LOCALIZATION_MODE"));
      }

      // VDE 0825-11  Must have at least one possible localization method.
      if (!configuration.isGPSEnabled () && !configuration.isWifiScanEnabled () && !configuration.isBTScanEnabled ())
      {
         errors.add (this.msg.getConflictNoLocalisation ());
      }

      if (configuration.isGPSEnabled () && configuration.isValviRoGPSOptional () && !configuration.isWifiScanEnabled () && !configuration.isBTScanEnabled ())
      {
         // GPS may only be optional if a WIFI or BT scan is available as another localization method.
         errors.add (this.msg.getConflictKeyMustBeSetToX ("LONE_WORKER_GPS_OPTIONAL", "false"));
      }

      if (!configuration.hasValviRoPanicButtonAlertConfig ())
      {
         errors.add (this.msg.getConflictKeyMustBeDefined ("PANIC_BUTTON_ALERT_CONFIG"));
      }

      // The PIN, the emergency number and the admin password must each be non-null and non-empty.
      if (StringUtilities.isNullOrEmpty (configuration.getValviRoAlertPIN ()))
      {
         errors.add (this.msg.getConflictKeyMustBeDefined ("LONE_WORKER_ALERT_PIN"));
      }

      if (StringUtilities.isNullOrEmpty (configuration.getValviRoEmergencyNumber ()))
      {
         errors.add (this.msg.getConflictKeyMustBeDefined ("LONE_WORKER_EMERGENCY_NUMBER"));
      }

      if (StringUtilities.isNullOrEmpty (configuration.getAdminPassword ()))
      {
         errors.add (this.msg.getConflictKeyMustBeDefined ("ADMIN_PASSWORD"));
      }

      // Shutdown, simple configuration and the software panic button are each checked for one
      // required boolean value.
      if (!configuration.requiresAdminForShutdown ())
      {
         errors.add (this.msg.getConflictKeyMustBeSetToX ("REQUIRES_PASSWORD_FOR_SHUTDOWN", "true"));
      }

      if (!configuration.requiresPasswordForSimpleConfig ())
      {
         errors.add (this.msg.getConflictKeyMustBeSetToX ("REQUIRES_PASSWORD_FOR_SIMPLE_CONFIG", "true"));
      }

      if (configuration.isValviroSoftwarePanicButtonOnly ())
      {
         errors.add (this.msg.getConflictKeyMustBeSetToX ("LONE_WORKER_SOFTWARE_PANIC_BUTTON", "false"));
      }

      // The audio volume must lie between 50 and 100.
      this.ValidateIntegerKey ("AUDIO_VOLUME", configuration.getAudioVolume (), 50, 100, errors);

      // Self check timeout in minutes, at most one day.
      this.ValidateIntegerKey ("VALVIRO_SELF_CHECK_TIMEOUT", configuration.getValviroSelfCheckTimeout (), 0, 60 * 24, errors);

      // Skippable self checks are not allowed.
      if (configuration.getValviroSelfCheckMode ().equals ("SKIPPABLE"))
      {
         errors.add (this.msg.getConflictKeyMustBeSetToX ("VALVIRO_SELF_CHECK_MODE", "REQUIRED oder IF_NOT_DONE_RECENTLY"));
      }

      if (!configuration.isSoundOnPreAlert ())
      {
         errors.add (this.msg.getConflictKeyMustBeSetToX ("PRE_ALERT_NOTIFY_CONFIG", "vibrate;sound oder sound"));
      }

      // Passes false as the value to reject for this key.
      this.ValidateBooleanKeyIsNotValue ("HIDE_LONE_WORKER_END_ALERT_BUTTON", configuration.isHideValviRoEndAlertButton (), false, errors);

      // The stored milliseconds are checked as whole seconds. 30,000 becomes 30 and passes, while
      // 9,999 truncates to 9 and fails.
      this.ValidateIntegerKey ("ACK_TIMEOUT", configuration.getAcknowledgementTimeout () / 1000, 10, 120, errors);

      // The ANSWER_PHONE_CALLS entry must appear among the extended Android permissions.
      if (!configuration.hasExtendedAndroidPermissions ("ANSWER_PHONE_CALLS"))
      {
         errors.add (this.msg.getConflictKeyMustBeSetToX ("EXTENDED_ANDROID_PERMISSIONS", "ANSWER_PHONE_CALLS"));
      }

      // Like the end-alert button check, this passes false as the value to reject.
      this.ValidateBooleanKeyIsNotValue ("LONE_WORKER_STRICT_LOCALIZATION_TEST", configuration.isStrictValviRoLocalizationTest (), false, errors);

      return errors;
   }

}
