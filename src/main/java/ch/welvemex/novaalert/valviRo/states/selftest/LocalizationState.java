/*
 * Tests localization by starting scans for new locations, waiting for them to finish or time out,
 * and then checking that each started location type has a fix no older than the configured maximum
 * age. If no scan type started, the step either fails or opens the position-registration screen
 * and waits asynchronously up to 30 seconds for a manual location. Missing types fail the step in
 * strict mode and only raise a warning otherwise. In the warning case and the success case alike,
 * the step is acknowledged and the machine advances.
 */
package ch.welvemex.novaalert.valviRo.states.selftest;

import android.content.Intent;

import ch.welvemex.mobile.com.xml.entities.GPSLocation;
import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.localisation.BeaconLocation;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.controller.localisation.WifiLocation;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.valviRo.UIState;
import ch.welvemex.mobile.controller.movementDetection.IMovementDetector;
import ch.welvemex.novaalert.ui.register_position.RegisterPositionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public class LocalizationState extends SelfTestStateHandler
{
    private static final Logger log = LoggerFactory.getLogger(LocalizationState.class);

    public LocalizationState(SelfTestStateMachine machine, int currentStep)
    {
        super(machine, currentStep);
    }

    @Override
    public void doStateInBackgroundThread()
    {
        updateUIState(new UIState.SelfTestInfoState(ValviRoState.SELF_TEST_LOCALIZATION, messages.getValviRoTestLocation(), context.isUserRequestedStart(), getContext().getConformity(),
                currentStep, superState.getStepCount(), context.getStartReason())
        {
            @Override
            public void onSelfTestAborted()
            {
                LocalizationState.this.abortSelfTest();
            }

            @Override
            public void onSkipSelfTest()
            {
                LocalizationState.this.onSkipSelfTest();
            }

            @Override
            public IMovementDetector.SensorValues getCurrentSensorValues()
            {
                return LocalizationState.this.getCurrentSensorValues();
            }

            @Override
            public boolean hasSensorData()
            {
                return true;
            }
        });

        // Passed into the scan start; the wait below ends either when this event is set or when
        // the timeout elapses.
        ManualResetEvent locationTestDoneEvent = new ManualResetEvent<>(false);
        // The returned set names the types whose scans started. An empty set leads to the
        // manual-location branch, and each member selects a freshness check below.
        EnumSet<ILocationCollector.LocationType> startedLocationTypes =
                context.getBGService().initiateScansForNewLocations(false, locationTestDoneEvent, LocationUpdateReason.MACRO_EXECUTION);
        // The configured age is scaled by 1000 and compared with millisecond timestamps, so a
        // setting of 60 gives 60000 ms.
        final int maxLocationAgeInMs = 1000 * context.getConfig().getValviRoMaxLocationAge();
        int defaultTimingsDuringSelfTest = 10000;
        if (startedLocationTypes.contains(ILocationCollector.LocationType.GPS) && !context.getConfig().isValviRoGPSOptional())
        {
            // With GPS started and required, the wait becomes the GPS timeout but never less than
            // 10 seconds: a GPS timeout of 25 gives 25000 ms, while 5 stays at 10000 ms.
            defaultTimingsDuringSelfTest = Math.max(1000 * context.getConfig().getGPSTimeout(), 10000);
        }
        try
        {
            // Wait until the location scans have finished or the timeout has elapsed.
            locationTestDoneEvent.waitOne(defaultTimingsDuringSelfTest);
            // The wait's result is not used. After completion or timeout alike, the outcome
            // depends only on the started types and the last stored locations.
            if (startedLocationTypes.isEmpty())
            {
                // With no scan started, manual entry is offered only when passive location is not
                // required and the service allows manual entry; otherwise the step fails at once.
                if (context.getConformity().requiresPassiveLocation() || !context.getBGService().canEnterManualLocation())
                {
                    log.warn("No Passive LocationProvider started!");
                    technicalProblem(messages.getValviRoTestNoLocalizationConfigured());
                }
                else
                {
                    log.debug("No Passive LocationProvider started - ask for manual location ...");
                    ManualResetEvent manualLocationEvent = new ManualResetEvent(false);
                    Intent manualPosIntent = new Intent(getContext().getAndroidContext(), RegisterPositionActivity.class);
                    // Android requires the new-task flag when an activity is started from a
                    // context that is not an activity.
                    manualPosIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().getAndroidContext().startActivity(manualPosIntent);
                    // The listener sets the event with the value true, which the waiting thread
                    // reads back through getResult.
                    getContext().getBGService().getLocationCollector(ILocationCollector.LocationType.MANUAL).registerForUpdates((locationInfo, updateReason) -> {
                        log.debug("Manual location entered");
                        manualLocationEvent.set(true);
                    });

                    // The wait runs on a separate thread, so this method returns at the return
                    // below, and the pass or fail is decided later from that thread.
                    Threading.executeAsync("Wait for manual location", () -> {
                        try
                        {
                            manualLocationEvent.waitOne(30000L);
                        }
                        catch (InterruptedException e)
                        {
                            log.error("Unexpected exception while waiting for manual location! " + e.getMessage(), e);
                            e.printStackTrace();
                        }

                        // Passes only if the event was set with result true. A timeout, or an
                        // interrupt that is logged and falls through, leaves the event unset and
                        // reports the problem.
                        if (!manualLocationEvent.isSet() || !(Boolean) manualLocationEvent.getResult())
                        {
                            log.warn("Manual location was not entered within 30 seconds");
                            technicalProblem(messages.getValviRoTestNoLocalizationConfigured());
                        }
                        else
                        {
                            // Manual location is OK
                            getUI().doAcknowledgeNotification();
                            continueWithNextSelfTest();
                        }
                    });

                }
                return;
            }
            // Gathers each started type whose last location is absent or stale.
            List<ILocationCollector.LocationType> missingLocationTypes = new ArrayList<>();
            // Check if the started location types delivered a recent location.
            if (startedLocationTypes.contains(ILocationCollector.LocationType.GPS))
            {
                // GPS location found ?

                GPSLocation lastGPSLocation = context.getBGService().getLastGPSLocation();
                // Example: with a maximum age of 60000 ms, a fix stamped 70000 ms ago gives
                // timestamp + 60000 < now, so it counts as missing.
                final boolean gpsLocationMissing = lastGPSLocation == null || lastGPSLocation.getTimestamp() + maxLocationAgeInMs < Timing.currentMillisSinceJanuary1970();
                // A stale GPS fix is added to the missing list only when GPS is not configured as
                // optional.
                if (gpsLocationMissing && !context.getConfig().isValviRoGPSOptional())
                {
                    log.warn("Required GPSPosition not received within " + defaultTimingsDuringSelfTest + "ms.");
                    missingLocationTypes.add(ILocationCollector.LocationType.GPS);
                }
                if (gpsLocationMissing)
                {
                    log.info("We do not have a GPSLocation but since LONE_WORKER_GPS_OPTIONAL is True, this is no treated as an error.");
                }
            }
            if (startedLocationTypes.contains(ILocationCollector.LocationType.WIFI))
            {
                // WiFi location not old ?
                WifiLocation lastWIFILocation = context.getBGService().getLastWIFILocation();
                if (lastWIFILocation == null || lastWIFILocation.getTimestamp() + maxLocationAgeInMs < Timing.currentMillisSinceJanuary1970())
                {
                    log.warn("Required WifiLocation not received within " + defaultTimingsDuringSelfTest + "ms.");
                    missingLocationTypes.add(ILocationCollector.LocationType.WIFI);
                }
            }
            if (startedLocationTypes.contains(ILocationCollector.LocationType.BTLE))
            {
                // BTLE location not old?
                BeaconLocation lastBeaconLocation = context.getBGService().getLastBeaconLocation();
                if (lastBeaconLocation == null || lastBeaconLocation.getTimestamp() + maxLocationAgeInMs < Timing.currentMillisSinceJanuary1970())
                {
                    log.warn("Required BeaconLocation not received within " + defaultTimingsDuringSelfTest + "ms.");
                    missingLocationTypes.add(ILocationCollector.LocationType.BTLE);
                }

            }

            if (missingLocationTypes.size() != 0)
            {
                // Fail in strict mode, otherwise inform the user about the problems with the localization
                final String detailString = Arrays.toString(missingLocationTypes.toArray());
                log.warn("No current position could be determined for the following localization types: " + detailString);
                // The missing names appear in bracket form from Arrays.toString, for example
                // [WIFI, BTLE]. Strict mode puts that text into the error; otherwise it goes into
                // a warning and the step still passes.
                if (context.getConfig().isStrictValviRoLocalizationTest())
                {
                    technicalProblem(messages.getValviRoTestLocationErrorDetail(detailString));
                    return;
                }
                context.getBGService().showValviRoLocalizationWarning(detailString);
            }
            // OK
            getUI().doAcknowledgeNotification();
            continueWithNextSelfTest();

        }
        catch (InterruptedException e)
        {
            // An interrupt during the scan wait fails the step, unlike the cord, escape and
            // movement steps, which end silently on interrupt.
            log.warn("Interrupted while waiting for LocalizationTest data." + e);
            technicalProblem(messages.getValviRoTestLocationError());
        }
    }
}
