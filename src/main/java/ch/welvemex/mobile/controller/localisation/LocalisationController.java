/*
 * Keeps one collector per location type, records the newest location of each type in memory and on
 * disk, and hands every new location to statistics, macros, the route check and the background
 * service. Locations arrive three ways: passive and user-driven collectors push them through
 * registered callbacks, active collectors are scanned by one-shot timer tasks that reschedule
 * through checkCollectorState, and scanForImmediateLocation runs one thread per requested type.
 * All paths meet in updateLastLocationFor, which also releases any immediate scan waiting on that
 * type through the nextLocation events. Configuration, ValviRo and route changes arrive through
 * the background listener and re-run checkCollectorState for every collector.
 */
package ch.welvemex.mobile.controller.localisation;

import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.common.Timing.Task;
import ch.welvemex.mobile.controller.AsyncInfoError;
import ch.welvemex.mobile.controller.BackgroundEventAdapter;
import ch.welvemex.mobile.controller.IBackgroundService;
import ch.welvemex.mobile.controller.PersistanceManager;
import ch.welvemex.mobile.controller.StatisticsCollector;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.localisation.ILocationCollector.CollectorType;
import ch.welvemex.mobile.controller.localisation.ILocationCollector.ILocation;
import ch.welvemex.mobile.controller.localisation.ILocationCollector.ILocationUpdatedCallback;
import ch.welvemex.mobile.controller.localisation.ILocationCollector.LocationType;
import ch.welvemex.mobile.controller.valviRo.ValviRoState;
import ch.welvemex.mobile.controller.routeControl.RoutesUIState;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Keeps track of all the location collectors.
 * Collectors are polled or gather locations themselves in the background.
 * Each collector has its separate task that is scheduled and updates the lastLocations object.
 */
public class LocalisationController {

    private static final String LAST_LOCATION_PREFIX = "last_location_";
    private static final Logger log = LoggerFactory.getLogger(LocalisationController.class);
    private final StatisticsCollector statisticsCollector;
    private final IBackgroundService service;
    /**
     * Holds one pending event per type while an immediate scan waits on a passive collector;
     * updateLastLocationFor sets it and empties the slot. Guarded by synchronizing on the map
     * itself.
     */
    private final Map<LocationType, ManualResetEvent> nextLocation;
    /**
     * Pending background task per active collector; a null value means no task is scheduled.
     * Guarded by synchronizing on the map itself.
     */
    private final Map<ILocationCollector, Task> collectionTasks;
    /**
     * Newest location per type, seeded from disk at construction and accessed under its own
     * monitor; a missing key reads as NOT_AVAILABLE.
     */
    private final Map<LocationType, ILocation> lastLocations;
    /**
     * Callbacks registered on push-based collectors, kept so shutdown and a GPS collector swap can
     * unregister them.
     */
    private final Map<ILocationCollector, ILocationUpdatedCallback> updateCallbacks;
    private final Configuration config;
    private final Map<LocationType, ILocationCollector> locationCollectors;
    private final BackgroundEventAdapter backgroundEventAdapter;
    /**
     * Set by shutdown; scans that finish afterwards check it to drop or just log their late
     * result.
     */
    private boolean shutdown;
    private ILocationCollectorUpdate updater;
    private IRouteService routeService;

