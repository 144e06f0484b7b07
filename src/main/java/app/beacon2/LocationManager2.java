/*
 * Coordinates location collectors keyed by LocationType. The constructor keeps one available
 * collector per type, loads its last persisted location and registers listeners on passive ones.
 * Device callbacks reset the collectors and pass them to updateState, which starts or stops them;
 * for active collectors it schedules one-shot timers whose collect run publishes and reschedules.
 * Locations from listeners, timers, scan threads and reportLocation all go through
 * publishLocation, which logs them, handles action tags, records them, wakes waiting scan threads,
 * sends them to the host and persists them. scanLocations and scanAll start one thread per
 * requested type and join each with a timeout.
 */
package app.beacon2;

import static app.beacon2.LocationCollector.CollectionMode.PASSIVE;
import static app.beacon2.LocationCollector.LocationType.GPS;
import static app.beacon2.LocationCollector.LocationType.LCL;
import static app.beacon2.LocationCollector.LocationType.MANUAL;
import static app.beacon2.LocationCollector.LocationType.NFC;
import static app.beacon2.LocationCollector.LocationType.QRCODE;
import static ch.welvemex.mobile.com.xml.entities.TriggerReason.UNKNOWN;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import app.beacon2.LocationCollector.CollectionMode;
import app.beacon2.LocationCollector.Location2;
import app.beacon2.LocationCollector.LocationListener;
import app.beacon2.LocationCollector.LocationType;
import app.config.AppConfig;
import app.braderel.SelfTestStep;
import ch.welvemex.mobile.controller.routeControl.RoutesUIState;
import ch.welvemex.mobile.com.xml.entities.TriggerReason;
import connection.AlertEvent;
import connection.ConnectionStats;
import connection.DeviceCallbacks;
import connection.EmptyDeviceListener;
import connection.Persistence;
import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;
import app.diagnostics.Timing2.TimingTaskHandle;
import app.diagnostics.ValueLatch;

public class LocationManager2 {

    /**
     * Holds the latch of a scan thread waiting for a passive collector. publishLocation signals it
     * and sets the entry to null. Guarded by synchronizing on the map itself.
     */
    private final Map<LocationType, ValueLatch> pendingCollections;
    private final DeviceCallbacks host;
    private final ConnectionStats sink;
    /**
     * Latest published location per type, guarded by its own monitor. getLocation returns
     * NOT_AVAILABLE for types that have no entry.
     */
    private final Map<LocationType, LocationCollector.Location2> lastLocations;
    private final EmptyDeviceListener sessionCallback;
    /**
     * Listener of each collector registered through registerCollector, kept so shutdown and a GPS
     * replacement can unregister it.
     */
    private final Map<LocationCollector, LocationListener> collectorListeners;
    /**
     * Pending one-shot collection per active collector. A null value, or a handle with status 2,
     * lets scheduleCollection create a new timer. Guarded by synchronized (timers).
     */
    private final Map<LocationCollector, TimingTaskHandle> timers;

    private final AppConfig settings;
    /**
     * One collector per type. Only collectors that were available at construction are stored, and
     * the GPS entry can later be replaced by the selector.
     */
    private final Map<LocationType, LocationCollector> collectors;
	private RouteObserver routeObserver;
	private CollectorSelector collectorSelector;
	/**
	 * Set by shutdown. collect checks it after a scan returns and then drops the result.
	 */
	private boolean isShutdown;

	private static final Logger2 logger = LoggerFactory2.getLogger(LocationManager2.class);
	
