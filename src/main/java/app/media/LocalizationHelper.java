/*
 * Starts localization refreshes and map downloads as background tasks and decides, for each new
 * position reading, whether a map download is needed. RefreshRunnable fetches the position and
 * calls resolveLocation, whose result goes to RefreshCallback; that either reports that a download
 * is required or goes through applyLocation. DownloadRunnable and DownloadCallback fetch the map
 * data and then call mapLocalPositions, which attaches visible beacons or Wi-Fi access points to
 * map entries with matching addresses. These classes share the service passed in here, which holds
 * the pending position and records each localization request.
 */
package app.media;

import android.content.Context;

import ch.welvemex.mobile.com.AlarmAttachmentProtocolUtils.InHouseMapPosition;
import ch.welvemex.mobile.com.AlarmAttachmentProtocolUtils.LocalizationType;

import java.util.List;

import app.beacon2.BeaconData;
import app.beacon2.BeaconLocation;
import app.beacon2.WifiScanResult;

import connection.DeviceCallbacks;
import connection.PositionReading;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;

//Requests the device localization and maps the positions of the in-house map to visible beacons and access points.
public class LocalizationHelper {
	static final Logger2 LOG = LoggerFactory2.getLogger(LocalizationHelper.class);

	final DeviceCallbacks service;
	/**
	 * When false, applyLocation and mapLocalPositions skip all beacon and access point mapping.
	 */
	private final boolean mapEnabled;

	public LocalizationHelper(DeviceCallbacks service, boolean mapEnabled) {
		this.service = service;
		this.mapEnabled = mapEnabled;
	}

	/**
	 * Returns a display label for a localization type; two types are read from the context's
	 * string resources, and any other unlisted type gives an empty string.
	 */
	public static String getTypeName(Context context, LocalizationType type) {
		switch (type) {
			case DECT_RBS:
				return "DECT RBS";
			case WIFI_AP:
				return "WLAN AP";
			case novaBEACON:
				return "novaBEACON";
			case POSITION:
				return context.getResources().getString(2131886780);
			case STATIC_POSITION:
				return context.getResources().getString(2131886779);
			case NFC_TAG:
				return "NFC Tag";
			case QR_CODE:
				return "QR Code";
			default:
				return "";
		}
	}

	public interface LocalizationListener {
		void onLocalized(PositionReading position, boolean isDownloaded, boolean isUpdated);

		void onUnsupported();

		void onFailed();

		void onStarted();
	}

	/**
	 * Receives what resolveLocation decided: the position to use, whether it counts as updated,
	 * and whether a map download is needed.
	 */
	public interface LocalizationCallback {
		void onResult(PositionReading position, boolean isUpdated, boolean isDownloadRequired);
	}

	public void refreshLocalization(boolean isDownloadRequired, LocalizationListener listener) {
		AsyncRunner.runAsync("RefreshLocalization", new RefreshRunnable(this, listener, isDownloadRequired));
	}

	/**
	 * Chooses among several outcomes: a forced download; a download because there is no usable
	 * previous position; the previous position with a refreshed timestamp when the raw response is
	 * unchanged; the new position placed on the stored map when its raw value matches one of the
	 * map's other positions, ignoring case; otherwise a download.
	 */
	void resolveLocation(PositionReading position, boolean isDownloadRequired, LocalizationCallback callback) {
		if (isDownloadRequired) {
			LOG.debug("LocalizationHelper: Refresh is required - Download is needed");
			callback.onResult(position, true, true);
		} else {
			PositionReading previousPosition = service.getPendingPosition();
			// A missing previous position, or one whose isFresh returns true, is treated as having
			// no usable map data.
			if (previousPosition == null || previousPosition.isFresh()) {
				LOG.debug("LocalizationHelper: Download is needed");
				callback.onResult(position, true, true);
			} else {
				//We already have map data, just check the new location for correctness.
				String positionRspStr = position.getRaw();
				if (previousPosition.getRaw().equals(positionRspStr)) {
					LOG.debug("LocalizationHelper: Location has not changed");
					// The previous reading is returned instead of the new one, so its map data is
					// kept.
					previousPosition.refreshTimestamp();
					callback.onResult(previousPosition, false, false);
				} else {
					//Check if the stored map contains this position.
					InHouseMapPosition matchedLocation = null;

					if (previousPosition.getMapPosition() != null) {
						for (InHouseMapPosition otherPos : previousPosition.getMapPosition().OtherPositions) {
							if (positionRspStr.equalsIgnoreCase(otherPos.Address)) {
								matchedLocation = otherPos;
								break;
							}
						}
					}
					if (matchedLocation != null) {
						LOG.debug("LocalizationHelper: Location has changed - New location is on available map");
						// The new map position is filled from the matched entry and from the
						// previous map position, then attached to the new reading, so no download
						// is needed.
						InHouseMapPosition mapPosition = new InHouseMapPosition();
						mapPosition.update(matchedLocation, false);
						mapPosition.updateOtherPositions(previousPosition.getMapPosition());
						position.setMapPosition(mapPosition);
						callback.onResult(position, true, false);
					} else {
						LOG.debug("LocalizationHelper: Location has changed - Download is needed");
						callback.onResult(position, true, true);
					}
				}
			}
		}
	}

