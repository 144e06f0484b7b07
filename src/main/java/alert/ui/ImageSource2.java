/*
 * Declares two constants, Camera and File, with no fields or behaviour.
 */
package alert.ui;

public enum ImageSource2 {
    Camera,
    File
}