    /**
     * Registers the background listener first, then keeps only available collectors, the first one
     * per LocationType winning; e.g. two available GPS collectors keep the first and log an error
     * for the second. Each kept collector gets its persisted last location, and push-based ones
     * get an update callback. The constructor neither starts collectors nor schedules tasks; that
     * happens in checkCollectorState.
     */
    public LocalisationController(IBackgroundService service, Configuration config, List<ILocationCollector> locationCollectors, StatisticsCollector statisticsCollector, ILocationCollectorUpdate updater) {
        this.updater = updater;
        this.service = service;
        this.statisticsCollector = statisticsCollector;
        this.nextLocation = new HashMap<>();
        this.collectionTasks = new HashMap<>();
        this.lastLocations = new HashMap<>();
        this.updateCallbacks = new HashMap<>();
        this.config = config;
        this.locationCollectors = new HashMap<>();
        backgroundEventAdapter = createBackgroundEventAdapter();
        service.addBackgroundListener(backgroundEventAdapter);
        EnumSet<LocationType> existing = EnumSet.noneOf(LocationType.class);
        for (ILocationCollector collector : locationCollectors) {
            // Every collector gets the service, including ones skipped below as unavailable.
            collector.setBackgroundService(service);

            if (collector.isAvailable()) {

                LocationType newType = collector.getLocationType();
                if(existing.contains(newType)) {
                    log.error("There is already a locationCollector for " + collector.getLocationType() + " so we ignore " + collector.getName());
                } else {
                    existing.add(newType);
                    this.locationCollectors.put(newType, collector);

                    if (isLocationGatheredAsync(collector)) {
                        registerPassiveUpdatedCallback(collector);
                    }
                    ILocation lastLocation = unpersistLastLocationFor(newType);
                    // The collector and the map share the same restored value, or NO_LOCATION when
                    // nothing usable was on disk.
                    collector.setLastScannedLocation(lastLocation);
                    this.lastLocations.put(newType, lastLocation);
                }
            } else {
                log.info("Ignoring unavailable collector for " + collector.getLocationType() + " " + collector.getName());
            }

        }

    }
    /**
     * Derives the type from the location's class; any class other than QR code, NFC or manual is
     * logged and stored under MANUAL, the default.
     */
    public void setCurrentLocation(ILocation location, LocationUpdateReason reason) {
        LocationType type = LocationType.MANUAL;
        if (location instanceof QRCodeLocation) {
            type = LocationType.QRCODE;
        } else if (location instanceof NfcLocation) {
            type = LocationType.NFC;
        } else if (location instanceof ManualLocation) {
            type = LocationType.MANUAL;
        } else {
             log.error("Cannot get LocationType for " + location);
        }

        updateLastLocationFor(type, location, reason);
    }

    /**
     * returns the first {LocationCollector} registered for the {LocationType}
     */
    public ILocationCollector getLocationCollector(LocationType locationType){
        return this.locationCollectors.get(locationType);
    }

    public void setRouteService(IRouteService routeService) {
        this.routeService = routeService;
    }

    /**
     * Start all immediate location scans in parallel and wait for results
     * Passive location collectors are waited for until they report a new location or time out
     * @param updateReason the reason this scan is triggered
     * @param immediateLocationTypes the types of the collectors where the scan should be initiated
     * @return found locations
     */
    public Map<LocationType, ILocation> scanForImmediateLocation(LocationUpdateReason updateReason,final LocationType...immediateLocationTypes) {
        // Synchronized because every scan thread writes into it concurrently.
        final Map<LocationType, ILocation> res = Collections.synchronizedMap(new HashMap<LocationType, ILocation>());
        //List of threads that should be waited for
        List<Thread> tasks = new ArrayList<>();
        // Each join waits at most the largest collector timeout, floored at 1000 ms; e.g. timeouts
        // 800 and 3000 give 3000 for every join. Joins run one after another, so the total wait
        // can be longer. Every requested type needs a registered collector, since the lookup
        // result is used without a null check.
        int maxTimeout = 1000;

        for (int i = 0; i < immediateLocationTypes.length; i++) {
            final LocationType type = immediateLocationTypes[i];
            final ILocationCollector collector = this.locationCollectors.get(type);
            int timeout = collector.getImmediateScanTimeout();
            Thread current = createScanImmediatellyForLocationTask(res, type, collector, timeout, updateReason);
            if (timeout > maxTimeout) {
                maxTimeout = timeout;
            }
            current.start();
            tasks.add(current);
        }
        //Wait for each task
        for (Thread task : tasks
                ) {
            try {
                task.join(maxTimeout);
            } catch (InterruptedException e) {
                LocalisationController.log.error("Exception while waiting for locationScan: ", e);

            }
        }
        // A thread still running after its join leaves its type absent here, but it keeps the same
        // map and may still add to it after return.
        return res;
    }

