// Stand-in for io.flic.flic2libandroid.Flic2ScanCallback of the Flic 2 library, which no registry
// serves: the callbacks the app implements and the results the stand-in
// manager reports.
package io.flic.flic2libandroid;

public interface Flic2ScanCallback {
    int RESULT_SUCCESS = 0;
    int RESULT_FAILED_NO_NEW_BUTTONS_FOUND = 1;

    void onDiscoveredAlreadyPairedButton(Flic2Button button);

    void onDiscovered(String bdAddr);

    void onConnected();

    void onComplete(int result, int subCode, Flic2Button button);
}
