/*
 * Asks the connected background service where the device is, decides whether the indoor
 * localization map must be downloaded again, and reports each step to UI listeners.
 * refreshLocalization runs on a background task, sends the localization request macro, builds a
 * LocalizationRequest from its reply and passes it to isDownloadOrRefreshNeeded. That check calls
 * back exactly once: either it tells the UI to start a download, or it stores the request through
 * updateLocalizationMap. downloadLocalization then fetches the map through the service and
 * forwards its progress. The service holds the last stored request, which is the shared state
 * every step reads or replaces.
 */
package ch.welvemex.androidbase.util;

import android.content.Context;
import android.net.Uri;

import ch.welvemex.mobile.com.AlarmAttachmentProtocolUtils;
import ch.welvemex.mobile.common.IProgress;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.controller.FileController;
import ch.welvemex.mobile.controller.IBackgroundService;
import ch.welvemex.mobile.controller.LocalizationRequest;
import ch.welvemex.mobile.controller.localisation.Beacon;
import ch.welvemex.mobile.controller.localisation.BeaconLocation;
import ch.welvemex.mobile.controller.localisation.WifiLocation;
import ch.welvemex.mobile.domain.Macro;
import ch.welvemex.mobile.domain.MacroResult;
import ch.welvemex.novaalert.R;

import java.util.HashMap;

public class LocalizationHelper
{
    private static final Logger log = LoggerFactory.getLogger(LocalizationHelper.class);

    /**
     * When true, and only for in-house locations, visible beacons and access points are matched to
     * map positions after a map is stored or downloaded.
     */
    private final boolean isDebug;
    private final IBackgroundService backgroundService;

    /**
     * Receives map download events from downloadLocalization, which calls it on a background task;
     * the finish callback gets a file URI string for the downloaded localization file.
     */
    public interface IDownloadMapListener
    {
        public void onMapDownloadStart();

        public void onMapDownload(int progress);

        public void onMapDownloadFailed();

        public void onMapDownloadFinished(LocalizationRequest localizationRequest, String locationAdressURL);
    }

    /**
     * Receives refreshLocalization results. A startDownload of true in onLocalizationFinished
     * means the map is stale and the caller should go on to downloadLocalization.
     */
    public interface ILocalizationRequestListener
    {
        public void onLocalizationNotSupported();

        public void onLocalizationStart();

        public void onLocalizationFailed();

        public void onLocalizationFinished(LocalizationRequest localizationRequest, boolean localizationUpdated, boolean startDownload);
    }

    /**
     * Internal callback through which isDownloadOrRefreshNeeded hands back the request to use and
     * its two decisions.
     */
    public interface IUpdateLocalizationRequest
    {
        public void onMapUpdate(LocalizationRequest localizationRequest, boolean isLocalizationUpdated, boolean startDownload);
    }

    public LocalizationHelper(IBackgroundService backgroundService, boolean isDebug)
    {
        this.backgroundService = backgroundService;
        this.isDebug = isDebug;
    }

    /**
     * Returns a display label for a localization type: fixed text for most types, resource strings
     * for the two position types, and an empty string for any type the switch does not list.
     */
    public static String getNameOfLocalizationTyp(Context context, AlarmAttachmentProtocolUtils.InHouseLocalizationType locType)
    {
        switch (locType)
        {
            case DECT_RBS:
                return "DECT RBS";

            case WIFI_AP:
                return "WLAN AP";

            case novaBEACON:
                return "novaBEACON";

            case POSITION:
                return context.getResources().getString(R.string.location_typ_position);

            case STATIC_POSITION:
                return context.getResources().getString(R.string.location_typ_fixed_position);

            case NFC_TAG:
                return "NFC Tag";

            case QR_CODE:
                return "QR Code";

            default:
                break;
        }

        return "";
    }

