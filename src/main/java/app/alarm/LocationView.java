/*
 * Shows a BeaconInfo as a location, with a first-time flag, or as a route.
 */
package app.alarm;

import app.beacon2.BeaconInfo;

public interface LocationView extends BaseView {

    void showLocation(BeaconInfo loc, boolean firstTime);

	void showRoute(BeaconInfo route);
}
