/*
 * Creates sockets bound to Android's Wi-Fi or cellular network. When proactive handover or
 * connection debugging is enabled, it also polls signal strengths to drive handover decisions. The
 * constructor registers ConnectivityManager callbacks that track the current Wi-Fi and cellular
 * Network and their link addresses under networkLock. createSocket reads those networks to pick a
 * bound socket factory, and the periodic task reads them to decide whether both links are usable.
 * The task gathers Wi-Fi RSSI and registered-cell readings, evaluates configured mXparser
 * expressions over them, counts consecutive positive results and hands the counters to the
 * handover manager. Static members hold a pending client-certificate selection and the last
 * certificate configuration for display.
 */
package ch.welvemex.androidbase.providers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.security.KeyChain;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.util.Pair;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.mobile.com.ISocket;
import ch.welvemex.mobile.common.IStatisticsReporter;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.NetworkType;
import ch.welvemex.mobile.common.Reference;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.IDebugConnectionEventsListener;
import ch.welvemex.mobile.controller.IProactiveHandoverManager;
import ch.welvemex.mobile.controller.SocketFactory;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.novaalert.util.ConfigFileHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mariuszgromada.math.mxparser.Argument;
import org.mariuszgromada.math.mxparser.Expression;
import org.mariuszgromada.math.mxparser.PrimitiveElement;

public class AndroidSocketProvider implements SocketFactory.SocketProvider {
	private static final Logger log = LoggerFactory.getLogger(AndroidSocketProvider.class);
	private final Context androidContext;
	private WifiManager wifi;
	private final TelephonyManager telephonyManager;
	private Configuration config;
	private ConnectivityManager connectivityManager;
	private final IDebugConnectionEventsListener eventsListener;
	private final IProactiveHandoverManager proactiveHandoverManager;
	/**
	 * Handler() binds to the Looper of the constructing thread, so the 5 second retry in
	 * initializeNetworkEventListeners runs there; the constructor therefore needs a thread with a
	 * Looper.
	 */
	private Handler guiHandler;
	/**
	 * Set by onAvailable and cleared by onLost or onUnavailable; read and written only under
	 * networkLock so a reader sees one consistent pair.
	 */
	private Network wifiNetwork;
	private Network cellNetwork;
	private final Object networkLock = new Object();
	/**
	 * Stays -1 until setCurrentRtt is first called; the value is passed as the "rtt" argument of
	 * the handover expressions.
	 */
	private long lastRtt = -1;
	/**
	 * Consecutive checks in which the Wi-Fi or cell expression was positive; a non-positive result
	 * resets the counter to 0, and the counters are compared with the configured stable counts.
	 */
	private int handoverToWifiCounter;
	private int handoverToCellCounter;
	/**
	 * Taken from LinkProperties in onAvailable and cleared in onLost (not in onUnavailable); used
	 * to map a local socket address back to a network type.
	 */
	private List<LinkAddress> wifiLinkAddresses;
	private List<LinkAddress> cellLinkAddresses;
    /**
     * Splits the known-SSID setting; for example "Office, Lab" gives "Office" and " Lab", which
     * createSocket trims to "Lab".
     */
    private static final String WIFI_ONLY_SEPARATOR = ",";


	/**
	 * Stores the collaborators and creates guiHandler before registering listeners, because the
	 * failure path posts its retry to that handler. A registration error is logged and not
	 * rethrown, so construction still succeeds without network monitoring.
	 */
	public AndroidSocketProvider(Context androidContext, WifiManager wifi, ConnectivityManager connectivityManager, TelephonyManager telephonyManager, Configuration config, IDebugConnectionEventsListener eventsListener, IProactiveHandoverManager proactiveHandoverManager) {
		super();

		this.wifi = wifi;
		this.telephonyManager = telephonyManager;
		this.config = config;

        this.connectivityManager = connectivityManager;
        this.androidContext = androidContext;
		this.eventsListener = eventsListener;
		this.proactiveHandoverManager = proactiveHandoverManager;
		this.guiHandler = new Handler();

        try {
			initializeNetworkEventListeners();
        } catch (Throwable e) {
			log.error("Error initializing network event listener: " + e);
        }
	}

	/**
	 * Pending result slot that reportChosenClientCertificate completes; while it is null, any
	 * reported alias is logged and discarded.
	 */
	public static Reference<Pair<Pair<String, PrivateKey>, X509Certificate[]>> clientCertificateSelection = null;