	/**
	 * The flag is set first so a scan that is still running discards its result. Listeners,
	 * timers, collectors and the device callback are then released in turn.
	 */
	public void shutdown() {
        // unregister all listeners
        isShutdown = true;
        for (Entry<LocationCollector, LocationListener> e : collectorListeners.entrySet()) {
            LocationCollector lc = e.getKey();
            LocationListener ll = e.getValue();
            lc.unregisterListener(ll);
        }
        // stop all the timers
        synchronized (timers) {
	        for (TimingTaskHandle th : timers.values()) {
	            if (th != null) {
	                th.cancel();
	            }
	        }
		}
        // cancel/dispose all the collectors
        for (LocationCollector c : collectors.values()) {
            c.shutdown();
        }
        // unregister the device callback
        host.removeListener(sessionCallback);
    }

	/**
	 * The device listener is added before the collectors are stored. No collector is started here;
	 * they start only when updateState runs, for example from refreshCollectors on a device
	 * callback.
	 */
	public LocationManager2(DeviceCallbacks host, final AppConfig settings, List<LocationCollector> locationCollectors, ConnectionStats sink, CollectorSelector cs) {
		this.collectorSelector = cs;
		this.host = host;
		this.sink = sink;
		pendingCollections = new HashMap<>();
        timers = new HashMap<>();
        lastLocations = new HashMap<>();
        collectorListeners = new HashMap<>();
        
        this.settings = settings;
        collectors = new HashMap<>();

        sessionCallback = createListener();
        host.addListener(sessionCallback);

        // Types already taken. The first available collector of a type wins, and later ones are
        // logged and ignored.
        Set<LocationCollector.LocationType> types = EnumSet.noneOf(LocationCollector.LocationType.class);
        for (final LocationCollector c : locationCollectors) {
            c.attach(host);
            if (c.isAvailable()) {
                LocationType type = c.getType();
                if (types.contains(type)) {
                    logger.error("There is already a locationCollector for " + c.getType() + " so we ignore " + c.getName());
                } else {
                    types.add(type);
                    collectors.put(type, c);
                    // PASSIVE and WITH_USER collectors get a publishing listener. ACTIVE ones are
                    // driven only by timers.
                    if (this.isPassive(c)) {
                        registerCollector(c);
                    }

                    // NO_LOCATION is stored when nothing valid was persisted, so getLocation
                    // returns NO_LOCATION rather than NOT_AVAILABLE for each registered type.
                    Location2 lastLocation = loadPersistedLocation(type);
                    c.setLastLocation(lastLocation);
                    lastLocations.put(type, lastLocation);
                }
            } else {
                logger.info("Ignoring unavailable collector for " + c.getType() + " " + c.getName());
            }
        }
	}

