/*
 * Describes the files of one crash session plus its key data; getters may return null, as the
 * empty implementation does.
 */
package app.crashreport;

import crashmodel.ClientKeyManager;

import java.io.File;

public interface CrashFiles {
    File getAppFile();

    File getBinaryImagesFile();

    File getDeviceFile();

    File getMetadataFile();

    File getMinidumpFile();

    File getSessionFile();

    ClientKeyManager.KeyData getSessionSettings();
}
