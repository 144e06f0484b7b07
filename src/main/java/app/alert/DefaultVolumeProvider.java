/*
 * Declares one method that returns a default volume level as an int.
 */
package app.alert;

public interface DefaultVolumeProvider {

    int getDefaultVolume();
}
