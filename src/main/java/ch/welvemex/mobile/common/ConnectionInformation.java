/*
 * Holds a URI string and its NetworkType, set once in the constructor and exposed only through
 * getters.
 */
package ch.welvemex.mobile.common;

public class ConnectionInformation
{
	private String uri;
	private NetworkType networkType;

	public ConnectionInformation(String uri, NetworkType networkType)
	{
		this.uri = uri;
		this.networkType = networkType;
	}

	public NetworkType getNetworkType()
	{
		return networkType;
	}

	public String getUri()
	{
		return uri;
	}
}
