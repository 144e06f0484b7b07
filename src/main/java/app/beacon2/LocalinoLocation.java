package app.beacon2;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

import app.beacon2.LocationCollector.Location2;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;

/**
 * A location built from a string-keyed map: the compressed location text, a description and a
 * timestamp. The decompressed text is computed on first request and cached. unpersist reads
 * nothing, so an instance restored through it keeps a null location and isValid returns false.
 */
public class LocalinoLocation implements Location2 {
	
	private static final Logger2 log = LoggerFactory2.getLogger(LocalinoLocation.class);
	
    private long timestamp;
	private String location;
	private String description;
	private String decompressedLocation;

	/**
	 * A missing key leaves its field null, or the timestamp 0. A TIMESTAMP that is not a number is
	 * logged and also leaves the timestamp 0.
	 */
	public static LocalinoLocation fromMap(Map m) {
		String l = (String) m.getOrDefault("LOCATION", null);
		String d = (String) m.getOrDefault("DESCRIPTION", null);
		String t = (String) m.getOrDefault("TIMESTAMP", null);
		LocalinoLocation ret = new LocalinoLocation();
		ret.location = l;

		if (t != null) {
			try {
				ret.timestamp = Long.parseLong(t);	
			}
			catch (Exception e) {
				log.error("Localino: Failed to parse timestamp! " + e.getMessage(), e);
			}
		}
		
		ret.description = d;
		
		return ret;
	}
	
    
    public LocalinoLocation() {
    	
    }
	
    
	@Override
	public long getTimestamp() {
		return timestamp;
	}
	
	public String getDecompressedLocation() {
		// Only a non-empty result is cached, so an empty decompression is recomputed on every
		// call. After an IOException the previous value, null or empty, is returned.
		if (StringUtils.isNullOrEmpty(decompressedLocation) == false) {
			return decompressedLocation;
		}

		try {
			decompressedLocation = StringUtils.decompress(location);
		}
		catch (IOException e) {
			log.error("Localino: Failed to decompress location");
		}
		
		return decompressedLocation;
	}
	
	@Override
	public String describe() {
		return "Localino(time=" + timestamp + ",location=" + location + ",description=" + description + ")";
	}

	@Override
	public boolean isValid() {
		return location != null;
	}

	public String getDescription() {
		return description;
	}

	public String getLocation() {
		return location;
	}

	@Override
	public void unpersist(DataInputStream s) {
		
	}

}
