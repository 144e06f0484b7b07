/*
 * Wraps one location reply from the Localino system as an ILocationCollector.ILocation.
 * fromResponse copies the LOCATION, DESCRIPTION and TIMESTAMP entries of a key/value map into a
 * new instance, leaving absent entries null or zero. getDecompressedLocation expands the stored
 * location string on first use and caches the result in a second field. Validity depends only on a
 * location string being present, and nothing is written or read when persisting.
 */
package ch.welvemex.mobile.controller.localisation;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Location reported by the Localino system.
 */
public class LocalinoLocation implements ILocationCollector.ILocation {

	private static final Logger log = LoggerFactory.getLogger(LocalinoLocation.class);

	/**
	 * Holds the LOCATION value exactly as received; getDecompressedLocation derives its readable
	 * form from it.
	 */
	private String location; // compressed string
	/**
	 * Cache filled by getDecompressedLocation; null until a call to it succeeds.
	 */
	private String decompressedLocation; //free position string
	private String description; // free text
	/**
	 * Stays 0 when TIMESTAMP is absent or cannot be parsed.
	 */
	private long timestamp;

	/**
	 *
	 * @param response key/value pairs of the Localino response
	 * @return LocalinoLocation object
	 */
	public static LocalinoLocation fromResponse(Map<String, String> response) {
		// With a null default, getOrDefault acts like get, so a missing key yields null.
		String data = response.getOrDefault("LOCATION", null);
		String description = response.getOrDefault("DESCRIPTION", null);
		String timestamp = response.getOrDefault("TIMESTAMP", null);

		LocalinoLocation lclLocation = new LocalinoLocation();
		lclLocation.location = data;

		if (timestamp != null) {
			try {
				lclLocation.timestamp = Long.parseLong(timestamp);
			} catch (Exception ex) {
				log.error("Localino: Failed to parse timestamp! " + ex.getMessage(), ex);
			}
		}

		lclLocation.description = description;

		return lclLocation;
	}


	@Override
	public long getTimestamp() {
		return timestamp;
	}


	@Override
	public String toDebugString() {
		return "Localino(time=" + timestamp + ",location=" + location + ",description=" + description + ")";
	}


	@Override
	public boolean isLocationValid() {
		// A location with a zero timestamp still counts as valid.
		return location != null;
	}


	/*
	 * Getters
	 */


	public String getLocation() {
		return location;
	}


	public String getDescription() {
		return description;
	}


	public String getDecompressedLocation() {
		// Reuses the cached value so decompression runs only until one call stores a result the
		// helper reports as set.
		if (!StringUtilities.isNullOrEmpty(decompressedLocation)) {
			return decompressedLocation;
		}

		try {
			decompressedLocation = StringUtilities.decompress(location);
		} catch (IOException e) {
			// On failure the field keeps its earlier value, so a first failing call returns null.
			log.error("Localino: Failed to decompress location");
		}

		return decompressedLocation;
	}


	@Override
	public void persist(DataOutputStream dos) throws IOException {
		// empty as this object is not persisted
	}


	@Override
	public void unpersist(DataInputStream dis) throws IOException {
		// empty as this object is not persisted

	}

}
