/*
 * Shows a debug screen with one section per location source: Wi-Fi, Bluetooth beacons, QR code,
 * NFC, manual entry, Localino and GPS. The controller fills each section by calling the matching
 * DocumentView setter. A null document switches a section to its status view, chosen by whether
 * that source is enabled in appConfig. A real document fills the section with its age and details,
 * and for Wi-Fi and beacons with one inflated row per entry, strongest signal first. The
 * controller exists only between onResume and onPause, so the switch and scan handlers check it
 * for null. Beacon rows carry a strip of history cells coloured by signal strength, and the GPS
 * row and the strongest beacon row are tinted orange using lastBtScan and previousGpsLocation,
 * which hold the values from the previous setter calls.
 */
package ch.welvemex.novaalert.ui.debug_location;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.SettingsBinding;
import app.ui.binding.SummaryBinding2;

import ch.welvemex.androidbase.controller.BackgroundServiceController;
import ch.welvemex.androidbase.controller.DebugLocationController;
import ch.welvemex.mobile.com.xml.entities.GpsLocation;
import ch.welvemex.mobile.com.xml.entities.LocationSource;
import ch.welvemex.novaalert.R;
import ch.welvemex.novaalert.ui.BaseFragment;

import alert.ui.AttachmentOpener;
import app.alarm.DocumentView;

import app.beacon2.BeaconData;
import app.beacon2.BeaconLocation;
import app.beacon2.BeaconTimes;
import app.beacon2.LocalinoLocation;
import app.beacon2.ManualLocation;
import app.beacon2.NfcLocation;
import app.beacon2.QrCodeLocation;
import app.beacon2.WifiScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;
import app.diagnostics.UITrack;

public class DebugLocationFragment extends BaseFragment implements DocumentView {
    private static final Logger2 LOG = LoggerFactory2.getLogger(DebugLocationFragment.class);

    private SettingsBinding binding;
    private DebugLocationController controller;
    /**
     * Set only when setGpsLocation gets a non-null location and never cleared by a null one. The
     * map button reads it to open the map, and onCreateView reads it to decide whether that button
     * starts hidden.
     */
    private GpsLocation lastGpsLocation;
    /**
     * Assigned only at the end of setBeaconLocation, so during setBeaconLocation it still holds the previously
     * shown scan.
     */
    private BeaconLocation lastBtScan;
    /**
     * Location from the last setGpsLocation call, null included. shouldHighlightGps reads it before it
     * is replaced.
     */
    private GpsLocation previousGpsLocation;
    /**
     * Wall-clock end time in milliseconds of the timed scan started by the reset button.
     * getScanRemainingSeconds counts down against it.
     */
    long scanEndTime;



    /**
     * Opens the debug view with the IsDebugView argument set to true.
     */
    private void onNavigateToDebugClick(View view) {
        navigateWithArguments(DebugLocationFragmentDirections.toDebugView().setDebugView(true));
    }

    private void enableGpsButton() {
        binding.testButton.setEnabled(true);
    }

    /**
     * The async GPS request calls this when it is done. Enabling the button is posted through
     * handler instead of being run directly in the callback.
     */
    private void onGpsRequestFinished() {
        handler.post(() -> enableGpsButton());
    }

    /**
     * The test button stays disabled until the controller's callback reaches onGpsRequestFinished,
     * so repeated taps cannot start overlapping requests.
     */
    private void requestGpsLocation(View view) {
        binding.testButton.setEnabled(false);
        controller.updateLocationAsync(() -> onGpsRequestFinished());
    }


    /**
     * period is 1-based, so cell period - 1 is coloured and a period of 0 or below is ignored.
     * Bands: above -80 is green, -80 to -95 inclusive is yellow, below -95 is red. For example, v
     * = -85 gives a yellow cell with the text "-85 dBm".
     */
    private void setSignalCell(int period, ViewHolder holder, int v) {
        // after this scan display history of the previous scans
        if (period - 1 >= 0 && period - 1 <= ViewHolder.getBinding(holder).summaryRow.getChildCount()) {
            TextView cell = (TextView) ViewHolder.getBinding(holder).summaryRow.getChildAt(period - 1);
            // define the background color for a signal strength level interval
            if (v > -80) {
                cell.setBackgroundColor(Color.GREEN);
            } else if (v <= -80 && v >= -95) {
                cell.setBackgroundColor(Color.YELLOW);
            } else if (v < -95) {
                cell.setBackgroundColor(Color.RED);
            }

            cell.setText(v + " dBm");

        }
    }


