package alarm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.beacon2.BeaconData;
import app.beacon2.LocationCollector;
import app.beacon2.ManualLocation;
import app.beacon2.NfcLocation;
import app.beacon2.QrCodeLocation;
import app.config.AppConfig;
import ch.welvemex.mobile.com.xml.entities.LocationUpdateReason;
import ch.welvemex.mobile.com.xml.entities.TriggerReason;
import ch.welvemex.mobile.controller.IBackgroundService;
import ch.welvemex.mobile.controller.Persistable;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.localisation.Beacon;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.controller.localisation.PersistableGPSLocation;
import ch.welvemex.mobile.controller.localisation.QRCodeLocation;
import ch.welvemex.mobile.controller.localisation.WifiLocation;
import connection.DeviceCallbacks;
import connection.Unpersistable;

/**
 * Hands one of the service's location collectors to the controller, whose localisation code works
 * with ILocationCollector: each member delegates to the collector's counterpart, and the locations
 * are turned from one form into the other on the way.
 */
class LiveLocationCollector implements ILocationCollector {

    private final LocationCollector collector;
    private final DeviceCallbacks service;
    private final AppConfig appConfig;
    private final Map<ILocationUpdatedCallback, LocationCollector.LocationListener> listeners = new HashMap<>();

    LiveLocationCollector(LocationCollector collector, DeviceCallbacks service, AppConfig appConfig) {
        this.collector = collector;
        this.service = service;
        this.appConfig = appConfig;
    }

    LocationCollector getCollector() {
        return collector;
    }

    @Override
    public String getName() {
        return collector.getName();
    }

    @Override
    public LocationType getLocationType() {
        return collector.getType() != null ? LocationType.valueOf(collector.getType().name()) : null;
    }

    @Override
    public boolean isEnabled() {
        return collector.isEnabled();
    }

    @Override
    public boolean isAvailable() {
        return collector.isAvailable();
    }

    @Override
    public void beforeImmediateScan() {
        collector.prepare();
    }

    @Override
    public int getBackgroundScanTimeout() {
        return collector.getTimeout();
    }

    @Override
    public int getBackgroundScanInterval() {
        return collector.getInterval();
    }

    @Override
    public int getImmediateScanTimeout() {
        return collector.getScanDuration();
    }

    @Override
    public CollectorType isPassiveCollector() {
        return collector.getCollectionMode() != null ? CollectorType.valueOf(collector.getCollectionMode().name()) : null;
    }

    /** The collectors report to the service that created them, not to the controller. */
    @Override
    public void setBackgroundService(IBackgroundService backgroundService) {
        collector.attach(service);
    }

    @Override
    public ILocation scanForLocation(int timeout) {
        return toILocation(collector.collectLocation(timeout));
    }

    @Override
    public void triggerGPSScan(long maximumAgeMillis, long timeoutMillis, boolean highAccuracy) {
        collector.setUpdateInterval(maximumAgeMillis, timeoutMillis, highAccuracy);
    }

    @Override
    public void setLastScannedLocation(ILocation location) {
        collector.setLastLocation(toLocation2(location));
    }

    /**
     * The collectors read their settings from the app configuration; the controller's finding that
     * the beacon location is too old (GPS only if no beacon) is there the flag the GPS collectors read.
     */
    @Override
    public void reloadConfig(Configuration config) {
        appConfig.setCordFlag(config.isBeaconLocationTooOld());
        collector.reset(appConfig);
    }

    @Override
    public void registerForUpdates(final ILocationUpdatedCallback callback) {
        LocationCollector.LocationListener listener = new LocationCollector.LocationListener() {
            @Override
            public void onLocation(LocationCollector.Location2 location, TriggerReason reason) {
                callback.onNewLocation(toILocation(location),
                        reason != null ? LocationUpdateReason.valueOf(reason.name()) : null);
            }
        };
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        collector.registerListener(listener);
    }