	/**
	 * Records the position on the service, maps it when mapping applies, and reports it as not
	 * downloaded.
	 */
	void applyLocation(PositionReading position, LocalizationListener listener, boolean updated) {
		service.updateLastLocalizationRequest(position);
		if (mapEnabled && position.hasMapPosition()) {
			mapLocalPositions(position);
		}
		listener.onLocalized(position, false, updated);
	}

	public interface DownloadListener {
		void onStart();

		void onProgress(int progress);

		void onDone(PositionReading position, String localizationFile);

		void onError();
	}

	public void downloadLocalization(final PositionReading position, final DownloadListener listener) {
		AsyncRunner.runAsync("DownloadLocalization", new DownloadRunnable(this, position, listener));
	}

	/**
	 * For each other position on the map, visible beacons are checked first by short id, then
	 * Wi-Fi access points by BSSID, ignoring case; the main map position is matched in the same
	 * loops and can be set again on every pass. Nothing happens unless mapping is enabled, the
	 * position has a map, and the service has a beacon or Wi-Fi result.
	 */
	public void mapLocalPositions(PositionReading position) {
		if (mapEnabled && position.hasMapPosition()) {
			InHouseMapPosition mapPosition = position.getMapPosition();
			BeaconLocation beaconLocation = service.getBeaconLocation();
			WifiScanResult wifiScanResult = service.getWifiScanResult();

			if (beaconLocation != null || wifiScanResult != null) {
				LOG.debug("LocalizationHelper: Map local positions");
				List<InHouseMapPosition> otherPositions = position.getMapPosition().OtherPositions;
				for (InHouseMapPosition otherPos : otherPositions) {
					// Set when a beacon matched, so access points are not checked for this entry.
					boolean breakOut = false;

					if (beaconLocation != null) {
						for (BeaconData beacon : (List<BeaconData>) beaconLocation.getVisibleBeacons()) {
							String address = beacon.getShortId() + "";
							// A match on the main position does not end the beacon loop; only a
							// match on the current other position does.
							if (address.equals(mapPosition.Address)) {
								mapPosition.setMappedBeacon(beacon.toXmlEntity());
								breakOut = true;
							} else if (address.equals(otherPos.Address)) {
								otherPos.setMappedBeacon(beacon.toXmlEntity());
								breakOut = true;
								break;
							}
						}
					}
					if (!breakOut && wifiScanResult != null) {
						for (WifiScanResult.WifiAccessPoint accessPoint : (List<WifiScanResult.WifiAccessPoint>) wifiScanResult.getVisibleAccessPoints()) {
							if (mapPosition.Address.equalsIgnoreCase(accessPoint.getBssid())) {
								mapPosition.setMappedAccessPoint(accessPoint.toScanResult());
							} else if (otherPos.Address.equalsIgnoreCase(accessPoint.getBssid())) {
								otherPos.setMappedAccessPoint(accessPoint.toScanResult());
								break;
							}
						}
					}
				}
				// Records the position again now that beacons or access points have been attached.
				service.updateLastLocalizationRequest(position);
			}
		}
	}
}