	/**
	 * Returns NO_LOCATION when there is no provider, when reading throws, when the type has no
	 * class, or when the stored location is missing or invalid.
	 */
	private Location2 loadPersistedLocation(LocationType type) {
		Location2 lastLocation = null;

		if (Persistence.isProviderSet() == false) {
			return Location2.NO_LOCATION;
		}
		
	   	String id = "last_location_" + type.name();
		// When the id exists, it is read as a stream whose first string is the class name of the
		// location.
		if (Persistence.exists(id) == true) {
			DataInputStream dis = null;
			try {
				dis = Persistence.openStream(id);
				// The class is created reflectively through its no-argument constructor and then
				// fills itself with unpersist.
				Location2 tmp = (Location2) Class.forName(dis.readUTF()).newInstance();
				tmp.unpersist(dis);
				lastLocation = tmp;
				dis.close();
				if (tmp.isValid() == false) {
					logger.debug("Persistence: Location of type " + type + " is not valid.");
					return Location2.NO_LOCATION;
				}
				
				// A valid location is written back under the same id through Persistence.write; a
				// failure there is only logged.
				try {
					logger.debug("Persistence: Try to write " + type);
					Persistence.write("last_location_" + type.name(), tmp);
				}
				catch (Exception e) {
					logger.error("Persistence: Could not write location: " + e.getMessage(), e);
				}
			}
			catch (Exception e) {
				logger.info("Could not read location from disk(Probably not configured): " + e, e);
				if (dis != null) {
					try {
						dis.close();
					}
					catch (Exception ce) {
						logger.error("Persistence: Could not close stream: " + ce.getMessage(), ce);
					}
				}
				return Location2.NO_LOCATION;
			}
		}
		else {
			Class clazz = null;
			
			try {
				logger.debug("Persistence: Try to read location of type " + type);
				switch (type) {
					case GPS: {
						clazz = GpsLocation.class;
						break;
					}
					case WIFI: {
						clazz = WifiScanResult.class;
						break;
					}
					case BTLE: {
						clazz = BeaconLocation.class;
						break;
					}
					case NFC: {
						clazz = NfcLocation.class;
						break;
					}
					case QRCODE: {
						clazz = QrCodeLocation.class;
						break;
					}
					case MANUAL: {
						clazz = ManualLocation.class;
						break;
					}
					case LCL: {
						clazz = LocalinoLocation.class;
						break;
					}
					default: {
						break;
					}
				}

				// clazz stays null only for a type missing from the switch, and that case returns
				// NO_LOCATION.
				if (clazz != null) {
					lastLocation = (Location2) Persistence.read(id, clazz);				
					if (lastLocation == null) {
						logger.debug("Persistence: Location of type " + type + " is not available.");
						return Location2.NO_LOCATION;
					}
					else {
						if (lastLocation.isValid() == false) {
							logger.debug("Persistence: Location of type " + type + " is not valid.");
							return Location2.NO_LOCATION;
						}
					}
				}
				else {
					logger.error("Persistence: Unable to read location of type " + type);
					return Location2.NO_LOCATION;
				}
			} 
			catch (Exception e) {
				logger.error("Persistence: Failed to read location of type " + type + " - " + e.getMessage(), e);

				return Location2.NO_LOCATION;
			}
		}
		
		return lastLocation;
	}

	/**
	 * One pending run per collector. The timer fires after getInterval() and calls collect, which
	 * clears the entry and calls updateState, and that schedules the next run. This loop lasts
	 * while the collector should be running.
	 */
	private void scheduleCollection(final LocationCollector c) {
        synchronized (timers) {
            TimingTaskHandle th = timers.get(c);
            if (th == null || th.getStatus() == 2) {
                th = Timing2.runOnce(c.getInterval(), new Runnable() {
                    @Override
                    public void run() {
                        collect(c, TriggerReason.PERIODIC_UPDATE);
                    }
                }, true);
                timers.put(c, th);
            }
        }
    }
    /**
     * Storing null lets a later scheduleCollection start a new timer. Nothing happens if the
     * collector was never scheduled.
     */
    private void cancelCollection(LocationCollector c) {
        synchronized (timers) {
            TimingTaskHandle th = timers.get(c);
            if(th != null) {
                th.cancel();
                timers.put(c, null);
            }
        }
    }

    /**
     * WITH_USER counts as passive: it is driven by its listener and only told setRunning, with no
     * timers.
     */
    private boolean isPassive(LocationCollector c) {
        return CollectionMode.PASSIVE.equals(c.getCollectionMode()) || CollectionMode.WITH_USER.equals(c.getCollectionMode());
    }
    