	/**
	 * Completes the pending selection with ((alias, key), chain). A null alias, the MDM denial
	 * alias, or any KeyChain failure sets the reference to null instead. The chain itself may be
	 * null and is then logged with length -1. KeyChain lookups may block, so this is meant to run
	 * off the main thread.
	 */
	public static void reportChosenClientCertificate(String alias, Context context) {
		Reference<Pair<Pair<String, PrivateKey>, X509Certificate[]>> requestHandle = clientCertificateSelection;
		if (requestHandle == null) {
			log.error("Client certificate selection returned " + alias + " but the selection is already gone!");
			return ;
		}

		if (alias == null) {
			log.error("Client Certificate selection returned null");

			requestHandle.set(null);
			return;
		}

		// The denial alias is checked before any KeyChain call, so a denied selection never
		// reaches the key lookup.
		if ("android:alias-selection-denied".equals(alias)) {
			log.error("Client Certificate denied by MDM!");

			requestHandle.set(null);
			return;
		}

		try {
			PrivateKey p = KeyChain.getPrivateKey(context, alias);
			X509Certificate[] c = KeyChain.getCertificateChain(context, alias);
			log.debug("Selected private Key alias " + alias + " returned " + p + " with chain length " + (c != null ? c.length : -1));
			requestHandle.set(Pair.create(Pair.create(alias, p), c));
		} catch (Exception e) {
			log.error("Client Certificate Error: " + e);

			requestHandle.set(null);
		}
	}

	/**
	 * Each config string is paired with the certificate loaded for it; getLastCertificateInfo
	 * reports a certificate only when the caller's string equals the stored one.
	 */
	static String lastServerCertCfg = null;
	static Certificate currentServerCert = null;
	static String lastClientCertCfg = null;
	static Certificate currentClientCert = null;


	/**
	 * Returns zero to two entries, with the server entry first. For example, serverCert "x" equal
	 * to lastServerCertCfg and clientCert null gives a single "Server" entry. The stored config
	 * string is also used as the certificate type.
	 */
	public static List<ConfigFileHelper.CertificateInfo> getLastCertificateInfo(String serverCert, String clientCert) {
		ArrayList<ConfigFileHelper.CertificateInfo> certificateInfos = new ArrayList<>();
		if (serverCert != null && serverCert.equals(lastServerCertCfg)) {
			ConfigFileHelper.CertificateInfo certificateInfo = new ConfigFileHelper.CertificateInfo();
			certificateInfo.setTitle("Server");
			certificateInfo.setCertificate(currentServerCert);
			certificateInfo.setCertificateType(lastServerCertCfg);
			certificateInfos.add(certificateInfo);
        }
		if (clientCert != null && clientCert.equals(lastClientCertCfg)) {
			ConfigFileHelper.CertificateInfo certificateInfo = new ConfigFileHelper.CertificateInfo();
			certificateInfo.setTitle("Client");
			certificateInfo.setCertificate(currentClientCert);
			certificateInfo.setCertificateType(lastClientCertCfg);
			certificateInfos.add(certificateInfo);
        }
		return certificateInfos;
	}

