package ch.welvemex.mobile.domain.novaLYTICS;

import java.util.List;

/**
 * The stored analytics record of this installation: when the last snapshot was posted, the ids of
 * installation and application, and the features and crashes not yet sent. Public fields, as it is
 * written with gson.
 */
public class InstanceData {
    public long lastPostRequest;
    public String installationID;
    public String applicationName;
    public String applicationVersion;
    public List<FeatureValue> featureInstances;
    public String zipFilePath;
    public List<CrashDump> crashDumps;

    public InstanceData() {
    }

    public InstanceData(long LastPostRequest, String InstallationID, String ApplicationName, String ApplicationVersion,
                        List FeatureInstances, List CrashDumps) {
        this(LastPostRequest, InstallationID, ApplicationName, ApplicationVersion, FeatureInstances, null, CrashDumps);
    }

    public InstanceData(long LastPostRequest, String InstallationID, String ApplicationName, String ApplicationVersion,
                        List FeatureInstances, String ZipFilePath, List CrashDumps) {
        lastPostRequest = LastPostRequest;
        installationID = InstallationID;
        applicationName = ApplicationName;
        applicationVersion = ApplicationVersion;
        featureInstances = FeatureInstances;
        zipFilePath = ZipFilePath;
        crashDumps = CrashDumps;
    }
}