    /**
     * Runs on a background task, so every listener call arrives off the calling thread. Exactly
     * one end callback is made: failed when the service is not connected or the macro fails,
     * not-supported when localization is unavailable, and otherwise finished after
     * onLocalizationStart.
     */
    public void refreshLocalization(final boolean isRefreshNeeded, final ILocalizationRequestListener ui)
    {
        Threading.executeAsync("RefreshLocalization", new Runnable()
        {
            @Override
            public void run()
            {
                log.debug("LocalizationHelper: Refresh localization");

                if (!backgroundService.isConnected())
                {
                    ui.onLocalizationFailed();
                    return;
                }

                if (!backgroundService.isLocalizationSupported())
                {
                    log.error("LocalizationHelper: Localization is not supported!");
                    ui.onLocalizationNotSupported(); // not supported
                }
                else
                {
                    ui.onLocalizationStart();

                    // The request macro is sent with empty parameter maps; its additional data
                    // must carry LOCATION, LOCATION_DESCRIPTION and LOCATION_NR.
                    MacroResult macroResult = backgroundService.runMacro(new Macro("__REQ_LOCALIZATION__", "", new HashMap<String, String>()), new HashMap<String, String>());
                    if (!macroResult.wasSuccessful())
                    {
                        log.error("LocalizationHelper: Request localization failed. Reason: "+macroResult.getUserMessage());
                        ui.onLocalizationFailed();
                        return;
                    }

                    String locationName = macroResult.getAdditionalData().get("LOCATION");
                    String locationDescription = macroResult.getAdditionalData().get("LOCATION_DESCRIPTION");
                    // LOCATION_NR must hold a decimal integer, because Integer.parseInt throws on
                    // anything else.
                    int locationNr = Integer.parseInt(macroResult.getAdditionalData().get("LOCATION_NR"));

                    log.debug("LocalizationHelper: Got localization response. Location: "+locationName+", Description: "+locationDescription);

                    final LocalizationRequest localizationRequest = new LocalizationRequest(locationName, locationDescription, locationNr);
                    isDownloadOrRefreshNeeded(localizationRequest, isRefreshNeeded, new IUpdateLocalizationRequest()
                    {
                        @Override
                        public void onMapUpdate(LocalizationRequest localizationRequest, boolean isLocalizationUpdated, boolean startDownload)
                        {
                            // When a download is needed, the new request is stored first so that
                            // downloadLocalization and later comparisons see it. The UI is then
                            // told to start the download, and the debug mapping is left until that
                            // download has finished.
                            if (startDownload)
                            {
                                backgroundService.updateLastLocalizationRequest(localizationRequest);
                                ui.onLocalizationFinished(localizationRequest, true, true);
                            }
                            else
                            {
                                // When no download is needed, the request is stored and finished
                                // is reported with startDownload false.
                                LocalizationHelper.this.updateLocalizationMap(localizationRequest, ui, isLocalizationUpdated);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Decides between reusing the current map and downloading a new one, and always calls the
     * callback once. The outcomes are a forced refresh, no stored request, or a stored request
     * that reports isDownloadNeeded, each giving (new, true, true); the same location name giving
     * (last, false, false); a new name found among the stored map's other positions giving (new
     * with derived position, true, false); and otherwise (new, true, true).
     */
    private void isDownloadOrRefreshNeeded(LocalizationRequest localizationRequest, boolean isRefreshNeeded, IUpdateLocalizationRequest updateLocalizationRequest)
    {
        if (isRefreshNeeded)
        {
            log.debug("LocalizationHelper: Refresh is required - Download is needed");
            updateLocalizationRequest.onMapUpdate(localizationRequest, true, true);
            return;
        }

        LocalizationRequest lastLocalizationRequest = backgroundService.getLastLocalizationRequest();
        if (lastLocalizationRequest == null || lastLocalizationRequest.isDownloadNeeded())
        {
            log.debug("LocalizationHelper: Download is needed");
            updateLocalizationRequest.onMapUpdate(localizationRequest, true, true);
        }
        else
        {
            String location = localizationRequest.getLocation();
            // This comparison is case-sensitive, while the map lookup below ignores case. For
            // example, "Room A" stored and "room a" received fails here, but can still match an
            // OtherPositions address and avoid a download.
            if (lastLocalizationRequest.getLocation().equals(location))
            {
                // The location not changed. The map is OK

                log.debug("LocalizationHelper: Location has not changed");
                // The previous request object is passed on rather than the new one, so its
                // downloaded map position is kept; only its timestamp is refreshed.
                lastLocalizationRequest.updateTimestamp();
                updateLocalizationRequest.onMapUpdate(lastLocalizationRequest, false, false);
                return;
            }

            if(lastLocalizationRequest.getMapPosition() != null)
            {
                // Check if the new location name is contained (exist) in the map
                AlarmAttachmentProtocolUtils.InHouseMapPosition newLocationName = null;
                for (AlarmAttachmentProtocolUtils.InHouseMapPosition mapPos : lastLocalizationRequest.getMapPosition().OtherPositions)
                {
                    if (location.equalsIgnoreCase(mapPos.Address))
                    {
                        newLocationName = mapPos;
                        break;
                    }
                }

                if (newLocationName != null)
                {
                    // Location is on map. Do not download map again!

                    log.debug("LocalizationHelper: Location has changed - New location is on available map");

                    // A fresh position is built from the matched entry, and the old map's other
                    // positions are copied into it, so the new request points at the new spot on
                    // the map already downloaded.
                    AlarmAttachmentProtocolUtils.InHouseMapPosition newMapPosition = new AlarmAttachmentProtocolUtils.InHouseMapPosition();
                    newMapPosition.update(newLocationName, false);
                    newMapPosition.updateOtherPositions(lastLocalizationRequest.getMapPosition());

                    localizationRequest.setLocationResponse(newMapPosition);
                    updateLocalizationRequest.onMapUpdate(localizationRequest, true, false);
                    return;
                }
            }

            log.debug("LocalizationHelper: Location has changed - Download is needed");
            updateLocalizationRequest.onMapUpdate(localizationRequest, true, true);
        }
    }

    /**
     * Stores the request as the service's last request before anything else, so the debug mapping
     * and the UI both work on the stored state.
     */
    private void updateLocalizationMap(LocalizationRequest localizationRequest, ILocalizationRequestListener ui, boolean isLocalizationUpdated)
    {
        backgroundService.updateLastLocalizationRequest(localizationRequest);
        if (isDebug && localizationRequest.isInHouseLocation())
        {
            mapLocalLocations(localizationRequest);
        }

        ui.onLocalizationFinished(localizationRequest, isLocalizationUpdated, false);
    }

    /**
     * Debug-only helper for in-house locations. For each other position on the map it tries to
     * find a visible beacon whose short id, as text, equals the position address, or else an
     * access point whose BSSID equals it ignoring case, and records the match on that position.
     * Matches for the sender's own address are recorded on the sender position. It returns without
     * storing anything when neither a beacon scan nor a WiFi scan is available.
     */
    public void mapLocalLocations(LocalizationRequest localizationRequest)
    {
        if (isDebug && localizationRequest.isInHouseLocation())
        {
            // For an inhouse location we map the visible bluetooth or
            // wifi addresses to the positions of the localization map

            AlarmAttachmentProtocolUtils.InHouseMapPosition senderPosition = localizationRequest.getMapPosition();

            BeaconLocation beaconLocation = backgroundService.getLastBeaconLocation();
            WifiLocation wiFiLocation = backgroundService.getLastWIFILocation();
            if (beaconLocation == null && wiFiLocation == null)
            {
                return;
            }

            log.debug("LocalizationHelper: Map local positions");

            // map the positions
            for (AlarmAttachmentProtocolUtils.InHouseMapPosition mapPosition : localizationRequest.getMapPosition().OtherPositions)
            {
                boolean beaconMatches = false;
                if (beaconLocation != null)
                {
                    // A beacon that matches the sender sets beaconMatches without stopping the
                    // loop. The loop stops at the first beacon that matches this map position, and
                    // any beacon match skips the access point check for this position.
                    for (Beacon b : beaconLocation.getVisibleBeacons())
                    {
                        String beaconNo = "" + b.getShortId();
                        if (beaconNo.equals(senderPosition.Address))
                        {
                            // The beacon belongs to the current position
                            beaconMatches = true;
                            senderPosition.setMappedBeacon(b.toBTLEBeacon());
                        }
                        else if (beaconNo.equals(mapPosition.Address))
                        {
                            beaconMatches = true;
                            mapPosition.setMappedBeacon(b.toBTLEBeacon());
                            break;
                        }
                    }
                }

                if (!beaconMatches && wiFiLocation != null)
                {
                    // We check the access points
                    for (WifiLocation.VisibleAccessPoint ap : wiFiLocation.getVisibleAccessPoints())
                    {
                        if (senderPosition.Address.equalsIgnoreCase(ap.getBssid()))
                        {
                            // The access point belongs to the current position
                            senderPosition.setMappedAccessPoint(ap.toWifiAccessPoint());
                        }
                        else if (mapPosition.Address.equalsIgnoreCase(ap.getBssid()))
                        {
                            // The map position is matching the access point
                            mapPosition.setMappedAccessPoint(ap.toWifiAccessPoint());
                            break;
                        }
                    }
                }
            }

            // The changed request is stored again, because the mapped beacons and access points
            // were written into its positions.
            backgroundService.updateLastLocalizationRequest(localizationRequest);
        }
    }

    /**
     * Downloads the map for the given request on a background task and forwards start, percentage
     * and failure to the listener. On success it stores the request, runs the debug mapping, which
     * checks the debug flag itself, and hands over the localization file as a file URI string.
     * Failure is reported both through the progress callback and when the service call throws.
     */
    public void downloadLocalization(final LocalizationRequest localizationRequest, final IDownloadMapListener ui)
    {
        Threading.executeAsync("DownloadLocalization", new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    backgroundService.downloadLocalization(localizationRequest, new IProgress()
                    {
                        @Override
                        public void start()
                        {
                            ui.onMapDownloadStart();
                        }

                        @Override
                        public void setProgress(int percentage)
                        {
                            ui.onMapDownload(percentage);
                        }

                        @Override
                        public void setFinished()
                        {
                            backgroundService.updateLastLocalizationRequest(localizationRequest);
                            mapLocalLocations(localizationRequest);
                            String fileUri = Uri.fromFile(FileController.getLocalizationFile()).toString();
                            ui.onMapDownloadFinished(localizationRequest, fileUri);
                        }

                        @Override
                        public void failed(String error)
                        {
                            ui.onMapDownloadFailed();
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    ui.onMapDownloadFailed();
                }
            }
        });
    }
}
