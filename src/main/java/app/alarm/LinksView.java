package app.alarm;

import java.util.List;

import app.alert3.ConnectivityEvent;

/**
 * showLinks takes a list; showLink takes a single ConnectivityEvent.
 */
public interface LinksView extends BaseView {

    void showLinks(List links);

	void showLink(ConnectivityEvent status);
}
