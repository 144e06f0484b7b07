/*
 * Converts Android Location objects into GpsLocation records and decides whether a new fix should
 * replace the current best one. The decision uses time first and accuracy second, with provider as
 * a tie-break.
 */
package app.beacon;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.beacon2.GpsLocation;
import ch.welvemex.mobile.com.xml.entities.LocationSource;

abstract class LocationHelper {

    static GpsLocation toLocationData( @NonNull final Location location ) {
        final GpsLocation data = new GpsLocation();

        // The accuracy radius is truncated to whole meters.
        data.setAccuracy( (int) location.getAccuracy() );
        // Only "network" counts as cell. Every other provider, including "fused", is treated as
        // GPS here.
        data.setSource( location.getProvider().equals( "network" ) ? LocationSource.CELL : LocationSource.GPS );
        data.setProvider( LocationHelper.providerToSource( location.getProvider() ) );
        data.setLatitude( location.getLatitude() );
        data.setLongitude( location.getLongitude() );
        data.setTimestamp( location.getTime() );

        return data;
    }

    /**
     * Unknown provider names are returned unchanged.
     */
    static String providerToSource( final String provider ) {
        switch ( provider ) {
            case "fused":
                return LocationSource.MIXED.name();
            case "gps":
                return LocationSource.GPS.name();
            case "network":
                return LocationSource.CELL.name();
        }

        return provider;
    }

    /**
     * A fix more than two minutes newer always wins, and one more than two minutes older always
     * loses. Within that window, a smaller accuracy radius wins. A newer fix wins when it is no
     * less accurate. Otherwise a newer fix needs the same provider and no more than 200 m of extra
     * radius. Example: 30 s newer with 250 against 40 gives a delta of 210, so the result is
     * false.
     */
    static boolean isBetterLocation( @NonNull Location location, @Nullable Location bestLocation ) {
        if ( bestLocation == null ) {
            // A new location is always better than no location
            return true;
        }

        long timeDelta = location.getTime() - bestLocation.getTime();
        final boolean isSignificantlyNewer = timeDelta > 2 * 60 * 1000;
        final boolean isSignificantlyOlder = timeDelta < -2 * 60 * 1000;
        final boolean isNewer = timeDelta > 0;

        if ( isSignificantlyNewer ) {
            return true;
        } else if ( isSignificantlyOlder ) {
            return false;
        }

        final int accuracyDelta = (int) ( location.getAccuracy() - bestLocation.getAccuracy() );
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isMoreAccurate = accuracyDelta < 0;
        final boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        final boolean isFromSameProvider = providersEqual( location.getProvider(), bestLocation.getProvider() );

        if ( isMoreAccurate ) {
            return true;
        } else if ( isNewer && !isLessAccurate ) {
            return true;
        } else return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    private static boolean providersEqual( @Nullable final String provider1, @Nullable final String provider2 ) {
        if ( provider1 == null ) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
