/*
 * TriggerableAlert subclass whose only constructor passes an integer id up.
 */
package alert.ui.triggerable;

import ch.welvemex.mobile.domain.TriggerableAlert;

public final class AlertTriggerable extends TriggerableAlert{

    public AlertTriggerable(int id){
        super(id);
    }

}
