package app.alarm;

import java.util.List;

import app.alert3.ConnectivityEvent;

/**
 * setData takes a list; addDataPoint takes a single ConnectivityEvent.
 */
public interface LinksView extends BaseView {

    void setData(List points);

	void addDataPoint(ConnectivityEvent point);
}
