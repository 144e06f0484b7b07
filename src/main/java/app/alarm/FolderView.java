package app.alarm;

import java.util.List;

import app.beacon2.BeaconData;
import app.beacon2.BeaconInfo;
import app.beacon2.BeaconLocation;

public interface FolderView extends BaseView {

    void showSpinner();

	void setEnabled(boolean enabled);

	void showAttachment(BeaconData beacons);

	void showFolder(BeaconInfo currentFolder);

	/**
	 * Three boolean flags passed together; keep argument order when calling.
	 */
	void setFlags(boolean half, boolean full, boolean clear);

	void showRecords(List records);

	void showRows(BeaconLocation spin, List files);

	void showFolderContent(BeaconInfo sliceSummary);
}
