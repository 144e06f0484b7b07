/*
 * Adds one setter to BaseView that receives a typed list of Alarm objects.
 */
package app.alarm;

import java.util.List;

import app.alert3.Alarm;

public interface BookmarksView extends BaseView {

    void setContinuingAlerts(List<Alarm> continuingAlerts);
}
