/*
 * Plain data record of one analytics snapshot. It holds a from/to pair, the installation and
 * application identity, and lists of feature values and crash dumps. The constructor assigns each
 * argument to the matching public field as given. No check is made that from precedes to or that
 * the lists are non-null.
 */
package ch.welvemex.mobile.domain.novaLYTICS;

import java.util.List;

public class ReceivedSnapshot {
    public long from;
    public long to;
    public String installationID;
    public String applicationName;
    public String applicationVersion;
    public String applicationToken;
    public List<FeatureValue> featureInstances;
    public List<CrashDump> crashDumps;

    public ReceivedSnapshot(long From, long To, String InstallationID,
                            String ApplicationName, String ApplicationVersion, String ApplicationToken,
                            List<FeatureValue> FeatureValues, List<CrashDump> CrashDumps
    ) {
        from = From;
        to = To;
        installationID = InstallationID;
        applicationName = ApplicationName;
        applicationVersion = ApplicationVersion;
        applicationToken = ApplicationToken;
        // The parameter FeatureValues fills the field named featureInstances.
        featureInstances = FeatureValues;
        crashDumps = CrashDumps;
    }
}