	/**
	 * On API 21 and later, requests cellular and Wi-Fi networks with callbacks from
	 * createNetworkCallback. The polling task starts only when proactive handover or connection
	 * debugging is on; below API 21 nothing is registered and no task starts. On an exception,
	 * both networks are reported Disabled. If polling was wanted, the callbacks are unregistered
	 * and the whole method is retried after 5000 ms; otherwise there is no retry.
	 */
	private void initializeNetworkEventListeners() {
		boolean doProactivePolling = this.config.isProactiveHandoverEnabled() || this.config.isConnectionDebugEnabled();
		// Integer flag mirroring doProactivePolling: 1 when polling is wanted, 0 otherwise.
		int listenToLocalIpChanges = doProactivePolling ? 1 : 0;
		ConnectivityManager.NetworkCallback cellCallback = null;
		ConnectivityManager.NetworkCallback wifiCallback = null;
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Each callback is assigned inside the call expression, so the catch block can
                // unregister whichever callbacks were created before the failure.
                connectivityManager.requestNetwork(new NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build(),
						(cellCallback = createNetworkCallback(NetworkType.Cellular)));

                connectivityManager.requestNetwork(new NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(),
						(wifiCallback = createNetworkCallback(NetworkType.Wifi)));

				if (listenToLocalIpChanges != 0) {
					initializeProactiveHandoverTask();
				}
			}

		} catch (Exception e) {
			log.error("Error starting network-monitoring: ");
			eventsListener.onNetworkChanged(NetworkType.Cellular, IStatisticsReporter.Availability.Disabled);
			eventsListener.onNetworkChanged(NetworkType.Wifi, IStatisticsReporter.Availability.Disabled);
			if (listenToLocalIpChanges != 0) {
				unregisterCallbackQuietly(cellCallback);
				unregisterCallbackQuietly(wifiCallback);

				// Retries keep repeating every 5 seconds on the handler's thread for as long as
				// registration keeps throwing.
				guiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						initializeNetworkEventListeners();
					}
				}, 5000);
			}
		}
	}

	/**
	 * Ignores a null callback and swallows any exception, such as the one raised for a callback
	 * that was never registered.
	 */
	private void unregisterCallbackQuietly(ConnectivityManager.NetworkCallback callback) {
		if (callback == null) {
			return;
		}
		try {
			connectivityManager.unregisterNetworkCallback(callback);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Schedules the check at the configured interval. lastWifiScan starts at the current time, so
	 * the first forced scan waits at least 30 seconds. It is held in a Reference so the anonymous
	 * Runnable can update it between runs.
	 */
	private void initializeProactiveHandoverTask() {
		final Reference<Long> lastWifiScan = new Reference<>();
		lastWifiScan.set(Timing.currentMilliseconds());
		Timing.createRepetitiveTask(this.config.getProactiveHandoverCheckIntervalMs(), new Runnable() {
			@Override
			public void run() {
				// nt stays null when there is no connected address or the lookup throws; that null
				// is passed on to the stats and maybeHandover unchanged.
				NetworkType nt = null;
				try {
					InetAddress iaddr = proactiveHandoverManager.getCurrentConnectedInetAddress();
					if (iaddr != null) {
						nt = getNetworkTypeOfLocalAddress(iaddr);
					}
				} catch (Exception e) { }
				try {
					int requiredWifiCount = config.getProactiveHandoverWifiStableCount();
					int requiredCellCount = config.getProactiveHandoverCellStableCount();
					final int wifiStrength = queryWifiStrength(lastWifiScan, wifi, config, eventsListener);
					final Pair<String, Map<String, Double>> cellStrengthPair = queryCellStrength(telephonyManager, eventsListener);
					// Expressions are looked up per cell network name, such as "LTE", or "UNKNOWN"
					// when no registered cell was found.
					String cellExpr = config.getProactiveHandoverSwitchCellExpr(cellStrengthPair.first);
					String wifiExpr = config.getProactiveHandoverSwitchWifiExpr(cellStrengthPair.first);

					log.info("Checking for better connection wifiStrength=" + wifiStrength + "dBm cellStrength=" + cellStrengthPair);

					Network cell;
					Network wifi;
					// Copies both networks under the lock so the rest of this run uses one
					// snapshot even if a callback changes the fields meanwhile.
					synchronized (networkLock) {
                        cell = cellNetwork;
						wifi = wifiNetwork;
					}

					// report Stats here, even if we don't attempt to switch networks
					if (wifiStrength != 0) {
						eventsListener.reportWifiDbm(wifiStrength);
					}
					if (cellStrengthPair.second.containsKey("cellDbm")) {
						eventsListener.reportCellDbm(cellStrengthPair.second.get("cellDbm").intValue());
					}

					// Availability is reported on every run, before the handover check, so debug
					// mode alone still gets these statistics. Cellular is Unavailable when there
					// are no registered-cell values or no tracked network.
					eventsListener.onNetworkChanged(NetworkType.Cellular, (cellStrengthPair.second.isEmpty() || cell == null) ? IStatisticsReporter.Availability.Unavailable : IStatisticsReporter.Availability.Good);
					eventsListener.onNetworkChanged(NetworkType.Wifi, (wifiStrength == 0 || wifi == null) ? IStatisticsReporter.Availability.Unavailable : IStatisticsReporter.Availability.Good);

					// Returning from run() ends only this iteration; the repetitive task keeps
					// firing.
					if (!config.isProactiveHandoverEnabled()) {
						return;
					}

					// The calculation runs only when both networks are tracked and both have
					// readings; otherwise the counters keep their previous values.
					boolean doHandoverCalculation = (wifiStrength != 0 && !cellStrengthPair.second.isEmpty() && cell != null && wifi != null);
					if (doHandoverCalculation) {
						// Each expression sees rtt, wifiDbm and every cell key. An invalid
						// expression yields NaN from mXparser, and an exception yields 0 from
						// evaluateExpression; neither is positive, so either resets the counter.
						double cellValue = evaluateExpression(cellExpr, createArguments(lastRtt, wifiStrength, cellStrengthPair.second));
						double wifiValue = evaluateExpression(wifiExpr, createArguments(lastRtt, wifiStrength, cellStrengthPair.second));


						// With requiredCellCount 3, cell values 1, 2, -1, 5 produce counters 1, 2,
						// 0, 1, so the switch-to-cell flag stays false.
						if (cellValue > 0) {
							handoverToCellCounter++;
						} else {
							handoverToCellCounter = 0;
						}
						if (wifiValue > 0) {
							handoverToWifiCounter++;
						} else {
							handoverToWifiCounter = 0;
						}


						// Works on a copy so that adding "rtt" and "wifiDbm" leaves the map
						// returned by queryCellStrength unchanged.
						Map<String, Double> stats = new HashMap<>(cellStrengthPair.second);
						stats.put("rtt", (double) lastRtt);
						stats.put("wifiDbm", (double) wifiStrength);
                        eventsListener.reportProactiveHandoverStats(nt,
								(cellStrengthPair.second.containsKey("cellDbm") ? cellStrengthPair.second.get("cellDbm").intValue() : 0),
								wifiStrength,
								handoverToCellCounter,
								handoverToWifiCounter,
								cellExpr,
								wifiExpr,
								stats);

						// Both flags can be true at once, and the choice is left to the handover
						// manager; the counters are not reset after this call.
						proactiveHandoverManager.maybeHandover(nt,
                                cell.getSocketFactory(),
                                wifi.getSocketFactory(), handoverToWifiCounter >= requiredWifiCount,
								handoverToCellCounter >= requiredCellCount);

					} else {
						log.debug("Not checking for proactive handover because not both networks are available at the moment wifi=" +
								(wifi != null? "OK" : "NOK")+ " "+wifiStrength+"dBm cell="+
                                (cell != null? "OK" : "NOK") + " "+ cellStrengthPair + "dBm");
					}
				} catch (Exception e) {
					log.error("Unexpected error while checking for proactive handover: " +e );
				}
			}
		}, false);
	}

	/**
	 * Builds an mXparser Expression with the given arguments and calculates it. Any exception is
	 * logged and turned into 0.
	 */
	protected static double evaluateExpression(String expr, PrimitiveElement[] args) {
		try {
			Expression e = new Expression(expr, args);
			return e.calculate();
		} catch (Exception e) {
			log.error("Error evaluating Expression " + expr + " " + e);
			return 0;
		}
	}

	/**
	 * Returns an array of length 2 plus the map size, ordered rtt, wifiDbm, then the map entries
	 * in HashMap iteration order. A registered LTE cell on API 26 or later supplies 8 keys, giving
	 * length 10. All cell keys start with "cell", so none clashes with the first two names.
	 */
	private PrimitiveElement[] createArguments(long rtt, long wifiStrength, Map<String, Double> cellStrengthAdditionalData) {
		PrimitiveElement[] result = new PrimitiveElement[2 + cellStrengthAdditionalData.size()];
		result[0] = new Argument("rtt", rtt);
		result[1] = new Argument("wifiDbm", wifiStrength);
		int i = 2;
		for (Map.Entry<String, Double> e : cellStrengthAdditionalData.entrySet()) {
			result[i++] = new Argument(e.getKey(), e.getValue());
		}

		return result;
	}

	/**
	 * Returns the current RSSI from getConnectionInfo, or 0 if that throws. In debug mode it also
	 * forces a scan when app-wide scanning is off and the last forced scan is older than 30
	 * seconds. It then reports the connected AP together with every scan result.
	 */
	private static int queryWifiStrength(Reference<Long> lastWifiScan, WifiManager wifi, Configuration config, IDebugConnectionEventsListener eventsListener) {
		int wifiStrength = 0;
		try {
			// last strength for wifi
			WifiInfo info = wifi.getConnectionInfo();
			wifiStrength = info.getRssi();

			if (config.isConnectionDebugEnabled()) {
				try {
					// If the base application is not available, no forced scan is started.
					if (BaseMobileClientApplication.getBaseApplication() != null &&
							!BaseMobileClientApplication.getBaseApplication().getConfiguration().isWifiScanEnabled() &&
							lastWifiScan.get() + 30000 < Timing.currentMilliseconds()) {
						log.info("starting wifi scan because it is not enabled but we need to debug connection and the last scan was more than 30 seconds ago");
						wifi.startScan();
						lastWifiScan.set(Timing.currentMilliseconds());
					}
				} catch (Exception e) {
					log.info("Error starting wifi scan!");
				}

				try {
					List<ScanResult> aps = wifi.getScanResults();
					String connectedSsid = info.getSSID();

					List<IStatisticsReporter.WifiAp> visible = new ArrayList<>();
					for (ScanResult r : aps) {
						IStatisticsReporter.WifiAp ap = new IStatisticsReporter.WifiAp();
						ap.ssid = r.SSID;
						ap.bssid = r.BSSID;
						ap.frequency = r.frequency;
						// Before API 23, ScanResult has no center frequencies or channel width, so
						// the primary frequency fills both centers and the width code is 0.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
							ap.centerFreq0 = r.centerFreq0;
							ap.centerFreq1 = r.centerFreq1;
							ap.channelWidth = IStatisticsReporter.ChannelWidth.fromResult(r.channelWidth);
						} else {
							ap.centerFreq0 = ap.frequency;
							ap.centerFreq1 = ap.frequency;
							ap.channelWidth = IStatisticsReporter.ChannelWidth.fromResult(0);

                            }

						ap.rssi = r.level;
						visible.add(ap);
                        }

					// Scan failures are caught here separately, so the RSSI already read is still
					// returned.
					eventsListener.reportWifiStats(info.getSSID(), info.getBSSID(), info.getRssi(), info.getFrequency(), visible);
				} catch (Throwable t) {
					log.error("Error getting wifi state: " + t);
				}
			}
		} catch (Exception e) {
			log.error("Error getting wifi state: "+e);
		}
		return wifiStrength;
	}

	/**
	 * Returns the network name of the last registered cell, or "UNKNOWN", paired with the values
	 * of the registered cells. If getAllCellInfo returns null, or any step throws, the Throwable
	 * is caught: reportCellStatus is skipped and the result keeps "UNKNOWN" with whatever values
	 * were already written.
	 */
	private Pair<String, Map<String, Double>> queryCellStrength(TelephonyManager telephonyManager, IDebugConnectionEventsListener eventsListener) {
		String cellNetwork = "UNKNOWN";
		HashMap<String, Double> args = new HashMap<>();
		try {
			List<CellInfo> cells = telephonyManager.getAllCellInfo();


			ArrayList<IStatisticsReporter.VisibleCell> cellIds = new ArrayList<>();
			// The args map is shared with the holder, so values written by analyzeCells appear
			// directly in the returned pair, including partial values if analysis throws midway.
			CellInfoHolder analizedCells = new CellInfoHolder(cellNetwork, args, cells, 0,0, null, null, null, 0, cellIds).analyzeCells();
			cellNetwork = analizedCells.getCellNetwork();
			eventsListener.reportCellStatus(analizedCells.getRegisteredTimestamp(),
					analizedCells.getRegisteredId(), analizedCells.getRegisteredDbm(),
					analizedCells.getRegisteredLevel(), analizedCells.getRegisteredCarrier(),
					analizedCells.getRegisteredNetworkType(),
					cellIds);

			log.debug("There are " + (cells != null ? cells.size() : "0") + " cells ");
		} catch (Throwable t) {
			log.error("Error getting celular stats");
		}

		return new Pair<>(cellNetwork, args);
	}



	/**
	 * Builds one callback per NetworkType that reports availability to the listener and maintains
	 * the tracked fields. onAvailable stores the network and its link addresses, onLost clears
	 * both, and onUnavailable clears only the network. Callbacks arrive on a ConnectivityManager
	 * thread, so all field writes take networkLock.
	 */
	private ConnectivityManager.NetworkCallback createNetworkCallback(final NetworkType networkType) {
        return new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(Network network) {
				log.info("ConnectivityManager.Network onAvailable " + networkType + " (" + network.getClass().getSimpleName() + ")");
				eventsListener.onNetworkChanged(networkType, IStatisticsReporter.Availability.Good);
				if (networkType == NetworkType.Cellular) {
					synchronized (networkLock) {
						cellNetwork = network;
						// When getLinkProperties returns null, the network is still stored but the
						// previous address list is left in place.
						LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
						if (linkProperties != null) {
							cellLinkAddresses = linkProperties.getLinkAddresses();
							for (LinkAddress la : cellLinkAddresses) {
								log.info("ConnectivityManager.Network CellLinkAddress " + la.toString() + " " + linkProperties.getInterfaceName());
                            }
                        }
					}
				}
				if (networkType == NetworkType.Wifi) {
					synchronized (networkLock) {
						wifiNetwork = network;
						LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
						if (linkProperties != null) {
							wifiLinkAddresses = linkProperties.getLinkAddresses();
							for (LinkAddress la : wifiLinkAddresses) {
								log.info("ConnectivityManager.Network WifiLinkAddress " + la.toString() + " " + linkProperties.getInterfaceName());
                            }
                        }
					}
				}
			}

            @Override
			public void onLosing(Network network, int maxMsToLive) {
				log.info("ConnectivityManager.Network onLosing " + networkType + " (" + network.getClass().getSimpleName() + ")");
				// The network is reported VeryBad but kept, so sockets can still be created on it
				// until onLost.
				eventsListener.onNetworkChanged(networkType, IStatisticsReporter.Availability.VeryBad);
            }

            @Override
			public void onLost(Network network) {
				log.info("ConnectivityManager.Network onLost " + networkType + " (" + network.getClass().getSimpleName() + ")");
				eventsListener.onNetworkChanged(networkType, IStatisticsReporter.Availability.Lost);
				if (networkType == NetworkType.Cellular) {
					synchronized (networkLock) {
						cellNetwork = null;
						cellLinkAddresses = null;
					}
				}
				if (networkType == NetworkType.Wifi) {
					synchronized (networkLock) {
						wifiNetwork = null;
						wifiLinkAddresses = null;
					}
				}
            }

            @Override
            public void onUnavailable() {
				// onUnavailable receives no Network, so the manager's class name is logged
				// instead; link addresses are left as they are.
				log.info("ConnectivityManager.Network onUnavailable " + networkType + " (" + connectivityManager.getClass().getSimpleName() + ")");
				eventsListener.onNetworkChanged(networkType, IStatisticsReporter.Availability.Unavailable);
				if (networkType == NetworkType.Cellular) {
					synchronized (networkLock) {
						cellNetwork = null;
					}
				}
				if (networkType == NetworkType.Wifi) {
					synchronized (networkLock) {
						wifiNetwork = null;
					}
                }
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
				log.info("ConnectivityManager.Network onCapabilitiesChanged " + networkType + " (" + network.getClass().getSimpleName() + ")");
				eventsListener.reportNetworkCapabilities(networkType, networkCapabilities.getLinkUpstreamBandwidthKbps(), networkCapabilities.getLinkDownstreamBandwidthKbps());
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
				// Only logs; the address lists are refreshed solely in onAvailable.
				log.info("ConnectivityManager.Network onLinkPropertiesChanged " + networkType + " (" + network.getClass().getSimpleName() + ")");
			}
		};
	}

	/**
	 * Builds an AndroidSocket on the given factory; createSocket uses this for the network-bound
	 * Cellular and Wifi cases.
	 */
	@Override
	public ISocket createSocketWithFactory(String host, int port, javax.net.SocketFactory sf, NetworkType targetNetworkType, String interfaceHint) throws IOException {
        return new AndroidSocket(this, androidContext, config, host, port, sf, interfaceHint, targetNetworkType);
    }

	@Override
	public void setCurrentRtt(long rtt) {
		lastRtt = rtt;
	}

	@Override
	public ISocket createSocket(String host, int port, NetworkType type, String interfaceHint) throws IOException {
		log.info("createSocket "+host+" "+type+" ");
		if (type == NetworkType.Cellular || type == NetworkType.Wifi) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				javax.net.SocketFactory wifi = null;
				javax.net.SocketFactory cell = null;
				// Both factories are read under the lock; Network.getSocketFactory gives sockets
				// bound to that specific network.
				synchronized (networkLock) {
					if (this.wifiNetwork != null) {
						 wifi = this.wifiNetwork.getSocketFactory();
					}
					if (this.cellNetwork != null) {
						cell = this.cellNetwork.getSocketFactory();
					}
				}
				if (type == NetworkType.Cellular) {
					if (cell == null) {
						log.info("Cannot create cellular connection to "+host+" because the network is not active");
						throw new SocketFactory.NetworkInterfaceNotActiveException("Required Cellular Network is currently not active");
					}
					log.info("createSocketWithFactory "+host+" CELL");
                    return createSocketWithFactory(host, port, cell, type, interfaceHint);
                } else if (type == NetworkType.Wifi) {
					if (wifi == null) {
						log.info("Cannot create wifi connection to "+host+" because the network is not active");
						throw new SocketFactory.NetworkInterfaceNotActiveException("Required Wifi Network is currently not active");
					}
					log.info("createSocketWithFactory "+host+" WIFI");
                    return createSocketWithFactory(host, port, wifi, type, interfaceHint);
                }

            }
        }

		// Reached for Unknown and other types, or for Cellular and Wifi below API 21.
		log.debug("Creating Socket "+host+":"+port);

		boolean mayNotUseWifi = !config.isWifiOnly();

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (mayNotUseWifi) {
			NetworkType networkType;
			if (networkInfo != null) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					networkType = NetworkType.Wifi;
				} else  if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					networkType = NetworkType.Cellular;
				} else {
					networkType = NetworkType.Unknown;
				}
			} else {
				networkType = NetworkType.Unknown;
			}
			log.debug("wifi only is turned off!");
			AndroidSocket socket = new AndroidSocket(this, androidContext, config, host, port, interfaceHint, networkType);
			// The type derived from the local address is only logged; the returned socket keeps
			// the guessed type.
			NetworkType calculatedNetworkType = getNetworkTypeOfLocalAddress(socket.getLocalAddress());
			if (calculatedNetworkType != networkType && calculatedNetworkType != NetworkType.Unknown) {
				log.info("Changing from guessed network-type "+networkType+" to calculated "+calculatedNetworkType);
			}
			return socket;
		}

		// This local WifiInfo shadows the wifiNetwork field within the rest of this method.
		WifiInfo wifiNetwork = wifi.getConnectionInfo();
		log.debug("only connect to wifi networks.");

		if (networkInfo == null || !networkInfo.isAvailable()) {
			throw new IOException("Network is not available...");
        }

        if (!(networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
			throw new IOException("Connection type is not WIFI, but Wifi is required. Current connection type is:  " + networkInfo.getTypeName());
        }

		if (wifiNetwork == null || wifiNetwork.getSSID() == null) {
			throw new IOException("Cannot connect because there is no Wifi-Connection and Wifi-Only Config Option is enabled.");
        }

		String currentSsid = wifiNetwork.getSSID();
		String matchingSsid;


		if (!config.isWifiOnlyKnownSSIDs()) {
            log.debug("Don't care about wifi network, using " + currentSsid);
            return new AndroidSocket(this, androidContext, config, host, port, interfaceHint, NetworkType.Wifi);
        } else {
            String knownSSIDsSetting = config.getWifiKnownSSIDs().trim();
            // Strips the quotes WifiInfo adds, so "\"Office\"" becomes Office; the length check
            // leaves a lone quote untouched.
            if (currentSsid.length() > 1 && currentSsid.startsWith("\"") && currentSsid.endsWith("\"")) {
                // WifiInfo.ssid is quoted
                currentSsid = currentSsid.substring(1, currentSsid.length() - 1);
            }

            // Matching is case-sensitive and trimmed. For example, setting "office" against SSID
            // Office logs a warning through checkIfWarning and then fails with IOException unless
            // another entry matches.
            String[] knownSSIDs = knownSSIDsSetting.split(WIFI_ONLY_SEPARATOR);

            for (int i = 0; i <knownSSIDs.length; i++) {
                matchingSsid = knownSSIDs[i].trim();
                if (matchingSsid.equals(currentSsid)) {
                    return new AndroidSocket(this, androidContext, config, host, port, interfaceHint, NetworkType.Wifi);
                } else {
                    checkIfWarning(currentSsid, matchingSsid);
                }
            }


			throw new IOException("Cannot connect because wifi " + wifiNetwork.getSSID() + " is not in " + knownSSIDsSetting);
        }
    }

	/**
	 * Compares raw address bytes with the tracked link addresses, checking cellular before Wi-Fi,
	 * so an address on both lists yields Cellular. Each list is read into a local once, so a
	 * callback replacing the field cannot change the list during the loop.
	 */
	NetworkType getNetworkTypeOfLocalAddress(InetAddress interfaceAddr) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			return NetworkType.Unknown;
		}

		if (interfaceAddr == null) {
			return NetworkType.Unknown;
		}
		List<LinkAddress> cellLinkAddresses = this.cellLinkAddresses;
		if (cellLinkAddresses != null) {
			for (LinkAddress addr : cellLinkAddresses) {
				if (Arrays.equals(addr.getAddress().getAddress(), interfaceAddr.getAddress())) {
					return NetworkType.Cellular;
				}
			}
		}
		List<LinkAddress> wifiLinkAddresses = this.wifiLinkAddresses;
		if (wifiLinkAddresses != null) {
			for (LinkAddress addr : wifiLinkAddresses) {
				if (Arrays.equals(addr.getAddress().getAddress(), interfaceAddr.getAddress())) {
					return NetworkType.Wifi;
				}
			}
		}

		return NetworkType.Unknown;
    }

	/**
	 * Logs only when the two names differ just in letter case; an exact or unrelated name logs
	 * nothing.
	 */
	private void checkIfWarning(String currentSsid, String knownSsid) {
		if (knownSsid.equalsIgnoreCase(currentSsid)) {
			log.warn("There is a matching SSID but not case equal ssid is <" + currentSsid + "> Match clause for <" + knownSsid + ">");
        }
    }


	/**
	 * Accumulator for one pass of analyzeCells. The registered fields end up holding the values of
	 * the last registered cell seen, and args collects that cell's signal values.
	 */
	private static class CellInfoHolder {
		private String cellNetwork;
		private Map<String, Double> args;
		private List<CellInfo> cells;
		private long registeredTimestamp;
		private int registeredDbm;
		private String registeredId;
		private String registeredCarrier;
		private String registeredNetworkType;
		private int registeredLevel;
		private List<IStatisticsReporter.VisibleCell> visibleCells;

		public CellInfoHolder(String cellNetwork, Map<String, Double> args, List<CellInfo> cells, long registeredTimestamp, int registeredDbm, String registeredId, String registeredCarrier, String registeredNetworkType, int registeredLevel, List<IStatisticsReporter.VisibleCell> visibleCells) {
			this.cellNetwork = cellNetwork;
			this.args = args;
			this.cells = cells;
			this.registeredTimestamp = registeredTimestamp;
			this.registeredDbm = registeredDbm;
			this.registeredId = registeredId;
			this.registeredCarrier = registeredCarrier;
			this.registeredNetworkType = registeredNetworkType;
			this.registeredLevel = registeredLevel;
			this.visibleCells = visibleCells;
		}

		public String getCellNetwork() {
			return cellNetwork;
		}

		public long getRegisteredTimestamp() {
			return registeredTimestamp;
		}

		public int getRegisteredDbm() {
			return registeredDbm;
		}

		public String getRegisteredId() {
			return registeredId;
		}

		public String getRegisteredCarrier() {
			return registeredCarrier;
		}

		public String getRegisteredNetworkType() {
			return registeredNetworkType;
		}

		public int getRegisteredLevel() {
			return registeredLevel;
		}

		/**
		 * For each cell, reads dBm, id, carrier, technology and level, and adds a VisibleCell.
		 * Registered cells also write into args and the registered fields. With several registered
		 * cells, later ones overwrite shared keys, while keys only an earlier cell set, such as
		 * the CDMA-only values, remain.
		 */
		public CellInfoHolder analyzeCells() {
			for (CellInfo ci : cells) {
				int dbm = 0;
				String id = null; // long form id for logging
				String carrier = null;
				String network;
				int level = 0;

				if (ci instanceof CellInfoCdma) {
					CellInfoCdma cell = (CellInfoCdma) ci;
					dbm = cell.getCellSignalStrength().getDbm();
					id = "base="+cell.getCellIdentity().getBasestationId()+"netw="+cell.getCellIdentity().getNetworkId();
					// Before API 28 the carrier is recorded as "unknown".
					carrier = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? cell.getCellIdentity().getOperatorAlphaLong().toString() : "unknown";
					network = "CDMA";
					level = cell.getCellSignalStrength().getLevel();
					if (ci.isRegistered()) {
						// For CDMA, cellDbm takes the CDMA-specific dBm rather than getDbm.
						args.put("cellDbm", (double) cell.getCellSignalStrength().getCdmaDbm());
						args.put("cellAsuLevel", (double) cell.getCellSignalStrength().getAsuLevel());

						args.put("cellCdmaDbm", (double) cell.getCellSignalStrength().getCdmaDbm());
						args.put("cellCdmaEcio", (double) cell.getCellSignalStrength().getCdmaEcio());
						args.put("cellCdmaLevel", (double) cell.getCellSignalStrength().getCdmaLevel());
						args.put("cellEvdoDbm", (double) cell.getCellSignalStrength().getEvdoDbm());
						args.put("cellEvdoLevel", (double) cell.getCellSignalStrength().getEvdoLevel());
						args.put("cellEvdoSnr", (double) cell.getCellSignalStrength().getEvdoSnr());
						args.put("cellLevel", (double) cell.getCellSignalStrength().getLevel());
					}
				} else if (ci instanceof CellInfoLte) {
					CellInfoLte cell = (CellInfoLte) ci;
					dbm = cell.getCellSignalStrength().getDbm();
					id = "" + cell.getCellIdentity().getCi();
					carrier = "mnc=" + cell.getCellIdentity().getMnc() + " mcc=" + cell.getCellIdentity().getMcc();
					network = "LTE";
					level = cell.getCellSignalStrength().getLevel();
					if (ci.isRegistered()) {
						args.put("cellDbm", (double) cell.getCellSignalStrength().getDbm());
						args.put("cellLevel", (double) cell.getCellSignalStrength().getLevel());
						args.put("cellAsuLevel", (double) cell.getCellSignalStrength().getAsuLevel());
						// CQI, RSRP, RSRQ and RSSNR are added only on API 26 and later, so
						// expressions that use them see them as undefined on older devices.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							args.put("cellCqi", (double) cell.getCellSignalStrength().getCqi());
							args.put("cellRsrp", (double) cell.getCellSignalStrength().getRsrp());
							args.put("cellRsrq", (double) cell.getCellSignalStrength().getRsrq());
							args.put("cellRssnr", (double) cell.getCellSignalStrength().getRssnr());
						}
						args.put("cellTimingAdvance", (double) cell.getCellSignalStrength().getTimingAdvance());
					}
				} else if (ci instanceof CellInfoGsm) {
					CellInfoGsm cell = (CellInfoGsm) ci;
					dbm = cell.getCellSignalStrength().getDbm();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						id = "lac=" + cell.getCellIdentity().getLac() + " cid=" + cell.getCellIdentity().getCid() + " bsic=" + cell.getCellIdentity().getBsic();
					} else {
						id = "lac=" + cell.getCellIdentity().getLac() + " cid=" + cell.getCellIdentity().getCid();
					}
					carrier = "mnc=" + cell.getCellIdentity().getMnc() + " mcc=" + cell.getCellIdentity().getMcc();
					network = "GSM";
					level = cell.getCellSignalStrength().getLevel();
					if (ci.isRegistered()) {
						args.put("cellDbm", (double) cell.getCellSignalStrength().getDbm());
						args.put("cellLevel", (double) cell.getCellSignalStrength().getLevel());
						args.put("cellAsuLevel", (double) cell.getCellSignalStrength().getAsuLevel());
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							// GSM timing advance is added only on API 26 and later.
							args.put("cellTimingAdvance", (double) cell.getCellSignalStrength().getTimingAdvance());
						}
					}

				} else if (ci instanceof CellInfoWcdma) {
					CellInfoWcdma cell = (CellInfoWcdma) ci;
					dbm = cell.getCellSignalStrength().getDbm();
					id = "lac=" + cell.getCellIdentity().getLac() + " cid=" + cell.getCellIdentity().getCid();
					carrier = "mnc=" + cell.getCellIdentity().getMnc() + " mcc=" + cell.getCellIdentity().getMcc();
					network = "WCDMA";

					level = cell.getCellSignalStrength().getLevel();
					if (ci.isRegistered()) {
						args.put("cellDbm", (double) cell.getCellSignalStrength().getDbm());
						args.put("cellLevel", (double) cell.getCellSignalStrength().getLevel());
						args.put("cellAsuLevel", (double) cell.getCellSignalStrength().getAsuLevel());
					}
				} else {
					// An unrecognised subclass is still listed as a visible cell with null id and
					// carrier and 0 dBm; if registered, it sets the network name to "UNKNOWN".
					network = "UNKNOWN";
					log.error("Unknown CellInfo Subclass: " + ci.getClass().getSimpleName());
				}
				visibleCells.add(new IStatisticsReporter.VisibleCell(id, carrier, network, dbm));

				if (ci.isRegistered()) {
					// The timestamp is always 0, so reportCellStatus never receives a real
					// registration time.
					registeredTimestamp = 0;
					registeredDbm = dbm;
					registeredId = id;
					registeredCarrier = carrier;
					registeredNetworkType = network;
					cellNetwork = network;
					registeredLevel = level;
				}

			}
			return this;
		}
	}
}
