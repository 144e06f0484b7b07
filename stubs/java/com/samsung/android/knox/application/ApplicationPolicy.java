// Stand-in for the Samsung Knox SDK's ApplicationPolicy (application policy; SDK not served
// by any registry). Every call needs an activated Knox licence, which the stand-in licence
// manager never grants, so each is refused with a SecurityException.
package com.samsung.android.knox.application;

import android.content.ComponentName;
import java.util.List;

public class ApplicationPolicy {

    public boolean setApplicationUninstallationDisabled(String packageName) { throw notPermitted(); }
    public boolean setApplicationUninstallationEnabled(String packageName) { throw notPermitted(); }
    public boolean getApplicationUninstallationEnabled(String packageName) { throw notPermitted(); }
    public void disableAndroidMarket() { throw notPermitted(); }
    public void enableAndroidMarket() { throw notPermitted(); }
    public boolean addPackagesToClearDataBlackList(List<String> packageNames) { throw notPermitted(); }
    public boolean removePackagesFromClearDataBlackList(List<String> packageNames) { throw notPermitted(); }
    public List<String> getPackagesFromClearDataBlackList() { throw notPermitted(); }
    public boolean addPackagesToForceStopBlackList(List<String> packageNames) { throw notPermitted(); }
    public boolean clearPackagesFromForceStopList() { throw notPermitted(); }
    public List<ComponentName> getHomeShortcuts(String homePackage, boolean includeHotSeat) { throw notPermitted(); }
    public boolean addHomeShortcut(String packageName, String homePackage) { throw notPermitted(); }
    public boolean deleteHomeShortcut(String packageName, String homePackage) { throw notPermitted(); }

    private static SecurityException notPermitted() {
        return new SecurityException("Knox: no activated licence");
    }
}
