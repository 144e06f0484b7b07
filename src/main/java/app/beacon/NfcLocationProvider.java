/*
 * Reads a location string from the NDEF messages of scanned NFC tags and reports it as an
 * NfcLocation with the NFC_SCANNED trigger. One shared instance is made lazily by getInstance. The
 * MIME type taken from config in accepts chooses between plain text records and records of that
 * MIME type. parseTag does work only while the base class marks the provider started, and it hands
 * the notification to AsyncRunner so the caller returns at once.
 */
package app.beacon;

import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import app.alert.AlertApplication;
import app.beacon2.AbstractLocationProvider;
import app.beacon2.LocationCollector;
import app.beacon2.NfcLocation;
import app.config.AppConfig;
import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;
import ch.welvemex.mobile.com.xml.entities.TriggerReason;
import connection.DeviceCallbacks;

public class NfcLocationProvider extends AbstractLocationProvider {

    private final static Logger2 logger = LoggerFactory2.getLogger(NfcLocationProvider.class);
    /**
     * Created by getInstance and never cleared here; the Context of the first call is the one
     * kept.
     */
    private static NfcLocationProvider instance = null;

    private final NfcAdapter nfcAdapter;
    private final Context context;
    private String mimeType;

    private NfcLocationProvider(Context context) {
        this.context = context;

        nfcAdapter = NfcAdapter.getDefaultAdapter(context);
    }

    public static final synchronized boolean isActive() {
        return instance != null && instance.started;
    }

    private boolean matchesMimeType(String actualMimeType, String expectedMimeType) {
        // Drops parameters after ';' and compares case-insensitively. Example: "Text/Plain;
        // charset=utf-8" matches "text/plain".
        String mimeType = actualMimeType.split(";")[0];
        return mimeType.trim().equalsIgnoreCase(expectedMimeType);
    }

    private String decodeTextRecord(NdefRecord record) {
        // status byte: bit 7 selects UTF-16, the lower six bits hold the language code length
        byte[] payload = record.getPayload();
        if (payload == null || payload.length == 0) {
            return null;
        }
        String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";

        // Example: a status byte of 0x02 means UTF-8 with a 2-byte language code, so the text
        // starts at offset 3. When the code length equals the payload length minus one, the result
        // is an empty string.
        int languageCodeLength = payload[0] & 0x3F;
        if (languageCodeLength + 1 > payload.length) {
            return null;
        }

        try {
            return new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
        } catch (UnsupportedEncodingException e) {
            // Falls back to StringUtils.bytesToString over the whole payload, status byte and
            // language code included.
            return StringUtils.bytesToString(payload);
        }
    }

    public static synchronized NfcLocationProvider getInstance(Context context) {
        if (instance == null) {
            instance = new NfcLocationProvider(context);
        }
        return instance;
    }

    public boolean parseTag(final String tech, Tag tag, NdefMessage[] msgs) {
        // Returns false without reading the tag when the provider is not started.
        if (!started) return false;

        final String tagId = StringUtils.bytesToString(tag.getId());

        logger.info("Parsing NFC-Tag: " + tech + " " + tagId);

        String loc = extractLocation(tech, msgs);
        if (loc == null) {
            logger.info("Tag did not contain a valid NFC-Location... Expected type " + mimeType);
        } else {
            final String l = loc.trim();
            logger.info("Read valid NFC-Location tagId=" + tagId + " location=" + l);
            // The notification runs on AsyncRunner, so the return value only tells whether a
            // location was found, not that it was delivered; the timestamp is taken when that task
            // runs.
            AsyncRunner.runAsync("NFC-Tag detected", new Runnable() {
                @Override
                public void run() {
                    notifyLocation(new NfcLocation(Timing2.nanoTime(), tagId, l), TriggerReason.NFC_SCANNED);
                }
            });
        }

        // An empty string from a text record still counts as found.
        return loc != null;
    }

    protected String extractLocation(String techString, NdefMessage[] msgs) {
        // With no MIME type set, the first well-known text record decides the result; if it cannot
        // be decoded, null is returned and later records are not tried.
        if (StringUtils.isEmpty(mimeType)) {
            logger.debug("Using first TNF_WELL_KNOWN RTD_TEXT as location");
            for (NdefMessage m : msgs) {
                for (NdefRecord r : m.getRecords()) {
                    if (r.getTnf() == NdefRecord.TNF_WELL_KNOWN
                            && Arrays.equals(r.getType(), NdefRecord.RTD_TEXT)) {
                        logger.debug("Reading NFC TNF Text");
                        return decodeTextRecord(r);
                    }
                }
            }
        } else {
            logger.debug("Using first TNF_MIME_MEDIA " + mimeType + " as location");
            for (NdefMessage m : msgs) {
                for (NdefRecord r : m.getRecords()) {
                    String actualMimeType = r.toMimeType();
                    logger.debug("The tags mimetype is " + actualMimeType + " vs. " + mimeType.trim() + " " + r.getTnf() + " " + NdefRecord.TNF_MIME_MEDIA);
                    // Android's toMimeType reports well-known text records as text/plain, so a
                    // configured text/plain also accepts them, and the branch below decodes them
                    // as text.
                    if ((r.getTnf() == NdefRecord.TNF_MIME_MEDIA || r.getTnf() == NdefRecord.TNF_WELL_KNOWN)
                            && actualMimeType != null
                            && matchesMimeType(actualMimeType, mimeType.trim())) {
                        logger.debug("Reading NFC MIME_MEDIA");

                        if (r.getTnf() == NdefRecord.TNF_WELL_KNOWN
                                && Arrays.equals(r.getType(), NdefRecord.RTD_TEXT)) {
                            logger.debug("Reading NFC TNF Text");
                            return decodeTextRecord(r);
                        }

                        // Any other matching record returns its raw payload decoded with the
                        // platform's default charset.
                        return new String(r.getPayload());
                    }
                }
            }
        }

        return null;
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public String getName() {
        return "AndroidNfcLocationProvider";
    }

    @Override
    public boolean isAvailable() {
        return nfcAdapter != null;
    }

    @Override
    public LocationCollector.LocationType getType() {
        return LocationCollector.LocationType.NFC;
    }

    @Override
    protected boolean accepts(AppConfig config) {
        // Stores the MIME type on every config check, even when NFC scanning is disabled.
        mimeType = config.getNfcMimeType();
        return config.isNfcScanEnabled();
    }

    @Override
    protected void onStart() {
        AlertApplication app = AlertApplication.getInstance();
        DeviceCallbacks loc = app.getAlertService();
        // Does nothing when the alert service is not available yet.
        if (null == loc) return;
        loc.onTimeout();
    }

    @Override
    protected void onStop() {
        logger.debug("Stopping nfc watcher...");
    }

}
