/*
 * Adds to BaseView a setter that receives a typed list of TriggerableAlert objects.
 */
package app.alarm;

import java.util.List;

import ch.welvemex.mobile.domain.TriggerableAlert;

public interface TagsView extends BaseView {

    void setTriggerableAlerts(List<TriggerableAlert> triggerableAlerts);
}
