/*
 * Performs one HTTPS GET. Query parameters are encoded and appended to the URL, headers collected
 * through the chainable addHeader are set, and the body is read as UTF-8 into an HttpResponse
 * together with the status code.
 */
package net.jalvovia;

import app.crashreport.CrashLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequest {

	private final Map queryParams;
	private final Map headers;
	private final String url;

	public HttpRequest(final String url, final Map queryParams) {
		this.url = url;
		this.queryParams = queryParams;
		headers = new HashMap();
	}

	/**
	 * Keys are appended unencoded and only values are URL-encoded as UTF-8, with null becoming
	 * empty. For example, {q:"a b", n:null} gives "q=a+b&n=", in the map's iteration order.
	 */
	private String encodeParams(Map params) throws UnsupportedEncodingException {

		StringBuilder sbParams = new StringBuilder();

		final Iterator it = params.entrySet().iterator();

		// No parameters: empty query
		if (!it.hasNext()) {
			return "";
		}

		// First element
		final Map.Entry firstEntry = (Map.Entry) it.next();
		sbParams.append((String) firstEntry.getKey());
		sbParams.append("=");
		sbParams.append(firstEntry.getValue() != null ? URLEncoder.encode((String) firstEntry.getValue(), "UTF-8") : "");

		// Other elements
		while (it.hasNext()) {
			final Map.Entry element = (Map.Entry) it.next();
			sbParams.append("&");
			sbParams.append((String) element.getKey());
			sbParams.append("=");
			sbParams.append(element.getValue() != null ? URLEncoder.encode((String) element.getValue(), "UTF-8") : "");
		}

		return sbParams.toString();
	}


	private String appendQuery(String url, Map params) throws UnsupportedEncodingException {
		final String query = encodeParams(params);

		if (query.isEmpty()) {
			return url;
		}

		if (url.contains("?")) { // url already contains "?"
			return url + (url.endsWith("&") ? query : ("&" + query));
		}

		// url does not contains "?"
		return url + "?" + query;
	}


	/**
	 * Reads the whole body into memory in 8192-char chunks until end of stream.
	 */
	private String readStream(InputStream is) throws IOException {
		Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		char[] rawBuffer = new char[8192];
		int readSize;
		StringBuilder buffer = new StringBuilder();
		while ((readSize = reader.read(rawBuffer)) != -1) {
			buffer.append(rawBuffer, 0, readSize);
		}
		return buffer.toString();
	}

	public HttpResponse execute() throws IOException {
		InputStream is = null;

		HttpsURLConnection conn = null;
		String response = null;
		int responseCode;
		try {

			final String urlWithQuery = appendQuery(url, queryParams);

			CrashLogger.getLogger().verbose("GET Request URL: " + urlWithQuery);

			// The cast requires an https URL; any other scheme fails with ClassCastException.
			conn = (HttpsURLConnection) new URL(urlWithQuery).openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(10000 /* milliseconds */);
			conn.setRequestMethod("GET");

			final Iterator headerIt = headers.entrySet().iterator();

			while (headerIt.hasNext()) {
				final Map.Entry element = (Map.Entry) headerIt.next();
				conn.addRequestProperty((String) element.getKey(), (String) element.getValue());
			}

			// Request execution
			conn.connect();
			// For error statuses, HttpURLConnection.getInputStream throws IOException, so those
			// propagate instead of producing an HttpResponse.
			responseCode = conn.getResponseCode();

			is = conn.getInputStream();
			if (is != null) {
				response = readStream(is);
			}

			return new HttpResponse(responseCode, response);

		} finally {
			// clean up stream
			if (is != null) {
				// Runs on both success and failure, so the stream and connection are released
				// either way.
				is.close();
			}
			// clean up connection
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public HttpRequest addHeader(final String key, final String value) {
		// HashMap keeps one value per key, so adding the same header again replaces the earlier
		// value.
		headers.put(key, value);
		return this;
	}

}
