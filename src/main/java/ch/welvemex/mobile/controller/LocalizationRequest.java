/*
 * Holds one location request: the raw location string, a description and a number, a timestamp
 * refreshed on demand, and, for strings of the form GEO:lat,lon, the parsed coordinates. A map
 * position can be attached later with setLocationResponse, which also clears the download flag.
 * After that, isDownloadNeeded is false, and isInHouseLocation is true only if the position given
 * was not null.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.AlarmAttachmentProtocolUtils;
import ch.welvemex.mobile.common.Timing;

public class LocalizationRequest {

  private final String location;
  private final String description;
  private final int locationNum;

  private boolean downloadNeeded = true;
  private AlarmAttachmentProtocolUtils.InHouseMapPosition mapPosition;

  private double latitude;
  private double longitude;
  private long lastUpdatedAt;

  public LocalizationRequest(final String location,final String description,final int locationNum) {
    this.location = location;
    this.description = description;
    this.locationNum = locationNum;
    updateTimestamp();

    // Any other prefix, including lowercase geo:, leaves latitude and longitude at 0.0; a null
    // location throws NullPointerException here.
    if(!location.startsWith("GEO:")) return;

    try {
      final String rawPositions = location.substring(4);
      final String[] positions = rawPositions.split(",");

      // For example, GEO:47.1,8.5 gives latitude 47.1 and longitude 8.5, while a single part such
      // as GEO:47.1, (split drops the trailing empty part) or three parts leave both at 0.0.
      if(positions.length != 2) return;

      // If the latitude parses but the longitude does not, the catch block swallows the
      // NumberFormatException, leaving latitude set and longitude at 0.0.
      this.latitude = Double.parseDouble(positions[0]);
      this.longitude = Double.parseDouble(positions[1]);


    } catch(Exception ex) {
      //Ignore
    }
  }

  public void setLocationResponse(final AlarmAttachmentProtocolUtils.InHouseMapPosition mapPosition) {
    this.mapPosition = mapPosition;
    this.downloadNeeded = false;
  }

  public String getLocation() {
    return this.location;
  }

  public int getLocationNum() {
    return this.locationNum;
  }

  public String getDescription() {
    return this.description;
  }

  public boolean isInHouseLocation() {
    return this.mapPosition != null;
  }

  public AlarmAttachmentProtocolUtils.InHouseMapPosition getMapPosition() {
    return this.mapPosition;
  }

  public double getLatitude() {
    return this.latitude;
  }

  public double getLongitude() {
    return this.longitude;
  }

  public void updateTimestamp() {
    this.lastUpdatedAt = Timing.currentMillisSinceJanuary1970();
  }

  public long getTimestamp() {
    return this.lastUpdatedAt;
  }

  public boolean isDownloadNeeded() {
    return downloadNeeded;
  }
}
