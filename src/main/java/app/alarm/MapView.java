package app.alarm;

import app.movement2.SampleWindow;

/**
 * Implementations must also provide every BaseView and ChildFactory method.
 */
public interface MapView extends BaseView {

    void showMap();

	void moveCamera(float zoom, SampleWindow bikes, boolean popout);

	void hideMap();

	void showZone(SampleWindow window, boolean large, boolean selected, float alpha, float angle);
}
