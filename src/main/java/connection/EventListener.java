/*
 * Receives radio measurements: cell and Wi-Fi signal in dBm, handover counters with their
 * expressions, cell and Wi-Fi status with visible neighbours, link bandwidth, and a signal quality
 * per network type.
 */
package connection;

import java.util.List;
import java.util.Map;

import app.diagnostics.NetworkListener;

/**
 * DeviceCallbacks imports app.alert3.EventListener, so its alert callbacks use that type, not this
 * one.
 */
public interface EventListener {

	public void onProactiveHandoverStats(app.diagnostics.NetworkType networkType, int cellDbm, int wifiDbm, int handoverToCellCounter,
								 int handoverToWifiCounter, String cellExpr, String wifiExpr, Map exprValues);

	public void onCellDbm(int cellDbm);

	public void onWifiDbm(int wifiDbm);

	public void onCellStatus(long ageMillis, String cellId, int cellStrength, int cellLevel, String cellCarrier, String cellNetworkType,
							  List visibleCells);

	public void onNetworkCapabilities(app.diagnostics.NetworkType type, int linkUpstreamBandwidthKbps, int linkDownstreamBandwidthKbps);

	public void onSignalQualityChanged(app.diagnostics.NetworkType type, NetworkListener.SignalQuality quality);

	public void onWifiStats(String ssid, String bssid, int rssi, int frequency, List visibleAps);

}
