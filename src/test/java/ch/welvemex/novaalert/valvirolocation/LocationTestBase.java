package ch.welvemex.novaalert.valvirolocation;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import app.beacon.NfcLocationProvider;
import app.beacon2.LocationCollector;
import app.beacon2.QrCodeLocation;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the location tests share: the app logged in to the stand-in, a device with an NFC reader. */
public abstract class LocationTestBase {
    protected AppSession app;

    /** A device with an NFC reader. The NFC provider is one per process and keeps the adapter it
     *  found first, so each test's application gets a fresh one; the NFC screen's one-second throttle
     *  is per process too, so a tag of the test before does not hold back this test's first tag. */
    @org.junit.Before
    public void nfcReader() throws Exception {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        java.lang.reflect.Field instance = NfcLocationProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field lastScan = ch.welvemex.novaalert.ui.NfcHandlerActivity.class.getDeclaredField("lastScanTime");
        lastScan.setAccessible(true);
        lastScan.setLong(null, 0L);
    }

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    /** The NFC screen reads a tag naming the place; returns the IndLocationData the stand-in got
     *  with it (null when none came within 30 s). */
    protected String readNfcPlace(String place, byte[] id) throws Exception {
        assertTrue(AppSession.await(NfcLocationProvider::isActive));
        touchTag(NdefRecord.createTextRecord("en", place), id);
        String sent;
        do {
            sent = app.server.waitFor("IndLocationData", 30000);
        } while (sent != null && !sent.contains(place));
        return sent;
    }

    /** The device touches a tag holding this record: the NFC service's intent (NDEF_DISCOVERED with the
     *  record's MIME type, the messages and the tag) is resolved by the package manager from the
     *  manifest, and the activity it resolves to starts with it. */
    protected static Activity touchTag(NdefRecord record, byte[] id) throws Exception {
        return touchTag(new NdefMessage(record), id);
    }

    /** The same for a tag holding several records; the intent carries the first record's MIME type. */
    protected static Activity touchTag(NdefMessage message, byte[] id) throws Exception {
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(message.getRecords()[0].toMimeType());
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag(id));
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        assertEquals("one activity takes the tag: " + found, 1, found.size());
        intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        return Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), intent).setup().get();
    }

    /** A tag as the NFC service hands it over (Tag.createMockTag, whose parameters vary by API level). */
    protected static android.nfc.Tag tag(byte[] id) throws Exception {
        for (java.lang.reflect.Method m : android.nfc.Tag.class.getMethods()) {
            if (!m.getName().equals("createMockTag")) continue;
            Class<?>[] p = m.getParameterTypes();
            Object[] args = new Object[p.length];
            args[0] = id;
            args[1] = new int[0];
            args[2] = new android.os.Bundle[0];
            for (int i = 3; i < p.length; i++) args[i] = p[i] == long.class ? 0L : null;
            return (android.nfc.Tag) m.invoke(null, args);
        }
        throw new AssertionError("no Tag.createMockTag");
    }

}