    protected void publishLocation(LocationType type, final Location2 location, final TriggerReason reason) {
    	logger.debug("New " + type.toString() + " " + location);
        sink.logEvent(type, location, reason);
        
        // With isGpsOnlyIfNoBeacon set, each BTLE location recomputes the flag through
        // setCordFlag. If isConnectedFlag differs from its value before the call, the GPS
        // collector is reset and its running state updated.
        if (settings.isGpsOnlyIfNoBeacon() == true) {
         	if (LocationType.BTLE.equals(type) == true) {
            	logger.debug("Checking GPS required");
            	boolean beforeFlag = settings.isConnectedFlag(); 
        		// the flag depends on the age of the received location
        		if (location instanceof BeaconLocation) {
        			BeaconLocation bl = (BeaconLocation)location;
        			
        			boolean locationTooOld = true;
        			
        			// Example: scan interval 10 and timeout 5 give 15000. With a history size of
        			// 3, the location counts as recent when its timestamp is at least
        			// Timing2.nanoTime() − 45000.
        			long beaconScanTimeoutMsec = (settings.getBtScanInterval() + settings.getBtScanTimeout()) * 1000;
        			
        			if (bl.getTimestamp() >= (Timing2.nanoTime() - (beaconScanTimeoutMsec * settings.getBtScanHistorySize()))) {
        				locationTooOld = false;
        			}
        			
        			logger.debug("Last location too old: " + locationTooOld + " age: " + ((Timing2.nanoTime() - bl.getTimestamp()) / 1000) + "s");
        			
        			settings.setCordFlag(locationTooOld);
        		}
        		else {
               		settings.setCordFlag(true);
        		}
        		  
            	if (beforeFlag != settings.isConnectedFlag()) {
            		logger.debug("Beacon Location too old changed, check state:" + settings.isConnectedFlag());
            		LocationCollector lc = collectors.get(LocationType.GPS);
            		if (lc != null) {
            			lc.reset(settings);
            			updateState(lc);                	
            		}
            	}
        	}
    	}
        
        boolean positive = location instanceof NfcLocation;
        boolean isScannedQr = location instanceof QrCodeLocation;
        if (positive || isScannedQr) {
        	String code = null;
        	if (positive) {
        		code = ((NfcLocation) location).getLocation();
        	}
        	else {
        		code = ((QrCodeLocation) location).getCode();
        	}
        	// A code starting "NA:" is an action tag. The host gets it asynchronously without the
        	// prefix, so "NA:ABC" becomes "ABC", and nothing further happens: no storing, no
        	// signalling, no persisting.
        	if (!StringUtils.isNullOrEmpty(code) && code.startsWith("NA:")) {
        		logger.info("Found an Action Tag, not using it as a location");
        		final String actionTag = code;
        		AsyncRunner.runAsync("Perform Tag Action", new Runnable() {
        			public void run() {
        				host.performTagAction(actionTag.substring(3), location, "");
        			}
        		});
        		return;
        	}
        	// At login a scanned code that is not an action tag is rejected with event 632 and is
        	// not published.
        	if (reason == TriggerReason.LOG_IN) {
                logger.error("Log in qr code requires a action tag invalid tag: " + code);
                host.setSecurityConfig(new AlertEvent(632, "", location));
                return;
            }
        }
        
        // Exceptions from the route observer are caught so publishing continues. Its return value
        // only changes the log.
        try {
        	if (routeObserver != null && routeObserver.onRouteLocation(type, location)) {
        		logger.debug("This position is used by a route. But we also treat it as a normal location");
        	}
        }
        catch	(Exception e) {
        	logger.error("Unexpected Exception while showing the RouteService a new location.", e);
        }

        // A real NFC, QR or manual location publishes NO_LOCATION for all three of these types.
        // The nested calls carry NO_LOCATION, so they do not recurse further. They also run before
        // this location is stored, so this location then overwrites the NO_LOCATION of its own
        // type.
        if (location != Location2.NO_LOCATION && (NFC.equals(type) || QRCODE.equals(type)|| MANUAL.equals(type))) {
        	notifyNoLocation();
        }

        // The location is stored before the latch is signalled, because the waiting scan thread
        // reads lastLocations as soon as it wakes.
        synchronized (lastLocations) {
            lastLocations.put(type, location);
        }
        synchronized (pendingCollections) {
            ValueLatch vl = pendingCollections.get(type);
            if (vl != null) {
                vl.signal();
                pendingCollections.put(type, null);
            }
        }
        // report the nfc location right now
        if (positive || location instanceof QrCodeLocation || location instanceof ManualLocation) {
        	AsyncRunner.runAsync("immediate manual location sending", new Runnable() {
 
				@Override
				public void run() {
		            if (!host.sendLocation(location, reason)) {
		                logger.error("Could not send Location after NFC-Scanning");
		                host.setSecurityConfig(new AlertEvent(621, "", location));
		            }					
				}
        		
        	});
        }

        host.triggerMacroOnLocation(type, location);
        host.onLocationChanged();
    	// Without a provider the location is not persisted. Otherwise it is saved under the same
    	// "last_location_<TYPE>" key that loadPersistedLocation reads.
    	if (Persistence.isProviderSet() == false) {
    		return;
    	}
    	
    	try {
			logger.debug("Persistence: Try to write " + type);
			Persistence.write("last_location_" + type.name(), location);
		}
		catch (Exception e) {
			logger.error("Persistence: Could not write location: " + e.getMessage(), e);
		}    	
    }


