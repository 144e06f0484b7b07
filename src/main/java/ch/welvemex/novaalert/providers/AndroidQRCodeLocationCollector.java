/*
 * Gets a location by asking the user to scan a QR code. scanForQRCode starts ScannerActivity in a
 * new task and publishes a fresh ManualResetEvent in the static scanEvent, where the activity can
 * deliver its result. It then blocks the calling thread until that event is set or the 30-second
 * immediate-scan timeout passes. scanForLocation delegates to it and logs the code and type when
 * the result is a QRCodeLocation.
 */
package ch.welvemex.novaalert.providers;

import android.content.Context;
import android.content.Intent;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.ManualResetEvent;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.controller.localisation.ILocationCollector;
import ch.welvemex.mobile.controller.localisation.QRCodeLocation;
import ch.welvemex.mobile.controller.localisation.WithUserLocationCollector;
import ch.welvemex.novaalert.ui.ScannerActivity;

public class AndroidQRCodeLocationCollector extends WithUserLocationCollector
{
    private static final Logger                               log   = LoggerFactory.getLogger(AndroidQRCodeLocationCollector.class);
    /**
     * Shared between this collector and the scanner screen. Each scan replaces it, so only the
     * most recent scan's event can receive a result.
     */
    public static ManualResetEvent<ILocationCollector.ILocation> scanEvent;
    private final Context context;

    public AndroidQRCodeLocationCollector(final Context context)
    {
        this.context = context;
    }

    @Override
    public ILocationCollector.ILocation scanForLocation(final int scan_timeout)
    {
        // The wait length comes from getImmediateScanTimeout inside scanForQRCode, not from
        // scan_timeout.
        ILocationCollector.ILocation result = scanForQRCode();
        if(result instanceof QRCodeLocation)
        {
            QRCodeLocation qrCodeLoc = (QRCodeLocation) result;
            log.info("GOT LOCATION: " + qrCodeLoc.getCode() + " " + qrCodeLoc.getType());
        }

        return result;
    }

    public ILocationCollector.ILocation scanForQRCode()
    {
        Intent intent = new Intent(context, ScannerActivity.class);
        // Required when starting an activity from a context that is not itself an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The event is created before the activity starts, so a result delivered right away
        // already has an event to set.
        ManualResetEvent<ILocationCollector.ILocation> result = scanEvent = new ManualResetEvent<>(false);

    	context.startActivity(intent);

        try
        {
            // Wait until the ScannerActivity delivers a result or the timeout elapses
            result.waitOne(this.getImmediateScanTimeout());
            return result.getResult();
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
            // Restores the interrupt flag so callers can still see the interruption, then falls
            // through to NO_LOCATION.
            Thread.currentThread().interrupt();
        }

        return ILocationCollector.ILocation.NO_LOCATION;
    }

    @Override
    public LocationType getLocationType()
    {
        return LocationType.QRCODE;
    }

    /* (non-Javadoc)
     * @see ch.welvemex.mobile.controller.localisation.ILocationCollector#isAvailable()
     */
    @Override
    public boolean isAvailable()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see ch.welvemex.mobile.controller.localisation.ILocationCollector#getName()
     */
    @Override
    public String getName()
    {
        return "Android QR-Code LocationCollector";
    }

    @Override
    protected boolean configuredToBeEnabled(final Configuration config)
    {
        return true;
    }

    @Override
    public int getImmediateScanTimeout()
    {
        // Thirty seconds, in milliseconds, as passed to waitOne.
        return 30000;
    }


}
