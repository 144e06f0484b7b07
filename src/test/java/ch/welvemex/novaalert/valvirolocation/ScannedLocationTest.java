package ch.welvemex.novaalert.valvirolocation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import app.bluetooth.BtleLocationProvider;
import ch.welvemex.mobile.controller.BackgroundService;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.controller.localisation.LocalisationController;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.testing.AppSession;
import ch.welvemex.novaalert.testing.Screens;
import ch.welvemex.novaalert.ui.localization.LocalizationFragment;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The scanning collectors the service starts when the server enables them. A Wi-Fi access
 * point or a BLE beacon the device sees goes with the periodic IndLocationData, and the place the
 * stand-in gives it (place.wifi.*, place.beacon.* of its settings) shows on the localization screen;
 * where GPS is to be used only if no beacon is seen, a beacon seen stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannedLocationTest extends LocationTestBase {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test(timeout = 120000)
    public void aWifiAccessPointSeenPutsTheUserAtItsPlace() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        android.net.wifi.ScanResult accessPoint = new android.net.wifi.ScanResult();
        accessPoint.BSSID = "02:00:00:00:01:01";
        accessPoint.SSID = "Office";
        accessPoint.level = -55;
        accessPoint.frequency = 2437;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(accessPoint));
        app = AppSession.start("bob", "secret2", "WIFI_SCAN_ENABLED", "true", "WIFI_SCAN_INTERVAL", "1",
                "LOCALIZATION_MODE", "ALWAYS", "LOCATION_INFO_INTERVAL", "1;false");
        String sent = awaitLocationUpdateWith("<BSSID>02:00:00:00:01:01</BSSID>");
        assertTrue(sent, sent.contains("<WIFILocation>") && sent.contains("Office"));
        assertPlaceShown("Canteen");
    }

    @Test(timeout = 120000)
    public void aBeaconSeenPutsTheUserAtItsPlace() throws Exception {
        BluetoothAdapter adapter = bluetoothLe();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(beacon(adapter));
        app = AppSession.start("bob", "secret2", "BT_SCAN_ENABLED", "true", "LOCALIZATION_MODE", "ALWAYS",
                "LOCATION_INFO_INTERVAL", "1;false");
        String sent = awaitLocationUpdateWith("<ShortId>7</ShortId>");
        assertTrue(sent, sent.contains("<BTLELocation>") && sent.contains("f7826da64fa24e988024bc5b71e0893e"));
        assertPlaceShown("Store room 5");
    }

    /** A welvemex device nearby whose short advertisement (its 0xFE6A service data, no
     *  name) ends before the name block of the welvemex layouts does not keep the beacon beside it
     *  from being seen. */
    @Test(timeout = 120000)
    public void aBeaconIsSeenBesideADeviceWithAShortAdvertisement() throws Exception {
        BluetoothAdapter adapter = bluetoothLe();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice("C0:FF:EE:00:00:01"),
                ScanRecord.parseFromBytes(hex("020106" + "07166afe02aabbcc")), -70, 0));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(beacon(adapter));
        app = AppSession.start("bob", "secret2", "BT_SCAN_ENABLED", "true", "LOCALIZATION_MODE", "ALWAYS",
                "LOCATION_INFO_INTERVAL", "1;false");
        String sent = awaitLocationUpdateWith("<ShortId>7</ShortId>");
        assertTrue(sent, sent.contains("<BTLELocation>"));
    }

    /** The strength sent for a beacon is its mean over the last three scans (the history's
     *  default size): seen at -90, -80 and -70 in three scans, it is sent at -80. */
    @Test(timeout = 120000)
    public void aBeaconsStrengthIsItsMeanOverTheLastScans() throws Exception {
        BluetoothAdapter adapter = bluetoothLe();
        app = AppSession.start("bob", "secret2", "BT_SCAN_ENABLED", "true", "LOCALIZATION_MODE", "ALWAYS",
                "LOCATION_INFO_INTERVAL", "1;false");
        for (int strength : new int[] {-90, -80, -70}) seenInTheNextScan(adapter, strength);
        String sent;
        do {
            sent = awaitLocationUpdateWith("<ShortId>7</ShortId>");
        } while (sent.contains("<Strength>-90</Strength>") || sent.contains("<Strength>-85</Strength>"));
        assertTrue(sent, sent.contains("<Strength>-80</Strength>"));
    }

    /** GPS only if no beacon: the GPS collector runs while the beacon scan sees no beacon; once it
     *  sees one, the collector stops and the GPS receiver is no longer listened to. */
    @Test(timeout = 120000)
    public void gpsIsUsedOnlyWhileNoBeaconIsSeen() throws Exception {
        BluetoothAdapter adapter = bluetoothLe();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app = AppSession.start("bob", "secret2", "GPS_ENABLED", "ONLY_IF_NO_BEACON", "BT_SCAN_ENABLED", "true",
                "LOCALIZATION_MODE", "ALWAYS");
        ILocationCollector gps = gpsCollector();
        assertTrue("no beacon seen: GPS is used", AppSession.await(gps::isEnabled));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(beacon(adapter));
        assertTrue("a beacon seen: GPS is not", AppSession.await(() -> !gps.isEnabled()
                && shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty()));
    }

    /** The GPS collector the controller's localisation runs. */
    private ILocationCollector gpsCollector() throws Exception {
        java.lang.reflect.Field localisation = BackgroundService.class.getDeclaredField("localisationController");
        localisation.setAccessible(true);
        return ((LocalisationController) localisation.get(app.service.getController()))
                .getLocationCollector(ILocationCollector.LocationType.GPS);
    }

    /** A device with Bluetooth LE, switched on, that the app may scan with. */
    private BluetoothAdapter bluetoothLe() {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** The beacon is seen at this strength in the next scan the app starts, and in no other. */
    private static void seenInTheNextScan(BluetoothAdapter adapter, int strength) throws InterruptedException {
        assertTrue(AppSession.await(() -> beaconScans(adapter).isEmpty()));
        assertTrue(AppSession.await(() -> !beaconScans(adapter).isEmpty()));
        for (ScanCallback scan : beaconScans(adapter)) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, beacon(adapter, strength));
        }
    }

    /** The beacon scans running now. */
    private static java.util.List<ScanCallback> beaconScans(BluetoothAdapter adapter) {
        java.util.List<ScanCallback> scans = new java.util.ArrayList<>();
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            if (scan.getClass().getName().startsWith(BtleLocationProvider.class.getName())) scans.add(scan);
        }
        return scans;
    }

    /** An iBeacon advertisement (Apple's manufacturer data 4C00 0215): the accepted proximity UUID,
     *  a welvemex beacon's, whose short id is its minor alone (7), major 1, minor 7, measured power -59. */
    private static ScanResult beacon(BluetoothAdapter adapter) {
        return beacon(adapter, -62);
    }

    /** The same beacon received at this strength. */
    private static ScanResult beacon(BluetoothAdapter adapter, int strength) {
        byte[] advertisement = hex("020106" + "1aff4c000215" + "f7826da64fa24e988024bc5b71e0893e" + "0001" + "0007" + "c5");
        return new ScanResult(adapter.getRemoteDevice("C0:FF:EE:00:00:07"), ScanRecord.parseFromBytes(advertisement), strength, 0);
    }

    /** The first periodic location update that carries this, as the collectors scan now and then. */
    private String awaitLocationUpdateWith(String part) throws InterruptedException {
        String sent = null;
        for (int i = 0; i < 90 && (sent == null || !sent.contains(part)); i++) {
            Screens.settle(); // delivers the scan-results broadcast
            sent = app.server.waitFor("IndLocationData", 1000);
        }
        assertNotNull("the stand-in got a location update", sent);
        assertTrue(sent, sent.contains(part));
        return sent;
    }

    private void assertPlaceShown(String place) throws InterruptedException {
        assertTrue(app.open(R.id.menu_localisation) instanceof LocalizationFragment);
        assertTrue(place + " not in " + Screens.visibleTexts(app.activity), app.shows(place));
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