    /**
     * Example: mode "ONLY_WHILE_VALVIRO" with no user present and no active route gives false, so
     * an active collector is stopped and its timer cancelled.
     */
    protected void updateState(LocationCollector lc) {
        String newMode = settings.getLocalizationMode();
        // Any mode other than ALWAYS or ONLY_WHILE_VALVIRO, including null, stops the
        // collector.
        boolean shouldBeRunning = lc.isEnabled() &&
                ("ALWAYS".equals(newMode) || ("ONLY_WHILE_VALVIRO".equals(newMode) && (host.isUserPresent() || host.isRouteActive())));
        logger.debug("LocalisationState for " + newMode + " " + lc.getName() + " running: " + shouldBeRunning);
        // Passive collectors are only switched on or off. Active ones also get their timer
        // scheduled or cancelled.
        if (isPassive(lc)) {
            lc.setRunning(shouldBeRunning);
        } else if (LocationCollector.CollectionMode.ACTIVE.equals(lc.getCollectionMode())) {
            if (shouldBeRunning) {
                lc.setRunning(true);
                scheduleCollection(lc);
            } else {
                lc.setRunning(false);
                cancelCollection(lc);
            }
        }
    }
    
    
    /**
     * Each call runs the full publishLocation, so NO_LOCATION is also logged, persisted and passed
     * to macros for each of the three types.
     */
    public void notifyNoLocation() {
    	Location2 tmp = Location2.NO_LOCATION;

		publishLocation(MANUAL, tmp, UNKNOWN);
		publishLocation(QRCODE, tmp, UNKNOWN);
		publishLocation(NFC, tmp, UNKNOWN);
    }

    /**
     * Runs on the timer thread. The timer entry is cleared after publishing or on error, so updateState
     * can schedule the next run. Errors are caught so updateState still runs. A shutdown during
     * the scan returns before updateState, which stops rescheduling.
     */
    protected void collect(final LocationCollector lc, TriggerReason reason) {
        logger.debug("Collecting Location: " + lc.getName());
        try {
            // Blocks this timer thread for up to the collector's scan duration.
            Location2 t = lc.collectLocation(lc.getScanDuration());

            if (this.isShutdown == true) {
            	// we are shutdown, ignore collect result
            	logger.debug("Collector was shutdown while collecting!");
            	return;
            }
            
            publishLocation(lc.getType(), t, reason);
            synchronized (timers) {
				timers.put(lc, null);
			}
        } catch (Throwable e) {
            logger.fatal("Unexpected Error while scanning for Location using " + lc.getName(), e);
            synchronized (timers) {
                timers.put(lc, null);
            }
        }
        updateState(lc);
    }