    /**
     * Start all immediate location scans in parallel and wait for results
     * Passive location collectors are waited for until they report a new location or time out
     * @param updateReason the reason this scan is triggered
     * @param immediateLocationTypes the types of the collectors where the scan should be initiated
     * @param gpsTimeout timeout used for triggering a GPS update
     * @return found locations
     */
    public Map<LocationType, ILocation> scanForImmediateLocation(LocationUpdateReason updateReason, int gpsTimeout,final LocationType...immediateLocationTypes) {
        // Same as the other overload except that GPS scans with gpsTimeout instead of its
        // collector's timeout, and every join waits gpsTimeout whatever the other collectors'
        // timeouts are.
        final Map<LocationType, ILocation> res = Collections.synchronizedMap(new HashMap<LocationType, ILocation>());
        //List of threads that should be waited for
        List<Thread> tasks = new ArrayList<>();

        for (int i = 0; i < immediateLocationTypes.length; i++) {
            final LocationType type = immediateLocationTypes[i];
            final ILocationCollector collector = this.locationCollectors.get(type);
            int timeout = type == LocationType.GPS ? gpsTimeout : collector.getImmediateScanTimeout(); // if GPS is set to passive update, the timeout is handled manually in createScanImmediatellyForLocationTask
            Thread current = createScanImmediatellyForLocationTask(res, type, collector, timeout, updateReason);

            current.start();
            tasks.add(current);
        }
        //Wait for each task
        for (Thread task : tasks
                ) {
            try {
                task.join(gpsTimeout);
            } catch (InterruptedException e) {
                LocalisationController.log.error("Exception while waiting for locationScan: ", e);
            }
        }
        return res;
    }

