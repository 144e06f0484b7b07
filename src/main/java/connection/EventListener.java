package connection;

import java.util.List;
import java.util.Map;

import app.diagnostics.NetworkListener;

public interface EventListener {

	/**
	 * Eight positional parameters, five of them int. Swapped int arguments still compile, so keep
	 * the order exactly.
	 */
	public void onConnected(app.diagnostics.NetworkType type, int capacity, int formatId, int quality,
								 int offset, String name, String address, Map items);

	public void onStatusChanged(int status);

	public void onErrorCode(int status);

	public void onScanResults(long ts, String networkId, int state, int channel, String address, String name,
							  List results);

	/**
	 * The second parameter is named unused but stays part of the signature.
	 */
	public void onTypeChanged(app.diagnostics.NetworkType type, int unused, int formatId);

	public void onSignalQualityChanged(app.diagnostics.NetworkType type, NetworkListener.SignalQuality quality);

	public void onRouteInfo(String host, String gateway, int port, int position, List routes);

}