    protected EmptyDeviceListener createListener() {
        return new EmptyDeviceListener() {
            @Override
            public void onRange(long interval, long timeout) {
                // Forces the new interval and timeout onto every collector, not only GPS.
                setUpdateIntervals(interval, timeout, true);
            }
            @Override
            public void onFlagsChanged(boolean gprsFlag, boolean gpsFlag, boolean isBackground) {
                if (gpsFlag) {
                    // let the selector replace the GPS location collector
                    try {
                        LocationCollector gpsLocationCollector = collectors.get(LocationType.GPS);
                        LocationCollector selectedGpsLocationCollector = collectorSelector.selectCollector(gpsLocationCollector);
                        // On a swap the old collector loses its listener, timer and resources. The
                        // new one is registered with a listener whatever its collection mode, and
                        // is stored under GPS.
                        if (selectedGpsLocationCollector != gpsLocationCollector) {
                            logger.debug("GPSLocationCollector: Update GPS location collector to " + selectedGpsLocationCollector.getName());
                            if (gpsLocationCollector != null) {
                                LocationListener oldListener = collectorListeners.remove(gpsLocationCollector);
                                if (oldListener != null) {
                                    gpsLocationCollector.unregisterListener(oldListener);
                                }
                                cancelCollection(gpsLocationCollector);
                                gpsLocationCollector.shutdown();
                            }
                            registerCollector(selectedGpsLocationCollector);
                            collectors.put(LocationType.GPS, selectedGpsLocationCollector);
                        }
                    }
                    catch (Exception e) {
                        logger.error("GPSLocationCollector: Unexpected exception while updating GPS location collector! " + e.getMessage(), e);
                    }
                }

                // Runs on every flag change, so the current mode also applies to a newly selected
                // GPS collector.
                refreshCollectors();
            }
            
            @Override
            public void onSelfTest(SelfTestStep newStep) {
            	refreshCollectors();
            }
            
            @Override
            public void onRouteState(RoutesUIState state) {
            	refreshCollectors();
            }
            

        };
    }

