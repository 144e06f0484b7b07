/*
 * Callback for connection diagnostics: network changes with their availability, the connection way
 * in use, cell and Wi-Fi readings with visible cells and access points, downstream and upstream
 * figures, and proactive handover counters. Every method returns void, so implementers only
 * receive data.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.common.IStatisticsReporter;
import ch.welvemex.mobile.common.NetworkType;

import java.util.List;
import java.util.Map;

public interface IDebugConnectionEventsListener {



  void onNetworkChanged(NetworkType type, IStatisticsReporter.Availability currentAvailability);

  void reportConnectionWay(NetworkType networkType, boolean isRouteAboutToBeEstablished);

  void reportCellStatus(long timestamp, String cellId, int cellStrength, int cellLevel, String cellCarrier, String cellNetworkType, List<IStatisticsReporter.VisibleCell> visibleCells);

  void reportWifiStats(String ssid, String bssid, int rssi, int frequency, List<IStatisticsReporter.WifiAp> visibleAps);

  void reportNetworkCapabilities(NetworkType type, int downstream,int upstream);

  /**
   * cellExpr and wifiExpr are strings, and exprValues maps names to the double values reported
   * alongside them.
   */
  void reportProactiveHandoverStats(NetworkType networkType, int cellDbm, int wifiDbm, int handoverToCellCounter, int handoverToWifiCounter, String cellExpr, String wifiExpr, Map<String, Double> exprValues);

  void reportCellDbm(int event);
  void reportWifiDbm(int event);
}
