/*
 * Holds the ten-colour palette for Wi-Fi debug views; DebugConnectionWifiTabFragment picks one per
 * SSID, wrapping after the last.
 */
package ch.welvemex.novaalert.ui.debug_connection;

import android.graphics.Color;

interface IDebugConnectionWifi {
    int[] wifiColors = new int[]{Color.rgb(91, 179, 240),Color.rgb(255, 187, 74),Color.rgb(104, 220, 104),Color.rgb(255,99,100),Color.rgb(208, 163, 249),Color.rgb(61,244,230),Color.rgb(255, 149, 222),Color.rgb(255,255, 75),Color.rgb(200,146,135),Color.rgb(124, 135, 138)};
}
