/*
 * Holds a Size and an int quality in final fields set by the constructor; there are no setters.
 */
package ch.welvemex.mobile.controller;

import connection.Size;

public class ImageSize {

  private final Size size;
  private final int quality;

  public ImageSize(Size size,int quality) {
    this.size = size;
    this.quality = quality;
  }

  public Size getSize() {
    return this.size;
  }

  public int getQuality() {
    return this.quality;
  }

}
