/*
 * Supplies a location by having the user scan a QR code. scanQrCode launches a scanner activity in
 * a new task and publishes a fresh ValueLatch in the static pendingResult, where other code can
 * fill it. It then waits on that latch for up to getTimeout(), 30 * 1000 = 30000. collectLocation
 * runs the scan regardless of its mode argument and logs the code and type when the result is a
 * QR-code location.
 */
package app.movement;

import android.content.Context;
import android.content.Intent;

import app.beacon2.LocationCollector;
import app.beacon2.QrCodeLocation;
import app.beacon2.UserAwareSensor;
import app.config.AppConfig;

import ch.welvemex.novaalert.ui.ScannerActivity;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.ValueLatch;

public class QrCodeLocationCollector extends UserAwareSensor {
    private static final Logger2 log = LoggerFactory2.getLogger(QrCodeLocationCollector.class);

    private final Context context;

    public static ValueLatch pendingResult;


    public QrCodeLocationCollector(Context context) {
        this.context = context;
    }

    @Override
    public int getTimeout() {
        return 30 * 1000;
    }

    @Override
    public LocationCollector.Location2 collectLocation(int mode) {
        LocationCollector.Location2 loc = scanQrCode();
        if(loc instanceof QrCodeLocation) {
            QrCodeLocation qrCodeLoc = (QrCodeLocation) loc;
            log.info("GOT LOCATION: " + qrCodeLoc.getCode() + " " + qrCodeLoc.getType());
        }
        return loc;
    }

    @Override
    public String getName() {
        return "Android QR-Code LocationCollector";
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public LocationCollector.LocationType getType() {
        return LocationCollector.LocationType.QRCODE;
    }

    @Override
    protected boolean accepts(AppConfig config) {
        return true;
    }

    public LocationCollector.Location2 scanQrCode() {
        Intent intent = new Intent(context, ScannerActivity.class);
        // Lets startActivity work even when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ValueLatch latch = new ValueLatch(false);
        // Published before startActivity so the latch is in place before the scanner can report;
        // each scan replaces the previous latch, so only the newest is reachable.
        pendingResult = latch;

        this.context.startActivity(intent);

        try {
            latch.awaitReady(this.getTimeout());
            return (LocationCollector.Location2) latch.getValue();
        } catch(InterruptedException e) {
            e.printStackTrace();
            return LocationCollector.Location2.NO_LOCATION;
        }
    }
}
