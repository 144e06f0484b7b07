package app.alarm;

import connection.PositionReading;

public interface BannerView extends BaseView {

    void onMapDownloadStart();

    void onMapDownload(int progress);

    /**
     * onMapDownloadFinished takes a PositionReading, a map URI and a preloaded flag together.
     */
    void onMapDownloadFinished(PositionReading location, String mapUri, boolean imagePreloaded);

	void onLocalizationReceived(String requestId, String address, int resultCode);

	void onLocalizationNotSupported();

	void onLocalizationFailed();

	void onLocalizationStart();

	void onMapDownloadFailed();
}