    /**
     * Colours the history cells of a beacon row from its averaged scan entries.
     */
    private void updateBtScanHistory(ViewHolder holder, BeaconData data, long scanTimestamp) {
        try {
            // The averaged string holds a prefix, then "=", then comma-separated "timestamp:rssi"
            // entries. For example, "a=100:-70,200:-85" yields the entries "100:-70" and
            // "200:-85". An empty string leaves every cell grey.
            String averaged = data.getAveraged();
            if (!StringUtils.isEmpty(averaged)) {
                averaged = averaged.split("=")[1];
                String[] wholeScan = averaged.split(",");


                // Length of one history period: the scan timeout plus the scan interval, times
                // 1000. For example, 10 + 5 gives 15000.
                int interval = (appConfig.getBtScanTimeout() + appConfig.getBtScanInterval()) * 1000;

                // The last entry supplies the age shown next to the beacon ID and is the first
                // cell coloured.
                Pair<Long, Integer> signal = parseScanEntry(wholeScan[wholeScan.length - 1]);

                long signalStrengthTimestamp = signal.first;


                // setBeaconLocation has already written the beacon ID here, so the age is appended to that
                // text. An empty value gets no age.
                String existing = ViewHolder.getBinding(holder).summaryValue.getText().toString();

                if (!StringUtils.isEmpty(existing)) {
                    // Age is the difference of Timing2.nanoTime() and the entry timestamp, divided
                    // by 1000 and narrowed to int for formatDuration.
                    long time = (Timing2.nanoTime() - signalStrengthTimestamp) / 1000;
                    existing += " t=" + stringResources.formatDuration((int) time);
                    ViewHolder.getBinding(holder).summaryValue.setText(existing);
                }

                // Only this call sees the reset value. Each beacon starts again from the timestamp
                // setBeaconLocation passes in.
                if (Timing2.nanoTime() - scanTimestamp > interval + 500) {
                    // scan is older than one scanning loop (== one screen length)
                    // so the start of the scan screen has moved
                    // so we continue with the next screen
                    scanTimestamp = Timing2.nanoTime();
                }

                // The configured history size is the upper bound passed to findPeriodIndex.
                // setSignalCell still drops any index outside the row's children.
                int maxPeriods = appConfig.getBtScanHistorySize();

                int startPeriod = BeaconTimes.findPeriodIndex(scanTimestamp, signalStrengthTimestamp, interval, 0, maxPeriods);

                setSignalCell(startPeriod, holder, signal.second);

                // Walks the remaining entries from the end backwards. With 3 entries, i = 2 reads
                // index 1 and i = 3 reads index 0, so each cell is set once per entry.
                if (wholeScan.length > 1) {
                    for (int i = 2; i <= wholeScan.length; i++) {
                        signal = parseScanEntry(wholeScan[wholeScan.length - i]);
                        startPeriod = BeaconTimes.findPeriodIndex(scanTimestamp, signal.first, interval, 0, maxPeriods);
                        setSignalCell(startPeriod, holder, signal.second);
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("setBtScanHistory failed " + e.getMessage(), e);
        }
    }

    /**
     * The row passed as divider is hidden in both cases. Callers pass the source's enabled flag as
     * hasObjects, so an enabled source with no data shows its header and timestamp, and a disabled
     * one shows only the status text.
     */
    private void showStatusView(boolean hasObjects, LinearLayout divider, TextView header, TextView timestamp, TextView status) {
        if (hasObjects) {
            divider.setVisibility(View.GONE);
            header.setVisibility(View.VISIBLE);
            timestamp.setVisibility(View.VISIBLE);
            status.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);
            timestamp.setVisibility(View.GONE);
            header.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the previous report came from GPS and the last beacon scan no longer counts
     * as visible for it. Both are earlier values, because setGpsLocation calls this before storing the
     * new location.
     */
    private boolean shouldHighlightGps() {

        if (previousGpsLocation == null) {
            return false;
        }

        if (previousGpsLocation.getSource() != LocationSource.GPS) {
            return false;
        }

        // lastBtScan still holds the scan shown before the latest setBeaconLocation call, if any.
        BeaconLocation btScan = lastBtScan;
        if (BeaconTimes.isStillVisible(btScan, previousGpsLocation, appConfig)) {
            // bt still visible, and still bt location reported
            return false;
        }

        return true;

    }


    /**
     * Appends getBtScanHistorySize() grey cells of equal weight, each with a 3dp end margin.
     * setSignalCell later colours them by index, so their order is the period order.
     */
    private void addSignalCells(LinearLayout parentRow) {
        for (int i = 0; i < appConfig.getBtScanHistorySize(); i++) {
            TextView tv = new TextView(getActivity().getApplicationContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMarginEnd((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F, getResources().getDisplayMetrics()));
            params.weight = 1;
            tv.setLayoutParams(params);
            tv.setTextSize(8);
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundColor(Color.GRAY);
            tv.setTextColor(Color.BLACK);
            parentRow.addView(tv);

        }
    }


    /**
     * Holds the inflated row binding. Rows are added straight to LinearLayouts here, not through a
     * RecyclerView adapter.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private final SummaryBinding2 binding;

        public ViewHolder(SummaryBinding2 binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        static SummaryBinding2 getBinding(ViewHolder holder) {
            return holder.binding;
        }
    }

    /**
     * Splits "timestamp:rssi" into a pair. For example, "1200:-87" gives (1200, -87). A malformed
     * entry throws, and updateBtScanHistory catches it.
     */
    public Pair<Long, Integer> parseScanEntry(String entry) {
        String[] parts = entry.split(":");

        long bluetoothScanTimestamp = Long.parseLong(parts[0]);
        int receivedSignalStrength = Integer.parseInt(parts[1]);

        return new Pair<>(bluetoothScanTimestamp, receivedSignalStrength);
    }


    /**
     * Integer division truncates toward zero, so 2500 ms left gives 2. The result is 0 or negative
     * once the end time has passed.
     */
    public int getScanRemainingSeconds() {
        long milliseconds = scanEndTime - Timing2.currentTimeMillis();
        return (int) (milliseconds / 1000);
    }

    /**
     * Returns null while the fragment is paused.
     */
    @Override
    protected BackgroundServiceController getServiceController() {
        return controller;
    }

    /**
     * A null scan shows the status view. Otherwise one row is shown per visible access point,
     * strongest first, with the connected one in green.
     */
    @Override
    public void setWifiLocation(WifiScanResult document) {
        if (document == null) {
            showStatusView(appConfig.isWifiScanEnabled(), binding.rowSeven, binding.labelTwentyFive, binding.labelThirteen, binding.labelTwentySix);
        } else {

            binding.rowSeven.setVisibility(View.VISIBLE);
            binding.labelTwentySix.setVisibility(View.GONE);
            binding.labelTwentyFive.setVisibility(View.GONE);
            binding.labelThirteen.setVisibility(View.VISIBLE);

            binding.labelThirteen.setText(stringResources.getLastTimeLabel() + " " + stringResources.formatDuration((int) ((Timing2.nanoTime() - document.getTimestamp()) / 1000)));

            // Sorts a new ArrayList so the document's own list keeps its order.
            List<WifiScanResult.WifiAccessPoint> orderedAccessPoints = new ArrayList<>(document.getVisibleAccessPoints());

            Collections.sort(orderedAccessPoints, new Comparator<WifiScanResult.WifiAccessPoint>() {
                @Override
                public int compare(WifiScanResult.WifiAccessPoint o1, WifiScanResult.WifiAccessPoint o2) {
                    // order by signal strength
                    return o2.getLevel() - o1.getLevel();
                }
            });
            // Removes the rows of the previous scan before adding the new ones.
            binding.rowSeven.removeAllViews();

            for (WifiScanResult.WifiAccessPoint ap : orderedAccessPoints) {
                // Each access point has its own try, so a failure while building one row only
                // skips that row.
                try {
                    // create new view for every access point
                    ViewHolder viewHolder = new ViewHolder(SummaryBinding2.inflate(LayoutInflater.from(getContext()), binding.rowSeven, false));
                    ViewHolder.getBinding(viewHolder).summaryValue.setText(ap.getBssid());

                    ViewHolder.getBinding(viewHolder).summaryNote.setText(ap.getSsid());

                    WifiScanResult.WifiAccessPoint connectedAccessPoint = document.getConnectedAccessPoint();

                    // The connected access point is matched by BSSID. There is no highlight when
                    // nothing is connected.
                    if (connectedAccessPoint != null && connectedAccessPoint.getBssid().equals(ap.getBssid())) {
                        ViewHolder.getBinding(viewHolder).summaryValue.setTextColor(ContextCompat.getColor(requireContext(), R.color.green));
                        ViewHolder.getBinding(viewHolder).summaryNote.setTextColor(ContextCompat.getColor(requireContext(), R.color.green));
                        ViewHolder.getBinding(viewHolder).summaryTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.green));

                    }

                    ViewHolder.getBinding(viewHolder).summaryTitle.setText(ap.getLevel() + "dBm");

                    binding.rowSeven.addView(viewHolder.itemView);
                } catch (Exception e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }
    }

    protected void showMapDialog(double latitude, double longitude, String description) {
        AttachmentOpener.openLocation(latitude, longitude, description, getContext(), getChildFragmentManager());
    }

    /**
     * The scan timestamp sets the "last time" age and is also the start of the history window
     * passed to updateBtScanHistory.
     */
    @Override
    public void setBeaconLocation(BeaconLocation document) {
        if (document == null) {
            showStatusView(appConfig.isBtScanEnabled(), binding.rowOne, binding.labelOne, binding.labelSeven, binding.labelTwo);
        } else {

            long timestamp = document.getTimestamp();
            binding.rowOne.setVisibility(View.VISIBLE);
            binding.labelTwo.setVisibility(View.GONE);
            binding.labelOne.setVisibility(View.GONE);
            binding.labelSeven.setVisibility(View.VISIBLE);

            // 'Last time'
            binding.labelSeven.setText(stringResources.getLastTimeLabel() + " " + stringResources.formatDuration((int) ((Timing2.nanoTime() - timestamp) / 1000)));

            List<BeaconData> orderedBeacons = new ArrayList<>(document.getVisibleBeacons());

            Collections.sort(orderedBeacons, new Comparator<BeaconData>() {

                @Override
                public int compare(BeaconData o1, BeaconData o2) {
                    // order by signal strength
                    return o2.getReadSignalStrength() - o1.getReadSignalStrength();
                }
            });

            binding.rowOne.removeAllViews();

            // Only the first row after sorting, which is the strongest beacon, can be highlighted.
            boolean first = true;
            for (BeaconData beacon : orderedBeacons) {

                ViewHolder viewHolder = new ViewHolder(SummaryBinding2.inflate(LayoutInflater.from(getContext()), binding.rowOne, false));

                ViewHolder.getBinding(viewHolder).summaryNote.setText(beacon.getTypeName());

                // A negative battery level is treated as unknown and left out of the text.
                if (beacon.getBatteryLevel() >= 0) {
                    // add battery level to description
                    ViewHolder.getBinding(viewHolder).summaryValue.setText("ID: " + beacon.getShortId() + " " + stringResources.getBatteryLabel() + ": " + beacon.getBatteryLevel() + "%");
                } else {
                    ViewHolder.getBinding(viewHolder).summaryValue.setText("ID: " + beacon.getShortId());
                }

                ViewHolder.getBinding(viewHolder).summaryRow.setVisibility(View.VISIBLE);

                // A freshly inflated row is rebuilt with getBtScanHistorySize() cells whenever its
                // child count differs, so setSignalCell indices line up with the config.
                if (ViewHolder.getBinding(viewHolder).summaryRow.getChildCount() != appConfig.getBtScanHistorySize()) {
                    ViewHolder.getBinding(viewHolder).summaryRow.removeAllViews();
                    // add all bt View if not exists
                    addSignalCells(ViewHolder.getBinding(viewHolder).summaryRow);
                }

                // update the signal strength history for every beacon
                updateBtScanHistory(viewHolder, beacon, timestamp);

                // add latest signal strength and estimated distance to title
                ViewHolder.getBinding(viewHolder).summaryTitle.setText(beacon.getReadSignalStrength() + "dBm " + Math.round(beacon.getDistance()) + "m");

                if (first) {
                    first = false;
                    // Uses the scan shown before this one, because lastBtScan is only replaced at
                    // the end of this method.
                    if (BeaconTimes.isStillVisible(lastBtScan, previousGpsLocation, appConfig)) {
                        viewHolder.itemView.setBackgroundColor(getColorCompat(R.color.nova_orange));
                    }
                }

                binding.rowOne.addView(viewHolder.itemView);
            }

        }

        // Stored for null documents too, so a cleared scan is what the next call and
        // shouldHighlightGps see.
        lastBtScan = document;
    }

    @Override
    public void setQrLocation(QrCodeLocation document) {
        if (document == null) {
            // Manual QR location being enabled decides between the header and the status text.
            showStatusView(appConfig.isManualQrLocation(), binding.rowSix, binding.labelTwentyTwo, binding.labelTwelve, binding.labelTwentyThree);
        } else {
            binding.labelTwelve.setVisibility(View.VISIBLE);
            binding.rowSix.setVisibility(View.VISIBLE);

            // hide default textviews
            binding.labelTwentyThree.setVisibility(View.GONE);
            binding.labelTwentyTwo.setVisibility(View.GONE);

            binding.labelTwelve.setText(stringResources.getLastTimeLabel() + " " + stringResources.formatDuration((int) ((Timing2.nanoTime() - document.getTimestamp()) / 1000)));
            binding.labelTwentyFour.setText(document.getCode() + " " + document.getType());

        }

    }


    @Override
    public void setNfcLocation(NfcLocation location) {
        if (location == null) {
            showStatusView(appConfig.isNfcScanEnabled(), binding.rowFive, binding.labelNineteen, binding.labelEleven, binding.labelTwenty);
        } else {
            binding.labelEleven.setVisibility(View.VISIBLE);
            binding.rowFive.setVisibility(View.VISIBLE);

            // hide default textviews
            binding.labelTwenty.setVisibility(View.GONE);
            binding.labelNineteen.setVisibility(View.GONE);

            binding.labelEleven.setText(stringResources.getLastTimeLabel() + " " + stringResources.formatDuration((int) ((Timing2.nanoTime() - location.getTimestamp()) / 1000)));

            binding.labelTwentyOne.setText(location.getLocation());

        }
    }

    /**
     * Unlike the other sections, a null location always shows labelSeventeen and does not depend
     * on any config flag.
     */
    @Override
    public void setManualLocation(ManualLocation location) {
        if (location == null) {
            binding.rowFour.setVisibility(View.GONE);
            binding.labelSeventeen.setVisibility(View.VISIBLE);
            binding.labelTen.setVisibility(View.GONE);
        } else {
            binding.labelTen.setVisibility(View.VISIBLE);
            binding.rowFour.setVisibility(View.VISIBLE);

            // hide default textview
            binding.labelSeventeen.setVisibility(View.GONE);

            binding.labelTen.setText(stringResources.getLastTimeLabel() + " " + stringResources.formatDuration((int) ((Timing2.nanoTime() - location.getTimestamp()) / 1000)));


            binding.labelEighteen.setText(location.getLocation());
        }
    }

    @Override
    public void setLocalinoLocation(LocalinoLocation location) {

        if (location == null) {
            boolean enabled = appConfig.isLocalinoEnabled();
            showStatusView(enabled, binding.rowThree, binding.labelFourteen, binding.labelNine, binding.labelFifteen);
            // The test button is shown or hidden only on the null path, following the Localino
            // flag.
            binding.testButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        } else {

            binding.labelNine.setVisibility(View.VISIBLE);
            binding.rowThree.setVisibility(View.VISIBLE);

            binding.labelFifteen.setVisibility(View.GONE);
            binding.labelFourteen.setVisibility(View.GONE);

            binding.labelNine.setText(stringResources.getLastTimeLabel() + " " + stringResources.formatDuration((int) ((Timing2.nanoTime() - location.getTimestamp()) / 1000)));

            binding.labelSixteen.setText("TagId: " + appConfig.getLocalinoTagId() + " \nDescription: " + location.getDescription() + " \nLocation: " + location.getDecompressedLocation());
        }
    }

    /**
     * Binds the buttons and the switch. A location already in lastGpsLocation from an earlier view
     * keeps the map button visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SettingsBinding.inflate(inflater, container, false);

        binding.helpButton.setOnClickListener(view -> onNavigateToDebugClick(view));

        // Toggles debug mode through the controller. Turning it on sets six "last time" labels to
        // the waiting text until new results arrive. Changes made while paused only reach the UI
        // log.
        binding.notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UITrack.logUserAction("DebugLocation.pauseChanged(" + isChecked + ")");
                if (controller != null) {
                    controller.setDebugEnabled(isChecked);

                    if (isChecked) {
                        binding.labelSeven.setText(stringResources.getLastTimeLabel() + " " + getResources().getString(R.string.scan_waiting));
                        binding.labelEight.setText(stringResources.getLastTimeLabel() + " " + getResources().getString(R.string.scan_waiting));
                        binding.labelEleven.setText(stringResources.getLastTimeLabel() + " " + getResources().getString(R.string.scan_waiting));
                        binding.labelThirteen.setText(stringResources.getLastTimeLabel() + " " + getResources().getString(R.string.scan_waiting));
                        binding.labelTen.setText(stringResources.getLastTimeLabel() + " " + getResources().getString(R.string.scan_waiting));
                        binding.labelTwelve.setText(stringResources.getLastTimeLabel() + " " + getResources().getString(R.string.scan_waiting));
                    }
                }
            }
        });

        if (lastGpsLocation == null) {
            binding.cancelButton.setVisibility(View.GONE);
        }

        // show the last GPS location
        binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UITrack.logUserAction("DebugLocation.showGps");
                // Shows a details item with the no-location message instead of the map.
                if (lastGpsLocation == null) {
                    createItem(getResources().getString(R.string.geo_details), stringResources.getNoLocationMessage());
                } else {
                    GpsLocation gpsLocation = lastGpsLocation;
                    if (gpsLocation != null) {
                        showMapDialog(gpsLocation.getLatitude(), gpsLocation.getLongitude(), stringResources.getLocationLabel());
                    }
                }
            }
        });

        // Starts a timed scan. The text field must hold an integer from 1 to 60 seconds. Empty,
        // non-numeric or out-of-range input shows a toast and does nothing else.
        binding.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UITrack.logUserAction("DebugLocation.startGps");
                if (controller == null) {
                    return;
                }

                String durationTextfield = binding.inputField.getText().toString();
                boolean validDuration = false;
                int seconds = 0;
                if (!StringUtils.isEmpty(durationTextfield)) {
                    try {
                        seconds = Integer.parseInt(durationTextfield);
                        if (seconds >= 1 && seconds <= 60) {
                            validDuration = true;
                        }
                    } catch (Exception ignore) {
                    }
                }
                if (!validDuration) {
                    Toast.makeText(getActivity(), "Invalid duration!", Toast.LENGTH_LONG).show();
                    return;
                }

                // Converts seconds to milliseconds, so 30 becomes 30000, which is added to the
                // current time as scanEndTime.
                long duration = (long) seconds * 1000;
                // The interval is fixed at 0 and passed to the controller as 0 ms.
                int interval = 0;
                LOG.debug("Start a " + duration + "s  gps scan with a interval of " + interval + "s");

                controller.setDebugLocation(interval * 1000, duration);
                scanEndTime = Timing2.currentTimeMillis() + duration;

                // disable gps button
                binding.resetButton.setEnabled(false);

                // Runs once straight away, then reposts itself through handler every 1000 ms while
                // time remains. The inner runnable runs inline and shows the countdown. Once no
                // time is left, the button is enabled again and its text reset.
                new Runnable() {
                    @Override
                    public void run() {
                        if (getScanRemainingSeconds() > 0) {
                            new Runnable() {
                                public void run() {
                                    int remaining = getScanRemainingSeconds();
                                    if (remaining > 0) {
                                        binding.resetButton.setText("Scanning: " + remaining);
                                    }
                                }
                            }.run();
                            handler.postDelayed(this, 1000);
                        } else {
                            binding.resetButton.setEnabled(true);
                            binding.resetButton.setText("Start scan");
                        }
                    }
                }.run();
            }
        });

        binding.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UITrack.logUserAction("DebugLocation.sendGPSLocToServerButton");
                // The message depends only on whether the controller reports debug mode as
                // enabled.
                if (controller.isDebugEnabled()) {
                    showMessage("Locations successfully send.");
                } else {
                    showMessage("Failed to send locations.");
                }
            }
        });


        // The scan button starts enabled only when GPS is enabled in appConfig.
        binding.resetButton.setEnabled(appConfig.isGpsEnabled());


        binding.testButton.setOnClickListener(view -> requestGpsLocation(view));
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The controller is null while paused. Click handlers check it for null before
        // using it.
        this.controller = null;
    }

    @Override
    public void onResume() {
        // Created before super.onResume, so getServiceController already returns it during that
        // call.
        controller = (DebugLocationController) createController(DebugLocationController.class, DocumentView.class, this);
        super.onResume();
    }


    @Override
    public void setGpsLocation(GpsLocation location) {
        if (location == null) {
            showStatusView(appConfig.isGpsEnabled(), binding.rowTwo, binding.labelFour, binding.labelEight, binding.labelFive);
            binding.cancelButton.setVisibility(View.GONE);
        } else {
            // Kept for the map button. A later null does not clear it.
            this.lastGpsLocation = location;

            // Last time
            binding.labelEight.setVisibility(View.VISIBLE);
            binding.cancelButton.setVisibility(View.VISIBLE);
            binding.rowTwo.setVisibility(View.VISIBLE);
            binding.labelFive.setVisibility(View.GONE);
            binding.labelFour.setVisibility(View.GONE);

            LocationSource source = location.getSource();
            String provider = location.getProvider();

            int accuracy = location.getAccuracy();

            binding.labelEight.setText(stringResources.getLastTimeLabel() + " " + stringResources.formatDuration((int) ((Timing2.nanoTime() - location.getTimestamp()) / 1000)));
            binding.labelSix.setText(location.getLatitude() + " / " + location.getLongitude() + " " + source + " (" + provider + ")");

            binding.labelThree.setText("Accuracy: " + accuracy + "m");

            // Divider colour: for GPS, 10 m or less is green, 25 m or less is yellow, and anything
            // else is red. CELL, WLAN, MIXED and UNKNOWN get yellow up to 25 m, else red.
            // UNAVAILABLE is red. For example, 18 m from GPS is yellow and 8 m from CELL is also
            // yellow.
            try {
                LayerDrawable layers = (LayerDrawable) binding.divider.getBackground();
                GradientDrawable d = ((GradientDrawable) layers.findDrawableByLayerId(R.id.divider_horizontal));
                if (d != null) {
                    switch (source) {
                        case GPS:
                            // update background color of the divider
                            if (accuracy <= 10) {
                                d.setColor(Color.GREEN);
                            } else if (accuracy <= 25) {
                                d.setColor(Color.YELLOW);
                            } else {
                                d.setColor(Color.RED);
                            }
                            break;
                        case CELL:
                        case WLAN:
                        case MIXED:
                        case UNKNOWN:
                            if (accuracy <= 25) {
                                d.setColor(Color.YELLOW);
                            } else {
                                d.setColor(Color.RED);
                            }
                            break;
                        case UNAVAILABLE:
                            d.setColor(Color.RED);
                            break;
                    }
                }
            } catch (Exception ex) {
                // A background that is not a LayerDrawable with a GradientDrawable layer ends here
                // and leaves the colour unchanged.
                LOG.error(ex.getMessage(), ex);
            }
        }

        // Evaluated before previousGpsLocation is replaced, so the highlight reflects the previous
        // report, not the one just shown.
        if (shouldHighlightGps()) {
            binding.rowTwo.setBackgroundColor(getColorCompat(R.color.nova_orange));
        } else {
            binding.rowTwo.setBackground(null);
        }
        // Stored even when null, which makes the next shouldHighlightGps call return false.
        this.previousGpsLocation = location;
    }


}