    /**
     * Builds, without starting, the thread for one type. Passive collectors are not scanned
     * directly: the thread parks an event in nextLocation and waits for updateLastLocationFor to
     * set it, then copies the stored location. Other collectors are scanned synchronously and the
     * result stored through updateLastLocationFor unless it is a PredefinedLocation.
     */
    protected Thread createScanImmediatellyForLocationTask(final Map<LocationType, ILocation> res, final LocationType type, final ILocationCollector collector, final int timeout, final LocationUpdateReason updateReason) {
        return new Thread(new Runnable() {
            @Override
            public void run() {

                collector.beforeImmediateScan();
                if (type == LocationType.GPS) {
                    // Triggers a precise scan on every collector with no delay, lasting the scan
                    // timeout.
                    triggerGPSScan(0, timeout, true);
                }

                if (CollectorType.PASSIVE.equals(collector.isPassiveCollector())){
                    // if collector is passive, we try to get the updated location within the specified timeout
                    ManualResetEvent<ILocation> r = new ManualResetEvent<>(false);
                    // Putting the event replaces any earlier waiter for the same type; that
                    // earlier one then ends only through its own timeout.
                    synchronized (nextLocation) {
                        nextLocation.put(type, r);
                    }
                    try {
                        // GPS waits 500 ms past the triggered scan duration, e.g. 5000 ms becomes
                        // 5500 ms; other types wait exactly their timeout.
                        int bufferedTimeout = (type == LocationType.GPS) ? (timeout + 500) : timeout;
                        if (r.waitOne(bufferedTimeout)) {
                            synchronized (lastLocations) {
                                // Copies the value updateLastLocationFor stored just before
                                // setting the event, not a payload of the event.
                                res.put(type, lastLocations.get(type));
                            }
                        } else {
                            // A timeout is reported as the TIMEOUT marker rather than as a missing
                            // key.
                            res.put(type, ILocation.TIMEOUT);
                            log.info("Timed out while waiting for passive location " + type);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The raw result goes into the returned map even when it is a
                    // PredefinedLocation; only the stored state skips those.
                    ILocation fresh = collector.scanForLocation(timeout);
                    res.put(type, fresh);
                    if(!(fresh instanceof PredefinedLocation)){
                        updateLastLocationFor(type, fresh, updateReason);
                        // The location is already stored when shutdown is seen; this only logs it.
                        if (shutdown) log.debug("Collector was shutdown while collecting! " + type);
                    }
                }

            }
        });
    }

    /**
     * Each call runs the full update path, so statistics, macros and persistence also see
     * NO_LOCATION. Passing NO_LOCATION keeps updateLastLocationFor from calling back into this
     * method and from releasing waiting scans.
     */
    public void clearLastManualOrQROrNFCLocation() {
        updateLastLocationFor(LocationType.MANUAL, ILocation.NO_LOCATION, LocationUpdateReason.UNKNOWN);
        updateLastLocationFor(LocationType.QRCODE, ILocation.NO_LOCATION, LocationUpdateReason.UNKNOWN);
        updateLastLocationFor(LocationType.NFC, ILocation.NO_LOCATION, LocationUpdateReason.UNKNOWN);
    }

    /**
     * Unregisters push callbacks, cancels pending tasks, shuts every collector down and finally
     * removes the background listener. The maps are kept, so getLastLocationFor still answers
     * afterwards.
     */
    public void shutdown() {
        shutdown = true;
        //unregister callbacks

        for (Entry<ILocationCollector, ILocationCollector.ILocationUpdatedCallback> ce : this.updateCallbacks.entrySet()) {
            ce.getKey().unregisterForUpdates(ce.getValue());
        }

        //stops tasks
        synchronized (collectionTasks) {
            for (Task task : collectionTasks.values()) {
                if (task != null) {
                    // Null entries mark slots whose task already ran or was stopped.
                    task.cancel();
                }
            }
        }
        for (ILocationCollector collector : this.locationCollectors.values()) {
            collector.shutdown();
        }

        service.removeBackgroundListener(backgroundEventAdapter);
    }

    /**
     * The callback reads the collector's type on each call and routes pushed locations into
     * updateLastLocationFor; the map keeps it for later unregistering.
     */
    protected void registerPassiveUpdatedCallback(final ILocationCollector collector) {
        ILocationCollector.ILocationUpdatedCallback callback = new ILocationCollector.ILocationUpdatedCallback() {
            @Override
            public void onNewLocation(ILocation location, LocationUpdateReason updateReason) {
                updateLastLocationFor(collector.getLocationType(), location, updateReason);
            }
        };
        this.updateCallbacks.put(collector, callback);
        collector.registerForUpdates(callback);
    }

    /**
     * Restores the stored location for a type, returning NO_LOCATION on any failure or invalid
     * value. Without a binary file it reads JSON for the type's concrete class; with one it reads
     * the binary form, whose first UTF string names the class to instantiate, and then also writes
     * that location out as JSON.
     */
    private ILocation unpersistLastLocationFor(LocationType locationType) {
        if (!PersistanceManager.persistanceIsSupported()){
            return ILocation.NO_LOCATION;
        }

        String name = LAST_LOCATION_PREFIX + locationType.name();
        if(!PersistanceManager.binFileExists(name)){
            try {
                log.debug("Persistence: Try to read location of type " + locationType);
                Class<? extends ILocation> clazz = null;
                // A type not handled by this switch leaves clazz null and yields NO_LOCATION.
                switch (locationType) {

                    case WIFI:
                        clazz = WifiLocation.class;
                        break;
                    case BTLE:
                        clazz = BeaconLocation.class;
                        break;
                    case NFC:
                        clazz = NfcLocation.class;
                        break;
                    case GPS:
                        clazz = PersistableGPSLocation.class;
                        break;
                    case QRCODE:
                        clazz = QRCodeLocation.class;
                        break;
                    case MANUAL:
                        clazz = ManualLocation.class;
                        break;
                }

                if (clazz == null) {
                    log.error("Persistence: Unable to read location of type " + locationType);
                    return ILocation.NO_LOCATION;
                }
                // Null means no JSON location is stored for this type.
                ILocation iLocation = PersistanceManager.readFromJson(name, clazz);
                if (iLocation == null){
                    log.debug("Persistence: Location of type " + locationType + " is not available.");
                    return ILocation.NO_LOCATION;
                }else if(!iLocation.isLocationValid()){
                    log.debug("Persistence: Location of type " + locationType + " is not valid.");
                    return ILocation.NO_LOCATION;
                }else {
                    return iLocation;
                }

            } catch (Exception e) {
                log.error("Persistence: Failed to read location of type " + locationType + " - " + e.getMessage(), e);
                return ILocation.NO_LOCATION;
            }
        }else {
            try {
                DataInputStream dis = PersistanceManager.openForRead(name);
                ILocation iLocation;
                try {
                    String classname = dis.readUTF();
                    // Needs a public no-argument constructor on the named class, as ManualLocation
                    // provides.
                    iLocation = (ILocation) Class.forName(classname).newInstance();
                    iLocation.unpersist(dis);
                } finally {
                    // Closed in finally so the stream is released even when unpersist throws; the
                    // outer catch then returns NO_LOCATION.
                    dis.close();
                }

                if (!iLocation.isLocationValid()) {
                    log.debug("Persistence: Location of type " + locationType + " is not valid.");
                    return ILocation.NO_LOCATION;
                }

                try {
                    log.debug("Persistence: Try to write " + locationType);
                    // A failed JSON write is only logged; the binary result is still returned.
                    PersistanceManager.writeTosJson(LAST_LOCATION_PREFIX + locationType.name(), iLocation);
                } catch (Exception e) {
                    log.error("Persistence: Could not write location: " + e.getMessage(), e);
                }

                return iLocation;
            }catch (Exception e){
                log.info("Could not read location from disk(Probably not configured): " + e, e);
                return ILocation.NO_LOCATION;
            }
        }
    }

    public void notifyConfigChanged() {
        reloadConfiguration();
    }

    /**
     * Pushes the same shared config into every collector, then recomputes each one's running
     * state.
     */
    protected void reloadConfiguration() {
        for (ILocationCollector collector : this.locationCollectors.values()) {
            collector.reloadConfig(config);
            checkCollectorState(collector);
        }
    }

    /**
     * A collector runs only if it is enabled and the mode is "ALWAYS", or "ONLY_WHILE_VALVIRO"
     * with a lone worker or route active. Any other mode value stops it. Nothing else starts
     * collectors, so they stay stopped until the configuration is reloaded.
     */
    protected void checkCollectorState(ILocationCollector collector) {
        String valviRoMode = config.getLocalizationMode();
        boolean running = collector.isEnabled() &&
                (("ALWAYS".equals(valviRoMode)) ||
                        ("ONLY_WHILE_VALVIRO".equals(valviRoMode) && (service.isValviRoRunning() || service.isRouteActive())));
        log.debug("LocalisationState for " + valviRoMode + " " + collector.getName() + " running: " + running);

        // Push-based collectors only toggle running; active ones also need a timer task for each
        // scan. A collector of any other CollectorType is left untouched.
        if (isLocationGatheredAsync(collector)) {
            collector.setRunning(running);
        } else if (CollectorType.ACTIVE.equals(collector.isPassiveCollector())) {
            if (running) {
                collector.setRunning(true);
                // Schedules only when no task is pending, so repeated checks do not stack tasks.
                ensureBackgroundTaskIsRunningFor(collector);
            } else {
                collector.setRunning(false);
                ensureBackgroundTaskIsStoppedFor(collector);
            }
        }
    }

    /**
     * WITH_USER counts like PASSIVE: both get a callback and deliver locations themselves instead
     * of being scanned on a timer.
     */
    private boolean isLocationGatheredAsync(ILocationCollector collector) {
        return CollectorType.PASSIVE.equals(collector.isPassiveCollector()) || CollectorType.WITH_USER.equals(collector.isPassiveCollector());
    }

    /**
     * Schedules a one-shot task that fires after the background scan interval and scans once; the
     * next task comes from checkCollectorState at the end of that scan, so the interval runs from
     * the end of one scan to the start of the next.
     */
    private void ensureBackgroundTaskIsRunningFor(final ILocationCollector collector) {
        synchronized (collectionTasks) {
            Task collectionTask = collectionTasks.get(collector);
            // status 2: the previous task is no longer scheduled
            if (collectionTask == null || collectionTask.getStatus() == 2) {
                collectionTask = Timing.createOnetimeTask(collector.getBackgroundScanInterval(), new Runnable() {
                    @Override
                    public void run() {
                        collectBackgroundLocationFrom(collector, LocationUpdateReason.PERIODIC_UPDATE);
                    }
                }, true);
                collectionTasks.put(collector, collectionTask);
            }
        }
    }

    /**
     * Runs on the timer task: scans with the background timeout, stores the result, clears the
     * collector's task slot and rechecks state, which schedules the next scan while the collector
     * should still run. After shutdown it returns before storing, so no further task is scheduled.
     */
    protected void collectBackgroundLocationFrom(final ILocationCollector collector, final LocationUpdateReason updateReason) {
        log.debug("Collecting Location: " + collector.getName());
        ILocation location = null;
        try {
            location = collector.scanForLocation(collector.getBackgroundScanTimeout());
            if (shutdown) {
                log.debug("Collector was shutdown while collecting!");
                return;
            }
            // Unlike immediate scans, background results are stored even when they are
            // PredefinedLocation.
            updateLastLocationFor(collector.getLocationType(), location, updateReason);
            synchronized (collectionTasks) {
                // Cleared after a scan, and after an exception below, so checkCollectorState
                // schedules the next task.
                collectionTasks.put(collector, null);
            }
        } catch (Throwable e) {
            log.fatal("Unexpected Error while scanning for Location using " + collector.getName(), e);
            synchronized (collectionTasks) {
                collectionTasks.put(collector, null);
            }
        }
        // Also reached after an error, so a failing scan is retried one interval later while the
        // collector should run.
        checkCollectorState(collector);
    }

    /**
     * Central sink for every new location, whatever its source. Steps run in order: statistics,
     * beacon-age check for GPS, action tags that end processing, route check, clearing older
     * manual, QR or NFC entries, storing, releasing a waiting scan, immediate sending of user
     * locations, macros and persistence.
     */
    protected void updateLastLocationFor(final LocationType type, final ILocation location, final LocationUpdateReason updateReason) {

        log.debug("New " + type.toString() + " " + location);

        statisticsCollector.reportNewLocation(type, location, updateReason);

        // With this option set, each beacon update recomputes whether the last beacon is too old,
        // and when that flag flips the GPS collector's config and running state are reloaded.
        if (config.isGPSOnlyIfNoBeacon() && LocationType.BTLE.equals(type)) {
            log.debug("Checking GPS required");
            boolean before = config.isBeaconLocationTooOld();
            boolean tooOld = true;
            if (location instanceof BeaconLocation) {
                BeaconLocation bl = (BeaconLocation) location;
                // A beacon is too old when older than one scan cycle (interval plus timeout,
                // seconds converted to ms) times the history size; e.g. interval 10, timeout 5,
                // history 3 gives 45000 ms.
                long dif = Timing.currentMillisSinceJanuary1970() - (config.getBTScanInterval() + config.getBTScanTimeout()) * 1000 * config.getBeaconHistorySize();
                tooOld = bl.getTimestamp() < dif;
                log.debug("Last location too old: " + tooOld + " age: " + (Timing.currentMillisSinceJanuary1970() - bl.getTimestamp()) / 1000 + "s");
                config.setBeaconLocationTooOld(tooOld);
            } else {
                // Any non-beacon value, such as NO_LOCATION or TIMEOUT, counts as too old.
                config.setBeaconLocationTooOld(true);
            }
            if (before != config.isBeaconLocationTooOld()) {
                log.debug("Beacon Location too old changed, check state:" + config.isBeaconLocationTooOld());
                ILocationCollector collector = this.locationCollectors.get(LocationType.GPS);
                if (collector != null) {
                    collector.reloadConfig(config);
                    checkCollectorState(collector);
                }

            }
        }

        //location was scanned, check if its a NFC or QRCode Tag containing an action
        boolean isNFC = location instanceof NfcLocation;
        if (isNFC || location instanceof QRCodeLocation) {
            String loc = null;
            if (isNFC) {
                loc = ((NfcLocation) location).getLocation();
            } else {
                loc = ((QRCodeLocation) location).getCode();
            }

            // A code starting with NA: is an action tag: the text after the three-character prefix
            // goes to performTagActions on another thread, e.g. NA:xyz passes xyz. Returning here
            // means the tag is not stored, persisted or sent as a location, though statistics
            // already saw it.
            if (!StringUtilities.isNullOrEmpty(loc) && loc.startsWith("NA:")) {
                log.info("Found an Action Tag, not using it as a location");
                final String locCode = loc;
                Threading.executeAsync("Perform Tag Action", new Runnable() {
                    @Override
                    public void run() {
                        LocalisationController.this.service.performTagActions(locCode.substring(3), location, "");
                    }
                });

                return;
            }
        }

        try {
            // The route result is only logged; exceptions are caught so route problems never stop
            // the update.
            if (this.routeService != null && this.routeService.isLocationOnRoute(type, location)) {
                LocalisationController.log.debug("This position is used by a route. But we also treat it as a normal location");
            }
        } catch (Exception e) {
            LocalisationController.log.error("Unexpected Exception while showing the RouteService a new location.", e);
        }

        // A real manual, QR or NFC location first clears all three types, so only the newest of
        // them remains once it is stored below. The NO_LOCATION check keeps the clearing calls
        // from recursing.
        if (location != ILocation.NO_LOCATION && (LocationType.NFC.equals(type) || LocationType.QRCODE.equals(type) || LocationType.MANUAL.equals(type))) {
            clearLastManualOrQROrNFCLocation();
        }

        synchronized (lastLocations) {
            lastLocations.put(type, location);
        }
        synchronized (this.nextLocation) {
            ManualResetEvent r;
            r = this.nextLocation.get(type);
            // NO_LOCATION from clearing NFC, QR or manual does not release a waiting scan.
            if (r != null && (location != ILocation.NO_LOCATION || !(LocationType.NFC.equals(type) || LocationType.QRCODE.equals(type) || LocationType.MANUAL.equals(type)))) {
                r.set();
                // Emptying the slot stops later updates from setting the same event again; the
                // next immediate scan parks a fresh one.
                nextLocation.put(type, null);
            }
        }


        //send the location immediately if it was scanned or entered by the user
        if (isNFC || (location instanceof QRCodeLocation) || (location instanceof ManualLocation)) {
            // Sent on another thread; a failed send is logged and reported as error 621 with the
            // location.
            Threading.executeAsync("immediate manual location sending", new Runnable() {
                @Override
                public void run() {
                    if (!LocalisationController.this.service.sendLocationImmediatelly(location, updateReason)) {
                        LocalisationController.log.error("Could not send Location after NFC-Scanning");

                        LocalisationController.this.service.newErrorOccured(new AsyncInfoError(621, "", location));
                    }
                }
            });
        }

        //trigger the macros that may use this location
        service.triggerMacroOnLocation(type, location);
        // Macros and the change notification run for every type, including NO_LOCATION clears.
        service.onLocationChanged();

        //persist the newly retrieved location on the disk
        if (!PersistanceManager.persistanceIsSupported()){
            return;
        }

        try {
            log.debug("Persistence: Try to write " + type);
            // Each type has its own key, prefix plus enum name, the same key
            // unpersistLastLocationFor reads; write errors are only logged.
            PersistanceManager.writeTosJson(LAST_LOCATION_PREFIX + type.name(), location);
        } catch (Exception e) {
            log.error("Persistence: Could not write location: " + e.getMessage(), e);
        }

    }

    /**
     * Cancels any pending task and empties the slot, so a later ensureBackgroundTaskIsRunningFor
     * schedules anew. A scan already in progress still completes and then rechecks state.
     */
    private void ensureBackgroundTaskIsStoppedFor(final ILocationCollector collector) {
        synchronized (collectionTasks) {
            Task collectionTask = collectionTasks.get(collector);
            if (collectionTask != null) {
                collectionTask.cancel();
                collectionTasks.put(collector, null);
            }
        }

    }


    protected BackgroundEventAdapter createBackgroundEventAdapter() {
        return new BackgroundEventAdapter() {

            @Override
            public void configChanged(boolean signalStrenghtChanged, boolean geopingChanged, boolean localizationChanged) {
                // On a geoping change the updater may return a different GPS collector; the old
                // one is unsubscribed, its task stopped and shut down before the new one is
                // subscribed and put in place. The new one is always given a push callback, and
                // reloadConfiguration below sets its running state.
                if(geopingChanged) {
                    try {
                        ILocationCollector current = locationCollectors.get(LocationType.GPS);
                        ILocationCollector newGpsCollector = updater.updateGpsCollector(current);
                        if (newGpsCollector != current) {
                            log.debug("GPSLocationCollector: Update GPS location collector to " + newGpsCollector.getName());
                            if (current != null) {
                                ILocationCollector.ILocationUpdatedCallback oldCallback = updateCallbacks.remove(current);
                                if (oldCallback != null) {
                                    current.unregisterForUpdates(oldCallback);
                                }
                                ensureBackgroundTaskIsStoppedFor(current);
                                current.shutdown();
                            }
                            registerPassiveUpdatedCallback(newGpsCollector);
                            locationCollectors.put(LocationType.GPS, newGpsCollector);
                        }
                    } catch (Exception e) {
                        log.error("GPSLocationCollector: Unexpected exception while updating GPS location collector! " + e.getMessage(), e);
                    }
                }
                // Runs on every config change, whether or not the GPS collector was swapped.
                reloadConfiguration();
            }

            @Override
            public void valviRoStateChanged(ValviRoState valviRoState) {
                reloadConfiguration();
            }

            @Override
            public void routesStateChanged(RoutesUIState routeState) {
                reloadConfiguration();
            }

            @Override
            public void triggerAccurateLocations(long delay, long duration) {
                // Delay and duration pass straight through as a precise scan.
                triggerGPSScan(delay, duration, true);
            }
        };
    }

    /**
     * Sent to every collector, not only the GPS one.
     */
    protected void triggerGPSScan(long delay, long duration, boolean precise) {
        for (ILocationCollector collector : this.locationCollectors.values()) {
            collector.triggerGPSScan(delay, duration, precise);
        }
    }

    /**
     * Copies under the lock so callers get a snapshot; a type with no entry maps to NOT_AVAILABLE,
     * unlike a type whose stored value is NO_LOCATION.
     */
    public Map<LocationType, ILocation> getLastLocationsFor(EnumSet<LocationType> locationTypes) {
        Map<LocationType, ILocation> res = new HashMap<>();
        synchronized (lastLocations) {
            for (LocationType type : locationTypes) {
                res.put(type, lastLocations.containsKey(type) ? lastLocations.get(type) : ILocation.NOT_AVAILABLE);
            }
            return res;
        }
    }

    public ILocation getLastLocationFor(LocationType type) {
        synchronized (lastLocations) {
            return lastLocations.containsKey(type) ? lastLocations.get(type) : ILocation.NOT_AVAILABLE;
        }
    }


    /**
     * Set through setRouteService; while unset, updates skip the route check.
     */
    public interface IRouteService {
        boolean isLocationOnRoute(LocationType type, ILocation location);
    }
}
