package ch.welvemex.novaalert.valvirolocation;

import ch.welvemex.novaalert.testing.AppSession;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import app.beacon.NfcLocationProvider;
import app.beacon2.LocationCollector;
import app.beacon2.QrCodeLocation;
import ch.welvemex.novaalert.ui.NfcHandlerActivity;
import java.util.Locale;
import org.junit.After;
import org.robolectric.Robolectric;

/** What the location tests share: the app logged in to the stand-in, a device with an NFC reader. */
public abstract class LocationTestBase {
    protected AppSession app;

    /** A device with an NFC reader. The NFC provider is one per process and keeps the adapter it
     *  found first, so each test's application gets a fresh one. */
    @org.junit.Before
    public void nfcReader() throws Exception {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        java.lang.reflect.Field instance = NfcLocationProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    /** The NFC screen reads a tag naming the place; returns the IndLocationData the stand-in got
     *  with it (null when none came within 30 s). */
    protected String readNfcPlace(String place, byte[] id) throws Exception {
        assertTrue(AppSession.await(NfcLocationProvider::isActive));
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[] {new NdefMessage(NdefRecord.createTextRecord("en", place))});
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag(id));
        Robolectric.buildActivity(NfcHandlerActivity.class, intent).setup();
        String sent;
        do {
            sent = app.server.waitFor("IndLocationData", 30000);
        } while (sent != null && !sent.contains(place));
        return sent;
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
