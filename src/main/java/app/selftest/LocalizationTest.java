/*
 * Localization self-test: it shows an alert task, asks the service config to start scans for new
 * locations, and waits on a latch handed to those scans. It then checks that every started
 * location type (GPS, WiFi, BTLE) has a cached fix newer than the configured maximum age. Under
 * strict localization, stale or missing types fail the step; otherwise they are reported to the
 * server and the step still passes. When no scan type started, the step may open a manual-entry
 * screen and finish from a background thread.
 */
package app.selftest;

import app.beacon2.BeaconLocation;
import app.beacon2.LocationCollector;
import app.beacon2.WifiScanResult;
import app.braderel.SelfTestStep;
import app.braderel.SupervisionTask;
import app.movement2.MovementDetector;
import ch.welvemex.mobile.com.xml.entities.GpsLocation;
import ch.welvemex.mobile.com.xml.entities.TriggerReason;
import ch.welvemex.novaalert.ui.BaseActivity;
import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Timing2;
import app.diagnostics.ValueLatch;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalizationTest extends SelfTestState
{
    private static final Logger2 logger = LoggerFactory2.getLogger(LocalizationTest.class);

    public LocalizationTest(SelfTestController controller, int index)
    {
        super(controller, index, SelfTestStep.SELF_TEST_LOCALIZATION);
    }

    /**
     * Listener for the manual location collector; it ignores the location and the reason, and sets
     * the latch value to true, which is what awaitManualLocation checks.
     */
    private static void onManualLocation(ValueLatch latch, LocationCollector.Location2 location2, TriggerReason triggerReason)
    {
        logger.debug("Manual location entered");
        latch.setValue(true);
    }

    /**
     * Runs on a background thread started by doState, so the step completes or fails here after
     * doState has already returned.
     */
    private void awaitManualLocation(ValueLatch latch)
    {

        try
        {
            // The wait's return value is ignored; success is decided below from isReady and the
            // stored value, so an interrupt simply falls through to that check.
            latch.awaitReady(30 * 1000);
        }
        catch (InterruptedException e)
        {
            logger.error("Unexpected exception while waiting for manual location! " + e.getMessage(), e);
            e.printStackTrace();
        }

        // The latch was created with false, so this is true only if onManualLocation ran within
        // the 30 seconds.
        if (latch.isReady() && (Boolean) latch.getValue())
        {
            getUiController().nextState();
            completeState();
        }
        else
        {
            logger.warn("Manual location was not entered within 30 seconds");
            fail(texts.selfTestLocalizationFailedText());
        }
    }

    @Override
    public void doState()
    {
        setCurrentTask(new SupervisionTask.TriggeredAlert(SelfTestStep.SELF_TEST_LOCALIZATION, texts.selfTestLocalizationText(), context.isActiveFlag(), getContext2().getDeviceSettings(), index, controller.getLastIndex(), context.getStartReason())
        {
            @Override
            public MovementDetector.DetectionState getListener()
            {
                return getAlertStatus();
            }

            @Override
            public boolean isRunning()
            {
                return true;
            }

            @Override
            public void start()
            {
                stopSelfTest();
            }

            @Override
            public void stop()
            {
                skipSelfTest();
            }
        });
        ValueLatch valueLatch = new ValueLatch(false);
        AbstractCollection<LocationCollector.LocationType> types = context.getServiceConfig().initiateScansForNewLocations(false, valueLatch, TriggerReason.MACRO_EXECUTION);

        // The setting is in seconds; for example, 60 gives a maxAge of 60000 ms.
        int maxAge = context.getSettings().getValviRoMaxLocationAge() * 1000;
        int timeOut = 10000;

        //if we include GPS for the LocalizationTest, we are only waiting for as long as defined by the config
        if (types.contains(LocationCollector.LocationType.GPS))
        {
            // With optional GPS the wait stays at 10 s; otherwise it is the GPS timeout with a 10
            // s floor, so 25 s gives 25000 ms and 5 s gives 10000 ms.
            timeOut = context.getSettings().isValviRoGpsOptional() ? 10000 : Math.max(context.getSettings().getGpsTimeout() * 1000, 10000);
        }

        try
        {
            // Whether the latch was released or the wait timed out is not checked; the cached
            // locations read below decide the result.
            valueLatch.awaitReady(timeOut);
            if (types.isEmpty())
            {
                // Manual entry is offered only when the standard needs no passive location and
                // manual location can be entered; otherwise the step fails.
                if (!getContext2().getDeviceSettings().isUsesCharger() && context.getServiceConfig().isManualLocationEnabled())
                {
                    logger.debug("No Passive LocationProvider started - ask for manual location ...");
                    ValueLatch manualLatch = new ValueLatch(false);
                    BaseActivity.navigateTo(getContext2().getContext(), 2131296641, null);
                    getContext2().getServiceConfig().getLocationCollector(LocationCollector.LocationType.MANUAL).registerListener((t, u) -> onManualLocation(manualLatch, t, u));
                    AsyncRunner.runAsync("Wait for manual location", () -> awaitManualLocation(manualLatch));
                }
                else
                {
                    logger.warn("No Passive LocationProvider started!");
                    fail(texts.selfTestLocalizationFailedText());
                }
                return;
            }

            List<LocationCollector.LocationType> locationNotOk = new ArrayList<>();
            if (types.contains(LocationCollector.LocationType.GPS))
            {
                GpsLocation x = context.getServiceConfig().getGpsLocation();
                boolean errorOccurred = true;
                if (x != null)
                {
                    // A fix is stale when its timestamp plus maxAge is before now. With maxAge
                    // 60000 ms, a fix 90000 ms old is stale and one 30000 ms old is fresh; a null
                    // fix counts as an error.
                    errorOccurred = (x.getTimestamp() + maxAge < Timing2.currentTimeMillis());
                }
                // A GPS error counts against the step only when GPS is not optional.
                if (errorOccurred && !context.getSettings().isValviRoGpsOptional())
                {
                    logger.warn("Required GPSPosition not received within " + timeOut + "ms.");
                    locationNotOk.add(LocationCollector.LocationType.GPS);
                }
                if (errorOccurred)
                {
                    logger.info("We do not have a GPSLocation but since LONE_WORKER_GPS_OPTIONAL is True, this is no treated as an error.");
                }
            }
            // WiFi and beacon fixes use the same freshness rule as GPS but have no optional
            // setting, so a stale or missing fix of a started type always joins the list.
            if (types.contains(LocationCollector.LocationType.WIFI))
            {
                WifiScanResult x = context.getServiceConfig().getWifiScanResult();
                boolean errorOccurred = true;
                if (x != null)
                {
                    errorOccurred = (x.getTimestamp() + maxAge < Timing2.currentTimeMillis());
                }
                if (errorOccurred)
                {
                    logger.warn("Required WifiLocation not received within " + timeOut + "ms.");
                    locationNotOk.add(LocationCollector.LocationType.WIFI);
                }
            }
            if (types.contains(LocationCollector.LocationType.BTLE))
            {
                BeaconLocation x = context.getServiceConfig().getBeaconLocation();
                boolean errorOccurred = true;
                if (x != null)
                {
                    errorOccurred = (x.getTimestamp() + maxAge < Timing2.currentTimeMillis());
                }
                if (errorOccurred)
                {
                    logger.warn("Required BeaconLocation not received within " + timeOut + "ms.");
                    locationNotOk.add(LocationCollector.LocationType.BTLE);
                }
            }
            if (locationNotOk.size() != 0)
            {
                // Builds a bracketed, comma-separated list of the failing types, used in the log
                // and then in either the failure text or the server report.
                String locationTypes = Arrays.toString(locationNotOk.toArray());
                logger.warn("No current position could be determined for the following localization types: " + locationTypes);
                // Strict mode fails the step; otherwise the types are sent to the server and the
                // step still advances below.
                if (context.getSettings().isValviRoStrictLocalization())
                {
                    fail(texts.selfTestLocalizationTypesFailedText(locationTypes));
                    return;
                }
                else
                {
                    context.getServiceConfig().sendDeviceErrorToServerForErrorProtocol(locationTypes);
                }
            }
            getUiController().nextState();
            completeState();
        }
        catch (InterruptedException e)
        {
            // An interrupt here fails the step with the interrupted text rather than returning
            // silently.
            logger.warn("Interrupted while waiting for LocalizationTest data." + e);
            fail(texts.selfTestLocalizationInterruptedText());
        }
    }
}