    @Override
    public void unregisterForUpdates(ILocationUpdatedCallback callback) {
        LocationCollector.LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            collector.unregisterListener(listener);
        }
    }

    @Override
    public void shutdown() {
        collector.shutdown();
    }

    @Override
    public boolean isRunningSet() {
        return collector.isReady();
    }

    @Override
    public void setRunning(boolean running) {
        collector.setRunning(running);
    }

    /**
     * A service location in the controller's form, copied value by value; a kind the controller
     * has no form for counts as not available.
     */
    static ILocation toILocation(LocationCollector.Location2 location) {
        if (location == null) {
            return null;
        }
        if (location == LocationCollector.Location2.NO_LOCATION) {
            return ILocation.NO_LOCATION;
        }
        if (location == LocationCollector.Location2.NOT_CONFIGURED) {
            return ILocation.NOT_CONFIGURED;
        }
        if (location == LocationCollector.Location2.NOT_AVAILABLE) {
            return ILocation.NOT_AVAILABLE;
        }
        if (location == LocationCollector.Location2.TIMEOUT) {
            return ILocation.TIMEOUT;
        }
        if (location instanceof app.beacon2.GpsLocation) {
            app.beacon2.GpsLocation gps = (app.beacon2.GpsLocation) location;
            PersistableGPSLocation result = new PersistableGPSLocation();
            result.setLongitude(gps.getLongitude());
            result.setLatitude(gps.getLatitude());
            result.setAccuracy(gps.getAccuracy());
            result.setTimestamp(gps.getTimestamp());
            result.setSource(gps.getSource());
            result.setProvider(gps.getProvider());
            return result;
        }
        if (location instanceof NfcLocation) {
            NfcLocation nfc = (NfcLocation) location;
            return new ch.welvemex.mobile.controller.localisation.NfcLocation(nfc.getTimestamp(), nfc.getTagId(), nfc.getLocation());
        }
        if (location instanceof QrCodeLocation) {
            QrCodeLocation qr = (QrCodeLocation) location;
            return new QRCodeLocation(qr.getCode(), qr.getType());
        }
        if (location instanceof ManualLocation) {
            return new ch.welvemex.mobile.controller.localisation.ManualLocation(((ManualLocation) location).getLocation());
        }
        if (location instanceof app.beacon2.WifiScanResult) {
            app.beacon2.WifiScanResult scan = (app.beacon2.WifiScanResult) location;
            WifiLocation result = new WifiLocation();
            result.setTimestamp(scan.getTimestamp());
            for (Object accessPoint : scan.getVisibleAccessPoints()) {
                result.addVisibleAccessPoint(toAccessPoint((app.beacon2.WifiScanResult.WifiAccessPoint) accessPoint));
            }
            if (scan.getConnectedAccessPoint() != null) {
                result.setConnectedAccessPoint(toAccessPoint(scan.getConnectedAccessPoint()));
            }
            return result;
        }
        if (location instanceof app.beacon2.BeaconLocation) {
            app.beacon2.BeaconLocation scan = (app.beacon2.BeaconLocation) location;
            List<Beacon> beacons = new ArrayList<>();
            if (scan.getVisibleBeacons() != null) {
                for (Object beacon : scan.getVisibleBeacons()) {
                    beacons.add(toBeacon((BeaconData) beacon));
                }
            }
            return new ch.welvemex.mobile.controller.localisation.BeaconLocation(scan.getTimestamp(), beacons, scan.getAdvancedBeaconHistory());
        }
        return ILocation.NOT_AVAILABLE;
    }

    private static WifiLocation.VisibleAccessPoint toAccessPoint(app.beacon2.WifiScanResult.WifiAccessPoint accessPoint) {
        return new WifiLocation.VisibleAccessPoint(accessPoint.getBssid(), accessPoint.getSsid(), accessPoint.getLevel(),
                accessPoint.getFrequency(), accessPoint.getChannelWidth(), accessPoint.getCenterFreq0(), accessPoint.getCenterFreq1());
    }

    /**
     * A beacon reading in the controller's form: written in the layout both generations persist a
     * beacon in (the service's BeaconData.unpersist reads the same), read back by the controller's Beacon.
     */
    private static Beacon toBeacon(BeaconData beacon) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(orEmpty(beacon.getAddress()));
            out.writeUTF(orEmpty(beacon.getTypeName()));
            out.writeUTF(orEmpty(beacon.getIdentifierString()));
            out.writeInt(beacon.getReadSignalStrength());
            out.writeByte(beacon.getReferenceSignalStrength());
            out.writeInt(beacon.getBatteryLevel());
            out.writeLong(beacon.getShortId());
            out.writeUTF(orEmpty(beacon.getProximityUuid()));
            out.writeUTF(orEmpty(beacon.getName()));
            out.writeLong(beacon.getTimestamp());
            out.writeUTF(orEmpty(beacon.getAveraged()));
            out.writeBoolean(beacon.isRemap());
            Beacon result = Beacon.EMPTY_CREATOR.createEmptyPersistable();
            result.unpersist(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
            return result;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String orEmpty(String value) {
        return value != null ? value : "";
    }

    /**
     * A controller location in the service's form: both generations persist a location in the
     * same layout, so the controller's bytes are read back by the service's twin class.
     */
    static LocationCollector.Location2 toLocation2(ILocation location) {
        if (location == null) {
            return null;
        }
        if (location == ILocation.NO_LOCATION) {
            return LocationCollector.Location2.NO_LOCATION;
        }
        if (location == ILocation.NOT_CONFIGURED) {
            return LocationCollector.Location2.NOT_CONFIGURED;
        }
        if (location == ILocation.NOT_AVAILABLE) {
            return LocationCollector.Location2.NOT_AVAILABLE;
        }
        if (location == ILocation.TIMEOUT) {
            return LocationCollector.Location2.TIMEOUT;
        }
        LocationCollector.Location2 result;
        if (location instanceof PersistableGPSLocation) {
            result = new app.beacon2.GpsLocation();
        } else if (location instanceof ch.welvemex.mobile.controller.localisation.NfcLocation) {
            result = new NfcLocation(0, null, null);
        } else if (location instanceof ch.welvemex.mobile.controller.localisation.ManualLocation) {
            result = new ManualLocation();
        } else if (location instanceof ch.welvemex.mobile.controller.localisation.WifiLocation) {
            result = new app.beacon2.WifiScanResult();
        } else if (location instanceof ch.welvemex.mobile.controller.localisation.BeaconLocation) {
            result = new app.beacon2.BeaconLocation(0, null, null);
        } else if (location instanceof QRCodeLocation) {
            QRCodeLocation qr = (QRCodeLocation) location;
            return new QrCodeLocation(qr.getCode(), qr.getType());
        } else {
            return LocationCollector.Location2.NOT_AVAILABLE;
        }
        return copy(location, result);
    }

    static <T extends Unpersistable> T copy(Persistable from, T to) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            from.persist(new DataOutputStream(bytes));
            to.unpersist(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
            return to;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