    /**
     * Each scan thread writes only its own type into results. If it is interrupted while waiting,
     * the type gets no entry.
     */
    protected Thread createScanThread(final Map<LocationType, LocationCollector.Location2> results, final LocationType type, final LocationCollector lc, final int timeout, final TriggerReason reason) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                lc.prepare();
                // A GPS scan sets interval 0 and this timeout on every collector before waiting.
                if (type == GPS) {
                    setUpdateIntervals(0, timeout, true);
                }
                // Only collectors in exact PASSIVE mode, other than LCL, wait for the latch;
                // WITH_USER ones take the direct collectLocation path. GPS waits 500 longer, so a
                // timeout of 3000 waits 3500.
                if (type != LCL && PASSIVE.equals(lc.getCollectionMode())) {
                    ValueLatch vl = new ValueLatch(false);
                    synchronized (pendingCollections) {
                        pendingCollections.put(type, vl);
                    }
                    try {
                        // A signal means publishLocation stored a new location for this type. A
                        // timeout records TIMEOUT instead.
                        if (vl.awaitReady(type == GPS ? timeout + 500 : timeout)) {
                            synchronized (lastLocations) {
                                results.put(type, lastLocations.get(type));
                            }
                        } else {
                            results.put(type, Location2.TIMEOUT);
                            logger.info("Timed out while waiting for passive location " + type);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Location2 t = lc.collectLocation(timeout);
                    results.put(type, t);
                    // Placeholders such as NO_LOCATION or TIMEOUT are returned in results but
                    // never published.
                    if (t instanceof PredefinedLocation) {
                        // predefined placeholder, not published
                    } else {
                        publishLocation(type, t, reason);
                        if (isShutdown == true) {
                        	logger.debug("Collector was shutdown while collecting! " + type);
                        }
                    }
                }
            }
        });
    }

    public Location2 getLocation(LocationType type) {
        synchronized (lastLocations) {
            return lastLocations.containsKey(type) ? lastLocations.get(type) : Location2.NOT_AVAILABLE;
        }
    }
    
    public LocationCollector getCollector(LocationType type) {
    	return collectors.get(type);
    }
    
    public void refresh()	{
    	refreshCollectors();
    }

    /**
     * The listener publishes under the collector's type. It is kept in collectorListeners so it
     * can be unregistered later.
     */
    protected void registerCollector(final LocationCollector lc) {
        final LocationCollector.LocationListener l = new LocationCollector.LocationListener() {
            @Override
            public void onLocation(Location2 location, TriggerReason reason) {
                publishLocation(lc.getType(), location, reason);
            }
		};
		collectorListeners.put(lc, l);
        lc.registerListener(l);
    }

    /**
     * Reapplies the settings and the running state to every collector.
     */
    protected void refreshCollectors() {
        for (LocationCollector lc : collectors.values()) {
            lc.reset(settings);
            updateState(lc);
        }
    }

    /**
     * Threads still running after the joins keep writing into the returned synchronized map. Types
     * whose scan has not finished are absent from it.
     */
    public Map<LocationType, Location2> scanLocations(final TriggerReason reason, final int timeout, LocationType... binary) {
        final Map<LocationType, Location2> results = Collections.synchronizedMap(new HashMap<LocationType, Location2>());
        final List<Thread> pending = new ArrayList<>();
        
        for (int i = 0; i < binary.length; i++) {
            final LocationType type = binary[i];
            final LocationCollector lc = this.collectors.get(type);
            // GPS and LCL use the caller's timeout; other types use their own collector's
            // getTimeout().
            int localTimeout = type == LocationType.GPS || type == LocationType.LCL ? timeout : lc.getTimeout();
            Thread t = this.createScanThread(results, type, lc, localTimeout, reason);
            t.start();
            pending.add(t);
        }

        // join all threads:
        for (Thread t1 : pending) {
            try {
                // Each join waits up to timeout in turn, so with three stalled threads and 2000
                // the call takes up to 6000.
                t1.join(timeout);
            } catch (InterruptedException e) {
                logger.error("Exception while waiting for locationScan: ", e);
            }
        }
        return results;
    }
    
    
    
    public Map<LocationType, Location2> scanAll(final TriggerReason reason, LocationType... binary) {
        final Map<LocationType, Location2> results = Collections.synchronizedMap(new HashMap<LocationType, Location2>());
        final List<Thread> pending = new ArrayList<>();
        
        // The join timeout is the largest collector timeout and never below 1000. Timeouts of 800
        // and 2500 give 2500; timeouts of 500 and 700 give 1000.
        int fullTimeout = 1000;
        
        for (int i = 0; i < binary.length; i++) {
            final LocationType type = binary[i];
            final LocationCollector lc = this.collectors.get(type);
            int localTimeout = lc.getTimeout();
            Thread t = this.createScanThread(results, type, lc, localTimeout, reason);
            if(localTimeout > fullTimeout) {
                fullTimeout = localTimeout;
            }
            t.start();
            pending.add(t);
        }
        // join all threads:
        for (Thread t1 : pending) {
            try {
                t1.join(fullTimeout);
            } catch (InterruptedException e) {
                logger.error("Exception while waiting for locationScan: ", e);
            }
        }
        return results;
    }

    public void reportLocation(Location2 location, TriggerReason reason) {
        LocationType type = MANUAL;
        if (location instanceof QrCodeLocation) {
            type = QRCODE;
        } else if (location instanceof NfcLocation) {
            type = NFC;
        } else if (location instanceof ManualLocation) {
            // no op, we already set the default
        } else {
            // A location of any other class is logged and still published as MANUAL.
            logger.error("Cannot get LocationType for " + location);
        }
        this.publishLocation(type, location, reason);
    }

    public void setRouteObserver(RouteObserver locationService) {
		this.routeObserver = locationService;
	}

    
    /**
     * Returning true only changes logging; the location is published either way.
     */
    public static interface RouteObserver {
    	public boolean onRouteLocation(LocationType type, Location2 location);
    }

    
	protected void setUpdateIntervals(long updateInterval, long updateTimeout, boolean force) {
        for (LocationCollector c : collectors.values()) {
            c.setUpdateInterval(updateInterval, updateTimeout, force);
        }
	}
}
